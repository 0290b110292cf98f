/*
 * Shows the devices of the FireBean passed in the intent as a grid, under a horizontal strip of
 * type tabs. initData starts one request for the device type tree, and only its successful
 * response builds the tabs, copies the bean's devices into mAllDevices and fills the grid. After
 * that, initTabPosition may switch to the tab named by the "type" extra. Tab clicks go through
 * onItemClick, which re-filters mAllDevices into the grid, and device clicks open a sense-data
 * dialog or a play view depending on the device category.
 */
package com.ixmevex.firemodule.mvp.ui.common

import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixmevex.basemodule.bean.DetecDevice
import com.ixmevex.basemodule.bean.MainDict
import com.ixmevex.basemodule.bean.MixSetting
import com.ixmevex.basemodule.bean.PreventShakeListener
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.utils.CommItemDecoration
import com.ixmevex.basemodule.utils.ViewHelper
import com.ixmevex.basemodule.widget.SenseDataDialog
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.adapter.AlarmPointDeviceAdapter
import com.ixmevex.firemodule.adapter.DeviceListAdapter
import com.ixmevex.firemodule.api.ApiServiceFactory
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.mvp.ui.base.FireBaseActivity
import com.ixmevex.net.RxSchedulers
import com.ixmevex.net.bean.HttpResult
import com.draleno.library.adapter.base.BaseQuickAdapter

class DeviceListActivity : FireBaseActivity() {

    /**
     * Read lazily on first use, and the non-null cast fails if the "bean" extra is missing or is
     * not a FireBean.
     */
    private val mBean by lazy {
        intent.getSerializableExtra("bean") as FireBean
    }

    private val mTableAdapter by lazy {
        DeviceListAdapter(R.layout.fire_item_device_list_table, arrayListOf())
    }

    private val mDeviceAdapter by lazy {
        AlarmPointDeviceAdapter(R.layout.fire_item_device_list, arrayListOf())
    }

    /**
     * Every device of the bean. It is filled once in getTypeTree and then only read, since each
     * tab click filters it into the grid adapter rather than changing it.
     */
    private val mAllDevices = arrayListOf<FireBean>()


    override fun getLayoutId(): Int = R.layout.fire_activity_device_list


    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("title")
        // The tab strip scrolls horizontally and has a 1dp divider in the primary color between
        // tabs.
        findViewById<RecyclerView>(R.id.tabRecyclerView).let {
            val tabLayoutManager = LinearLayoutManager(applicationContext).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }

