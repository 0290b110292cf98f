/*
 * Opens the meeting invite screen and, when it returns a device list under "bean", adds each
 * device that the widget's invite list does not already show.
 */
package com.ixmevex.firemodule.mvp.ui.conference

import android.view.View
import com.ixmevex.basemodule.bean.BaseCommonBean
import com.ixmevex.basemodule.bean.MonitorDevice
import com.ixmevex.basemodule.utils.startActivityForResult
import com.ixmevex.basemodule.widget.LinerLayoutWidget
import com.ixmevex.firemodule.mvp.ui.av.MeetingInviteActivity
import org.jetbrains.anko.intentFor

class InviteDeviceClickListener(
    private val widget: LinerLayoutWidget,
    private val activity: ConferenceAddActivity
) : View.OnClickListener {

    override fun onClick(v: View?) {
        activity.startActivityForResult(activity.intentFor<MeetingInviteActivity>(), null) {
            val l = it.getParcelableArrayListExtra<MonitorDevice>("bean")
            if (null != l && l.isNotEmpty()) {
                l.forEach {
                    // A missing ao or vo is built from the device's own uuid and flag, so the
                    // duplicate check and the new row read filled objects.
                    if (null == it.ao) {
                        it.ao = MonitorDevice(it.uuid, it.flag)
                    }
                    if (null == it.vo) {
                        it.vo = MonitorDevice(it.uuid, it.flag)
                    }

                    // 已邀请过的设备不重复添加
                    val b =
                        widget.mAdapter?.data?.find { c -> c.flag == it.ao?.uuid && c.uuid == it.vo?.uuid }
                    // A row matches when its flag equals ao's uuid and its uuid equals vo's uuid;
                    // a device with no match gets a new row named after the device.
                    if (null == b) widget.mAdapter?.also { a ->
                        a.data?.add(
                            BaseCommonBean(
                                "1", it.name,
                                flag = it.ao?.uuid, uuid = it.vo?.uuid
                            )
                        )
                    }
                }
                // Refreshes once after the loop; a missing or empty result changes nothing.
                widget.mAdapter?.notifyDataSetChanged()
            }
        }
    }
}
