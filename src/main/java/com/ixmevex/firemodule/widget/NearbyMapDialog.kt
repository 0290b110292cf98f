/*
 * Shows a dialog listing map markers of one chosen category that lie within a user-entered radius
 * of latLng, sorted nearest first. Choosing a spinner entry or pressing search calls setData.
 * setData reuses the markers cached in mData for that type code, or fetches from the server when
 * the cache has none. refreshData computes each marker's distance, filters by mDistance and
 * refills the shared list that the adapter renders. latLng must be assigned before any selection
 * or search. Requests are held in mCompositeDisposable, which is cleared before each fetch and on
 * detach.
 */
package com.ixmevex.firemodule.widget

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.utils.DistanceUtil
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.config.DictCodes
import com.ixmevex.basemodule.utils.CommItemDecoration
import com.ixmevex.basemodule.utils.ViewHelper
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.adapter.NearbyItemAdapter
import com.ixmevex.firemodule.api.ApiServiceFactory
import com.ixmevex.firemodule.bean.MapMarker
import com.ixmevex.firemodule.bean.MapMarkerResultBean
import com.ixmevex.firemodule.bean.SelectBean
import com.ixmevex.firemodule.icon.SensorTypeRepository
import com.ixmevex.net.RxSchedulers
import com.ixmevex.net.bean.HttpResult
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import org.angmarch.views.NiceSpinner

