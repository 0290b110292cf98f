/*
 * Sends the wgid of every FireBean to SensorTypeRepository to unset today's net check, and hands
 * the result to the view; the request is held in disposables.
 */
package com.ixmevex.firemodule.mvp.presenter

import android.util.ArrayMap
import com.ixmevex.basemodule.mvp.presenter.BasePresenter
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.icon.SensorTypeRepository
import com.ixmevex.firemodule.mvp.callback.DispatchView

class DispatchPresenter(view: DispatchView) : BasePresenter<DispatchView>(view) {
    fun unsetTodayNetCheck(list: java.util.ArrayList<FireBean>?) {
        val map = ArrayMap<String, String>()
        // A null list sends an empty map, and a null wgid is sent as "0".
        list?.forEachIndexed { index, fireBean ->
            map.put("wgid[${index}]", (fireBean.wgid?.toString())?:"0")
        }
        disposables.add(
            SensorTypeRepository.unsetTodayNetCheck(map) {
                view.unsetTodayNetCheckComplete(it)
            }
        )
    }
}
