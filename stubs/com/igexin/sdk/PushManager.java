package com.igexin.sdk;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for the Getui push SDK's PushManager (the push server can't be had here):
 * initialize registers this device under a client id that it makes, getClientid returns it.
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
