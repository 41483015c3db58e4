/*
 * Builds a web view with JavaScript enabled that passes link clicks and load progress to one
 * OnProgressChanged listener. File-chooser requests start an image GET_CONTENT picker with request
 * code 0 on the hosting Activity, and the pending callback is kept in uploadFile_ for whoever
 * handles that result. Both clients call the listener without a null check, so
 * setOnProgressChanged must be called before any page loads. The context must be an Activity, or
 * the cast fails when a chooser opens.
 */
package com.example.test_webview_demo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class X5WebView extends WebView {
	/**
	 * Holds one pending chooser callback at a time, so a new chooser request replaces an earlier
	 * one that was never answered.
	 */
	public ValueCallback<Uri> uploadFile_;
	private OnProgressChanged onProgressChanged;

	public X5WebView( Context context, AttributeSet attrs ) {
		super( context, attrs );
		getSettings().setJavaScriptEnabled( true );
		setWebViewClient( new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading( WebView view, String url ) {
				// A true result keeps the view from loading the URL itself and leaves it to the
				// listener.
				return onProgressChanged.shouldOverrideUrlLoading( view, url );
			}
		});
		setWebChromeClient( new WebChromeClient() {
			@Override
			public void onProgressChanged( WebView view, int progress ) {
				onProgressChanged.onProgressChanged( view, progress );
			}

			@Override
			public void openFileChooser( ValueCallback<Uri> callback, String acceptType, String capture ) {
				uploadFile_ = callback;
				Intent intent = new Intent( Intent.ACTION_GET_CONTENT );
				intent.setType( "image/*" );
				( ( Activity ) getContext() ).startActivityForResult( intent, 0 );
			}

			@Override
			public boolean onShowFileChooser( WebView view, final ValueCallback<Uri[]> callback, FileChooserParams params ) {
				// Newer pages ask for Uri[], so the array callback is wrapped as a single-Uri one,
				// and both paths share openFileChooser and uploadFile_.
				openFileChooser( new ValueCallback<Uri>() {
					@Override
					public void onReceiveValue( Uri uri ) {
						// A cancelled pick (null) passes null, not an empty array.
						callback.onReceiveValue( uri == null ? null : new Uri[]{ uri } );
					}
				}, null, null );
				// Returning true promises the web view that the callback will be answered.
				return true;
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
