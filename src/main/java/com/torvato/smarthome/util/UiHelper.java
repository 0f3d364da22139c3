/*
 * Unregisters a broadcast receiver, tolerating null and receivers that were never registered or
 * already removed.
 */
package com.torvato.smarthome.util;

import android.content.BroadcastReceiver;
import android.content.Context;

public class UiHelper {

	/** 注销广播，未注册的忽略 */
	public static void UnRegistBroadCast(Context context, BroadcastReceiver receiver) {
		if (receiver == null)
			return;
		try {
			context.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
}
