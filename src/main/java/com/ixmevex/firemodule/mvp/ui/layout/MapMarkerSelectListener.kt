/*
 * Handles item events from a NearbyMapDialog. A click hands the marker and its value, together
 * with the dialog, to the activity's showMarkerInfo. The broadcast action turns the chosen markers
 * into MonitorDevice objects and opens the broadcast creation screen through ARouter, passing them
 * as the selected devices along with the fire login key.
 */
package com.ixmevex.firemodule.mvp.ui.layout

import com.alibaba.android.arouter.launcher.ARouter
import com.baidu.mapapi.model.LatLng
import com.ixmevex.basemodule.bean.MonitorDevice
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.firemodule.bean.MapMarker
import com.ixmevex.firemodule.widget.NearbyMapDialog

class MapMarkerSelectListener(private val dialog: NearbyMapDialog, private val activity: MapOperationActivity, private val latLng: LatLng) : NearbyMapDialog.Companion.ItemListener {
    override fun click(bean: MapMarker, value: String) {
        activity.showMarkerInfo(value, dialog, bean)//POI点击事件
    }

    override fun createBroad(list: List<MapMarker>) {
        val monitorDevices = arrayListOf<MonitorDevice>()
        list.forEach {
            // Null marker fields become "" or 0; the marker name fills both name and fullname.
            monitorDevices.add(MonitorDevice(it.uuid ?: "", name = it.name ?: "", fullname = it.name ?: "", category = it.category ?: "", sub_category = it.sub_category ?: "", isonline = it.isonline ?: 0))
        }
        // The target screen receives the devices under "request" and, under "selectPath", the
        // route of the fire module's broadcast selection screen.
        ARouter.getInstance().build("/av/CreateBroadcastActivity")
            .withParcelableArrayList("request", monitorDevices)//已选设备
            .withString("key", AppConfig.fireLoginKey)
            .withString("selectPath", "/fire/FireBroadSelectActivity")
            .navigation()
    }
}
