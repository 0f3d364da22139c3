/*
 * ListView version of the pull-to-refresh layout, with the last-update label as the list's first
 * row.
 */
package com.torvato.smarthome.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 下拉刷新列表，刷新头是列表的头部，所以行从位置1开始
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		// Runs during the superclass constructor, after mHeader exists; false makes the header not
		// selectable.
		listView.addHeaderView(mHeader, null, false);
		return listView;
	}
}
