/*
 * Callback pair around a wheel scroll, one call at the start and one at the finish.
 */
package com.db.surfing_car_friend.wheelview;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);
	void onScrollingFinished(WheelView wheel);
}
