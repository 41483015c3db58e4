/*
 * Robolectric tests that drive MainActivity through the shadow of the system WebView inside its
 * X5WebView. They fake link clicks, load progress, back presses, file-chooser results and WeChat
 * replies, then check the loaded URL, dialogs, toasts and started activities. JUnit builds a new
 * instance for each test, so every test starts from a freshly launched activity. The stubs make
 * WeChat answer unpaid and give the push client a random id, and the pay tests depend on that.
 */
package com.test.oo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.app.yjjx.R;
import com.app.yjjx.wxapi.WXPayEntryActivity;
import com.example.test_webview_demo.utils.X5WebView;
import com.igexin.sdk.PushManager;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith( RobolectricTestRunner.class )
public class MainActivityTest {
	/**
	 * setupActivity runs create through resume, so the first page load and the loading dialog have
	 * already happened.
	 */
	private final MainActivity activity = Robolectric.setupActivity( MainActivity.class );
	/**
	 * getView() gives the android.webkit.WebView behind the X5 wrapper, and all page state is read
	 * and driven through its shadow.
	 */
	private final android.webkit.WebView systemView = ( android.webkit.WebView ) ( ( X5WebView ) activity.findViewById( R.id.web_filechooser ) ).getView();

	private final ShadowWebView page = shadowOf( systemView );

	/**
	 * A link counts as handled only when shouldOverrideUrlLoading returns true, meaning the app
	 * took the URL over.
	 */
	private void click( String url ) {
		assertTrue( page.getWebViewClient().shouldOverrideUrlLoading( systemView, url ) );
	}

	private void opens( String url ) {
		click( url );
		// Intent has no value equality, so both are compared as toUri(0) strings; for example,
		// tel:10086 must start ACTION_VIEW on that same URI.
		assertEquals( new Intent( Intent.ACTION_VIEW, Uri.parse( url ) ).toUri( 0 ), shadowOf( activity ).getNextStartedActivity().toUri( 0 ) );
	}

	@Test
	public void launchLoadsTheShopWithTheDialogShowing() throws Exception {
		assertEquals( "http://android.shop.example/", page.getLastLoadedUrl() );
		assertTrue( ShadowDialog.getLatestDialog().isShowing() );
		// The bridge must carry @JavascriptInterface on json(String), or page scripts could not
		// call it on API 17 and later.
		assertTrue( page.getJavascriptInterface( "WXJsInteration" ).getClass().getMethod( "json", String.class ).isAnnotationPresent( JavascriptInterface.class ) );
		assertTrue( systemView.getSettings().getJavaScriptEnabled() );
	}

	@Test
	public void progressShowsTheDialogUntilTheLoadEnds() {
		// The launch dialog is hidden first, so the next check proves that progress shows it
		// again.
		ShadowDialog.getLatestDialog().cancel();
		page.getWebChromeClient().onProgressChanged( systemView, 50 );
		assertTrue( ShadowDialog.getLatestDialog().isShowing() );
		page.getWebChromeClient().onProgressChanged( systemView, 100 );
		// At 100 the load is complete and the dialog goes away.
		assertFalse( ShadowDialog.getLatestDialog().isShowing() );
	}

	@Test
	public void linksDialLoadWithThePushTokenOrOpenOutsideTheShop() {
		opens( "tel:10086" );
		click( "http://android.shop.example/index/index" );
		// Shop index links are reloaded with type=2 and the push client id appended, giving for
		// example index/index?type=2&deviceToken=<id>.
		assertEquals( "http://android.shop.example/index/index?type=2&deviceToken=" + PushManager.getInstance().getClientid( activity ), page.getLastLoadedUrl() );
		click( "http://android.shop.example/goods/1" );
		// A host outside the shop opens in another app, and the page keeps goods/1, which the
		// click before it loaded unchanged.
		opens( "http://other.example/" );
		assertEquals( "http://android.shop.example/goods/1", page.getLastLoadedUrl() );
	}

	@Test
	public void backGoesBackThenOnTheFirstPageAsksOnceAndCloses() {
		// While there is history, back calls goBack once instead of leaving.
		page.setCanGoBack( true );
		pressBack();
		assertEquals( 1, page.getGoBackInvocations() );
		page.setCanGoBack( false );
		pressBack();
		// On the first page the first back only shows this toast, and the second one finishes the
		// activity.
		assertEquals( "再按一次退出程序", ShadowToast.getTextOfLatestToast() );
		assertFalse( activity.isFinishing() );
		pressBack();
		assertTrue( activity.isFinishing() );
	}

