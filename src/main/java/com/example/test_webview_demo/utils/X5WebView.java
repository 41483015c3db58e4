package com.example.test_webview_demo.utils;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class X5WebView extends WebView {
	public ValueCallback<Uri> uploadFile_;
	private OnProgressChanged onProgressChanged;

	public X5WebView( Context context, AttributeSet attrs ) {
		super( context, attrs );
		getSettings().setJavaScriptEnabled( true );
		setWebViewClient( new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading( WebView view, String url ) {
				return onProgressChanged.shouldOverrideUrlLoading( view, url );
			}
		});
		setWebChromeClient( new WebChromeClient() {
			@Override
			public void onProgressChanged( WebView view, int progress ) {
				onProgressChanged.onProgressChanged( view, progress );
			}
		});
	}

	public void setOnProgressChanged( OnProgressChanged onProgressChanged ) {
		this.onProgressChanged = onProgressChanged;
	}

	public interface OnProgressChanged {
		void onProgressChanged( WebView view, int progress );

		boolean shouldOverrideUrlLoading( WebView view, String url );
	}
}
