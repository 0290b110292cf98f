// Stand-in for Bugly (com.tencent.bugly:crashreport_upgrade), a crash-report and upgrade service that
// cannot be reached from here: init keeps the application context that the app reads as its global one.
package com.tencent.bugly;

import android.content.Context;

public class Bugly {
    public static Context applicationContext;

    public static void init(Context context, String appId, boolean debug) {
        // Ignores appId, while Bugly reports crashes under that app id.
        applicationContext = context.getApplicationContext();
    }
}
