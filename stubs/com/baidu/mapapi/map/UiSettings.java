// Stand-in for the Baidu map SDK: the map's gesture and control switches. Own code.
package com.baidu.mapapi.map;

public class UiSettings {
    private boolean compassEnabled = true;

    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    public void setCompassEnabled(boolean compassEnabled) {
        this.compassEnabled = compassEnabled;
    }
}
