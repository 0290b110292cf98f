/*
 * Location callback, in which only the LatLng handler must be implemented.
 */
package com.ixmevex.basemodule.callback

import com.baidu.location.BDLocation
import com.baidu.mapapi.model.LatLng

/**
 * 获取位置监听
 */
interface GetLocationListener {
    fun getSucceed(latLng: LatLng)

    /**
     * The empty default lets implementers ignore the full BDLocation result.
     */
    fun getSucceedTwo(p: BDLocation) {}
}
