/*
 * Builds the add/edit form for a broadcast: a name item, a broadcast-type item, and two
 * device-list widgets for input and output. Both lists are preloaded from getBean(). Devices are
 * added by picking them in DispatchListActivity and removed with a row delete icon. The widgets
 * are registered with the base class before being added as views. initBaseCheckInput later reads
 * them back and writes item values plus in[i] and out[i] uuid keys into the request map, in list
 * order.
 */
package com.ixmevex.firemodule.mvp.ui.av

import android.util.ArrayMap
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixmevex.basemodule.bean.AddBean
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.bean.BaseCommonBean
import com.ixmevex.basemodule.bean.PreventShakeListener
import com.ixmevex.basemodule.utils.startActivityForResult
import com.ixmevex.basemodule.widget.LinerLayoutWidget
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.mvp.ui.base.BaseAddActivity
import com.ixmevex.firemodule.mvp.ui.common.DispatchListActivity
import com.draleno.library.adapter.base.BaseQuickAdapter
import org.jetbrains.anko.intentFor

@Route(path = "/fire/broad/add")
class AddFastBroadActivity : BaseAddActivity() {

    //<editor-fold desc="init">
    override fun initBaseView(list: ArrayList<AddBean>) {
        addBaseItemData(
            "name", getBean()?.name, list, getString(R.string.base_name),
            getBean()?.name ?: getString(R.string.base_click_add_name), true
        )

        // With no bean type, the stored value is "3" and getTypeName(null) falls to its else
        // branch, so the value and the shown audio-broadcast label match.
        val type = getBean()?.broad_type?.toString() ?: "3"
        addBaseItemData(
            "broad_type", type, list,
            getString(R.string.av_broad_type), getTypeName(getBean()?.broad_type), true
        )


        val inputW = LinerLayoutWidget(applicationContext, "0").apply {
            setTheTitle(getString(R.string.fire_video_input))
            setListData(R.layout.base_item_invite_broad_member_recyclerview,
                ArrayList<BaseCommonBean>().apply {
                    getBean()?.input?.let { input ->
                        addAll(input.map {
                            // Preloaded rows get type "1", while rows added by the output picker
                            // below get type "0"; both carry the device uuid, which is what
                            // submission reads.
                            BaseCommonBean("1", it.name ?: "", uuid = it.uuid, value = it.uuid)
                        })
                    }
                })
            mAdapter?.run {
                // The delete listener is wrapped in PreventShakeListener and bound to this widget,
                // so a delete click removes rows only from the input list.
                setOnItemChildClickListener(PreventShakeListener(InputDeleteListener(this@apply)))
            }
            setAddListener(View.OnClickListener {
                val auth = Auth(
                    url_name = getString(R.string.base_select_device),
                    url = "device/device/index",
                    field = "deviceMultipleSelect",
                    filter = "org"
                )
                val filter = HashMap<String, String>().apply {
                    put("sub_category", "videoin")
                    put("filterusers", "1")
                }

                val pair = arrayOf(
                    "auth" to auth, "filter" to filter
                )
                startActivityForResult(intentFor<DispatchListActivity>(*pair)) {
                    // plan and cycle-task selections go to the output list, everything else to the input list
                    val widget = when (getAuth().url_value) {
                        "patrol/patrol/setcheckplan", "patrol/patrol/setcycletask" -> {
                            getOutputWidget()
                        }
                        else -> getInputWidget()
                    }
                    // The widget is looked up when the result arrives, not captured, so it reads
                    // whatever is registered at that moment; by then both setInputWidget and
                    // setOutputWidget have run.
                    onSelectResult(widget!!, it)
                }
            })
        }
        // Must happen before the next line, since addView reads the widget back through
        // getInputWidget()!!, which would throw if it were unset.
        setInputWidget(inputW)

        addView(getInputWidget()!!)


        val outW = LinerLayoutWidget(applicationContext, "0").apply {
            setTheTitle(getString(R.string.fire_out))
            setListData(R.layout.base_item_invite_broad_member_recyclerview,
                ArrayList<BaseCommonBean>().apply {
                    getBean()?.out?.let { input ->
                        addAll(input.map {
                            BaseCommonBean("1", it.name ?: "", uuid = it.uuid, value = it.uuid)
                        })
                    }
                })
            mAdapter?.run {
                setOnItemChildClickListener(PreventShakeListener(OutputDeleteListener(this@apply)))
            }
            setAddListener(View.OnClickListener {
                val auth = Auth(
                    url_name = getString(R.string.base_select_device),
                    url = "device/device/index",
                    field = "deviceMultipleSelect",
                    filter = "org"
                )

                val filter = HashMap<String, String>().apply {
                    // The picker is asked for category video with sub_category audioout, and the
                    // result handler below keeps only videoout or audioout devices.
                    put("category", "video")
                    put("sub_category", "audioout")
                    put("filterusers", "1")
                }

                val pair = arrayOf(
                    "auth" to auth, "filter" to filter
                )


                startActivityForResult(intentFor<DispatchListActivity>(*pair)) {
                    // The picker returns the chosen devices as a serializable list under the
                    // "selectList" key.
                    val list = it.getSerializableExtra("selectList") as ArrayList<FireBean>
                    val filter = list.filter { mutableListOf("videoout", "audioout").contains(it.sub_category) }
                    getOutputWidget()!!.apply {
                        val adapter = mAdapter!!.data
                        filter.forEach {
                            // Skips any device whose uuid is already listed. Because add appends
                            // to the same data list being searched, a uuid repeated within one
                            // pick is added once. For example, picking A, B, A while A is listed
                            // adds only B.
                            if (adapter.find { adapterBean -> adapterBean.uuid == it.uuid } == null) {
                                adapter.add(
                                    BaseCommonBean(
                                        type = "0",
                                        name = it.name ?: "",
                                        uuid = it.uuid,
                                    )
                                )
                            }
                        }
                    }
                    // Refreshes once after all additions rather than per row.
                    getOutputWidget()?.mAdapter?.notifyDataSetChanged()
                }
            })
        }
        setOutputWidget(outW)

        addView(getOutputWidget()!!)
    }
    //</editor-fold>

