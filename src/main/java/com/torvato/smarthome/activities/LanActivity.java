/*
 * Lists the smart home hosts found on the local network and sends a tapped host to a next screen
 * chosen by the launch flags. onCreate reads the flags, then initView binds the adapter to the
 * shared Globals.LANDEVICELIST and starts getLanDeviceInfoTask. That task reuses or creates the
 * shared SHHostManagement, binds this screen's listener and starts discovery. Each discovered host
 * goes from the listener through myHandler, which appends unseen identifiers to the shared list
 * and redraws. Pull-to-refresh reruns the task, and onDestroy stops discovery and unbinds the
 * listener.
 */
package com.torvato.smarthome.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.hundredon.smarthome.R;
import com.torvato.smarthome.adapter.LanAdapter;
import com.torvato.smarthome.bean.Device;
import com.torvato.smarthome.util.Globals;
import com.torvato.smarthome.util.ObjBuildUtil;
import com.torvato.smarthome.util.UiCommon;
import com.torvato.smarthome.widget.RefreshLoadLayout;
import com.torvato.smarthomesdk.IHostManagementListener;
import com.torvato.smarthomesdk.SHHostManagement;

import java.util.ArrayList;

public class LanActivity extends ExActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		SwipeRefreshLayout.OnRefreshListener {

