// Stand-in for the Baidu map SDK: the map view drawn on a TextureView; here the same as MapView. Own code.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;

public class TextureMapView extends MapView {
    private static boolean customMapEnabled;

    public TextureMapView(Context context) {
        super(context);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Switches the custom map style on or off for every map view (the stand-in draws no base map). */
    public static void setMapCustomEnable(boolean enable) {
        // Stored and never read; the Baidu SDK applies the custom style.
        customMapEnabled = enable;
    }
}
