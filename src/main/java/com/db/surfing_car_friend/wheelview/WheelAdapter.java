/*
 * Supplies a wheel's items as strings by index, their count and a maximum length.
 */
package com.db.surfing_car_friend.wheelview;

public interface WheelAdapter {
	String getItem(int index);
	int getItemsCount();
	int getMaximumLength();
}
