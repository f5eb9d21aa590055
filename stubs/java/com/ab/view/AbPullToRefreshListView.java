// Replacement of andbase's AbPullToRefreshListView for this project: a ListView with a header row (data
// row i sits at position i + 1) and a footer row. Pulling the header down while the list is at its top
// downloads the refresh item through AbHttpQueue; showing the footer (the end of the list) downloads the
// scroll item. onRefreshComplete() / onScrollComplete(int) redraw the rows and reset header and footer.
package com.ab.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.net.AbHttpItem;
import com.ab.net.AbHttpQueue;

public class AbPullToRefreshListView extends ListView implements AbsListView.OnScrollListener {
	private static final String PULL = "下拉刷新", RELEASE = "松开刷新", REFRESHING = "正在刷新...",
			LOADING = "正在加载...", NO_MORE = "没有更多了";
	private final TextView header, footer;
	private final float pullDistance;
	private AbHttpItem refreshItem, scrollItem;
	private boolean busy, more = true;
	private float downY;

	public AbPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pullDistance = 50 * context.getResources().getDisplayMetrics().density;
		header = row(context, PULL);
		footer = row(context, "");
		addHeaderView(header, null, false);
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	private static TextView row(Context context, String text) {
		TextView row = new TextView(context);
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		row.setPadding(pad, pad, pad, pad);
		row.setGravity(Gravity.CENTER);
		row.setText(text);
		return row;
	}

	public void setRefreshItem(AbHttpItem item) {
		refreshItem = item;
	}

	public void setScrollItem(AbHttpItem item) {
		scrollItem = item;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean pulled = !busy && refreshItem != null && getFirstVisiblePosition() == 0
				&& event.getY() - downY > pullDistance;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!busy) header.setText(pulled ? RELEASE : PULL);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulled && event.getActionMasked() == MotionEvent.ACTION_UP) {
				busy = true;
				header.setText(REFRESHING);
				AbHttpQueue.getInstance().download(refreshItem);
			} else if (!busy) {
				header.setText(PULL);
			}
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// header + footer + at least one data row, and the footer (the end of the list) is on screen
		if (!busy && more && scrollItem != null && totalItemCount > 2 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			busy = true;
			footer.setText(LOADING);
			AbHttpQueue.getInstance().download(scrollItem);
		}
	}

	public void onRefreshComplete() {
		busy = false;
		more = true;
		header.setText(PULL);
		footer.setText("");
		rowsChanged();
	}

	/** @param result 1: a page came; 0: there is no more */
	public void onScrollComplete(int result) {
		busy = false;
		more = result == 1;
		footer.setText(more ? "" : NO_MORE);
		rowsChanged();
	}

	private void rowsChanged() {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter instanceof BaseAdapter) {
			((BaseAdapter) adapter).notifyDataSetChanged();
		}
	}
}
