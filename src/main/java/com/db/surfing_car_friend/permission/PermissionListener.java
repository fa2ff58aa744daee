/*
 * Callback with two outcomes: onGranted with no arguments, or onDenied with a list of permission
 * strings.
 */
package com.db.surfing_car_friend.permission;

import java.util.List;

public interface PermissionListener {
    void onGranted();

    void onDenied(List<String> deniedPermission);
}