	/** 窗口先把按键交给有焦点的页面（Robolectric 的 WebView 拿不到焦点） */
	private void pressBack() {
		// The key listener that MainActivity set is read from View's private fields; if none was
		// set, keys is null and onKey throws.
		View.OnKeyListener keys = ReflectionHelpers.getField( ReflectionHelpers.getField( systemView, "mListenerInfo" ), "mOnKeyListener" );
		KeyEvent down = new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK );
		// The activity gets down and up events only when the page listener leaves the key
		// unconsumed.
		if( !keys.onKey( systemView, KeyEvent.KEYCODE_BACK, down ) ){
			activity.dispatchKeyEvent( down );
			activity.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK ) );
		}
	}

	@Test
	public void pushBroadcastReachesPushDemoReceiver() {
		Intent push = new Intent( "com.igexin.sdk.action.YOUR_PUSH_APP_ID" ).putExtra( "action", 10001 );
		// Exactly one registered receiver must match this action; sending it and draining the main
		// looper runs that receiver, and any exception it throws fails the test.
		assertEquals( 1, shadowOf( activity.getApplication() ).getReceiversForIntent( push ).size() );
		activity.sendBroadcast( push );
		ShadowLooper.idleMainLooper();
	}

	private static final String REVIEW = "http://android.shop.example/order/qu_pingjia";

	private String message() {
		return shadowOf( ShadowAlertDialog.getLatestAlertDialog() ).getMessage().toString();
	}

	/**
	 * Hands the bridge the pay parameters a page would send; the next review link uses them.
	 */
	private void payData() {
		( ( MainActivity.WXJsInteration ) page.getJavascriptInterface( "WXJsInteration" ) ).json( "{\"appid\":\"a\",\"partnerid\":\"p\",\"prepayid\":\"w\",\"package\":\"Sign=WXPay\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}" );
	}

	@Test
	public void payWithoutPayDataOrWeChatSaysWhy() {
		// With no pay data yet, the review link shows an alert asking for a restart.
		click( REVIEW );
		assertEquals( "支付错误，请重新启动程序！", message() );
		payData();
		click( REVIEW );
		// With data but no com.tencent.mm package installed, the alert says WeChat is missing.
		assertEquals( "您没有安装微信，请先安装微信！", message() );
	}

	@Test
	public void weChatsAnswerLoadsTheReviewOnlyWhenPaid() {
		// Registering the WeChat package makes the stub's isWXAppInstalled true, so the pay
		// request goes out.
		shadowOf( activity.getPackageManager() ).addPackage( "com.tencent.mm" );
		payData();
		click( REVIEW );
		// The stub's sendReq starts WXPayEntryActivity with errCode -2.
		Intent unpaid = shadowOf( activity ).getNextStartedActivity();
		assertEquals( WXPayEntryActivity.class.getName(), unpaid.getComponent().getClassName() );
		// Creating it broadcasts the unpaid code; once the looper runs, the page stays at the shop
		// root.
		Robolectric.buildActivity( WXPayEntryActivity.class, unpaid ).create();
		ShadowLooper.idleMainLooper();
		assertEquals( "http://android.shop.example/", page.getLastLoadedUrl() );
		// Code 0 means paid, and only then does the review page load.
		Robolectric.buildActivity( WXPayEntryActivity.class, new Intent().putExtra( "errCode", 0 ) ).create();
		ShadowLooper.idleMainLooper();
		assertEquals( REVIEW, page.getLastLoadedUrl() );
	}

	/**
	 * Last array the page's chooser callback received; it is null after a cancel or failure.
	 */
	private Uri[] handed;

	private Intent choose() {
		// The lambda records what the page is handed, and the picker must ask for images with
		// request code 0.
		assertTrue( page.getWebChromeClient().onShowFileChooser( systemView, uris -> handed = uris, null ) );
		ShadowActivity.IntentForResult picker = shadowOf( activity ).getNextStartedActivityForResult();
		assertEquals( 0, picker.requestCode );
		assertEquals( "image/*", picker.intent.getType() );
		return picker.intent;
	}

	@Test
	public void pickedPhotoIsUploadedAndHandedToThePage() throws Exception {
		HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 80 ), 0 );
		// sent is a one-element array so the handler lambda can store the request body.
		String[] sent = new String[1];
		server.createContext( "/order/file_upload", exchange -> {
			sent[0] = new String( exchange.getRequestBody().readAllBytes() );
			exchange.sendResponseHeaders( 200, 0 );
			exchange.getResponseBody().write( "{\"ok\":1,\"url\":\"1.png\"}".getBytes() );
			exchange.close();
		});
		server.start();
		Uri photo = Uri.fromFile( File.createTempFile( "photo", ".png" ) );
		// The picked file is handed to the page first and uploaded in the background.
		shadowOf( activity ).receiveResult( choose(), Activity.RESULT_OK, new Intent().setData( photo ) );
		assertEquals( photo, handed[0] );
		// The upload finishes asynchronously, so the test polls up to 100 times at 50 ms (5 s)
		// until the page runs javascript.
		for( int i = 0; i < 100 && !page.getLastLoadedUrl().startsWith( "javascript:" ); i++ ){
			Thread.sleep( 50 );
			ShadowLooper.idleMainLooper();
		}
		server.stop( 0 );
		// The url field of the server reply is passed to the page's receiveImg.
		assertEquals( "javascript:receiveImg(\"1.png\")", page.getLastLoadedUrl() );
		// The upload is multipart, with a part named fileName.
		assertTrue( sent[0].contains( "name=\"fileName\"" ) );
		// A cancelled pick hands the page null.
		shadowOf( activity ).receiveResult( choose(), Activity.RESULT_CANCELED, null );
		assertEquals( null, handed );
		// After a content Uri and then a result without data, the page holds null and the latest
		// toast says the file was not found.
		shadowOf( activity ).receiveResult( choose(), Activity.RESULT_OK, new Intent().setData( Uri.parse( "content://media/1" ) ) );
		shadowOf( activity ).receiveResult( choose(), Activity.RESULT_OK, new Intent() );
		assertEquals( null, handed );
		assertEquals( "文件没有找到", ShadowToast.getTextOfLatestToast() );
	}
}
