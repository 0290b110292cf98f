// Stand-in for the Baidu map SDK: a change of the map status, applied by BaiduMap.setMapStatus. Own code.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {
    private final MapStatus status;
    private final LatLngBounds bounds;

    MapStatusUpdate(MapStatus status, LatLngBounds bounds) {
        this.status = status;
        this.bounds = bounds;
    }

    /** The status after this update, on a view of the given size in pixels. */
    MapStatus applyTo(MapStatus current, int width, int height) {
        if (status != null) {
            return new MapStatus(status.target != null ? status.target : current.target,
                    Float.isNaN(status.zoom) ? current.zoom : status.zoom);
        }
        if (bounds == null || bounds.northeast == null) return current;
        float zoom = current.zoom;
        double dx = MapView.worldX(bounds.northeast.longitude) - MapView.worldX(bounds.southwest.longitude);
        double dy = MapView.worldY(bounds.southwest.latitude) - MapView.worldY(bounds.northeast.latitude);
        if (width > 0 && height > 0) {
            // The largest zoom at which the whole box fits in the view.
            double scale = Math.min(dx > 0 ? width / dx : Double.MAX_VALUE, dy > 0 ? height / dy : Double.MAX_VALUE);
            zoom = scale == Double.MAX_VALUE ? MapStatus.MAX_ZOOM : (float) (Math.log(scale / MapView.TILE) / Math.log(2));
        }
        return new MapStatus(bounds.getCenter(), zoom);
    }
}
