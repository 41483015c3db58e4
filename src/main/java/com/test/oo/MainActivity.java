/*
 * Hosts the shop site in an X5WebView and steers its navigation. Phone links go to the system, and
 * the push landing page gets the push client id appended. Review links start a WeChat payment
 * built from JSON that the page passed in through WXJsInteration, and other shop pages stay in the
 * view. A local ACTION_CLIENTID broadcast with code 0 later reloads the saved review link. Files
 * picked through the page's file chooser are posted to the server, and the returned URL goes back
 * to the page through receiveImg.
 */
package com.test.oo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.app.yjjx.R;
import com.example.test_webview_demo.utils.X5WebView;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.WebView;
import com.test.base.BaseActivity;
import com.test.util.IosDialog;
import com.test.util.MyLog;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
	public static final String ACTION_CLIENTID = "action_com_test_oo_clientid";
	private X5WebView webView;
	private long mkeyTime;
	private IWXAPI msgApi;
	public static final String WX_ID = "YOUR_WX_APP_ID";
	private MyBroadcastReceiver receiver;
	/**
	 * While true, a navigation to a review link starts payment instead of loading the page; the
	 * broadcast receiver sets it back to true whatever the result code.
	 */
	private boolean isIntercept = true;
	private IosDialog iosDialog;
	private final String weixin = "http://android.shop.example/order/qu_pingjia";
	private final String tuisong = "http://android.shop.example/index/index";
	public static final int FILECHOOSER_RESULTCODE = 17;
	private final String zhifu = "http://android.shop.example/order/zhifu_do";
	private ProgressBar mProgressBar;
	/**
	 * Payment JSON last handed over by the page through WXJsInteration.json; null until the page
	 * calls it, and then weixin only shows an error dialog.
	 */
	private String json;
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		receiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter( ACTION_CLIENTID );
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter );
		msgApi = WXAPIFactory.createWXAPI( this , null);
		// Registration must happen before wxPay calls sendReq on this same instance.
		msgApi.registerApp(WX_ID);
		mProgressBar = ( ProgressBar )findViewById( R.id.web_progress );
		mProgressBar.setVisibility( View.GONE );
		PushManager.getInstance().initialize( getApplicationContext() );
		load();
		iosDialog = new IosDialog( this );
		iosDialog.show();
	}
	@Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
	/**
	 * 初始化
	 * */
	private void load() {
		// The null check means the listeners are attached and the start page is loaded at most
		// once per activity.
		if( webView == null ){
			webView = ( X5WebView ) findViewById( R.id.web_filechooser );
			webView.addJavascriptInterface(new WXJsInteration(), "WXJsInteration");
			webView.setOnProgressChanged( new X5WebView.OnProgressChanged() {
				@Override
				public void onProgressChanged(WebView view, int progress) {
					// The dialog works as a loading indicator: it is shown for every progress
					// value below 100 and cancelled at 100.
					if( progress == 100 ){
						iosDialog.cancel();
					}else{
						iosDialog.show();
					}
				}
				
				/**
				 * 拦截页面跳转
				 * */
				@Override
				public boolean shouldOverrideUrlLoading(WebView view,
						String url) {
					if( url.startsWith("tel:") ){
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						startActivity(intent);
					}else{
						MyLog.e( "123","url:" + url );
						if( tuisong.equals( url ) ){
							String deviceToken = "?type=2&deviceToken=" + PushManager.getInstance().getClientid( MainActivity.this );
							url = url + deviceToken;
							view.loadUrl( url );
							MyLog.e( "123","url:" + url );
						}else if( url.startsWith( zhifu ) ){
							view.loadUrl( url );
						}else if( url.startsWith( weixin ) ){
							// Saved so that MyBroadcastReceiver can load this link once the
							// payment result arrives.
							pingjia = url;
							MyLog.e( "123","pingjia:" + pingjia );
							if( isIntercept ){
								weixin( url );
							}else{
								view.loadUrl( url );
								isIntercept = true;
							}
						}else if( url.startsWith( startUrl ) ){
							view.loadUrl( url );
						}else{
							// Any link outside the shop host, or with another scheme, is handed to
							// whichever external app handles it.
							startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( url ) ) );
						}
					}
					// Always true, so the view never navigates by itself and each branch above
					// loads or dispatches the link explicitly.
					return true;
				}
			});
			webView.getView().setOnKeyListener( new View.OnKeyListener() {

				@Override
				public boolean onKey(View view, int keyCode,
						KeyEvent event) {
					boolean isback = false;
					if( event.getAction() == KeyEvent.ACTION_DOWN ){
						if( KeyEvent.KEYCODE_BACK == keyCode ){
							isback = true;
							// Back first walks the page history. When the history is empty, out()
							// decides: true consumes the first press, while false lets the second
							// press fall through to onKeyDown and its default handling.
							if( webView.canGoBack() ){
								webView.goBack();
							}else{
								return out();
							}
						}
						
					}
					return isback;
				}
			});
			// Set before the first load so that shouldOverrideUrlLoading already has the prefix
			// that keeps shop pages in the view.
			startUrl = "http://android.shop.example/";
			webView.loadUrl( startUrl );
		}
	}

	private void weixin(String url) {
		if( json != null ){
			try {
				wxPay( json );
			} catch (JSONException e) {
				e.printStackTrace();
				dialog( "支付错误，请重新启动程序！" );
			}
		}else{
			dialog( "支付错误，请重新启动程序！" );
		}
	}
	protected void dialog( String msg ) {
		AlertDialog.Builder builder=new AlertDialog.Builder( this );
		builder.setMessage( msg );
		builder.setTitle( "提示" );
		builder.setPositiveButton( "确认",null );
		builder.setNegativeButton( "取消",null );
		builder.create().show();
	}
	/**
	 * Installation and API support are checked before any parsing. A missing key makes getString
	 * throw JSONException, which weixin turns into the restart dialog.
	 */
	private void wxPay( String json ) throws JSONException{
		if( !msgApi.isWXAppInstalled() ){
			dialog( "您没有安装微信，请先安装微信！" );
		}else if( !msgApi.isWXAppSupportAPI() ){
			dialog( "当前版本不支持支付功能，请升级最新版本" );
		}else{
			JSONObject jsonObject = new JSONObject( json );
			PayReq req = new PayReq();
			req.appId = jsonObject.getString("appid");
			req.partnerId = jsonObject.getString("partnerid");
			req.prepayId = jsonObject.getString( "prepayid" );
			req.packageValue = jsonObject.getString("package");
			req.nonceStr = jsonObject.getString("noncestr");
			req.timeStamp = jsonObject.getString("timestamp");
			req.sign = jsonObject.getString("sign");
			msgApi.sendReq( req );
		}
	}


	private String startUrl = "";
	private String pingjia = "";

	/**
	 * 退出
	 * */
	private boolean out(){
		boolean flag = true;
		// mkeyTime starts at 0, so the first press always shows the toast. For example, a press at
		// 10000 ms stores 10000 and returns true. A second press at 11500 ms gives a difference of
		// 1500 ≤ 2000 and returns false, letting the exit through.
		if( System.currentTimeMillis() - mkeyTime > 2000 ){
			mkeyTime = System.currentTimeMillis();
			Toast.makeText( this, "再按一次退出程序", Toast.LENGTH_LONG ).show();
		}else{
			flag = false;
		}
		return flag;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isExit = false;
		// When the web view exists, back presses are already handled by its key listener, so this
		// only covers the case before load has run.
		if( KeyEvent.KEYCODE_BACK == keyCode && webView == null ){
			isExit = out();
		}else{
			isExit = super.onKeyDown(keyCode, event);
		}
		return isExit;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the web view's file chooser. The pending uploadFile_ callback is
		// answered once and then cleared, with null on cancel, so that the page can open the
		// chooser again.
		if( requestCode == 0 ){
			if( data != null ){
				MyLog.e( "123","bundle is" + data.getDataString());
				Uri uri = data.getData();
				webView.uploadFile_.onReceiveValue( uri );
				webView.uploadFile_ = null;
				String path = getRealPath( uri );
				if( path != null ){
					MyLog.e( "123","path:" + path );
					uploadFile( path );
				}else{
					Toast.makeText( this, "文件没有找到", Toast.LENGTH_SHORT ).show();
				}
			}else{
				webView.uploadFile_.onReceiveValue( null );
				webView.uploadFile_ = null;
			}
		}
	}
	
	/**
	 * Content URIs are resolved through the MediaStore DATA column, and file URIs use their path;
	 * any other scheme, or a lookup that fails, yields null. The cursor is closed on every branch
	 * that opens one.
	 */
	private String getRealPath( Uri fileUrl ){
		String fileName = null;
		if( fileUrl != null ){
			if( "content".equals( fileUrl.getScheme() ) ){
				Cursor cursor = this.getContentResolver().query( fileUrl, null, null, null, null );
				if( cursor != null && cursor.moveToFirst() ){
					try{
						int column_index = cursor.getColumnIndexOrThrow( MediaStore.Images.Media.DATA );
						fileName = cursor.getString( column_index );
					}catch( IllegalArgumentException e ){
						e.printStackTrace();
					}finally{
						cursor.close();
					}
				}else if( cursor != null ){
					cursor.close();
				}
			}else if( "file".equals( fileUrl.getScheme() ) ){
				fileName = fileUrl.getPath();
			}
		}
		
		return fileName;
	}
	
	/**
	 * Sends the file as the multipart part "fileName". The dialog is shown in onStart and
	 * cancelled in onFinish, which runs after both success and failure.
	 */
	private void uploadFile( String path ){
		RequestParams params = new RequestParams();
		try {
			params.put( "fileName", new File( path ) );
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText( this, "文件没有找到", Toast.LENGTH_SHORT ).show();
			return;
		}	
		HttpRequest.post( "http://android.shop.example/order/file_upload", params, new TextHttpResponseHandler(){
			@Override
			public void onStart() {
				iosDialog.show();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				MyLog.e( "123","responseString:" + responseString );
				if( responseString != null && responseString.length() > 0 ){
					try {
						JSONObject object = new JSONObject( responseString );
						int ok = object.getInt( "ok" );
						// Only a response with ok equal to 1 reaches the page. JSONObject.quote
						// wraps the URL so that it forms a valid JavaScript string literal even if
						// it contains quotes or backslashes.
						if( ok == 1 ){
							String url = object.getString( "url" );
							webView.loadUrl("javascript:receiveImg(" + JSONObject.quote( url ) + ")");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				MyLog.e( "123","onFailure:" + throwable.getMessage() );
			}
			@Override
			public void onFinish() {
				iosDialog.cancel();
			}
		});
	}
	/**
	 * Exposed to page scripts under the name "WXJsInteration"; its json method only stores the
	 * string for a later payment.
	 */
	public class WXJsInteration{
		@JavascriptInterface
		public void json( String payJson ){
			MyLog.e( "123","WXJsInteration.json:" + payJson );
			json = payJson;
		}
	}
	public class MyBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Code 0 reloads the saved review link, and -1 and -2 only reset isIntercept. A
			// missing extra defaults to -100 and is ignored, like any other value.
			int code = intent.getIntExtra( "code", -100 );
			if( code == 0 ){
				MyLog.e( "123", "webView.loadUrl( weixin );" + pingjia );
				webView.loadUrl( pingjia );
				isIntercept = true;
			}else if( code == -1 ){
				isIntercept = true;
			}else if( code == -2 ){
				isIntercept = true;
			}
			
		}
	}

}
