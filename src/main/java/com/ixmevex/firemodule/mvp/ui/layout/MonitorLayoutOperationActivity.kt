/*
 * Shows the operation screen for one monitoring point, which has a grid of function entries and a
 * list of detection devices with their sensor readings. initData first loads the sensor types and,
 * only inside that callback, builds the device adapter and asks the presenter for the point's
 * sense data; it also requests the point detail. initView fills the function list, and initEvent
 * sends each tap to a protect command, the map screen or the device list. The presenter answers
 * through the three *Complete callbacks, which fill mDetail and the device adapter and show result
 * dialogs.
 */
package com.ixmevex.firemodule.mvp.ui.layout

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.ixmevex.basemodule.bean.PreventShakeListener
import com.ixmevex.basemodule.bean.SensorType
import com.ixmevex.basemodule.callback.SenseDataTypeListener
import com.ixmevex.basemodule.mvp.ui.common.MapActivity
import com.ixmevex.basemodule.utils.CommItemDecoration
import com.ixmevex.basemodule.utils.DialogUtils
import com.ixmevex.basemodule.utils.ViewHelper
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.adapter.DetecDeviceAdapter
import com.ixmevex.firemodule.adapter.FunctionAdapter
import com.ixmevex.firemodule.adapter.FunctionItem
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.bean.SenseType
import com.ixmevex.firemodule.icon.SensorTypeRepository
import com.ixmevex.firemodule.mvp.presenter.MonitorLayoutOperationPresenter
import com.ixmevex.firemodule.mvp.ui.base.FireBaseMvpActivity
import com.ixmevex.firemodule.mvp.ui.common.DeviceListActivity
import com.ixmevex.firemodule.mvp.callback.MonitorLayoutOperationView
import com.ixmevex.net.bean.HttpResult
import com.pnikosis.materialishprogress.ProgressWheel
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder
import kotlinx.android.synthetic.main.fire_activity_monitor_layout_operation.*

/**
 * @note 防火-监测点操作
 */
@Route(path = "/fire/MonitorLayoutOperationActivity")
class MonitorLayoutOperationActivity : FireBaseMvpActivity<MonitorLayoutOperationPresenter>(), MonitorLayoutOperationView {

    override fun createPresenter(): MonitorLayoutOperationPresenter {
        return MonitorLayoutOperationPresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fire_activity_monitor_layout_operation
    }

    // The "id" extra must be a decimal integer string, because toInt throws when it is absent or
    // not numeric. The value is read once, on first access, and then cached.
    private val mId by lazy {
        intent.getStringExtra("id").toInt()
    }

    private val funcAdapter by lazy {
        FunctionAdapter()
    }
    // Stays null until getDetailComplete succeeds. Until then, the map entry sends null lat/lng
    // and the device list receives a null "bean".
    private var mDetail: FireBean? = null

