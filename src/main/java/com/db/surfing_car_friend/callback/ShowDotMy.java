/*
 * Callback passing a count to a listener that shows an indicator dot.
 */
package com.db.surfing_car_friend.callback;

public interface ShowDotMy {
	void showDot(int count);
}
