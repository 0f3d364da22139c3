/*
 * Casts its context to HomeActivity and calls updateData. The hostchange action passes state 2 and
 * the flag extra, which defaults to true. Any other action passes the state extra, default 0,
 * together with false.
 */
package com.torvato.smarthome.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torvato.smarthome.activities.HomeActivity;

/**
 * 须以HomeActivity注册：连接状态交给updateData，主机数据同步完成按已连接处理
 */
public class HomeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		HomeActivity activity = (HomeActivity) context;
		if ("com.torvato.smarthome.listener.hostchange".equals(intent.getAction()))
			activity.updateData(2, intent.getBooleanExtra("flag", true));
		else
			activity.updateData(intent.getIntExtra("state", 0), false);
	}
}
