/*
 * Reports whether the device has an active, connected network.
 */
package com.db.surfing_car_friend.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkHelper {

	/** 是否有可用的网络连接 */
	public static boolean isNetWorkAvailble(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null info, meaning no active network, counts as unavailable, and so does a network
		// that is present but not connected.
		return info != null && info.isConnected();
	}

}