class NearbyMapDialog(
    context: Context,
    themeResId: Int
) : Dialog(context, themeResId) {
    /**
     * Last successful server response, keyed by type code. Each fetch replaces it whole, so
     * entries for types held only in an earlier response are dropped.
     */
    private var mData: ArrayMap<String, MapMarkerResultBean>? = null
    /**
     * Same list object the adapter was built with. refreshData clears and refills it in place, so
     * notifyDataSetChanged is enough for the adapter to see new contents.
     */
    private val list: ArrayList<MapMarker> = arrayListOf()
    private val listAdapter: NearbyItemAdapter by lazy {
        NearbyItemAdapter(R.layout.fire_item_dialog_distanced, list)
    }

    private var mListener: ItemListener? = null

    /**
     * The dialog keeps the listener for the broadcast button, and the adapter gets it for item
     * events.
     */
    fun setListener(listener: ItemListener) {
        this.mListener = listener
        listAdapter.setListener(listener)
    }

    /**
     * Radius in meters, matching gpsDistance. It starts at 0.0, and the strict less-than filter
     * then keeps no marker until a radius is entered through the search button.
     */
    private var mDistance = 0.0
    /**
     * Center for every distance. refreshData reads it, so it must be set before the first
     * selection or search or the lateinit access throws.
     */
    lateinit var latLng: LatLng

    private val spinnerList: ArrayList<SelectBean> = arrayListOf()
    private val mCompositeDisposable by lazy { CompositeDisposable() }

    init {
        // List order fixes the spinner positions. Each value is both the type code sent to the
        // server and the key into mData.
        spinnerList.add(SelectBean(false, context.getString(R.string.base_device), "d"))
        spinnerList.add(SelectBean(false, context.getString(R.string.base_org), "o"))
        spinnerList.add(SelectBean(false, context.getString(R.string.base_img), "m"))
        spinnerList.add(SelectBean(false, context.getString(R.string.base_installation), "f"))
        spinnerList.add(SelectBean(false, context.getString(R.string.base_point), "p"))
        spinnerList.add(SelectBean(false, context.getString(R.string.base_alarm_point), "ap"))
        spinnerList.add(SelectBean(false, context.getString(R.string.base_build), "b"))
        spinnerList.add(SelectBean(false, context.getString(R.string.base_mp), "mp"))

        // Runs after spinnerList is filled, because init builds the spinner names from these
        // titles.
        init()
    }

    private fun init() {
        setContentView(layoutInflater.inflate(R.layout.fire_dialog_nearby_device, null))

        findViewById<ImageView>(R.id.iv_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@NearbyMapDialog.dismiss()
            }
        })
        val mSpinnerNames = arrayListOf<String>()
        for (bean in spinnerList) {
            // Throws if any title is null.
            mSpinnerNames.add(bean.title!!)
        }

        findViewById<NiceSpinner>(R.id.sp_type).setTextColor(
            ContextCompat.getColor(
                context,
                R.color.base_text_color
            )
        )
        findViewById<NiceSpinner>(R.id.sp_type).setHintTextColor(
            ContextCompat.getColor(
                context,
                R.color.base_text_color
            )
        )
        findViewById<NiceSpinner>(R.id.sp_type).setLinkTextColor(
            ContextCompat.getColor(
                context,
                R.color.base_text_color
            )
        )

        findViewById<NiceSpinner>(R.id.sp_type).attachDataSource(mSpinnerNames)

        listAdapter.setHasStableIds(true)
        findViewById<RecyclerView>(R.id.listView).adapter = listAdapter
        findViewById<RecyclerView>(R.id.listView).itemAnimator = null
        findViewById<RecyclerView>(R.id.listView).layoutManager = LinearLayoutManager(context)

        listAdapter.setOnItemChildClickListener { _, _, _ -> }
        findViewById<RecyclerView>(R.id.listView).addItemDecoration(
            CommItemDecoration.createVertical(
                context,
                ContextCompat.getColor(context, R.color.base_line_color),
                ViewHelper.dip2px(context, 3f)
            )
        )

        // The empty view starts visible because list is empty until the first refresh.
        listAdapter.emptyView = LayoutInflater.from(context).inflate(R.layout.base_layout_data_empty, null)
        val emptyView = listAdapter.emptyView
        emptyView.visibility = View.VISIBLE

        //设置spinner的点击事件
        findViewById<NiceSpinner>(R.id.sp_type).setOnItemSelectedListener(object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Uses the current mDistance, so a selection made before any search shows an empty
                // list.
                setData(spinnerList[position].value!!)
                // The broadcast button is offered only for the device type "d". It stays INVISIBLE
                // rather than GONE, so it keeps its layout space.
                findViewById<AppCompatButton>(R.id.mBtnBroad).visibility =
                    if (spinnerList[position].value == "d") View.VISIBLE else View.INVISIBLE
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        })

        findViewById<AppCompatButton>(R.id.btn_search).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val editable = findViewById<EditText>(R.id.et_distance).text
                // Empty or non-numeric input is ignored, and the previous radius and list stay
                // unchanged. For example, "500" becomes 500.0 meters.
                if (!TextUtils.isEmpty(editable) && editable.toString().toDoubleOrNull() != null) {
                    mDistance = editable.toString().toDouble()
                    val mType = findViewById<NiceSpinner>(R.id.sp_type)
                    // selectedIndex maps back to spinnerList because the spinner names were
                    // attached in the same order.
                    val key = spinnerList[mType.selectedIndex].value

                    setData(key!!)
                }
            }
        })

        findViewById<AppCompatButton>(R.id.mBtnBroad).setOnClickListener {
            // Only checked items whose category is person, or whose sub_category is matrix or
            // gateway, are passed on.
            val listAdapter1 =
                listAdapter.data.filter { it.isCheck && (it.category == "person" || arrayOf("matrix", "gateway").contains(it.sub_category)) }
            mListener?.createBroad(listAdapter1)
        }
    }

    /**
     * A cached but empty list also triggers a fetch, not only a missing entry.
     */
    private fun setData(value: String) {
        val mList = getList(value)
        if (mList.isNullOrEmpty()) {
            getDevice(value)
        } else {
            refreshData(mList, value)
        }
    }

    /**
     * Returns null when nothing is cached yet or the response had no entry for this type.
     */
    private fun getList(type: String): ArrayList<MapMarker>? {
        if (mData != null) {
            val item = mData?.get(type)
            if (item != null) {
                return item.list
            }
        }
        return null
    }

    /**
     * Each refresh resets isCheck on the cached marker objects themselves, so earlier checkbox
     * state is lost.
     */
    private fun refreshData(l: List<MapMarker>?, type: String) {
        list.clear()
        if (l != null) {
            l.forEach {
                it.isCheck = false
                it.type = type

                // A missing latitude or longitude becomes 0.0, so the distance is measured to that
                // default point.
                val d1 = it.lat?.toDouble() ?: 0.0
                val d2 = it.lng?.toDouble() ?: 0.0
                it.distance = gpsDistance(latLng, LatLng(d1, d2))
                // Strict comparison: with mDistance 500.0, a marker at 500.0 m is dropped and one
                // at 499.9 m is kept.
                if ((it.distance ?: 0.0) < mDistance) {
                    list.add(it)
                }

            }

        }
        if (list.size > 1) {
            // Sorts ascending by distance, nearest first.
            list.sortWith(compareBy<MapMarker> { it.distance })
        }

        listAdapter.notifyDataSetChanged()

        // Toggled from the adapter's data, which is this same list.
        listAdapter.emptyView.visibility =
            if (listAdapter.data.isNotEmpty()) View.GONE else View.VISIBLE

    }

    private fun getDevice(type: String) {
        // Cancels any pending request so that a late response for an earlier type cannot overwrite
        // the newer result.
        mCompositeDisposable.clear()
        val mHttpService = ApiServiceFactory.getFireService()

        val params = ArrayMap<String, String>()
        // The name of the type parameter depends on whether the configured gray service id
        // matches.
        if (AppConfig.grayServiceId == DictCodes.getGrayId()) {
            params["point_t"] = type
        } else {
            params["type"] = type
        }

        mCompositeDisposable.add(
            mHttpService.getOnlineMapMarkers("map/map/getOnlineMapMarkers", params)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(object : Consumer<Any> {
                    override fun accept(t: Any) {
                        handleResult(t as HttpResult<ArrayMap<String, MapMarkerResultBean>>)
                    }

                    private fun handleResult(info: HttpResult<ArrayMap<String, MapMarkerResultBean>>) {

                        // A failed status or null data is silently ignored, and errors are only
                        // printed, so the list keeps its previous contents.
                        if (info.isStatus && info.data != null) {
                            getMarkerSucceed(type, info.data!!)
                        }

                    }
                }, Consumer<Throwable> { it.printStackTrace() })
        )
    }

    private fun getMarkerSucceed(type: String, data: ArrayMap<String, MapMarkerResultBean>) {

        mData = data
        // For devices, sensor types are also loaded, and that disposable is tracked so that it is
        // cleared along with the request.
        if (type == "d") {
            mCompositeDisposable.add(SensorTypeRepository.loadSensorTypes())
        }
        refreshData(data[type]?.list, type)
    }

    /**
     * Clearing here stops callbacks from reaching the dialog's views after it leaves the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mCompositeDisposable.clear()
    }

    /**
     * 根据两个位置的经纬度，来计算两地的距离（单位为M
     */
    private fun gpsDistance(lat1: LatLng, lat2: LatLng): Double {
        return DistanceUtil.getDistance(lat1, lat2)
    }

    companion object {
        /**
         * createBroad receives the filtered checked items from the broadcast button, and click is
         * handed to the adapter.
         */
        interface ItemListener {
            fun click(bean: MapMarker, value: String)
            fun createBroad(list: List<MapMarker>)
        }
    }
}
