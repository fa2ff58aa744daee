/*
 * Vertical picker. onMeasure sizes it to VISIBLE_ITEMS rows of itemHeight, and onDraw paints the
 * current item between two lines, with its neighbours shifted by offset. onTouchEvent turns drag
 * distance into item steps through setCurrentItem, which notifies every changing listener. On
 * release, a fling adds more steps by velocity and offset snaps back to 0. setAdapter must be
 * called before setCurrentItem, because setCurrentItem reads the adapter.
 */
package com.db.surfing_car_friend.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel showing the current item of a WheelAdapter in the middle with its neighbours above and
 * below. Dragging moves it item by item; a fling moves it further.
 */
public class WheelView extends View {

	/**
	 * An odd count, so the current item sits in the middle row with two rows above and two below.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	/**
	 * Kept within the adapter's index range by the clamp in setCurrentItem.
	 */
	private int currentItem;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private Paint paint = new Paint();
	private int itemHeight;
	// 手指拖动后还未换项的距离
	private float offset;
	private float lastY;
	private VelocityTracker velocityTracker;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				getResources().getDisplayMetrics()));
		// Row height is twice the text size; for example, 16sp at a scale of 2 gives 32px text and
		// 64px rows.
		itemHeight = (int) (paint.getTextSize() * 2);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Sets the items; the current item is kept when the new adapter still has it, else the last
	 * item becomes current.
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// For example, day index 30 with a new 30-day adapter becomes index 29.
		if (currentItem >= adapter.getItemsCount()) {
			setCurrentItem(adapter.getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// Clamps the index, so -3 becomes 0 and 200 on a 12-item adapter becomes 11; listeners
		// fire only when the item really changes.
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int length = adapter != null ? adapter.getMaximumLength() : 2;
		// The width allows for length characters plus two, each measured as the width of "0".
		int width = (int) (paint.measureText("0") * (length + 2)) + getPaddingLeft() + getPaddingRight();
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		// resolveSize applies the EXACTLY and AT_MOST limits that the parent passes in.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null) {
			return;
		}
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		// 中间选中项的上下两条线
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
		// Shifting by half of ascent plus descent centres the text vertically on y.
		float textShift = (paint.descent() + paint.ascent()) / 2;
		// Draws one extra row on each side, three each way, so rows that slide in with offset are
		// already painted.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			if (i < 0 || i >= adapter.getItemsCount()) {
				continue;
			}
			paint.setColor(i == currentItem ? Color.BLACK : Color.GRAY);
			// For example, the row below the current one at offset -10 is drawn itemHeight - 10 px
			// below the centre.
			float y = centerY + (i - currentItem) * itemHeight + offset - textShift;
			canvas.drawText(adapter.getItem(i), centerX, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Stops a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// 手指下移显示前面的项，上移显示后面的项
			while (offset > itemHeight / 2f && currentItem > 0) {
				offset -= itemHeight;
				setCurrentItem(currentItem - 1);
			}
			while (offset < -itemHeight / 2f && currentItem < adapter.getItemsCount() - 1) {
				offset += itemHeight;
				setCurrentItem(currentItem + 1);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			// Velocity is in px per second, and each itemHeight * 4 of it counts as one step. It
			// is negated because an upward fling, which is negative, moves to later items; for
			// example, -1024 px/s with itemHeight 64 gives 4 steps.
			int steps = (int) (-velocityTracker.getYVelocity() / (itemHeight * 4));
			setCurrentItem(currentItem + steps);
			// Dropping offset snaps the wheel to the current row.
			offset = 0;
			velocityTracker.recycle();
			velocityTracker = null;
			invalidate();
			break;
		}
		// Consumes every event once an adapter is set, so the whole gesture stays with this view.
		return true;
	}
}
