/*
 * Lists the home controller's video channels and lets the user open, inspect, edit or delete one,
 * or add another. It keeps two views of the same data. dataList is the flat Camera list shown by
 * the adapter and shared through Globals.CAMERAOBJECTLIST and the "CameraList2" preference.
 * listCamera2 holds the server entries with nested channels, parsed from the "CameraList22"
 * preference. A pull refresh runs GetDataTask, which fetches the list and rewrites both stores; a
 * delete edits listCamera2, turns it into JSON and hands it to save_Task, which updates the stores
 * only when the controller accepts it.
 */
package com.torvato.smarthome.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hundredon.smarthome.R;
import com.torvato.smarthome.adapter.CameraAdapter;
import com.torvato.smarthome.bean.Camera;
import com.torvato.smarthome.bean.Camera2;
import com.torvato.smarthome.bean.Channels;
import com.torvato.smarthome.util.Globals;
import com.torvato.smarthome.util.ObjBuildUtil;
import com.torvato.smarthome.util.UiCommon;
import com.torvato.smarthome.widget.LoadingDialog;
import com.torvato.smarthome.widget.PullToRefreshBase;
import com.torvato.smarthome.widget.PullToRefreshListView;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShiPingJKActivity extends ExActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private CameraAdapter mAdapter;
	private PullToRefreshListView mPullRefreshListView;
	private ArrayList<Camera> dataList;
	private ListView myList;
	private ImageView btn_back = null;
	/**
	 * Server entry found to hold the channel being deleted; camera2Index is its position in
	 * listCamera2 and cameraIndex is the channel's position inside it.
	 */
	private Camera2 camera2;
	private int camera2Index = 0;
	private int cameraIndex = 0;
	private ArrayList<Camera2> listCamera2;
	/**
	 * JSON of the edited server list, built in onClick and read by save_Task on its background
	 * thread, so it must be set before the task runs.
	 */
	private String submitJson;
	/**
	 * List position of the last tapped row; the matching dataList entry is at this value minus
	 * one.
	 */
	private int item_pressed;
	private PopupWindow edit_camera_pop;
	private ImageView add;
	private RelativeLayout frame;
	/**
	 * Saved "CameraList2" JSON, read once in initView and used as the fallback whenever
	 * Globals.CAMERAOBJECTLIST is null.
	 */
	private String cameraStr;
	private SharedPreferences SP;
	private SharedPreferences.Editor editor;
	/**
	 * Set when the deleted channel was the only row, so a successful save stores "[]" rather than
	 * the blank placeholder entry that was sent.
	 */
	private boolean theLast=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spjk);
		initView();
	}

	private void initView() {
		SP = this.getSharedPreferences("Global", MODE_PRIVATE);
		cameraStr = SP.getString("CameraList2", "");
		editor=SP.edit();
		btn_back = (ImageView) findViewById(R.id.shipinjk_camera_add_back);
		frame=(RelativeLayout) findViewById(R.id.spjk_frame) ;
		add = (ImageView) findViewById(R.id.shipinjk_camera_add_right);
		if (Globals.ISYANSHISTATE) {
			add.setVisibility(View.INVISIBLE);
		}
		findViewById(R.id.shipinjk_camera_add_back).setOnClickListener(this);
		findViewById(R.id.shipinjk_camera_add_left).setOnClickListener(this);
		findViewById(R.id.shipinjk_camera_add_right).setOnClickListener(this);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.ptrSecurity);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(
										getString(R.string.refresh_time)
												+ label);
						// Each pull starts a new fetch; the label above records when the pull
						// happened, not when a fetch succeeded.
						new GetDataTask(ShiPingJKActivity.this,
								R.string.loading, R.string.load_fail)
								.execute();
					}
				});
		myList = mPullRefreshListView.getRefreshableView();
		dataList = new ArrayList<Camera>();
		mAdapter = new CameraAdapter(this, dataList);
		
		// The list already held in Globals takes priority over the saved copy, so screens sharing
		// it see the same objects; with neither available, the empty list created above stays.
		if (Globals.CAMERAOBJECTLIST!=null) {
			dataList=Globals.CAMERAOBJECTLIST;
		}else if (!"".equals(cameraStr)) {
			dataList = new Gson().fromJson(cameraStr,
					new TypeToken<List<Camera>>() {}.getType());
		}
	    // Server entries come from the separate "CameraList22" preference; an empty string is
	    // passed when nothing is saved.
	    listCamera2=ObjBuildUtil.str2CameraList2(getApplicationContext(), SP.getString("CameraList22", ""));
		mAdapter.setList(dataList);
		mAdapter.setListView(myList);
		myList.setAdapter(mAdapter);
		myList.setOnItemClickListener(this);

	}

	/**
	 * Builds the action sheet once and reuses it, with each of its five rows routed back to
	 * onClick; the empty BitmapDrawable background together with outside touch lets a tap outside
	 * the sheet dismiss it.
	 */
	private void showPopupWindowEditCamera() {
		
		if (edit_camera_pop == null) {
		View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.shipinjk_edit_camera, null);
		RelativeLayout re = (RelativeLayout) view
				.findViewById(R.id.shipinjk_edit_camera_re);
		RelativeLayout open = (RelativeLayout) view
				.findViewById(R.id.shipinjk_edit_camera_open);
		RelativeLayout info = (RelativeLayout) view
				.findViewById(R.id.shipinjk_edit_camera_info);
		RelativeLayout edit = (RelativeLayout) view
				.findViewById(R.id.shipinjk_edit_camera_edit);
		RelativeLayout delete = (RelativeLayout) view
				.findViewById(R.id.shipinjk_edit_camera_delete);
		re.setOnClickListener(this);
		open.setOnClickListener(this);
		info.setOnClickListener(this);
		edit.setOnClickListener(this);
		delete.setOnClickListener(this);
		edit_camera_pop = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		edit_camera_pop.setAnimationStyle(R.style.AnimBottom);
		edit_camera_pop.setFocusable(true);
		edit_camera_pop.setOutsideTouchable(true);
		edit_camera_pop.setBackgroundDrawable(new BitmapDrawable());
	    }
		edit_camera_pop.update();
		edit_camera_pop.showAtLocation(frame, Gravity.BOTTOM, 0, 0);
	}

	private void closePopupWindowEditCamera() {
		if (edit_camera_pop != null) {
			edit_camera_pop.dismiss();
		}
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// In ISYANSHISTATE mode a tap plays the channel at once; otherwise the position is
		// remembered and the action sheet opens.
		if (!Globals.ISYANSHISTATE) {
			item_pressed = position;
			showPopupWindowEditCamera();
		} else {
			showVideo(position);
		}
	}

	/**
	 * Sets the current time as sdate on each dataList entry sharing the tapped camera's uuid,
	 * publishes and saves the whole list, then passes 13 to showActivity with the camera as JSON.
	 */
	private void showVideo(int position) {
		// getItemAtPosition takes the list view's own position, so no minus-one offset is applied
		// here, unlike in onClick.
		Camera camera = (Camera) myList.getItemAtPosition(position);
		if (dataList!=null) {
			for (int i = 0; i < dataList.size(); i++) {
				if (camera.getUuid().equals(dataList.get(i).getUuid())) {
					// The loop does not stop at the first match, so entries with the same uuid all
					// get the same time and the list is saved once per match.
					dataList.get(i).setSdate(UiCommon.INSTANCE.Date2Str(new Date(System.currentTimeMillis())));
					Globals.CAMERAOBJECTLIST=dataList;
					editor.putString("CameraList2", new Gson().toJson(dataList));
					editor.commit();
				}
			}
		}
		Bundle bundle = new Bundle();
		bundle.putInt("id", 1);
		bundle.putString("Camera", new Gson().toJson(camera));
		UiCommon.INSTANCE
				.showActivity(13, bundle);
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.shipinjk_edit_camera_re:
			closePopupWindowEditCamera();
			break;
		case R.id.shipinjk_edit_camera_open:
			showVideo(item_pressed);
			closePopupWindowEditCamera();
			break;
		case R.id.shipinjk_edit_camera_info:
			// Codes 35 and 34 receive the dataList index, which is one less than the tapped
			// position.
			bundle.putInt("value", item_pressed-1);
			UiCommon.INSTANCE.showActivity(
					35, bundle);
			closePopupWindowEditCamera();
			break;
		case R.id.shipinjk_edit_camera_edit:
			bundle.putInt("value", item_pressed-1);
			UiCommon.INSTANCE.showActivity(
					34, bundle);
			closePopupWindowEditCamera();
			break;
		case R.id.shipinjk_edit_camera_delete:
			// With more than one row, the channel is removed from its server entry; with exactly
			// one, the whole server list is replaced by a blank placeholder.
			if (dataList.size()!=1) {
				theLast=false;
				// The server entry is matched to the channel by IP address; the first match that
				// holds the channel's uuid wins, as servers may share an address.
				String ipStr=dataList.get(item_pressed-1).getIpaddr();	   //通过视频通道信息找到对应的SDK服务器信息
				String uuid=dataList.get(item_pressed-1).getUuid();
						// The labelled break leaves both loops at the first server whose address
						// matches and which holds the uuid.
						search:
						for (int i = 0; i < listCamera2.size(); i++) {
							if (ipStr.equals(listCamera2.get(i).getIpaddr())) {
								for (Channels channel : listCamera2.get(i).getChannels()) {
									if (channel.getUuid().equals(uuid)) {
										camera2 = listCamera2.get(i);
										camera2Index = i;
										break search;
									}
								}
							}
						}
						
				if (camera2.getChannels().size()==1) {                                    //判断要操作的起始视频通道是以SDK相应通道下的唯一视频通道
					listCamera2.remove(camera2Index);                                    //如果是则删掉该条SDK服务器信息
				}else{
				// Example: deleting uuid B from channels [A, B, C] sets cameraIndex to 1, leaving
				// [A, C] in the entry written back at camera2Index.
				for (int i = 0; i < camera2.getChannels().size(); i++) {
					if (camera2.getChannels().get(i).getUuid().equals(dataList.get(item_pressed-1).getUuid())) {
						cameraIndex = i;
						break;
					}
				}
				camera2.getChannels().remove(cameraIndex);	//如果不是该SDK服务器下面最后一个视频通道，那么进行删除操作
				listCamera2.set(camera2Index, camera2);	//然后修改SDK服务器信息
				}
			}else{                                                //当删除的是最后一个SDK服务器下的唯一视频通道时，把该服务器信息
				theLast=true;
				Camera2 camera2=new Camera2();              	//初始化
				camera2.setName("");               
				camera2.setType("");
				camera2.setIpaddr("");
				camera2.setPort("");
				camera2.setUser("");
				camera2.setPwd("");
				camera2.setProtocol("");
				camera2.setSubType("");
				camera2.setStatus("");
				ArrayList<Channels> arrayChannels=new ArrayList<Channels>();
				Channels channelObj1=new Channels();
				channelObj1.setChannel("");
				channelObj1.setDescription("");
				channelObj1.setRegion("");
				channelObj1.setActive("");
				channelObj1.setUuid("");
				arrayChannels.add(channelObj1);
				camera2.setChannels(arrayChannels);   //把该服务器下的视频通道信息设为空
				
				// The server list becomes this single blank entry, which is what gets sent;
				// listCamera2 is changed in place before the save is confirmed, and save_Task
				// reloads it from preferences if the save fails.
				listCamera2.clear();
				listCamera2.add(camera2);
			}					
		    // Builds {"cameralist": [...]} with one object per server and its channels nested
		    // inside; a channel's description is sent under "name", and submitJson is assigned
		    // only when every put succeeds.
		    JSONObject Obj = new JSONObject();
			JSONArray cameraArray = new JSONArray();
			try {
				for (int i = 0; i < listCamera2.size(); i++) {
					JSONObject cameraObj = new JSONObject();
					cameraObj.put("name", listCamera2.get(i).getName());
					cameraObj.put("type", listCamera2.get(i).getType());
					cameraObj.put("subtype", listCamera2.get(i).getSubType());
					cameraObj.put("ipaddr", listCamera2.get(i).getIpaddr());
					cameraObj.put("port", listCamera2.get(i).getPort());
					cameraObj.put("user", listCamera2.get(i).getUser());
					cameraObj.put("pwd", listCamera2.get(i).getPwd());
					cameraObj.put("protocol", listCamera2.get(i).getProtocol());
					cameraObj.put("status", listCamera2.get(i).getStatus());
					JSONArray channelArray = new JSONArray();
					for (int j = 0; j < listCamera2.get(i).getChannels()
							.size(); j++) {
						JSONObject channelObj = new JSONObject();
						channelObj.put("uuid", listCamera2.get(i).getChannels()
								.get(j).getUuid());
						channelObj.put("name", listCamera2.get(i).getChannels()
								.get(j).getDescription());
						channelObj.put("channel", listCamera2.get(i)
								.getChannels().get(j).getChannel());
						channelObj.put("region", listCamera2.get(i)
								.getChannels().get(j).getRegion());
						channelObj.put("active", listCamera2.get(i)
								.getChannels().get(j).getActive());
						channelArray.put(channelObj);
					}
					cameraObj.put("channels", channelArray);
					cameraArray.put(cameraObj);
				}
				Obj.put("cameralist", cameraArray);
				submitJson = Obj.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The save runs asynchronously; the popup closes at once without waiting for the
			// result.
			new save_Task(this, R.string.loading, R.string.load_fail)
					.execute();
			closePopupWindowEditCamera();
			
			
			break;
		case R.id.shipinjk_camera_add_left:
			finish();
			break;
		case R.id.shipinjk_camera_add_back:
			finish();

			break;
		// This header button is hidden in ISYANSHISTATE mode and passes 37 with no bundle.
		case R.id.shipinjk_camera_add_right:
			UiCommon.INSTANCE.showActivity(37,
					null);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rereads the shared list each time the screen returns, so changes other screens made
		// through Globals.CAMERAOBJECTLIST appear here; cameraStr is not reread, so the fallback
		// stays the value saved at creation.
		if (Globals.CAMERAOBJECTLIST!=null) {
			dataList=Globals.CAMERAOBJECTLIST;
		}else if (!"".equals(cameraStr)) {
			dataList = new Gson().fromJson(cameraStr,
					new TypeToken<List<Camera>>() {}.getType());
		}
		mAdapter.setList(dataList);
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
			if (mPullRefreshListView != null) {
				// Also ends any refresh animation still showing.
				mPullRefreshListView.onRefreshComplete();
			}
		}
		// listCamera2 is reparsed from the saved JSON, dropping any unsaved in-memory edits.
		listCamera2=ObjBuildUtil.str2CameraList2(getApplicationContext(), SP.getString("CameraList22", ""));
	}

	/**
	 * Fetches the channel list off the UI thread; getCamerasList writes the JSON into
	 * CAMERALIST2[0], so that array slot acts as an out parameter, and a result of 0 is treated as
	 * success.
	 */
	private class GetDataTask extends LoadingDialog<Void, Integer> {
		public GetDataTask(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		public Integer doInBackground(Void... params) {
			return Globals.mCurrentHomeController
					.getCamerasList(Globals.CAMERALIST2);
		}

		@Override
		public void doStuffWithResult(Integer result) {
			if (result == 0) {
				// On success the same JSON feeds both views: it is parsed into Camera objects for
				// Globals and "CameraList2", and stored raw as "CameraList22" before being parsed
				// into listCamera2.
				Globals.CAMERAOBJECTLIST=ObjBuildUtil.str2CameraList(ShiPingJKActivity.this, Globals.CAMERALIST2[0]);
				editor.putString("CameraList2", new Gson().toJson(Globals.CAMERAOBJECTLIST));
			    editor.commit();
			    editor.putString("CameraList22", Globals.CAMERALIST2[0]);
				editor.commit();
				listCamera2=ObjBuildUtil.str2CameraList2(getApplicationContext(), Globals.CAMERALIST2[0]);
				dataList=Globals.CAMERAOBJECTLIST;
				mAdapter.setList(dataList);
				mAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}else{
				// A non-zero code leaves the current list on screen and only ends the refresh.
				Log.i("ShiPingJKActivity", "getCameraList="+result);
				mPullRefreshListView.onRefreshComplete();
			}
		}
	}

	/**
	 * Sends submitJson to the controller; if the channel connection fails it returns -2 without
	 * calling setCamerasList, and any non-zero result counts as failure.
	 */
	private class save_Task extends LoadingDialog<Void, Integer> {
		public save_Task(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		public Integer doInBackground(Void... arg0) {
			Integer result;
			if (!UiCommon.INSTANCE.connectChannel()) {
				Log.i("shipintest", "!UiCommon.INSTANCE.connectChannel():"+-2);
				result = -2;
			} else {
				int ret = Globals.mCurrentHomeController.setCamerasList(submitJson);
				Log.i("shipintest", "ret:"+ret);
				result = ret;
			}
			return result;
		}

		@Override
		public void doStuffWithResult(Integer ret) {
			if(ret==0)
			{
				// After deleting the last row, the stored raw JSON becomes "[]"; otherwise it
				// becomes submitJson, and the Camera list is rebuilt from it, published, saved and
				// shown.
				if (theLast) {
					Globals.CAMERALIST2[0] = "[]";
				} else {
					Globals.CAMERALIST2[0] = submitJson;
				}
				editor.putString("CameraList22", Globals.CAMERALIST2[0]);
				editor.commit();
				if (Globals.CAMERAOBJECTLIST != null) {
					// The old shared list is cleared before being replaced, so dataList, when it
					// is that same object, is empty until it is reassigned below.
					Globals.CAMERAOBJECTLIST.clear();
				}
				Globals.CAMERAOBJECTLIST = null;
				Globals.CAMERAOBJECTLIST=ObjBuildUtil.str2CameraList(ShiPingJKActivity.this, Globals.CAMERALIST2[0]);
				editor.putString("CameraList2", new Gson().toJson(Globals.CAMERAOBJECTLIST));
			    editor.commit();
				if (Globals.CAMERAOBJECTLIST!=null) {
					dataList=Globals.CAMERAOBJECTLIST;
				}else if (!"".equals(cameraStr)) {
					dataList = new Gson().fromJson(cameraStr,
							new TypeToken<List<Camera>>() {}.getType());
				}
				mAdapter.setList(dataList);
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
					if (mPullRefreshListView != null) {
						mPullRefreshListView.onRefreshComplete();
					}
				}
			}else{
				// On failure, the in-memory edits to listCamera2 are dropped by reparsing the last
				// saved "CameraList22", and dataList is left as it was.
				listCamera2=ObjBuildUtil.str2CameraList2(getApplicationContext(), SP.getString("CameraList22", ""));
				Toast.makeText(ShiPingJKActivity.this, getString(R.string.delete_failed),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
}
