/*
 * On its own thread, reads PUSH_ID from the "Global" preferences and, when it is not empty, sends
 * it through PCM_SetPushId and logs the result. Use start(), since calling run() directly does the
 * network call on the caller's thread.
 */
package com.torvato.smarthome.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.torvato.smarthome.net.WebServiceApiImpl;

import org.json.JSONException;

/**
 * 把保存的推送ID上传到平台
 */
public class doThread extends Thread {
	@Override
	public void run() {
		String pushId = UiCommon.INSTANCE.getContext().getSharedPreferences("Global", Context.MODE_PRIVATE)
				.getString("PUSH_ID", "");
		if (!TextUtils.isEmpty(pushId)) {
			try {
				Log.i("doThread", "PCM_SetPushId:" + new WebServiceApiImpl().PCM_SetPushId(pushId));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
