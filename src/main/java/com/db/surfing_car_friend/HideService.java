/*
 * A plain class, not a Service, whose onBind returns null.
 */
package com.db.surfing_car_friend;

import android.content.Intent;
import android.os.IBinder;

public class HideService {

	public IBinder onBind(Intent intent) {
		return null;
	}

}
