package com.igexin.sdk;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for Getui push's PushManager: initialize gives this device a client id.
 * */
public class PushManager {
	private static final PushManager instance = new PushManager();
	private String clientid;

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize( Context context ) {
		if( clientid == null ){
			clientid = UUID.randomUUID().toString();
		}
	}

	public String getClientid( Context context ) {
		return clientid;
	}
}
