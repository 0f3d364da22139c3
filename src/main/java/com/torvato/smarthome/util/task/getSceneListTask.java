/*
 * Fetches and parses the scene list entirely off the main thread; only the assignment to
 * SCENEOBJECTLIST happens on the main thread.
 */
package com.torvato.smarthome.util.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.torvato.smarthome.bean.Scene;
import com.torvato.smarthome.util.Globals;
import com.torvato.smarthome.util.ObjBuildUtil;

import java.util.ArrayList;

/**
 * 获得场景信息的异步类；失败时保留原来的场景列表
 */
public class getSceneListTask extends AsyncTask<Void, Void, ArrayList<Scene>> {

	/**
	 * The context is not kept or used.
	 */
	public getSceneListTask(Context context) {
	}

	@Override
	protected ArrayList<Scene> doInBackground(Void... params) {
		try {
			// A non-zero result, or any exception from the fetch or the parsing, ends in null.
			if (Globals.mCurrentHomeController.getScenesList(Globals.SCENESLIST) == 0) {	//网络获得场景列表
				Log.i("Test", "" + Globals.SCENESLIST[0]);
				return ObjBuildUtil.str2SceneList(Globals.SCENESLIST[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(ArrayList<Scene> result) {
		super.onPostExecute(result);
		// Null means failure, and the existing SCENEOBJECTLIST is left as it was.
		if (result != null) {	//获取成功
			Globals.SCENEOBJECTLIST = result;
		}
	}
}
