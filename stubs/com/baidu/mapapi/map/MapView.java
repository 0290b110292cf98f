// Stand-in for the Baidu map SDK (a native renderer that cannot run here): the map view. It draws no base map;
// each visible Marker and Text of its BaiduMap is a child view placed by a Mercator projection of the map status
// (tag = the overlay). Tapping a marker's view calls the marker click listener; a tap elsewhere calls the map
// click listener with the point under it; a drag pans the map through the status change listener. Own code.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MapView extends FrameLayout {
    /** Width in pixels of the whole world at zoom 0. */
    static final double TILE = 256;

    private final BaiduMap map = new BaiduMap(this);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicBoolean redrawPosted = new AtomicBoolean();
    private final List<View> drawn = new ArrayList<>();
    private boolean destroyed, panning, scaleControlShown = true;
    private float downX, downY, lastX, lastY;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showScaleControl(boolean show) {
        // Only stored; no scale bar is drawn, unlike the SDK's MapView.
        scaleControlShown = show;
    }

    /** Nothing is rendered in the background, so there is nothing to resume or pause. */
    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Saves nothing, so the map status is lost on recreation, whereas the SDK's MapView writes its
     * state into the bundle.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        destroyed = true;
        redraw();
    }

    /** Overlays may change on any thread; the child views follow on the main thread. */
    void redraw() {
        if (Looper.myLooper() == Looper.getMainLooper()) draw();
        else if (redrawPosted.compareAndSet(false, true)) mainHandler.post(() -> {
            redrawPosted.set(false);
            draw();
        });
    }

    private void draw() {
        for (View v : drawn) removeView(v);
        drawn.clear();
        if (destroyed) return;
        for (Overlay o : map.drawOrder()) {
            if (!o.visible) continue;
            View v;
            LatLng at;
            boolean anchorBottom;
            if (o instanceof Marker) {
                Marker m = (Marker) o;
                ImageView image = new ImageView(getContext());
                Bitmap bitmap = m.icon == null ? null : m.icon.getBitmap(getContext());
                image.setImageBitmap(bitmap);
                image.setOnClickListener(x -> map.markerTapped(m));
                if (m.animating) image.startAnimation(m.animation.toViewAnimation());
                v = image;
                at = m.getPosition();
                anchorBottom = true;
            } else if (o instanceof Text) {
                Text t = (Text) o;
                TextView text = new TextView(getContext());
                text.setText(t.text);
                text.setTextColor(t.fontColor);
                text.setBackgroundColor(t.bgColor);
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, t.fontSize);
                v = text;
                at = t.position;
                anchorBottom = false;
            } else {
                continue;
            }
            v.setTag(o);
            addView(v, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            v.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            float[] p = toScreen(at);
            v.setTranslationX(p[0] - v.getMeasuredWidth() / 2f);
            v.setTranslationY(p[1] - (anchorBottom ? v.getMeasuredHeight() : v.getMeasuredHeight() / 2f));
            drawn.add(v);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(this::draw);
    }

    /**
     * Only a one-finger tap or drag is handled: no pinch zoom, rotation or double-tap zoom, unlike
     * the SDK's MapView.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float x = e.getX(), y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                panning = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!panning && Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    panning = true;
                    map.changeStarted(BaiduMap.OnMapStatusChangeListener.REASON_GESTURE);
                }
                if (panning) {
                    // The content follows the finger, so the centre moves the other way.
                    LatLng target = fromScreen(getWidth() / 2f - (x - lastX), getHeight() / 2f - (y - lastY));
                    map.moveTo(new MapStatus(target, map.getMapStatus().zoom));
                    lastX = x;
                    lastY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (panning) map.changeFinished();
                else map.mapTapped(fromScreen(x, y));
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (panning) map.changeFinished();
                return true;
        }
        return super.onTouchEvent(e);
    }

    static double worldX(double lng) {
        return (lng + 180) / 360;
    }

    static double worldY(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, lat))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    private double scale() {
        return TILE * Math.pow(2, map.getMapStatus().zoom);
    }

    /**
     * Plain spherical Mercator on coordinates as given; the type set through
     * SDKInitializer.setCoordType is never read, while the SDK interprets points in that type.
     */
    private float[] toScreen(LatLng p) {
        LatLng c = map.getMapStatus().target;
        return new float[]{
                (float) (getWidth() / 2.0 + (worldX(p.longitude) - worldX(c.longitude)) * scale()),
                (float) (getHeight() / 2.0 + (worldY(p.latitude) - worldY(c.latitude)) * scale())};
    }

    private LatLng fromScreen(float x, float y) {
        LatLng c = map.getMapStatus().target;
        double wx = worldX(c.longitude) + (x - getWidth() / 2.0) / scale();
        double wy = worldY(c.latitude) + (y - getHeight() / 2.0) / scale();
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy))));
        return new LatLng(lat, wx * 360 - 180);
    }
}
