/*
 * Static helpers for runtime permissions: verify checks a set of permissions and asks the system
 * for those not yet granted, while checkSelfPermission only checks. Both return true when every
 * listed permission is granted and false for a null context. underAPI23 returns false, so the
 * early true is never taken.
 */
package us.dalsano.chat.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Help permission grant easier
 */
public final class PermissionGrant {
    public static final String TAG = "PermissionGrant";

    public static boolean verify(final Activity context, final String[] permissions, final int requestCode) {
        if (underAPI23()) {
            // Version < 23: always granted
            return true;
        }

        if (context == null) {
            return false;
        }

        List<String> permissionRequest = new ArrayList<>();//request list
        boolean shouldShowInfo = false;

        // An empty array requests nothing and returns true.
        for (int i = 0; i < permissions.length; i++) {
            int permissionCheck = ContextCompat.checkSelfPermission(context, permissions[i]);
            LogUtils.i(TAG, permissions[i] + ": " + (permissionCheck != PackageManager.PERMISSION_GRANTED));
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                permissionRequest.add(permissions[i]);

                // Once one missing permission asks for a rationale, the rest are not queried.
                if (shouldShowInfo != true) {
                    shouldShowInfo = ActivityCompat.shouldShowRequestPermissionRationale(context, permissions[i]);
                }
            }
        }

        // Copies the list into an array, the form requestPermissions takes.
        String[] missingPermissions = new String[permissionRequest.size()];
        for (int i = 0; i < missingPermissions.length; i++) {
            missingPermissions[i] = permissionRequest.get(i);
        }


        if (missingPermissions.length > 0) { // Request the permissions that are not granted yet
            // False means the answer arrives later in the activity's onRequestPermissionsResult
            // with this requestCode; with two permissions of which one is granted, only the other
            // is requested.
            ActivityCompat.requestPermissions(context, missingPermissions, requestCode);
            return false;
        }

        return true;
    }

    public static boolean checkSelfPermission(final Context context, final String[] permissions) {
        if (underAPI23()) {
            return true;
        }

        if (context == null) {
            return false;
        }

        // Stops at the first missing permission; an empty array returns true.
        for (int i = 0; i < permissions.length; i++) {
            int permissionCheck = ContextCompat.checkSelfPermission(context, permissions[i]);
            LogUtils.i(TAG, permissions[i] + ": " + (permissionCheck != PackageManager.PERMISSION_GRANTED));
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    public static boolean underAPI23() {
        return false;
    }
}
