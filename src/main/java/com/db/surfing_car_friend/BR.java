package com.db.surfing_car_friend;

/**
 * A generated class to help track the resource ids referenced in layout files.
 */
public class BR {
    /**
     * _all is the only id listed here and holds 0.
     */
    public static final int _all = 0;
}
