/*
 * Takes the pay result that the WeChat SDK hands over in the start intent and rebroadcasts its
 * errCode locally as extra "code" under MainActivity.ACTION_CLIENTID, so MainActivity can react,
 * then closes.
 */
package com.app.yjjx.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.test.oo.MainActivity;

/**
 * 微信支付结果：把结果码广播给 MainActivity
 * */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		WXAPIFactory.createWXAPI( this, MainActivity.WX_ID ).handleIntent( getIntent(), this );
	}

	@Override
	public void onResp( BaseResp resp ) {
		Intent intent = new Intent( MainActivity.ACTION_CLIENTID );
		intent.putExtra( "code", resp.errCode );
		// A local broadcast reaches only receivers in this app that registered through
		// LocalBroadcastManager.
		LocalBroadcastManager.getInstance( this ).sendBroadcast( intent );
		// Nothing is shown on this screen, so it finishes as soon as the code is sent.
		finish();
	}
}
