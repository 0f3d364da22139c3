/*
 * Pull-to-refresh layout that asks a given ListView, when set, whether it can still scroll up.
 */
package com.torvato.smarthome.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 下拉刷新布局，列表未到顶时不刷新
 */
public class RefreshLoadLayout extends SwipeRefreshLayout {
	private ListView listView;

	public RefreshLoadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	public boolean canChildScrollUp() {
		// canScrollVertically(-1) is true while the list is not at its top, and true here blocks
		// the pull from starting a refresh.
		return listView != null ? listView.canScrollVertically(-1) : super.canChildScrollUp();
	}
}
