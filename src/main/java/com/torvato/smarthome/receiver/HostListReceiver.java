/*
 * Receives a broadcast, casts the delivering context to HostListActivity, reads the integer
 * "state" extra and passes it on to that activity's updateUI.
 */
package com.torvato.smarthome.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.torvato.smarthome.activities.HostListActivity;

public class HostListReceiver extends BroadcastReceiver {
	/**接收发生界面的上下文
	 * @Fields activity : 
	 */
	HostListActivity activity;
	/**通讯的状态：1：配置文件失败    2：配置文件获取成功
	 * @Fields state : 
	 */
	int state = 1;
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("Test", "接收到回调");
		// The cast only works when the context that delivers the broadcast is a HostListActivity.
		activity = (HostListActivity)context;
		Bundle bundle = intent.getExtras();
		state = bundle.getInt("state");
		activity.updateUI(state);
	}

}
