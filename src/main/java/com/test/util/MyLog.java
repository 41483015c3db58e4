/*
 * Forwards tagged messages to Android's Log.e only while isDebug is true; with it false, every
 * call is silent.
 */
package com.test.util;

import android.util.Log;

/**
 * log 信息输出
 *
 */
public class MyLog {
	public static final boolean isDebug = false;
	public static void e( String str ){
		
	}
	
	public static void e( String tag, String msg ){
		if( isDebug ){
			Log.e(tag, msg );
		}
	}
}