            it.layoutManager = tabLayoutManager
            findViewById<RecyclerView>(R.id.tabRecyclerView).addItemDecoration(
                CommItemDecoration.createHorizontal(
                    applicationContext,
                    ContextCompat.getColor(applicationContext, R.color.base_colorPrimary),
                    ViewHelper.dip2px(applicationContext, 1.0f)
                )
            )
            it.adapter = mTableAdapter

        }

        findViewById<RecyclerView>(R.id.deviceRecyclerView).let {
            it.layoutManager = GridLayoutManager(applicationContext, 2)
            it.adapter = mDeviceAdapter

            // The empty view is attached but hidden, so it does not show before the type tree
            // response decides whether there is anything to list.
            mDeviceAdapter.setEmptyView(layoutInflater.inflate(R.layout.base_layout_data_empty, null))
            mDeviceAdapter.emptyView.let { emptyView ->
                emptyView.visibility = View.GONE
            }
        }
    }

    override fun initData() {
        super.initData()

        // Tabs, devices and the initial tab all wait on this request.
        getTypeTree()
    }


    private fun getTypeTree() {

        compositeDisposable.add(
            ApiServiceFactory.getDeviceService().getDeviceTypeTree().compose(RxSchedulers.compose())
                .subscribe({
                    // A false status, null or empty data and a network error all leave the tabs
                    // and grid empty, with the empty view still hidden.
                    if (it.isStatus) {
                        it.data?.let { dicts ->
                            if (dicts.isEmpty()) {
                                // do nothing
                            } else {
                                // Drops the "person" and "unclassified" top-level types so they
                                // never get a tab.
                                dicts.filter {
                                    it.value !in listOf("person", "unclassified")
                                }.toMutableList().let { allDicts ->
                                    allDicts.find { it.value == "video" }?.let { video ->
                                        video.children?.let { videoSubDicts ->
                                            if (videoSubDicts.isNotEmpty()) {
                                                // Reversing first, then inserting each child at
                                                // index 0, keeps the children's own order at the
                                                // front of the list. For children [a,b,c], the
                                                // reversed list [c,b,a] inserted one by one gives
                                                // [a,b,c, ...top-level dicts]. The reverse also
                                                // changes video.children in place.
                                                videoSubDicts.reverse()
                                                videoSubDicts.forEach {
                                                    allDicts.add(0, it)
                                                }
                                            }
                                        }
                                    }


                                    // Marks the first entry of allDicts as selected, which is the
                                    // first video child when there is one. If there are no video
                                    // children, it is the first top-level dict, and that may be
                                    // the "video" dict the next filter drops. Nothing is marked if
                                    // the filter above left the list empty.
                                    allDicts.firstOrNull()?.setCheck(true)

                                    // 监控只能有二级分类  因此不加入一级dict
                                    val dictsForAdapter = allDicts.filter { it.value != "video" }
                                    // Tabs are appended to the adapter's existing data, which is
                                    // empty here because getTypeTree runs once from initData.
                                    mTableAdapter.data.addAll(dictsForAdapter)
                                    mTableAdapter.notifyDataSetChanged()


                                    // Devices come from the intent bean, not from this response.
                                    mBean.devices?.let {
                                        if (it.isNotEmpty()) {
                                            mAllDevices.addAll(it)

                                        }
                                    }

                                    if (mAllDevices.isEmpty()) {
                                        mDeviceAdapter.emptyView.let { emptyView ->
                                            emptyView.visibility = View.VISIBLE
                                        }
                                    } else {
                                        // The first grid shows only "videoin" devices, whichever
                                        // tab was marked as checked above.
                                        val data = mAllDevices.filter {
                                            it.sub_category == "videoin"
                                        }
                                        if (data.isEmpty()) {
                                            mDeviceAdapter.emptyView.let { emptyView ->
                                                emptyView.visibility = View.VISIBLE
                                            }

                                        } else {
                                            mDeviceAdapter.data.addAll(data)
                                            mDeviceAdapter.notifyDataSetChanged()
                                        }
                                    }

                                    // Must run after the tab data is filled, because it looks up
                                    // tab indexes in mTableAdapter.data.
                                    initTabPosition()
                                }
                            }
                        }
                    }
                }, {
                    // errors are ignored
                })
        )
    }

    private fun initTabPosition() {
        // Stays 0 when there is no "type" extra, the type is not listed, or no tab matches. In
        // those cases nothing below runs, and the selection made in getTypeTree stays.
        var position = 0
        intent.getStringExtra("type")?.let { type ->
            listOf("audioin", "alarm", "sense", "videoin", "control", "audioout").run {
                if (this.contains(type)) {
                    find {
                        it == type
                    }
                } else {
                    // A type of "date" selects the "sense" tab. Any other unlisted type selects
                    // nothing.
                    if (type == "date") {
                        find {
                            it == "sense"
                        }
                    } else {
                        null
                    }
                }
            }?.apply {
                // Takes the last tab whose value matches. A missing match (-1) is turned back into
                // 0, so it falls into the no-switch case.
                position = mTableAdapter.data.indexOfLast {
                    it.value == this
                }

                if (position < 0) {
                    position = 0
                }
            }
        }

        // Index 0 is skipped, so the first tab is never re-applied through onItemClick. For
        // example, type "alarm" at tab index 3 scrolls the strip and calls onItemClick(3).
        if (position != 0) {
            findViewById<RecyclerView>(R.id.tabRecyclerView).smoothScrollToPosition(position)
            onItemClick(position)
        }
    }


    override fun initEvent() {
        super.initEvent()

        findViewById<View>(R.id.mainHeadBack).setOnClickListener {
            onBackPressed()
        }

        mTableAdapter.setOnItemClickListener(PreventShakeListener(BaseQuickAdapter.OnItemClickListener { _, _, position ->
            onItemClick(position)
        }))


        mDeviceAdapter.setOnItemClickListener(PreventShakeListener(BaseQuickAdapter.OnItemClickListener { _, _, position ->
            val device = mDeviceAdapter.data[position]
            device.category?.let { category ->
                when (category) {
                    "sense" -> {
                        // A sense device opens a dialog for a single DetecDevice, using the fire
                        // login key and the getSenseData URL.
                        SenseDataDialog(this, R.style.Dialog).let { dialog ->
                            val detecDevice = DetecDevice(
                                flag = device.uuid,
                                fullname = device.fullname,
                                identify = "SENSE"
                            )
                            val devices = arrayListOf(detecDevice)
                            dialog.setMixSetting(
                                MixSetting(
                                    devices,
                                    3,
                                    AppConfig.getFireLoginKey(),
                                    AppConfig.getBaseUrl() + "device/device/getSenseData"
                                )
                            ).show()
                        }
                    }
                    "video" -> {
                        // Each video sub-category picks a different third argument for
                        // addPlayFrameLayout. Other sub-categories and categories do nothing, and
                        // a null uuid or fullname throws here.
                        when (device.sub_category) {
                            "videoin" -> {
                                addPlayFrameLayout(device.uuid!!, device.fullname!!, 1)
                            }
                            "law" -> {
                                addPlayFrameLayout(device.uuid!!, device.fullname!!, 0)
                            }
                            "audioin" -> {
                                addPlayFrameLayout(device.uuid!!, device.fullname!!, 2)
                            }
                        }

                    }
                }

            }


        }))
    }

    /**
     * The position must be a valid index into the tab data.
     */
    private fun onItemClick(position: Int) {
        val dict = mTableAdapter.data[position]

        // Clearing every check first leaves exactly one tab checked.
        mTableAdapter.data.forEach {
            it.setCheck(false)
        }

        dict.setCheck(true)

        mTableAdapter.notifyDataSetChanged()


        mDeviceAdapter.data.clear()

        // Tabs that came from video children (p_code "video") match devices by sub_category, and
        // all other tabs match by category. For example, a tab with value "videoin" and p_code
        // "video" lists devices whose sub_category is "videoin", while a tab with value "alarm"
        // lists devices whose category is "alarm".
        if (dict.p_code == "video") {
            mAllDevices.filter {
                it.sub_category == dict.value
            }.let {
                mDeviceAdapter.data.addAll(it)
            }
        } else {
            mAllDevices.filter {
                it.category == dict.value
            }.let {
                mDeviceAdapter.data.addAll(it)
            }
        }



        // The empty view is re-evaluated for every tab, since the filtered list can be empty for
        // one tab and not for another.
        mDeviceAdapter.emptyView.let {
            it.visibility = if (mDeviceAdapter.data.isEmpty()) View.VISIBLE else View.GONE
        }

        mDeviceAdapter.notifyDataSetChanged()
    }
}
