/*
 * Contract each marker source implements so the map clustering can place it at getPosition, draw
 * getBitmapDescriptor with getText, and expose getExtraInfo.
 */
package com.ixmevex.basemodule.utils.clusterutil.clustering;

import android.os.Bundle;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.model.LatLng;

/** A point that map clustering places: its position, icon, label and extra data. */
public interface ClusterItem {
    LatLng getPosition();

    BitmapDescriptor getBitmapDescriptor();

    String getText();

    Bundle getExtraInfo();
}
