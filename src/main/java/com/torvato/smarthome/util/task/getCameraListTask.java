/*
 * Fetches the camera list from the current home controller off the main thread, then on the main
 * thread parses it into CAMERAOBJECTLIST and saves both the converted list and the raw string to
 * the "Global" preferences.
 */
package com.torvato.smarthome.util.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.torvato.smarthome.util.Globals;
import com.torvato.smarthome.util.ObjBuildUtil;

/**
 * 获取摄像头列表，存入 CAMERAOBJECTLIST 和 sp 的 CameraList2（转换后）、CameraList22（原始字符串）
 */
public class getCameraListTask extends AsyncTask<Void, Void, Integer> {
	private Context context;

	public getCameraListTask(Context context) {
		this.context = context;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// CAMERALIST2 is a one-element out array; its first element receives the raw list string,
		// and the int is the call's result code.
		return Globals.mCurrentHomeController.getCamerasList(Globals.CAMERALIST2);
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		Log.i("Test", "摄像头列表：" + result);
		// A non-zero result or no string leaves the previous global list and stored preferences
		// untouched.
		if (result == 0 && Globals.CAMERALIST2[0] != null) {
			Globals.CAMERAOBJECTLIST = ObjBuildUtil.str2CameraList(context, Globals.CAMERALIST2[0]);
			context.getSharedPreferences("Global", Context.MODE_PRIVATE).edit()
					.putString("CameraList2", new Gson().toJson(Globals.CAMERAOBJECTLIST))
					.putString("CameraList22", Globals.CAMERALIST2[0]).commit();
		}
	}
}
