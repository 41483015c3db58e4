/*
 * Sends every form post through one shared AsyncHttpClient. The reply goes to the given handler,
 * not back to the caller.
 */
package com.test.oo;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * 网络请求
 * */
public class HttpRequest {
	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static void post( String url, RequestParams params, ResponseHandlerInterface handler ){
		client.post( url, params, handler );
	}
}
