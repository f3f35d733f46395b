/*
 * Shows a long toast saying the app restarted whenever any broadcast is delivered here, whatever
 * its action.
 */
package com.beldadex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
  *  系统接收器，1.监听重新启动
 *
 */
public class SystemReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Toast.makeText(context, "重新启动了", Toast.LENGTH_LONG).show();
	}

	
	
}
