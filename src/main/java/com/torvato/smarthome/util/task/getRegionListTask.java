/*
 * Fetches the region list from the current home controller off the main thread, then on the main
 * thread parses it into OR_REGIONLIST and saves the raw string to the "Global" preferences.
 */
package com.torvato.smarthome.util.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.torvato.smarthome.util.Globals;
import com.torvato.smarthome.util.ObjBuildUtil;

/**
 * 获取区域列表，存入 OR_REGIONLIST 和 sp 的 RegionList
 */
public class getRegionListTask extends AsyncTask<Void, Void, Integer> {
	private Context context;

	public getRegionListTask(Context context) {
		this.context = context;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// REGIONLIST is a one-element out array that receives the raw string.
		return Globals.mCurrentHomeController.getRegionsList(Globals.REGIONLIST);
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		Log.i("Test", "区域列表：" + result + " " + Globals.REGIONLIST[0]);
		// A non-zero result or no string keeps the earlier OR_REGIONLIST and stored value.
		if (result == 0 && Globals.REGIONLIST[0] != null) {
			Globals.OR_REGIONLIST = ObjBuildUtil.str2RegionList(Globals.REGIONLIST[0]);
			context.getSharedPreferences("Global", Context.MODE_PRIVATE).edit()
					.putString("RegionList", Globals.REGIONLIST[0]).commit();
		}
	}
}
