// Stand-in for the Baidu location SDK (a GPS device and a location server that cannot run here). start()
// delivers a fix to the listeners on the main thread, taken from the system property "xiaowei.location"
// ("lat,lng" or "lat,lng,city") when set, else from Android's last known GPS (when the option opens GPS or
// asks for device sensors) or network location; with none, a fix of type TypeCriteriaException at 0,0.
// Coordinates are passed on as the device gives them, whatever coorType asks for. Own code.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    public static final String LOCATION_PROPERTY = "xiaowei.location";

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final Runnable deliver = this::deliver;
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) this.option = option;
    }

    public void start() {
        if (started) return;
        started = true;
        mainHandler.post(deliver);
    }

    public void stop() {
        started = false;
        mainHandler.removeCallbacks(deliver);
    }

    private void deliver() {
        if (!started) return;
        BDLocation location = locate();
        for (BDAbstractLocationListener l : new ArrayList<>(listeners)) l.onReceiveLocation(location);
        if (started && option.getScanSpan() >= 1000) mainHandler.postDelayed(deliver, option.getScanSpan());
    }

    private BDLocation locate() {
        BDLocation location = new BDLocation();
        String set = System.getProperty(LOCATION_PROPERTY);
        // A value that does not parse gives TypeCriteriaException at 0,0, and the device is then
        // not asked.
        if (set != null && !set.trim().isEmpty()) {
            String[] parts = set.split(",", 3);
            try {
                location.latitude = Double.parseDouble(parts[0].trim());
                location.longitude = Double.parseDouble(parts[1].trim());
                location.city = parts.length > 2 ? parts[2].trim() : null;
                location.locType = BDLocation.TypeGpsLocation;
            } catch (RuntimeException e) {
                location.latitude = location.longitude = 0;
            }
            return location;
        }
        boolean gps = option.isOpenGps() || option.getLocationMode() == LocationClientOption.LocationMode.Device_Sensors;
        // Only a last known location is read; no fresh fix is requested, whereas the SDK actively
        // locates.
        Location last = gps ? lastKnown(LocationManager.GPS_PROVIDER) : null;
        if (last != null) location.locType = BDLocation.TypeGpsLocation;
        else if (option.getLocationMode() != LocationClientOption.LocationMode.Device_Sensors
                && (last = lastKnown(LocationManager.NETWORK_PROVIDER)) != null) location.locType = BDLocation.TypeNetWorkLocation;
        if (last != null) {
            location.latitude = last.getLatitude();
            location.longitude = last.getLongitude();
        }
        return location;
    }

    private Location lastKnown(String provider) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            return manager == null ? null : manager.getLastKnownLocation(provider);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
