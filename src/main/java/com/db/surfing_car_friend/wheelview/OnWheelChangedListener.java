/*
 * Callback receiving the wheel plus its old and new integer values.
 */
package com.db.surfing_car_friend.wheelview;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
