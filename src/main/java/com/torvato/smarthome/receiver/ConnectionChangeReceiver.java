/*
 * Passes every broadcast it receives to HomeActivity.networkChangeData by casting the context. It
 * works only when registered from a HomeActivity; any other context throws ClassCastException.
 */
package com.torvato.smarthome.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torvato.smarthome.activities.HomeActivity;

/**
 * 须以HomeActivity注册：网络变化时重连
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		((HomeActivity) context).networkChangeData();
	}
}
