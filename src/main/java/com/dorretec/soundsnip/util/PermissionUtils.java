package com.dorretec.soundsnip.util;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 *  @file PermissionUtils.java
 *  @brief Useful functions regarding actions performed to both query
 *         if permissions have been granted and helping the user
 *         navigate to the appropriate actions to obtain them from the user.
 */
public final class PermissionUtils {

    /** @brief Start the activity necessary to display the OS's settings for the app */
    public static void openAppSettings(Activity activity) {
        // The "package:" URI opens this app's own details page.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK opens Settings in a task of its own, apart from the calling activity's stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /** @brief Prompts the user for a permission, if it hasn't yet been given */
    public static void requestPermissionIfNeeded(Activity activity, String permissionName,
            int permissionRequestCode) {
        // A request is only made when the permission is missing. The answer arrives in the
        // activity's onRequestPermissionsResult with permissionRequestCode.
        if (!hasPermission(activity, permissionName)) {
            ActivityCompat.requestPermissions(activity, new String[] { permissionName },
                    permissionRequestCode);
        }
    }

    /** @brief Returns true if the user has already granted a given permission,
     *         false otherwise.
     */
    public static boolean hasPermission(Activity activity, String permission) {
        return (ContextCompat.checkSelfPermission(activity, permission)
                == PackageManager.PERMISSION_GRANTED);
    }

    /** @brief Returns true if the app may read usage stats; always false before Lollipop
     *         or without a context.
     */
    public static boolean hasUsageStatsPermission(Context context) {
        boolean permissionGranted = false;

        // OPSTR_GET_USAGE_STATS only exists from API 21. Older devices and a null context both
        // return false without querying.
        if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP) && context != null) {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

            if (appOps != null) {
                int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        android.os.Process.myUid(), context.getPackageName());
                // Only MODE_ALLOWED counts. MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED all read
                // as not granted.
                permissionGranted = (mode == AppOpsManager.MODE_ALLOWED);
            }
        }

        return permissionGranted;
    }
}
