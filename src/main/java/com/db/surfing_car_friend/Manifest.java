/*
 * Holds the app's custom JPush message permission name as a constant.
 */
package com.db.surfing_car_friend;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.db.surfing_car_friend.permission.JPUSH_MESSAGE";
    }
}
