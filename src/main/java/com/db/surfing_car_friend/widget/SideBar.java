/*
 * Draws the 26 letters A to Z in equal-height slots down the view and maps a touch's y position to
 * a slot index. onTouchEvent stores that index in choose, which onDraw paints red and bold, and
 * calls the listener once each time the finger moves into a different slot. Lifting or cancelling
 * clears the choice.
 */
package com.db.surfing_car_friend.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical A-Z letter bar. Touching or sliding over it reports the letter under the finger.
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener listener;
	// 当前按下的字母，-1为没有
	private int choose = -1;
	private Paint paint = new Paint();

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		// Each letter gets an equal share of the height. For example, a 520 px bar gives 20 px
		// slots and 14 px text.
		float singleHeight = (float) getHeight() / LETTERS.length;
		paint.setTextSize(singleHeight * 0.7f);
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.RED : Color.GRAY);
			paint.setFakeBoldText(i == choose);
			float x = width / 2 - paint.measureText(LETTERS[i]) / 2;
			// The baseline sits a fifth of a slot above the slot's bottom, so with 20 px slots
			// letter 0 is drawn at y = 16.
			float y = singleHeight * (i + 1) - singleHeight * 0.2f;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// For example, y = 250 on a 520 px bar gives 250 / 520 * 26 = 12.5, which truncates to 12.
		// A y at or past the bottom gives 26 or more, and the range check below skips it.
		int c = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			invalidate();
			break;
		default:
			if (c != choose && c >= 0 && c < LETTERS.length) {
				choose = c;
				if (listener != null) {
					listener.onTouchingLetterChanged(LETTERS[c]);
				}
				invalidate();
			}
			break;
		}
		// Returning true keeps the later MOVE and UP events of the gesture coming to this view.
		return true;
	}
}
