/*
 * Shows the hosts in Globals.DEVICELIST through LanAdapter. It marks the host whose identify
 * matches the value saved in the "Global" preferences and shows each host's online flag. A
 * HostListReceiver listens for the connection-state broadcast between onCreate and onDestroy.
 * Tapping a host saves its identify under the same preference key and closes the screen. The back
 * controls close it without saving anything.
 */
package com.torvato.smarthome.activities;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.hundredon.smarthome.R;
import com.torvato.smarthome.adapter.LanAdapter;
import com.torvato.smarthome.bean.Device;
import com.torvato.smarthome.receiver.HostListReceiver;
import com.torvato.smarthome.util.Globals;
import com.torvato.smarthome.util.UiHelper;

/**
 * 当前网关：主机列表及其连接状态，点选后回到主页
 */
public class HostListActivity extends ExActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private LanAdapter mAdapter;
	private SharedPreferences SP;
	private HostListReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hostlist);
		SP = getSharedPreferences("Global", Context.MODE_PRIVATE);
		((TextView) findViewById(R.id.base_title_text)).setText(getString(R.string.hostlist));
		ListView listView = (ListView) findViewById(R.id.base_listview);
		mAdapter = new LanAdapter(this);
		mAdapter.setListView(listView);
		// The preference key is the current value of Globals.USERNAME, not a fixed name, so each
		// user name keeps its own saved host.
		mAdapter.setIdentify(SP.getString(Globals.USERNAME, ""));
		// The adapter keeps this list object, not a copy. Entries changed in the same list show on
		// the next notifyDataSetChanged, but if Globals.DEVICELIST is later reassigned the adapter
		// still holds the old list.
		mAdapter.setList(Globals.DEVICELIST);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		findViewById(R.id.base_img_back).setOnClickListener(this);
		findViewById(R.id.base_img_layout).setOnClickListener(this);

		receiver = new HostListReceiver();
		registerReceiver(receiver, new IntentFilter("com.torvato.smarthome.listener.onConnectStateChange"));
	}

	/** 主机连接状态改变 */
	public void updateUI(int state) {
		// The state argument is ignored. Redrawing re-reads each Device's isState, but the
		// identify given to the adapter in onCreate is not refreshed.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Device device = (Device) parent.getItemAtPosition(position);
		// commit writes synchronously, so the chosen host is stored before finish returns to the
		// previous screen.
		SP.edit().putString(Globals.USERNAME, device.getIdentify()).commit();
		finish();
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate, so the receiver does not outlive this screen.
		UiHelper.UnRegistBroadCast(this, receiver);
	}
}
