/*
 * A bound service whose excute() starts a background loop that opens a port forward over the
 * current data channel and connects the home controller through it. Once connected, it syncs
 * regions, objects, cameras and scenes into Globals and the "Global" shared preferences. The
 * profile version stored locally decides whether lists are restored from preferences or fetched
 * afresh from the controller. Progress is announced by "Objectchange" broadcasts carrying a state
 * and "hostchange" broadcasts carrying a flag. The loop ends once onUnbind or onDestroy clears
 * keepRunning, and a failed port forward wipes every cached list.
 */
package com.torvato.smarthome.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hundredon.smarthome.R;
import com.torvato.smarthome.bean.Camera;
import com.torvato.smarthome.bean.ConfigObj;
import com.torvato.smarthome.bean.Scene;
import com.torvato.smarthome.comparator.RegionComparator;
import com.torvato.smarthome.util.Globals;
import com.torvato.smarthome.util.ObjBuildUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class HomeControllerService extends Service {

	/** 链接HomeController的状态
	 * @Fields isRun : TRUE 正在执行			FALSE 没有执行
	 */
	private boolean isRun = false;

	/**端口转发的结果，0为成功
	 * @Fields ret : 
	 */
	private int ret=-1;
	/**HomeController连接的结果，0为成功
	 * @Fields ret2 : 
	 */
	private int ret2=-1;
	/**
	 * Profile version last stored under "Version", compared with the controller's version to
	 * choose between cached and freshly fetched lists.
	 */
	private int local_version;
	private SharedPreferences SP;
	/**
	 * Created in excute, so setRegion, setObjects and setCamera can only run after excute has been
	 * called.
	 */
	private Editor editor;
	/**
	 * Volatile so that the worker thread sees the false written by onUnbind or onDestroy on
	 * another thread.
	 */
	private volatile boolean keepRunning = true;

	private final IBinder binder = new MyBinder();

	@Override
	public IBinder onBind(Intent intent) {
		Log.i("===HomeControllerService===", "onBind");
		return binder;
	}

	@Override
	public void onCreate() {
		// This preferences file holds the keys Version, RegionList, ObjectList, CameraList2 and
		// CameraList22 used below.
		SP = getSharedPreferences("Global", Context.MODE_PRIVATE);
		local_version=SP.getInt("Version", 0);

		super.onCreate();
	}



	/**
	 * 执行连接的
	 */
	public void excute() {
		// Each call starts its own worker thread, and all workers share the fields of this
		// service.
		keepRunning = true;
		editor = SP.edit();
		
		// The worker keeps looping until onUnbind or onDestroy clears keepRunning.
		new Thread(new Runnable() {
			@Override
			public void run() {
				while(keepRunning) {
					// With no data channel, ret keeps its previous value, so the branch taken
					// depends on the last attempt; at first ret is -1, which leads to the failure
					// branch.
					if(Globals.mCurrentDataChannel != null) 
						ret = Globals.mCurrentDataChannel.startPortForward("127.0.0.1", 12341,
								Globals.LOCALPORT);
					// isRun becomes true in both branches, so only the first successful pass runs
					// at once; every later pass waits 60 seconds first.
					if(ret != 0 || isRun) {
						try {
							Thread.sleep(60000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					if(ret == 0) { //链接homecontroller 端口号
						isRun = true;
						Log.i("home", "HOMECONTRILLER-------------STATE"+Globals.mCurrentHomeController.getConnectState());
						// A connect state of 1 is taken as already connected, so start is skipped
						// and the connection counts as successful.
						if(Globals.mCurrentHomeController.getConnectState() != 1){
							ret2 = Globals.mCurrentHomeController.start("127.0.0.1", Globals.LOCALPORT[0]);
						} else {
							ret2 = 0;
						}
						if(ret2 == 0) { //连接ok
							// Scenes are fetched on a separate AsyncTask on every successful pass,
							// in parallel with the profile sync below.
							new getSceneListTask().execute();
							// A one-element array used as an out parameter that getProfileVersion
							// fills.
							int[] version = new int[1];
							ArrayList<String> regions = new ArrayList<String>();
							//	加入“未分类”这个区域
							regions.add(getString(R.string.unclassified));
							//	获取当前配置的版本号
							if(Globals.mCurrentHomeController.getProfileVersion(version) == 0) {
								Globals.VERSION = version[0];
								Log.i("Test", "VERSION:"+Globals.VERSION);
								/*	/////////////////////////========配置文件=======////////////////////////////////
								 * ////////== 1.获取区域	REGIONLIST OR_REGIONLIST 原始的区域===存储在应用sp中
								 * ////////==        	REGIONOBJECT 对象所在的区域列表
								 * ////////== 
								 * ////////== 2.获取对象	OBJECTLIST OBJECTARRAYLIST
								 * //*/
								if(local_version == Globals.VERSION) { //版本相同
									//同步区域列表
									String tmpRegionList = SP.getString("RegionList", "");
									// An empty cached string means nothing was saved for this
									// version, so the regions are fetched from the controller
									// instead.
									if(tmpRegionList.equals("")) {
										setRegion();
									} else {
										Globals.OR_REGIONLIST = ObjBuildUtil.str2RegionList(tmpRegionList);
									}
									//同步对象列表
									String tmpObjectList = SP.getString("ObjectList", "");
									if(!"".equals(tmpObjectList)) {
										Globals.OBJECTARRAYLIST = new Gson().fromJson(tmpObjectList, 
												new TypeToken<List<ConfigObj>>() {
											}.getType());
										for(int i = 0; i < Globals.OBJECTARRAYLIST.size(); i++) {
											//添加区域字段
											regions.add(Globals.OBJECTARRAYLIST.get(i).getRegion());
										}
										// removeDuplicate drops repeats and sorts with
										// RegionComparator; the unclassified entry is then moved
										// to the end, so ["Unclassified","Hall","Hall"] ends as
										// ["Hall","Unclassified"].
										regions = removeDuplicate(regions);
										//排序
										if(regions.remove(getString(R.string.unclassified))) {
											regions.add(getString(R.string.unclassified));
										}
										Globals.REGIONOBJECT = regions;
										//发送广播更新ui
										Intent intent = new Intent("com.torvato.smarthome.listener.Objectchange");
										// State 2 matches what setObjects sends on success.
										intent.putExtra("state", 2);
										sendBroadcast(intent);
									} else {
										setObjects();
									}
									// Cameras are fetched again on every pass, even when the
									// profile version is unchanged.
									setCamera();
								} else {
									Log.i("Test", "版本不一致");
									// The new version is stored before the lists are fetched, and
									// the old version's lists are dropped, so a failed fetch below
									// is retried on a later pass.
									editor.putInt("Version", Globals.VERSION);
									editor.putString("RegionList", "");
									editor.putString("ObjectList", "");
									editor.commit();
									local_version = Globals.VERSION;
									//更新区域列表
									setRegion();
									//更新对象列表
									setObjects();
									//更新摄像头
									if(Globals.mCurrentHomeController.getCamerasList(Globals.CAMERALIST2)==0) {
										// Returning here ends run(), so the loop stops for good
										// and no hostchange broadcast is sent.
										if(Globals.CAMERALIST2 == null) {
											return;
										} else {
											Globals.CAMERAOBJECTLIST=null;
											Globals.CAMERAOBJECTLIST = ObjBuildUtil.str2CameraList(getApplicationContext(), Globals.CAMERALIST2[0]);
											//将字符串存起来CameraList22的sp里
											editor.putString("CameraList22", Globals.CAMERALIST2[0]);
											editor.commit();
											//用本地保存的同uuid摄像头信息替换，重新赋值CAMERAOBJECTLIST
											String cameraList2_sp=SP.getString("CameraList2", "");
											if(!"".equals(cameraList2_sp) && Globals.CAMERAOBJECTLIST != null) {
												//本地保存的摄像头信息
												ArrayList<Camera> savedCameras = new Gson().fromJson(cameraList2_sp, 
														new TypeToken<List<Camera>>() {
												}.getType());
												for(int i=0;i<Globals.CAMERAOBJECTLIST.size();i++){
													Camera camera = Globals.CAMERAOBJECTLIST.get(i);
													for(int j=0;j<savedCameras.size();j++){
														Camera savedCamera = savedCameras.get(j);
														// A saved camera with the same uuid replaces the
														// server entry; if several saved entries share a
														// uuid, the last one wins.
														if(camera.getUuid().equals(savedCamera.getUuid())){
															Globals.CAMERAOBJECTLIST.set(i, savedCamera);
														}
													}
												}
											}
											editor.putString("CameraList2", new Gson().toJson(Globals.CAMERAOBJECTLIST));
											editor.commit();
										}
									}
								}
							}
						}
						// Sent after every successful port forward, even when the controller
						// connection or the version request failed.
						Intent intent_chenggong = new Intent("com.torvato.smarthome.listener.hostchange");
						intent_chenggong.putExtra("flag", true);
						sendBroadcast(intent_chenggong);
					} else {
						//端口转发失败时，清除所有的区域、对象、摄像头以及场景
						//	1.区域
						Globals.OR_REGIONLIST = null;
						// Each put is committed on its own, so the four keys are cleared one after
						// another rather than in one write.
						editor.putString("RegionList", "").commit();
						//	2.对象
						Globals.OBJECTARRAYLIST = null;
						editor.putString("ObjectList", "").commit();
						//	3.摄像头
						Globals.CAMERAOBJECTLIST = null;
						editor.putString("CameraList2", "").commit();
						editor.putString("CameraList22", "").commit();
						//	4.场景
						Globals.SCENEOBJECTLIST = null;
						//	n.连接标志
						isRun = true;
					}
				}
			}
		}).start();
	}

	/**
	 * 获取区域信息
	 */
	private void setRegion() {
		// REGIONLIST is a one-element out array that getRegionsList fills.
		if(Globals.mCurrentHomeController.getRegionsList(Globals.REGIONLIST) == 0) {
			Log.i("Test", "区域列表成功："+Globals.REGIONLIST[0]);
			if(Globals.REGIONLIST == null || Globals.REGIONLIST[0] == null) {
				return;
			}
			//将区域列表的jsonArray转成ArrayList<String>
			Globals.OR_REGIONLIST = ObjBuildUtil.str2RegionList(Globals.REGIONLIST[0]);
			//保存区域
			editor.putString("RegionList", Globals.REGIONLIST[0]);
			editor.commit();
		}
	}
	
	/**
	 * 设置对象的各个属性
	 */
	private void setObjects() {
		ArrayList<String> regions = new ArrayList<String>();
		//	加入“未分类”这个区域
		regions.add(getString(R.string.unclassified));
		// Stays 1 unless the fetch succeeds, so a failed fetch still broadcasts state 1; the early
		// return on a null string sends no broadcast at all.
		int state = 1;
		if(Globals.mCurrentHomeController.getObjectsList(Globals.OBJECTLIST) == 0) {
			if(Globals.OBJECTLIST == null || Globals.OBJECTLIST[0] == null) {
				return;
			}
			Log.i("test", "获取Globals.OBJECTLIST[0]："+Globals.OBJECTLIST[0]);
			//自定义对象List
			Globals.OBJECTARRAYLIST = ObjBuildUtil.str2ObjectsList(Globals.OBJECTLIST[0]);
			ConfigObj configobj;
			for(int i=0; i< Globals.OBJECTARRAYLIST.size(); i++) {
				configobj =  Globals.OBJECTARRAYLIST.get(i);
				//添加区域字段
				regions.add(configobj.getRegion());
			}
			regions = removeDuplicate(regions);
			//排序
			if(regions.remove(getString(R.string.unclassified))) {
				regions.add(getString(R.string.unclassified));
			}
			Globals.REGIONOBJECT = regions;
			//保存对象
			editor.putString("ObjectList", Globals.OBJECTLIST[0]);
			editor.commit();
			state = 2;
		}
		//发送广播更新ui
		Intent intent = new Intent("com.torvato.smarthome.listener.Objectchange");
		intent.putExtra("state", state);
		sendBroadcast(intent);
	}

	/**
	 * 获取摄像头信息
	 */
	private void setCamera() {
		// Fills the camera list from the controller without checking the profile version.
		if(Globals.mCurrentHomeController.getCamerasList(Globals.CAMERALIST2)==0) {
			if(Globals.CAMERALIST2 == null || Globals.CAMERALIST2[0] == null) {
				return;
			} else {
				Globals.CAMERAOBJECTLIST = ObjBuildUtil.str2CameraList(getApplicationContext(), Globals.CAMERALIST2[0]);
				// Saved cameras with the same uuid replace the server entries, as in a fresh sync,
				// so locally stored details are kept.
				String cameraList2_sp = SP.getString("CameraList2", "");
				if (!"".equals(cameraList2_sp)) {
					List<Camera> savedCameras = new Gson().fromJson(cameraList2_sp,
							new TypeToken<List<Camera>>() {
					}.getType());
					for (int i = 0; i < Globals.CAMERAOBJECTLIST.size(); i++) {
						for (Camera camera : savedCameras) {
							if (Globals.CAMERAOBJECTLIST.get(i).getUuid().equals(camera.getUuid())) {
								Globals.CAMERAOBJECTLIST.set(i, camera);
							}
						}
					}
				}
				// Both keys are written from the same fetch, so the raw and merged camera lists
				// stay in step.
				editor.putString("CameraList2", new Gson().toJson(Globals.CAMERAOBJECTLIST)).commit();
				editor.putString("CameraList22", Globals.CAMERALIST2[0]).commit();
			}
		}
	}

	/**
	 * Raw types, so this works on any list; the list passed in is cleared, refilled from a HashSet
	 * that loses order, sorted, and then returned as the same object.
	 */
	public ArrayList removeDuplicate(ArrayList list)  {  
		HashSet h  =  new  HashSet(list);   
		list.clear();   
		list.addAll(h);
		RegionComparator comparator = new RegionComparator();
		Collections.sort(list, comparator);
		return list;
	}  

	@Override
	public boolean onUnbind(Intent intent) {
		// The worker is not interrupted, so it stops only when it next checks keepRunning, which
		// can be up to 60 seconds later.
		keepRunning = false;
		Log.i("===HomeControllerService===", "service--->onUnbind");
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		keepRunning = false;
		Log.i("===HomeControllerService===", "service--->onDestroy()");
		super.onDestroy();
	}

	/**
	 * 获取当前服务内容的类
	 */
	public class MyBinder extends Binder {
		public HomeControllerService getService() {
			return HomeControllerService.this;
		}
	}
	/**
	 * 获得场景信息的异步类
	 *
	 */
	protected class getSceneListTask extends AsyncTask<Void, Void, ArrayList<Scene>> {
		@Override
		protected ArrayList<Scene> doInBackground(Void... params) {
			ArrayList<Scene> datalist;
			try {
				// Any exception from the fetch or the parse yields null, just like a non-zero
				// return.
				if(Globals.mCurrentHomeController.getScenesList(Globals.SCENESLIST) == 0) {	//网络获得场景列表
					datalist = ObjBuildUtil.str2SceneList(Globals.SCENESLIST[0]);
					Log.i("Test", Globals.SCENESLIST[0]);
				} else {
					datalist = null;
				}
			} catch(Exception e) {	//异常处理
				e.printStackTrace();
				datalist = null;
			}
			return datalist;
		}
		@Override
		protected void onPostExecute(ArrayList<Scene> result) {
			super.onPostExecute(result);
			// A failed fetch leaves Globals.SCENEOBJECTLIST as it was instead of clearing it.
			if(result != null) {	//获取成功
				Globals.SCENEOBJECTLIST = result;//设置当前场景列表给静态量
			} 
		}

	}

}
