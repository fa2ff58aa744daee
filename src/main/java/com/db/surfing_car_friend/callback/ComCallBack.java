/*
 * Callback asking the host to display a fragment, optionally adding it to the back stack.
 */
package com.db.surfing_car_friend.callback;

import android.support.v4.app.Fragment;

public interface ComCallBack {
	public void change(Fragment fragment, boolean isAddToBackStack);
}