    private class OutputDeleteListener(val widget: LinerLayoutWidget) : BaseQuickAdapter.OnItemChildClickListener {
        override fun onItemChildClick(
            adapter: BaseQuickAdapter<*, *>?,
            view: View?,
            position: Int,
        ) {
            when (view?.id) {
                R.id.iv_del -> {
                    widget.mAdapter?.data?.removeAt(position)
                    widget.mAdapter?.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Behaves the same as OutputDeleteListener, bound to the input widget.
     */
    private class InputDeleteListener(val widget: LinerLayoutWidget) : BaseQuickAdapter.OnItemChildClickListener {
        override fun onItemChildClick(
            adapter: BaseQuickAdapter<*, *>?,
            view: View?,
            position: Int,
        ) {
            when (view?.id) {
                R.id.iv_del -> {
                    widget.mAdapter?.data?.removeAt(position)
                    widget.mAdapter?.notifyDataSetChanged()
                }
            }
        }
    }

    //<editor-fold desc="util">
    private fun getTypeName(type: Int?): String {
        // Only 1 and 2 get their own labels; null, 3 or any other value shows the audio-broadcast
        // label.
        return when (type) {
            1 -> getString(R.string.av_avbroadcast)
            2 -> getString(R.string.av_video_broadcast)
            else -> getString(R.string.av_audio_broadcast)
        }
    }


    //</editor-fold>

    //<editor-fold desc="check/submit">
    override fun initBaseCheckInput(map: ArrayMap<String, String?>, url: String?): Boolean {

        // When checkEmpty returns true for the name item, the check fails before anything is
        // written into map.
        if (checkEmpty("name", getString(R.string.base_plz_add_name))) return false

        // Copies every item with a non-null value under its own key; items whose value is null add
        // no key.
        getItemMap().forEach { key, BaseChooseBean ->
            BaseChooseBean?.value?.let {
                map[key] = it
            }
        }

        // Plain let receives a list that may be null, and isNullOrEmpty covers both a missing
        // adapter and an empty list. Two input devices yield in[0] and in[1] holding their uuids.
        getInputWidget()?.mAdapter?.data.let {
            if (!it.isNullOrEmpty()){
                it.forEachIndexed { index, any ->
                    map["in[$index]"] = any.uuid
                }
            }
        }

        // Same as the input list, with out[i] keys.
        getOutputWidget()?.mAdapter?.data.let {
            if (!it.isNullOrEmpty()){
                it.forEachIndexed { index, any ->
                    map["out[$index]"] = any.uuid
                }
            }
        }


        return true
    }
    //</editor-fold>
}
