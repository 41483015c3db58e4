/*
 * Receives a broadcast and reads the integer "action" extra from its extras bundle, without acting
 * on the value.
 */
package com.test.oo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PushDemoReceiver extends BroadcastReceiver {

	public PushDemoReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// 读取推送的 action 字段
		Bundle bundle = intent.getExtras();
		bundle.getInt( "action" );
	}

}
