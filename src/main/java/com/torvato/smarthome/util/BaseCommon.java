/*
 * Shared helper kept as one lazily created instance. getInstance stores the application context,
 * not the caller's, so the instance never holds an activity. setListViewHeightBasedOnChildren
 * sizes a ListView to fit all its rows. cleanData resets the cached host and configuration globals
 * and blanks their saved preference strings.
 */
package com.torvato.smarthome.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class BaseCommon {
	private static BaseCommon instance;
	private Context context;

	public static BaseCommon getInstance(Context context) {
		if (instance == null)
			instance = new BaseCommon();
		// Overwritten on every call with the application context of the latest caller.
		instance.context = context.getApplicationContext();
		return instance;
	}

	/** 按所有行的高度设置ListView的高度 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null)
			return;
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED on both axes, so each row reports its natural
			// height whatever the list width.
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows, hence count minus one. Example: three rows of 48 px with
		// 1 px dividers give 144 + 2 = 146.
		params.height = height + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/** 清空主机、区域、对象、摄像头、场景数据及其缓存 */
	public void cleanData() {
		Globals.DEVICELIST = null;
		Globals.LANDEVICELIST = null;
		Globals.mCurrentDataChannel = null;
		Globals.mCurrentHomeController = null;
		Globals.OR_REGIONLIST = null;
		Globals.REGIONOBJECT = null;
		Globals.OBJECTARRAYLIST = null;
		Globals.ZIGBEEOBJECTLIST = null;
		Globals.CAMERAOBJECTLIST = null;
		Globals.SCENEOBJECTLIST = null;
		Globals.CONNECTSTATE = false;
		// These keys are set to empty strings rather than removed, so readers see "" for them
		// after a clean.
		context.getSharedPreferences("Global", Context.MODE_PRIVATE).edit()
				.putString("RegionList", "").putString("ObjectList", "")
				.putString("CameraList2", "").putString("CameraList22", "").commit();
	}
}
