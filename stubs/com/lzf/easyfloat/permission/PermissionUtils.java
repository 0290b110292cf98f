// Stand-in for EasyFloat's PermissionUtils (com.github.princekin-f:EasyFloat 1.x): whether the app may draw over
// other apps, from the system setting.
package com.lzf.easyfloat.permission;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public final class PermissionUtils {
    private PermissionUtils() {
    }

    public static boolean checkPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
