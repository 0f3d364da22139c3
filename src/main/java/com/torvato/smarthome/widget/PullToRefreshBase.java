/*
 * Wraps SwipeRefreshLayout around a single child view that subclasses create, with a TextView
 * header for the last-update label. The layout registers itself as the platform refresh listener
 * and forwards each pull to a typed OnRefreshListener; onRefreshComplete stops the spinner. The
 * header is not added here; it shows only where a subclass places it.
 */
package com.torvato.smarthome.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 下拉刷新，头部显示上次更新时间
 */
public abstract class PullToRefreshBase<T extends View> extends SwipeRefreshLayout
		implements SwipeRefreshLayout.OnRefreshListener {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public class LoadingLayoutProxy {
		public void setLastUpdatedLabel(CharSequence label) {
			// Every proxy writes the same mHeader, so a label set through any of them shows in the
			// one header.
			mHeader.setText(label);
		}
	}

	protected final TextView mHeader;
	private final T mRefreshableView;
	private OnRefreshListener<T> mOnRefreshListener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Created before createRefreshableView runs, so subclasses can use it there; subclass
		// fields are not yet initialised at that point.
		mHeader = new TextView(context);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Called on super because this class's own setOnRefreshListener takes the typed listener;
		// this makes the layout itself receive the platform callback.
		super.setOnRefreshListener(this);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	/**
	 * An overload, not an override: the platform listener stays this layout, and this only sets
	 * the typed listener it forwards to.
	 */
	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public LoadingLayoutProxy getLoadingLayoutProxy() {
		return new LoadingLayoutProxy();
	}

	public void onRefreshComplete() {
		setRefreshing(false);
	}

	@Override
	public void onRefresh() {
		// Without a typed listener the pull is not handled here, and the spinner keeps showing
		// until onRefreshComplete.
		if (mOnRefreshListener != null)
			mOnRefreshListener.onRefresh(this);
	}
}
