/*
 * Keeps the push bind flag in the private "Global" preferences and overwrites a private "log" file
 * in app storage.
 */
package com.torvato.smarthome.util;

import android.content.Context;

import java.io.FileOutputStream;

public class Utils {
	/** 待写入日志文件的内容 */
	public static String logStringCache = "";

	/** 推送是否已绑定 */
	public static void setBind(Context context, boolean flag) {
		// commit writes synchronously, so hasBind sees the new value right after this returns.
		context.getSharedPreferences("Global", Context.MODE_PRIVATE).edit().putBoolean("bind_flag", flag).commit();
	}

	public static boolean hasBind(Context context) {
		return context.getSharedPreferences("Global", Context.MODE_PRIVATE).getBoolean("bind_flag", false);
	}

	/** 写入应用目录下的 log 文件，出错时忽略 */
	public static void setLogText(Context context, String text) {
		try {
			// MODE_PRIVATE replaces the file each time, so only the text of the last call is kept;
			// any failure is swallowed.
			FileOutputStream out = context.openFileOutput("log", Context.MODE_PRIVATE);
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
		}
	}
}
