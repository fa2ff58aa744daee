/*
 * Pull-to-refresh list. onTouchEvent grows a header container by the finger's travel divided by
 * OFFSET_RADIO while the list is at its top. On release it either holds the header at full height
 * and calls onRefresh, or collapses it. A footer row calls onLoadMore when tapped or when
 * scrolling stops with the last row visible. mPullRefreshing and mPullLoading block repeat calls
 * until the owner calls stopRefresh or stopLoadMore once its data has arrived.
 */
package com.db.surfing_car_friend.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with pull-to-refresh and load-more. Pulling down at the top shows a header; releasing
 * it past its full height calls onRefresh. The footer "加载更多" calls onLoadMore when tapped or
 * when the list is scrolled to its end.
 */
public class RYListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Callbacks the owner registers. Each one fires once per pull or load, from a touch or scroll
	 * event, until the matching stop method is called.
	 */
	public interface IRYListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	// 下拉时移动距离与手指移动距离之比
	private static final float OFFSET_RADIO = 1.8f;

	private IRYListViewListener mListener;
	private boolean mEnablePullRefresh = true;
	/**
	 * Load-more starts off; the footer stays hidden until setPullLoadEnable(true) is called.
	 */
	private boolean mEnablePullLoad;
	private boolean mPullRefreshing;
	private boolean mPullLoading;
	/**
	 * -1 means no touch is in progress. It is reset on up or cancel, so a MOVE without a DOWN
	 * starts measuring from its own position.
	 */
	private float mLastY = -1;

	// header: an outer view added to the list, holding a container whose height is the pulled
	// distance, holding the content of full height
	private LinearLayout mHeaderContainer;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * Full height of the header content, 60dp; pulling past it arms a refresh.
	 */
	private int mHeaderHeight;
	private TextView mFooterView;

	public RYListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderHeight = dp(60);

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER);
		mHeaderHint = new TextView(context);
		mHeaderHint.setText("下拉刷新");
		mHeaderHint.setTextColor(Color.DKGRAY);
		mHeaderTime = new TextView(context);
		mHeaderTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		mHeaderTime.setTextColor(Color.GRAY);
		content.addView(mHeaderHint);
		content.addView(mHeaderTime);

		mHeaderContainer = new LinearLayout(context);
		// Bottom gravity pins the full-height content to the bottom edge of the container, so a
		// partly pulled header shows the lower part of the text first.
		mHeaderContainer.setGravity(Gravity.BOTTOM);
		mHeaderContainer.addView(content, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, mHeaderHeight));
		LinearLayout header = new LinearLayout(context);
		// The container starts at height 0, so the header stays invisible until the user pulls it.
		header.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// The header is added as not selectable and takes position 0, which is the position
		// onTouchEvent checks through getFirstVisiblePosition.
		addHeaderView(header, null, false);

		mFooterView = new TextView(context);
		mFooterView.setText("加载更多");
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setTextColor(Color.DKGRAY);
		mFooterView.setPadding(0, dp(12), 0, dp(12));
		mFooterView.setVisibility(View.GONE);
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The text sits inside a wrapping row, so setting the text to GONE collapses the row to
		// nothing.
		LinearLayout footer = new LinearLayout(context);
		footer.addView(mFooterView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);

		// Calls super because this view is its own scroll listener for load-more.
		super.setOnScrollListener(this);
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	/**
	 * Turning load-more off also clears an unfinished load, so a later enable can start a new one.
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mPullLoading = false;
		}
		mFooterView.setText("加载更多");
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setRYListViewListener(IRYListViewListener l) {
		mListener = l;
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText("最近更新：" + time);
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderHint.setText("下拉刷新");
			// Collapses the header; until this is called it stays open at full height.
			setVisibleHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setText("加载更多");
		}
	}

	private int getVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		// The height is clamped at 0 because upward drags subtract from it.
		lp.height = Math.max(height, 0);
		mHeaderContainer.setLayoutParams(lp);
	}

	private void startLoadMore() {
		// Stops a second load, for example from a tap followed by a scroll stop, while one is
		// still running.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterView.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Covers a MOVE that arrives without a prior DOWN, so its first delta is 0.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Pulls only when the first row is visible and either the header is already open or
			// the finger moves down. For example, a 90px downward move adds 50px to the header (90
			// / 1.8). Returning true keeps the list from scrolling at the same time.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || deltaY > 0)) {
				setVisibleHeight(getVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
				mHeaderHint.setText(getVisibleHeight() > mHeaderHeight ? "松开刷新数据" : "下拉刷新");
				// setSelection(0) holds the list at its top while the header grows.
				setSelection(0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// On release with the header open, a pull past full height (for example 70dp against
			// 60dp) snaps the header to 60dp and starts a refresh. A shorter pull collapses the
			// header without refreshing.
			if (!mPullRefreshing && getVisibleHeight() > 0) {
				if (getVisibleHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					mHeaderHint.setText("正在刷新...");
					setVisibleHeight(mHeaderHeight);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setVisibleHeight(0);
				}
				// Passes the release to ListView as a cancel, so ending a pull does not count as a
				// tap on a row.
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑到底部时加载更多
		if (scrollState == SCROLL_STATE_IDLE && getCount() > getHeaderViewsCount() + getFooterViewsCount()
				&& getLastVisiblePosition() >= getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
