/*
 * Lists the controller's regions from Globals.REGIONOBJECT, each followed by the names of its
 * objects from Globals.OBJECTARRAYLIST, indented four spaces. It first draws from whatever those
 * globals already hold. It then registers a ZhiNengKZReceiver for the object-change broadcast and
 * binds HomeControllerService, calling its excute as soon as the binding connects. updateUI(2)
 * rebuilds the rows; updateUI(1) only shows a load-failure tip and keeps the old rows.
 */
package com.torvato.smarthome.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hundredon.smarthome.R;
import com.torvato.smarthome.bean.ConfigObj;
import com.torvato.smarthome.receiver.ZhiNengKZReceiver;
import com.torvato.smarthome.service.HomeControllerService;
import com.torvato.smarthome.util.Globals;
import com.torvato.smarthome.util.UiCommon;
import com.torvato.smarthome.util.UiHelper;

import java.util.ArrayList;

/**
 * 智能控制：按区域列出控制器的对象，由HomeControllerService同步
 */
public class ZZKZActivity extends ExActivity implements View.OnClickListener {
	private ArrayAdapter<String> mAdapter;
	private ZhiNengKZReceiver receiver;

	/**
	 * The binding is used only to reach the service's excute. onServiceDisconnected does nothing,
	 * so nothing runs again if the service drops.
	 */
	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			((HomeControllerService.MyBinder) service).getService().excute();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hostlist);
		((TextView) findViewById(R.id.base_title_text)).setText(getString(R.string.zzkz));
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.base_listview)).setAdapter(mAdapter);
		findViewById(R.id.base_img_back).setOnClickListener(this);
		findViewById(R.id.base_img_layout).setOnClickListener(this);
		// The first draw uses the cached globals. If either global is null, the list starts empty.
		updateUI(2);

		receiver = new ZhiNengKZReceiver();
		registerReceiver(receiver, new IntentFilter("com.torvato.smarthome.listener.Objectchange"));
		// BIND_AUTO_CREATE starts the service if needed, so excute runs each time this screen is
		// created.
		bindService(new Intent(this, HomeControllerService.class), connection, BIND_AUTO_CREATE);
	}

	/** 2：配置获取成功，刷新；1：获取失败 */
	public void updateUI(int state) {
		if (state == 1) {
			UiCommon.INSTANCE.showTip(getString(R.string.load_fail));
			return;
		}
		ArrayList<String> rows = new ArrayList<String>();
		if (Globals.REGIONOBJECT != null && Globals.OBJECTARRAYLIST != null) {
			// Rows follow REGIONOBJECT order, and a region listed twice repeats its objects. An
			// object whose region matches no entry is never shown. Example: regions [Hall,
			// Kitchen] with a lamp in Hall give rows Hall, "    lamp", Kitchen.
			for (String region : Globals.REGIONOBJECT) {
				rows.add(region);
				for (ConfigObj obj : Globals.OBJECTARRAYLIST) {
					// equals is called on the region string, so an object with a null region
					// simply never matches.
					if (region.equals(obj.getRegion()))
						rows.add("    " + obj.getName());
				}
			}
		}
		// Clearing and then adding replaces every row. ArrayAdapter notifies the ListView after
		// each change by default.
		mAdapter.clear();
		mAdapter.addAll(rows);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UiHelper.UnRegistBroadCast(this, receiver);
		// Pairs with bindService in onCreate, after the receiver registered there is removed.
		unbindService(connection);
	}
}
