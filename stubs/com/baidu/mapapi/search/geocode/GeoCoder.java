// Stand-in for the Baidu map SDK's geocoder (a search server that cannot be reached here): a reverse geocode
// answers, on the main thread, with the point and an address written from its coordinates. Own code.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

public class GeoCoder {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** False when the search cannot start (no listener, or destroyed). */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (listener == null || destroyed) return false;
        LatLng p = option.location;
        String address = p == null ? null : String.format(Locale.ROOT, "%s%.6f, %s%.6f",
                p.latitude >= 0 ? "北纬" : "南纬", Math.abs(p.latitude), p.longitude >= 0 ? "东经" : "西经", Math.abs(p.longitude));
        ReverseGeoCodeResult result = new ReverseGeoCodeResult(p, address);
        mainHandler.post(() -> {
            if (!destroyed && listener != null) listener.onGetReverseGeoCodeResult(result);
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
