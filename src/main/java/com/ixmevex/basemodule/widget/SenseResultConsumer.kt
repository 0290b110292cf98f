/*
 * Turns one sense data response for a single device into line charts in a RecyclerViewDialog. It
 * adds one LineChartView per inner list to the dialog's linear layout. If the call failed or
 * returned no data, it shows the dialog's empty view instead. The device and MixSetting it holds
 * configure every chart it creates.
 */
package com.ixmevex.basemodule.widget

import android.view.View
import com.ixmevex.basemodule.bean.DetecDevice
import com.ixmevex.basemodule.bean.MapSenseData
import com.ixmevex.basemodule.bean.MixSetting
import com.ixmevex.net.bean.HttpResult
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.base_dialog_recyclerview.*

class SenseResultConsumer<T>(
    private val device: DetecDevice,
    private val dialog: RecyclerViewDialog,
    private val setting: MixSetting
) : Consumer<HttpResult<ArrayList<ArrayList<MapSenseData>>>>{
    override fun accept(value: HttpResult<ArrayList<ArrayList<MapSenseData>>>) {
        handleSenseResult(value)
    }

    private fun handleSenseResult(result: HttpResult<ArrayList<ArrayList<MapSenseData>>>) {
        // Each inner list is one chart. Its position is passed to setConfig as chartIndex.
        if (result.isStatus && !result.data.isNullOrEmpty()) {
            result.data.forEachIndexed { chartIndex, chartDatas ->
                LineChartView(dialog.mContext).also {
                    // device.flag is asserted non-null, so a device without a flag throws here.
                    it.setConfig(device.flag!!, device.fullname, chartIndex, setting.key, setting.url)
                }.let {
                    it.hideIvLine()
                    it.changeShowStyle()
                    dialog.linearLayout.addView(it)

                    // For setting type 2, the style is changed once more 500 ms after the chart is
                    // added.
                    it.postDelayed({
                        if (setting.type == 2) {
                            it.changeShowStyle()
                        }
                    }, 500)
                }
            }
        } else {
            // Reached both when the status is false and when the data is null or empty.
            dialog.emptyShow.visibility = View.VISIBLE
        }
    }
}
