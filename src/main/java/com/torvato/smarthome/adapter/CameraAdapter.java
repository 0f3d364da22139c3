/*
 * List adapter for video channels using the platform two-line row layout. The top line is the
 * channel description. The bottom line is the server name, plus the last-opened time when one is
 * set. setList swaps the list by reference and does not notify, so callers must refresh the view
 * themselves.
 */
package com.torvato.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torvato.smarthome.bean.Camera;

import java.util.ArrayList;

/**
 * 视频通道列表
 */
public class CameraAdapter extends BaseAdapter {
	private final Context context;
	private ArrayList<Camera> list;
	private ListView listView;

	public CameraAdapter(Context context, ArrayList<Camera> list) {
		this.context = context;
		this.list = list;
	}

	public void setList(ArrayList<Camera> list) {
		this.list = list;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before any cameras are
		// loaded.
		return list == null ? 0 : list.size();
	}

	@Override
	public Camera getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, and both text views are set on every call, so no stale text
		// remains.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		// Example: name "Door" with Sdate "t" shows "Door  t", with two spaces between them. With
		// a null Sdate the line is just "Door".
		Camera camera = getItem(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(camera.getDescription());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(
				camera.getName() + (camera.getSdate() == null ? "" : "  " + camera.getSdate()));
		return convertView;
	}
}