	private ListView listView;
	private RefreshLoadLayout swipeLayout;
	private View footerView;
	private LanAdapter mAdapter;
	/**
	 * onItemClick checks these flags in order: register, then forget password, then add host. It
	 * acts on the first one set, and falls back to selecting the host when none is set.
	 */
	private boolean isNeedRegister = false;
	private boolean isForgetPassword = false;
	private boolean isAddLanHost = false;
	private SharedPreferences SP;
	private SharedPreferences.Editor editor;
	private TextView tvTitle;
	/**
	 * Host identifier saved in the "Global" preferences under the current user name; it stays null
	 * when no user name is set, and is handed to the adapter on every redraw.
	 */
	private String identify;
	private IHostManagementListener hostManagementListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hostlist);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			isNeedRegister = bundle.getBoolean("isNeedRegister");
			isForgetPassword = bundle.getBoolean("isForgetPassword");
			isAddLanHost = bundle.getBoolean("isAddLanHost");
		}
		initView();
	}

	private void initView() {
		SP = getSharedPreferences("Global", MODE_PRIVATE);
		if (Globals.USERNAME != null && !Globals.USERNAME.equals("")) {
			identify = SP.getString(Globals.USERNAME, "");
		}

		tvTitle = (TextView) findViewById(R.id.base_title_text);
		tvTitle.setText(getString(R.string.hostlist));

		// The list is shared with other screens and is created here if absent, so the adapter
		// never gets a null list.
		if (Globals.LANDEVICELIST == null) {
			Globals.LANDEVICELIST = new ArrayList<Device>();
		}
		listView = (ListView) findViewById(R.id.base_listview);

		footerView = LayoutInflater.from(this).inflate(R.layout.footer_view, null);
		listView.setHeaderDividersEnabled(true);
		// Only the register flow shows the footer and the scan button; the other flows have
		// neither.
		if (isNeedRegister) {
			listView.setFooterDividersEnabled(true);
			listView.addFooterView(footerView);
			Button btn = (Button) findViewById(R.id.host_button);
			btn.setText(getString(R.string.scan_text));
			btn.setOnClickListener(this);
		}

		swipeLayout = (RefreshLoadLayout) findViewById(R.id.base_swipelayout);
		swipeLayout.setListView(listView);
		swipeLayout.setOnRefreshListener(this);
		mAdapter = new LanAdapter(this);
		mAdapter.setListView(listView);
		mAdapter.setIdentify(identify);

		mAdapter.setList(Globals.LANDEVICELIST);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);

		findViewById(R.id.base_img_back).setOnClickListener(this);
		findViewById(R.id.base_img_layout).setOnClickListener(this);

		initListener();

		// The first run passes false because no refresh spinner was started, so onPostExecute
		// leaves the spinner alone.
		new getLanDeviceInfoTask(false).execute();
	}

	public void initListener() {

		hostManagementListener = new IHostManagementListener() {

			@Override
			public void onConnectState(SHHostManagement shHostManagement, int state) {
				Log.i("hostManagementListener", "state:" + state);

				// Every listed device is marked online, whatever state value arrives. The adapter
				// is not notified here, so the change shows on the next redraw.
				if (Globals.LANDEVICELIST != null && Globals.mSHHostManagement != null) {
					for (int i = 0; i < Globals.LANDEVICELIST.size(); i++) {
						Globals.LANDEVICELIST.get(i).setState(true);
					}
				}
			}

			@Override
			public void onHostDiscovered(SHHostManagement hostManagement, String str) {
				// This runs on the SDK's callback thread; the device is only posted here, so the
				// shared list and adapter are read and changed on the main thread, where myHandler
				// was created.
				if (Globals.LANDEVICELIST == null) {
					Globals.LANDEVICELIST = new ArrayList<Device>();
				}
				Device device = ObjBuildUtil.str2LanDev(str);
				// A device without an identify is dropped.
				if (device.getIdentify() != null) {
					device.setState(true);
					Message msg = new Message();
					msg.what = 7;
					msg.obj = device;
					myHandler.sendMessage(msg);

				}
			}

			@Override
			public void onDownloadFirmwareProgress(SHHostManagement shHostManagement, int process) {

			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A footer added with addFooterView(view) has null data, so tapping the register-mode
		// footer gives null and is ignored.
		Device obj = (Device) listView.getItemAtPosition(position);
		if (obj != null) {

			// A host with no label shows its identifier as the label.
			if (obj.getLable() == null) {
				obj.setLable(obj.getIdentify());
			}
			if (isNeedRegister) {
				Bundle bundle = new Bundle();
				bundle.putString("result", obj.getIdentify());
				UiCommon.INSTANCE.showActivity(3, bundle);
			} else if (isForgetPassword) {
				Bundle bundle = new Bundle();
				bundle.putString("result", obj.getIdentify());
				UiCommon.INSTANCE.showActivity(5, bundle);
			} else if (isAddLanHost) {
				// In add-host mode a host whose identifier matches a number already in DEVICELIST
				// only shows a tip and closes. Any other host opens screen 51 with request code
				// 7611, then closes.
				boolean isExist = false;
				if (Globals.DEVICELIST != null) {
					for (int i = 0; i < Globals.DEVICELIST.size(); i++) {
						if (obj.getIdentify().equals(Globals.DEVICELIST.get(i).getNo())) {
							UiCommon.INSTANCE.showTip(getString(R.string.dv_already));
							finish();
							isExist = true;
							break;
						}
					}
				}
				Bundle bundle = new Bundle();
				bundle.putString("result", obj.getIdentify());
				if (!isExist) {
					UiCommon.INSTANCE.showActivityForResult(51, bundle, 7611);
					finish();
				}
			} else {
				// Selecting a host switches the app to LAN host mode and gives DEVICELIST a
				// shallow copy of the discovered list. Later changes to that list's size do not
				// reach DEVICELIST, but the Device objects are shared.
				Globals.ISLANHOSTSTATE = true;
				Globals.DEVICELIST = (ArrayList<Device>) Globals.LANDEVICELIST.clone();

				editor = SP.edit();
				// The chosen identifier is saved under the user name, and initView reads it back
				// as identify next time.
				editor.putString(Globals.USERNAME, obj.getIdentify());
				editor.commit();
				UiCommon.INSTANCE.showActivity(7, null);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_img_layout:
		case R.id.base_img_back:
			finish();
			break;
		case R.id.host_button:
			// The button exists only in register mode, so the flag check keeps it from opening the
			// scan screen in any other mode.
			Bundle bundle = new Bundle();
			if (isNeedRegister) {
				bundle.putInt("ActivityCode", 3);
				UiCommon.INSTANCE.showActivity(2, bundle);
			}

			break;
		}
	}

	/**
	 * The state argument is not used. An empty or missing list returns early; otherwise the
	 * adapter gets identify again and redraws.
	 */
	public void updateDeviceState(boolean state) {
		if (Globals.LANDEVICELIST == null || Globals.LANDEVICELIST.size() == 0) {
			return;
		}
		mAdapter.setIdentify(identify);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// A 7607 result relabels every entry whose identifier equals the returned "identify"
			// extra, using the "tvalue" extra as the new label.
			if (requestCode == 7607) {
				String tvalue = data.getStringExtra("tvalue");
				String iden = data.getStringExtra("identify");
				for (int i = 0; i < Globals.LANDEVICELIST.size(); i++) {
					if (iden.equals(Globals.LANDEVICELIST.get(i).getIdentify())) {
						Globals.LANDEVICELIST.get(i).setLable(tvalue);
					}
				}
				mAdapter.setIdentify(identify);
				mAdapter.notifyDataSetChanged();
			}
			// A 7611 result only stops the refresh spinner.
			if (requestCode == 7611) {
				swipeLayout.setRefreshing(false);
			}
		}
	}

	@Override
	public void onRefresh() {
		new getLanDeviceInfoTask(true).execute();
	}

	private class getLanDeviceInfoTask extends AsyncTask<Void, Void, Integer> {
		private boolean isRefresh = false;

		public getLanDeviceInfoTask(boolean isRefresh) {
			this.isRefresh = isRefresh;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Stays -1 when the host reports connect state 1, because discovery is then not
			// started. onPostExecute does not read the value.
			int ret = -1;
			Log.i("Tes", "Host 初始化");
			// The shared host object is created once; each run binds this screen's listener, so
			// a later instance of this screen gets the discoveries.
			if (Globals.mSHHostManagement == null) {
				Globals.mSHHostManagement = new SHHostManagement();
			}
			Globals.mSHHostManagement.setListener(hostManagementListener);
			// Only start discovery when the host is not already connected
			if (Globals.mSHHostManagement.getConnectState() != 1) {
				ret = Globals.mSHHostManagement.startLanHostDiscovery();
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Integer ret) {

			// Only refresh runs stop the spinner, because only onRefresh started one.
			if (isRefresh) {
				swipeLayout.setRefreshing(false);
			}
			super.onPostExecute(ret);
		}
	}

	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 7:
				Device device = (Device) msg.obj;
				// One whose identify is already listed, or that was posted twice, is not added again.
				for (Device gDevice : Globals.LANDEVICELIST) {
					if (gDevice.getIdentify().equals(device.getIdentify())) {
						return;
					}
				}
				// The adapter gets the same shared list again before redrawing, so it shows the
				// new entry.
				Globals.LANDEVICELIST.add(device);
				mAdapter.setList(Globals.LANDEVICELIST);
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (Globals.mSHHostManagement != null) {
			// Discovery stops and the listener is let go, but the shared host object stays in
			// Globals for the next use.
			Globals.mSHHostManagement.stopLanHostDiscovery();
			Globals.mSHHostManagement.setListener(null);
		}
	}
}
