/*
 * Adds pull-to-refresh and load-more to a ListView by resizing two extra rows with top padding.
 * While the list shows its top row, touch moves grow the header; a release past full height
 * switches to refreshing and calls onDownPullRefresh. The scroll listener expands the footer and
 * calls onLoadingMore when scrolling stops on the last row. isRefreshing and isLoadingMore block
 * repeat calls until the owner calls hideHeaderView or hideFooterView.
 */
package com.talderia.tw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.talderia.tw.R;
import com.talderia.tw.twinterface.OnRefreshListener;

/**
 * 下拉刷新、上拉加载更多的列表。头部是列表的第 0 行，平时以负的上边距藏起来；头部和底部不可点选。
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
	private View headerView;
	private TextView tvHeader;
	private int headerHeight;
	private View footerView;
	private int footerHeight;

	private int downY = -1;
	private int headerPadding;
	private boolean isRefreshing = false;
	private boolean isLoadingMore = false;
	private OnRefreshListener mOnRefreshListener;

	public RefreshListView(Context context) {
		this(context, null);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerView = View.inflate(context, R.layout.view_refresh_header, null);
		tvHeader = (TextView) headerView.findViewById(R.id.refresh_header_text);
		// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height before
		// the list has laid it out.
		headerView.measure(0, 0);
		headerHeight = headerView.getMeasuredHeight();
		headerPadding = -headerHeight;
		headerView.setPadding(0, -headerHeight, 0, 0);
		addHeaderView(headerView, null, false);

		footerView = View.inflate(context, R.layout.view_refresh_footer, null);
		footerView.measure(0, 0);
		footerHeight = footerView.getMeasuredHeight();
		footerView.setPadding(0, -footerHeight, 0, 0);
		addFooterView(footerView, null, false);

		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = (int) ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move can arrive without a down seen here, so the first move becomes the starting
			// point.
			if (downY == -1) {
				downY = (int) ev.getY();
			}
			if (!isRefreshing && getFirstVisiblePosition() == 0) {
				// Half the finger's travel, so the header follows a little behind.
				int padding = -headerHeight + ((int) ev.getY() - downY) / 2;
				// With a 100 px header, a 150 px drag gives -100 + 75 = -25, showing 75 px with
				// the pull text; a 260 px drag gives 30, past full height, so the text asks to
				// release.
				if (padding > -headerHeight) {
					headerPadding = padding;
					headerView.setPadding(0, padding, 0, 0);
					tvHeader.setText(padding > 0 ? R.string.refresh_release : R.string.refresh_pull_down);
					// Consuming the move keeps the list from scrolling while the header is being
					// pulled.
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			if (!isRefreshing && headerPadding > -headerHeight) {
				// Refresh starts only when the header was pulled past its full height and a
				// listener is set; otherwise the header slides back.
				if (headerPadding > 0 && mOnRefreshListener != null) {
					isRefreshing = true;
					headerView.setPadding(0, 0, 0, 0);
					tvHeader.setText(R.string.refresh_refreshing);
					headerPadding = -headerHeight;
					mOnRefreshListener.onDownPullRefresh();
				} else {
					hideHeaderView();
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer, so this fires when the footer row is on screen
		// as scrolling stops.
		if (scrollState == SCROLL_STATE_IDLE && !isLoadingMore && mOnRefreshListener != null
				&& getLastVisiblePosition() == getCount() - 1) {
			isLoadingMore = true;
			footerView.setPadding(0, 0, 0, 0);
			// Jumping to the end brings the just-expanded footer into view.
			setSelection(getCount());
			mOnRefreshListener.onLoadingMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * This is the only place isRefreshing is cleared, so pulls are ignored until the owner calls
	 * it.
	 */
	public void hideHeaderView() {
		isRefreshing = false;
		headerPadding = -headerHeight;
		headerView.setPadding(0, -headerHeight, 0, 0);
		tvHeader.setText(R.string.refresh_pull_down);
	}

	public void hideFooterView() {
		isLoadingMore = false;
		footerView.setPadding(0, -footerHeight, 0, 0);
	}
}
