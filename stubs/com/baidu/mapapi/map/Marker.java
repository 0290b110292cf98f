// Stand-in for the Baidu map SDK: an icon at a point; the MapView draws it as a child view that can be tapped. Own code.
package com.baidu.mapapi.map;

import com.baidu.mapapi.animation.Animation;
import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    private LatLng position;
    final BitmapDescriptor icon;
    final boolean draggable;
    Animation animation;
    boolean animating;

    Marker(MarkerOptions o) {
        super(o.zIndex);
        position = o.position;
        icon = o.icon;
        draggable = o.draggable;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        changed();
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
        animating = false;
    }

    public void startAnimation() {
        // Stays on: each redraw replays it; the SDK plays it once per call.
        animating = animation != null;
        changed();
    }
}
