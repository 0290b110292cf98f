// Stand-in for the Baidu location SDK: one fix reported by LocationClient. Own code.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;

    /**
     * No setters here, unlike the SDK's BDLocation; only LocationClient fills these fields.
     */
    double latitude, longitude;
    String city;
    int locType = TypeCriteriaException;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Null unless the device reported its city (see LocationClient). */
    public String getCity() {
        return city;
    }

    /** TypeGpsLocation or TypeNetWorkLocation for a fix, TypeCriteriaException when there is none. */
    public int getLocType() {
        return locType;
    }
}
