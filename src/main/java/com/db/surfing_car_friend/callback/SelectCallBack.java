/*
 * Callback reporting a chosen item's name, id and list position to its listener.
 */
package com.db.surfing_car_friend.callback;

public interface SelectCallBack {
	
	public void select(String name, String id, int position);

}
