// Stand-in for the Baidu map SDK's hand-over to the Baidu Maps app: opens the end point in any maps app
// (ACTION_VIEW of a geo: URI). Own code.
package com.baidu.mapapi.navi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BaiduMapNavigation {
    /** False when the option has no end point or no app can show it. */
    public static boolean openBaiduMapNavi(NaviParaOption option, Context context) {
        if (option == null || option.endPoint == null) return false;
        // Start point and name go unread here, unlike the Baidu SDK, which routes from them.
        String point = option.endPoint.latitude + "," + option.endPoint.longitude;
        String label = option.endName == null ? "" : "(" + option.endName + ")";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + point + "?q=" + point + Uri.encode(label)));
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
