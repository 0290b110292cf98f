// Stand-in for the Baidu map SDK: a text label at a point, drawn by the MapView as a child view. Own code.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Text extends Overlay {
    final String text;
    final LatLng position;
    final int bgColor, fontColor, fontSize;

    Text(TextOptions o) {
        super(o.zIndex);
        text = o.text;
        position = o.position;
        bgColor = o.bgColor;
        fontColor = o.fontColor;
        fontSize = o.fontSize;
    }
}
