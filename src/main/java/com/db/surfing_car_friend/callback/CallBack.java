/*
 * Single-method callback that hands any number of string values back to a caller.
 */
package com.db.surfing_car_friend.callback;

public interface CallBack {
	
	public abstract void transmitArgs(String...args);

}
