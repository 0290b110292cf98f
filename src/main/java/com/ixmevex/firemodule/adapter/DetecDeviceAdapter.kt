/*
 * Fills each sensor row from a FireBean: its full name or else its name, and its readings turned
 * into text using the sense types passed in. tvSetting is registered as a child click, so taps on
 * it reach the adapter's child click listener with the row's position.
 */
package com.ixmevex.firemodule.adapter

import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.bean.SenseType

/**
 * The sensors of a monitor point: each row shows the device's name and its latest readings, named
 * and with the unit of their sensor type (a code without a type shows as it is); its setting
 * button (tvSetting) is the row's child click.
 */
class DetecDeviceAdapter(layoutResId: Int, data: ArrayList<FireBean>, private val types: ArrayList<SenseType>) :
        BaseQuickAdapter<FireBean, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: FireBean) {
        // Each reading takes the first type with the same code: a reading co=12 with a type named
        // CO in ppm reads "CO:12ppm", and without a type it reads "co:12". Readings are separated
        // by two spaces, and no readings give empty text.
        helper.setText(R.id.tvName, item.fullname ?: item.name)
                .setText(R.id.tvSense, item.sense.orEmpty().entries.joinToString("  ") { (code, value) ->
                    val type = types.find { it.code == code }
                    "${type?.name ?: code}:$value${type?.danwei ?: ""}"
                })
                .addOnClickListener(R.id.tvSetting)
    }
}
