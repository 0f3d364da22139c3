/*
 * Fetches the object list from the current home controller off the main thread, then on the main
 * thread parses it into OBJECTARRAYLIST, derives the sorted region names into REGIONOBJECT and
 * saves the raw string. When asked, it always ends with an Objectchange broadcast, whatever the
 * outcome.
 */
package com.torvato.smarthome.util.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.hundredon.smarthome.R;
import com.torvato.smarthome.bean.ConfigObj;
import com.torvato.smarthome.comparator.RegionComparator;
import com.torvato.smarthome.util.Globals;
import com.torvato.smarthome.util.ObjBuildUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * 获取对象列表，存入 OBJECTARRAYLIST、REGIONOBJECT 和 sp 的 ObjectList；
 * sendBroadcast 为 true 时发送 Objectchange 广播（2 成功，1 失败）
 */
public class getObjectListTask extends AsyncTask<Void, Void, Integer> {
	private Context context;
	private boolean sendBroadcast;

	public getObjectListTask(Context context, boolean sendBroadcast) {
		this.context = context;
		this.sendBroadcast = sendBroadcast;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// OBJECTLIST is a one-element out array filled with the raw list string.
		return Globals.mCurrentHomeController.getObjectsList(Globals.OBJECTLIST);
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// Starts as failure and becomes 2 only after every step of the success branch has run.
		int state = 1;
		if (result == 0 && Globals.OBJECTLIST[0] != null) {
			Log.i("test", "获取Globals.OBJECTLIST[0]：" + Globals.OBJECTLIST[0]);
			Globals.OBJECTARRAYLIST = ObjBuildUtil.str2ObjectsList(Globals.OBJECTLIST[0]);
			// 对象所在的区域：去重、排序，“未分类”放最后
			String unclassified = context.getString(R.string.unclassified);
			// For example, objects in Hall, Attic, Hall and the unclassified region give the set
			// {Hall, Attic, unclassified}; it is sorted without the unclassified name, which is
			// then appended.
			HashSet<String> set = new HashSet<String>();
			for (ConfigObj obj : Globals.OBJECTARRAYLIST) {
				set.add(obj.getRegion());
			}
			set.remove(unclassified);
			ArrayList<String> regions = new ArrayList<String>(set);
			Collections.sort(regions, new RegionComparator());
			// Appended even when no object uses it, so REGIONOBJECT always ends with the
			// unclassified name after a success.
			regions.add(unclassified);
			Globals.REGIONOBJECT = regions;
			context.getSharedPreferences("Global", Context.MODE_PRIVATE).edit()
					.putString("ObjectList", Globals.OBJECTLIST[0]).commit();
			state = 2;
		}
		// Sent on failure as well, so a receiver waiting for the result is always told.
		if (sendBroadcast) {
			Intent intent = new Intent("com.torvato.smarthome.listener.Objectchange");
			intent.putExtra("state", state);
			context.sendBroadcast(intent);
		}
	}
}
