package com.db.surfing_car_friend.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that draws a header view pinned at its top. The adapter says for the first visible
 * row whether the header is hidden, shown, or being pushed up by the next section, and fills it.
 */
public class PinnedHeaderListView extends ListView {

	public interface PinnedHeaderAdapter {
		// 0: 隐藏, 1: 显示, 2: 被推上去
		int getPinnedHeaderState(int position);

		void configurePinnedHeader(View headerView, int position, int alpha);
	}

	private PinnedHeaderAdapter mAdapter;
	private View mHeaderView;
	private boolean mHeaderViewVisible;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeader(View view) {
		mHeaderView = view;
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = (PinnedHeaderAdapter) adapter;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null && mAdapter != null) {
			controlPinnedHeader(getFirstVisiblePosition());
		}
	}

	/**
	 * Places the header for the row at position, the first visible row.
	 */
	public void controlPinnedHeader(int position) {
		if (mHeaderView == null) {
			return;
		}
		switch (mAdapter.getPinnedHeaderState(position)) {
		case 0:
			mHeaderViewVisible = false;
			break;
		case 1:
			mAdapter.configurePinnedHeader(mHeaderView, position, 255);
			layoutHeader(0);
			mHeaderViewVisible = true;
			break;
		case 2:
			View firstView = getChildAt(0);
			if (firstView == null) {
				break;
			}
			// The header moves up with the bottom of the last row of its section.
			layoutHeader(0);
			int headerHeight = mHeaderView.getMeasuredHeight();
			int bottom = firstView.getBottom();
			int y = 0;
			int alpha = 255;
			if (bottom < headerHeight) {
				y = bottom - headerHeight;
				alpha = 255 * (headerHeight + y) / headerHeight;
			}
			mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
			layoutHeader(y);
			mHeaderViewVisible = true;
			break;
		}
		invalidate();
	}

	private void layoutHeader(int y) {
		measureChild(mHeaderView, MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
		mHeaderView.layout(0, y, mHeaderView.getMeasuredWidth(), y + mHeaderView.getMeasuredHeight());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
