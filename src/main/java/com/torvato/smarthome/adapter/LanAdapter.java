/*
 * List adapter for hosts. Each row shows the host's label, or its identify when there is no label,
 * and an online or offline string taken from isState. The host whose identify equals the string
 * given to setIdentify is wrapped with the current_host format string. setList keeps the caller's
 * list object, and a null list shows no rows.
 */
package com.torvato.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hundredon.smarthome.R;
import com.torvato.smarthome.bean.Device;

import java.util.ArrayList;

/**
 * 主机列表，标出当前主机和连接状态
 */
public class LanAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * Starts as an empty list, but setList may replace it with null, which getCount treats as no
	 * rows.
	 */
	private ArrayList<Device> list = new ArrayList<Device>();
	private ListView listView;
	private String identify;

	public LanAdapter(Context context) {
		this.context = context;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public void setIdentify(String identify) {
		this.identify = identify;
	}

	public void setList(ArrayList<Device> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Device getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		Device device = getItem(position);
		// Example: label null and identify "h1" shows "h1"; label "Home" shows "Home" whatever the
		// identify.
		String name = device.getLable() == null ? device.getIdentify() : device.getLable();
		// A null identify on either side never matches. Every host with an equal non-null identify
		// gets the current-host mark.
		if (device.getIdentify() != null && device.getIdentify().equals(identify))
			name = context.getString(R.string.current_host, name);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(name);
		((TextView) convertView.findViewById(android.R.id.text2)).setText(
				device.isState() ? R.string.online : R.string.offline);
		return convertView;
	}
}