    override fun initData() {
        super.initData()
        // The disposable goes into compositeDisposable2, so the type request is tracked together
        // with the activity's other subscriptions.
        compositeDisposable2.add(SensorTypeRepository.loadSensorTypes(object : SenseDataTypeListener {
            override fun getTypeSucceed(data: ArrayList<SensorType>) {
                // The completion handler for this request uses mDeviceAdapter, which is assigned a
                // few lines below. Reading a lateinit before it is assigned throws, so the adapter
                // must exist before that handler runs.
                mvpPresenter.getSenseDataByMonitors(mId)
                val types = arrayListOf<SenseType>()
                data.forEach {
                    // A missing unit (danwei) becomes "", so each SenseType always gets a non-null
                    // unit string.
                    types.add(SenseType(it.name, it.danwei?: "", it.code))
                }
                mDeviceAdapter = DetecDeviceAdapter(R.layout.fire_item_station_inner_recyclerview, arrayListOf(), types)
                recyclerView.adapter = mDeviceAdapter
                // The empty view is inflated with no parent and hidden at once.
                // getSenseDataByMonitorsComplete makes it visible only when no device has sense
                // data or the request fails.
                mDeviceAdapter.emptyView = layoutInflater.inflate(R.layout.base_layout_data_empty, null)
                mDeviceAdapter.emptyView.visibility = View.GONE
                // A child click opens SenseConfigActivity for the tapped device, passing its
                // fullname and uuid.
                mDeviceAdapter.setOnItemChildClickListener { adapter, view, position ->
                    val bean = mDeviceAdapter.data[position]
                    startActivity(Intent(this@MonitorLayoutOperationActivity,
                        SenseConfigActivity::class.java).apply { putExtra("name", bean.fullname); putExtra("uuid", bean.uuid) })
                }
            }
        }))
        // Passes the raw "id" string, whereas the other presenter calls use the parsed mId.
        mvpPresenter.getMonitorPointDetail(intent.getStringExtra("id"))
    }

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("title")
        funcRecyclerView.adapter = funcAdapter
        // Each entry's second argument is the type key that initEvent switches on. Adding or
        // renaming an entry needs the matching branch there, or the else branch silently ignores
        // the tap.
        funcAdapter.data.add(
            FunctionItem(
                getString(com.ixmevex.firemodule.R.string.fire_device),
                "device",
                icon = com.ixmevex.firemodule.R.drawable.fire_selector_icon_shebe
            )
        )
        funcAdapter.data.add(
            FunctionItem(
                getString(R.string.base_video),
                "videoin",
                icon = com.ixmevex.firemodule.R.drawable.fire_selector_icon_shiping
            )
        )
        funcAdapter.data.add(
            FunctionItem(
                getString(R.string.base_audio),
                "audioin",
                icon = com.ixmevex.firemodule.R.drawable.fire_selector_icon_yinpin
            )
        )
        funcAdapter.data.add(
            FunctionItem(
                getString(com.ixmevex.firemodule.R.string.fire_call),
                "audioout",
                icon = com.ixmevex.firemodule.R.drawable.fire_selector_icon_hanhua
            )
        )
        funcAdapter.data.add(
            FunctionItem(
                getString(R.string.fire_sense),
                "sense",
                icon = com.ixmevex.firemodule.R.drawable.fire_selector_icon_sense
            )
        )
        funcAdapter.data.add(
            FunctionItem(
                getString(R.string.base_data),
                "date",
                icon = com.ixmevex.firemodule.R.drawable.fire_selector_icon_tubiao
            )
        )
        funcAdapter.data.add(
            FunctionItem(
                getString(R.string.fire_control),
                "control",
                icon = com.ixmevex.firemodule.R.drawable.fire_selector_icon_control
            )
        )
        funcAdapter.data.add(
            FunctionItem(
                getString(com.ixmevex.firemodule.R.string.base_map),
                "map",
                icon = com.ixmevex.firemodule.R.drawable.fire_selector_icon_ditu
            )
        )
        funcAdapter.data.add(
            FunctionItem(
                getString(com.ixmevex.firemodule.R.string.base_alarm),
                "alarm",
                icon = com.ixmevex.firemodule.R.drawable.fire_selector_icon_xiaojing
            )
        )
        funcAdapter.data.add(
            FunctionItem(
                getString(com.ixmevex.firemodule.R.string.fire_fortified),
                "fortified",
                icon = com.ixmevex.firemodule.R.drawable.fire_selector_icon_shefang
            )
        )
        funcAdapter.data.add(
            FunctionItem(
                getString(com.ixmevex.firemodule.R.string.fire_removal),
                "removal",
                icon = com.ixmevex.firemodule.R.drawable.fire_selector_icon_chefang
            )
        )
        funcAdapter.data.add(
            FunctionItem(
                getString(com.ixmevex.firemodule.R.string.fire_eliminating),
                "eliminating",
                icon = com.ixmevex.firemodule.R.drawable.fire_selector_icon_xiaojing
            )
        )
        // The items were added straight into the adapter's backing list, so this one refresh is
        // what makes all twelve entries appear.
        funcAdapter.notifyDataSetChanged()
        recyclerView.layoutManager = LinearLayoutManager(applicationContext).apply { orientation = RecyclerView.VERTICAL }
        // Draws a 1dp light-gray divider between rows. The dp value is converted to pixels for the
        // current screen density.
        recyclerView.addItemDecoration(
            CommItemDecoration.createVertical(
                applicationContext,
                Color.LTGRAY,
                ViewHelper.dip2px(applicationContext, 1F)
            )
        )
    }

    override fun initEvent() {
        super.initEvent()
        // Three entries send protect codes 1 (fortified), 2 (removal) and 3 (eliminating), and
        // then return. "map" opens the map and returns. Every other known type has an empty
        // branch, so it falls through to the DeviceListActivity launch below with its own type.
        // Unknown types return without doing anything.
        funcAdapter.setOnItemClickListener(PreventShakeListener(BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            val item = funcAdapter.data[position]
            when (item.type) {
                "fortified" -> {
                    // The progress dialog opened here is dismissed in setProtectCompelte, whatever
                    // the outcome.
                    progressDialog.show()
                    mvpPresenter.setProtect(mId, 1)
                    return@OnItemClickListener
                }
                "removal" -> {
                    progressDialog.show()
                    mvpPresenter.setProtect(mId, 2)
                    return@OnItemClickListener
                }
                "eliminating" -> {
                    progressDialog.show()
                    mvpPresenter.setProtect(mId, 3)
                    return@OnItemClickListener
                }
                "alarm"-> {

                }
                "sense"-> {

                }
                "date" -> {

                }
                "control" -> {

                }
                "map" -> {
                    // Type 1 plus a HashMap of title, lat and lng is what the map screen receives.
                    startActivity(Intent(this@MonitorLayoutOperationActivity, MapActivity::class.java).apply { putExtra("type", 1)
                        putExtra("bean", hashMapOf("title" to getString(R.string.fire_alarm_point_location), "lat" to mDetail?.lat, "lng" to mDetail?.lng)) })
                    return@OnItemClickListener
                }
                "videoin" -> {

                }
                "audioin" -> {

                }
                "audioout" -> {

                }
                "device" -> {

                }
                else -> return@OnItemClickListener
            }
            // The device list receives the whole detail bean, a fixed title and the tapped entry's
            // type string. For example, tapping "videoin" sends type "videoin".
            startActivity(Intent(this@MonitorLayoutOperationActivity, DeviceListActivity::class.java)
                .apply { putExtra("bean", mDetail); putExtra("title", getString(com.ixmevex.firemodule.R.string.fire_moniror_layout_devices)); putExtra("type", item.type) })
        }))
        findViewById<View>(R.id.mainHeadBack).setOnClickListener { onBackPressed() }
    }

    // On failure the dialog's only button dismisses it and then leaves the screen, so a point
    // whose detail cannot be loaded cannot be operated.
    override fun getDetailComplete(result: HttpResult<FireBean>) {
        if (result.isStatus) {
            mDetail = result.data
        } else {
            DialogUtils.showPositiveDialog(
                this,
                getString(R.string.base_hint),
                result.msg,
                DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss(); onBackPressed() })
        }
    }

    // The success text depends on type: 2 shows the removal message and 3 the clear-alarm message.
    // Any other value, including 1, shows the fortified message. On failure the server's msg is
    // shown instead.
    override fun setProtectCompelte(result: HttpResult<Void>, type: Int) {
        progressDialog.dismiss()
        if (result.isStatus) {
            DialogUtils.showPositiveDialog(
                this,
                getString(R.string.base_hint),
                when (type) {
                    2 -> {
                        getString(R.string.fire_removal_succeed)
                    }
                    3 -> {
                        getString(R.string.fire_clear_alarm_succeed)
                    }
                    else -> {
                        getString(R.string.fire_fortified_succeed)
                    }
                }, DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
            )
        } else {
            DialogUtils.showPositiveDialog(
                this,
                getString(R.string.base_hint),
                result.msg, DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
            )
        }
    }

    override fun getSenseDataByMonitorsComplete(result: HttpResult<ArrayList<ArrayList<FireBean>>>) {
        // The loading wheel is hidden on both success and failure.
        progress_wheel.visibility = View.GONE
        if (result.isStatus && !result.data.isNullOrEmpty()) {
            // Only the first inner list is used, and only beans with a non-null sense are kept.
            // For example, [[a(sense null), b], [c]] shows just b, and c is never read.
            val inners = result.data[0].filter { it.sense != null }
            inners.run {
                if (this.isEmpty()) {
                    mDeviceAdapter.emptyView.visibility = View.VISIBLE
                } else {
                    // New rows are appended to whatever the adapter already holds, so a second
                    // response would add duplicate rows rather than replace the list.
                    mDeviceAdapter.data.addAll(this)
                    mDeviceAdapter.notifyDataSetChanged()
                }
            }
        } else {
            mDeviceAdapter.emptyView.visibility = View.VISIBLE
        }
    }

    // Assigned only inside the sensor-type callback in initData, so every use must happen after
    // that callback has run.
    private lateinit var mDeviceAdapter: DetecDeviceAdapter
}
