package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat open SDK (WeChat pay is a billing service and can't be had here).
 * It answers unpaid: sendReq starts the app's wxapi.WXPayEntryActivity with code -2 (cancelled).
 * */
public class WXAPIFactory {
	private static final String CODE = "errCode";

	public static IWXAPI createWXAPI( final Context context, String appId ) {
		return new IWXAPI() {
			@Override
			public boolean registerApp( String appId ) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo( "com.tencent.mm", 0 );
					return true;
				} catch ( PackageManager.NameNotFoundException e ) {
					return false;
				}
			}

			@Override
			public boolean isWXAppSupportAPI() {
				// In this stub, support just means installed; the real SDK also checks that the
				// installed WeChat supports the API.
				return isWXAppInstalled();
			}

			@Override
			public boolean sendReq( BaseReq req ) {
				Intent intent = new Intent().setClassName( context, context.getPackageName() + ".wxapi.WXPayEntryActivity" );
				context.startActivity( intent.putExtra( CODE, -2 ).addFlags( Intent.FLAG_ACTIVITY_NEW_TASK ) );
				return true;
			}

			@Override
			public boolean handleIntent( Intent intent, IWXAPIEventHandler handler ) {
				if( !intent.hasExtra( CODE ) ){
					return false;
				}
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra( CODE, 0 );
				handler.onResp( resp );
				return true;
			}
		};
	}
}
