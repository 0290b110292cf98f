// Stand-in for the Baidu map SDK (a native renderer that cannot run here): SDK start-up state. Own code.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;
    private static CoordType coordType = CoordType.BD09LL;

    public static void initialize(Context c) {
        // Only keeps the context; the SDK also checks its key.
        context = c.getApplicationContext();
    }

    public static void setCoordType(CoordType type) {
        coordType = type;
    }

    public static CoordType getCoordType() {
        return coordType;
    }
}
