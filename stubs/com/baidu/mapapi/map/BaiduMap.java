// Stand-in for the Baidu map SDK (a native renderer that cannot run here): the map of a MapView. It keeps
// the status, overlays and listeners the screens set; the MapView delivers taps and drags to them. Own code.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        void onMapPoiClick(MapPoi poi);
    }

    public interface OnMapStatusChangeListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    private final MapView view;
    private int mapType = MAP_TYPE_NORMAL;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Overlay> overlays = new ArrayList<>();
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapStatusChangeListener statusListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    /** The kind of base map drawn: normal or satellite. */
    public void setMapType(int mapType) {
        // Only stored: no base map is drawn here, so satellite shows nothing different, unlike the
        // SDK.
        this.mapType = mapType;
    }

    public int getMapType() {
        return mapType;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    /** Applies the update at once and tells the status listener: start, change, finish. */
    public void setMapStatus(MapStatusUpdate update) {
        if (update == null) return;
        changeStarted(OnMapStatusChangeListener.REASON_DEVELOPER_ANIMATION);
        moveTo(update.applyTo(status, view.getWidth(), view.getHeight()));
        changeFinished();
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = add(options);
        overlaysChanged();
        return overlay;
    }

    public List<Overlay> addOverlays(List<OverlayOptions> options) {
        List<Overlay> added = new ArrayList<>();
        for (OverlayOptions o : options) added.add(add(o));
        overlaysChanged();
        return added;
    }

    public void clear() {
        synchronized (overlays) {
            for (Overlay o : overlays) o.map = null;
            overlays.clear();
        }
        overlaysChanged();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    private Overlay add(OverlayOptions options) {
        Overlay overlay = options.create();
        overlay.map = this;
        synchronized (overlays) {
            overlays.add(overlay);
        }
        return overlay;
    }

    /** The overlays from bottom to top (by zIndex, then in the order added). */
    List<Overlay> drawOrder() {
        List<Overlay> copy;
        synchronized (overlays) {
            copy = new ArrayList<>(overlays);
        }
        Collections.sort(copy, (a, b) -> Integer.compare(a.zIndex, b.zIndex));
        return copy;
    }

    void overlaysChanged() {
        view.redraw();
    }

    void changeStarted(int reason) {
        if (statusListener == null) return;
        statusListener.onMapStatusChangeStart(status);
        statusListener.onMapStatusChangeStart(status, reason);
    }

    void moveTo(MapStatus next) {
        status = next;
        if (statusListener != null) statusListener.onMapStatusChange(status);
        view.redraw();
    }

    void changeFinished() {
        if (statusListener != null) statusListener.onMapStatusChangeFinish(status);
    }

    void markerTapped(Marker marker) {
        if (markerClickListener != null) markerClickListener.onMarkerClick(marker);
    }

    void mapTapped(LatLng point) {
        if (mapClickListener != null) mapClickListener.onMapClick(point);
    }
}
