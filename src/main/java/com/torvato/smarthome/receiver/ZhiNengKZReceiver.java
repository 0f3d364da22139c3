/*
 * Receives a broadcast, casts the delivering context to ZZKZActivity, reads the integer "state"
 * extra and passes it to updateUI.
 */
package com.torvato.smarthome.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.torvato.smarthome.activities.ZZKZActivity;

public class ZhiNengKZReceiver extends BroadcastReceiver {
	/**接收发生界面的上下文
	 * @Fields activity : 
	 */
	ZZKZActivity activity;
	/**通讯的状态：1：配置文件失败    2：配置文件获取成功
	 * @Fields state : 
	 */
	int state = 1;
	@Override
	public void onReceive(Context context, Intent intent) {
		//得到上下文
		activity = (ZZKZActivity)context;
		Bundle bundle = intent.getExtras();
		// The value read here replaces the default of 1 each time a broadcast arrives.
		state = bundle.getInt("state");
		activity.updateUI(state);
	}

}
