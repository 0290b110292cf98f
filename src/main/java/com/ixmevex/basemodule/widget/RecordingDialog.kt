/*
 * Dialog for choosing a monitor source, an optional channel of that source and a start and end
 * time, then handing that choice to a listener. setContent begins an async load (getResource, type
 * 0) that fills the source list and picks the first entry; if that entry has children, a second
 * load (type 1) fills the channel list. Picking from either list goes through the listener's
 * showSingerDialog, so setListener must be called before the selectors or the inquire callback do
 * anything. The two time pickers bound each other, and the inquire button checks the times and
 * channel before calling the listener and dismissing, which also cancels pending loads.
 */
package com.ixmevex.basemodule.widget

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.ixmevex.basemodule.R
import com.ixmevex.basemodule.bean.MonitorDevice
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.http.BaseCommonApiService
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.net.RxSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Objects

class RecordingDialog : Dialog {


    /**
     * Source selector; tapping it opens a pick list of mSources by name, and it shows the chosen
     * source's name.
     */
    private var mSpInput: TextView? = null
    private var mSpChannel: TextView? = null

    private var mRecordingListener: RecordingListener? = null

    private var mTvStartTime: TextView? = null
    private var mTvEndTime: TextView? = null

    private var mSelectDevice: MonitorDevice? = null
    private var mSelectChannel: MonitorDevice? = null

    /**
     * True only once a non-empty channel list has arrived for the current source; while true,
     * inquire refuses to proceed without a chosen channel.
     */
    private var hasChannel: Boolean = false

    /**
     * Appended to on every type 0 load and never cleared, so each call to setContent adds to it.
     */
    private val mSources = ArrayList<MonitorDevice>()
    /**
     * Holds only the channels of the most recently loaded source, because every type 1 load clears
     * it first.
     */
    private val mChannels = ArrayList<MonitorDevice>()
    private val compositeDisposable = CompositeDisposable()


    /**
     * Reads the shown text, so an empty string means no time has been picked yet.
     */
    private val startTime: String
        get() = mTvStartTime!!.text.toString()

    private val endTime: String
        get() = mTvEndTime!!.text.toString()

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        init()
    }

    /**
     * Runs once from the constructor, after the theme is applied, to inflate the layout and attach
     * every click handler.
     */
    protected fun init() {
        val root = View.inflate(context, R.layout.base_dialog_recoirding, null)

        setContentView(root)

        mSpInput = root.findViewById(R.id.sp_input)
        mSpChannel = root.findViewById(R.id.sp_channel)
        mTvStartTime = root.findViewById(R.id.tv_start_time)
        mTvEndTime = root.findViewById(R.id.tv_end_time)
        val ivClose = root.findViewById<ImageView>(R.id.iv_close)
        val btnInquire = root.findViewById<AppCompatButton>(R.id.btn_inquire)

        ivClose.setOnClickListener { dismiss() }

        mSpInput!!.setOnClickListener {
            if (mRecordingListener != null) {
                mRecordingListener!!.showSingerDialog(context.getString(R.string.base_select_change),
                        mSources.map {it.name}.toTypedArray()) { position ->
                    mSelectDevice = mSources[position]
                    // Cleared so a channel of the previous source is never sent with the new one.
                    mSelectChannel = null
                    mSpInput?.text = mSources[position].name

                    // A positive child count means the source has channels, matching the check in
                    // getResource.
                    if (mSources[position].child > 0) {
                        mSpChannel?.isClickable = true
                        // The channel list loads asynchronously; until it returns, the source has
                        // no channels.
                        hasChannel = false
                        mChannels.clear()
                        mSpChannel?.text = context.getString(R.string.base_no_channel)
                        getResource(mSources[position], 1)
                    } else {
                        hasChannel = false
                        mSpChannel?.text = context.getString(R.string.base_no_channel)
                        mSpChannel?.isClickable = false
                    }
                }
            }
        }

        mSpChannel!!.setOnClickListener {
            if (mRecordingListener != null) {
                mRecordingListener!!.showSingerDialog(context.getString(R.string.base_select_change),
                        mChannels.map {it.name}.toTypedArray()) { position ->
                    mSelectChannel = mChannels[position]
                    mSpChannel?.text = mChannels[position].name
                }
            }
        }

        // The start picker runs from a fixed earliest moment up to the chosen end time, or up to
        // now if no end is set, and opens at that upper bound.
        mTvStartTime!!.setOnClickListener {
            val pvCustomTime = TimePickerBuilder(context) { date, _ ->
                val startTime = AppUtils.date2String(date, SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault()))
                mTvStartTime!!.text = startTime
            }
            val dateTime = AppUtils.string2Date("2017-01-01 00:00:00", SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault()))
            val calendar = Calendar.getInstance()
            calendar.time = dateTime
            val preTime = mTvEndTime!!.text.toString()
            val endCal = Calendar.getInstance()
            if (!TextUtils.isEmpty(preTime)) {
                val predata = AppUtils.string2Date(preTime, SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault()))
                endCal.time = predata

            } else {
                val endData = Date()
                endCal.time = endData
            }


            pvCustomTime.setRangDate(calendar, endCal)
            pvCustomTime.setDate(endCal)
            // Six true flags turn on the year, month, day, hour, minute and second wheels.
            pvCustomTime.setType(booleanArrayOf(true, true, true, true, true, true))
            // The year wheel gets an empty label; the other five get one label each.
            pvCustomTime.setLabel("", "月", "日", "时", "分", "秒")
            pvCustomTime.isDialog(true)
            pvCustomTime.build().show()
        }
        btnInquire.setOnClickListener {
            // Each getter reads its TextView once here, so every check and the callback see the
            // same values.
            val endTime = endTime
            val startTime = startTime
            if (TextUtils.isEmpty(endTime)) {
                Toast.makeText(context, context.getString(R.string.base_select_video_over_time), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(startTime)) {
                Toast.makeText(context, context.getString(R.string.base_select_video_start_time), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Both strings are parsed with AppUtils.strToDateLong and rejected when
            // AppUtils.isSameDate reports them on different days; for example, a start of 23:00
            // and an end of 01:00 the next day fails here.
            if (!AppUtils.isSameDate(AppUtils.strToDateLong(startTime), AppUtils.strToDateLong(endTime))) {
                Toast.makeText(context, context.getString(R.string.base_must_be_the_same_day), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // A source without channels passes with mSelectChannel null; a source with loaded
            // channels needs one chosen.
            if (hasChannel && mSelectChannel == null) {
                Toast.makeText(context, context.getString(R.string.base_plz_select_channel), Toast.LENGTH_SHORT).show()
            } else {
                if (mRecordingListener != null) {
                    // The end time goes first and the start time second, matching the parameter
                    // order of onInquireClick.
                    mRecordingListener!!.onInquireClick(endTime, startTime, mSelectDevice, mSelectChannel)
                }
                dismiss()
            }
        }
        mTvEndTime!!.setOnClickListener {
            val pvCustomTime = TimePickerBuilder(context) { date, _ ->
                val endTime = AppUtils.date2String(date, SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault()))
                mTvEndTime!!.text = endTime
            }
            // With a start time set, the end picker is limited to the span from that start to now;
            // otherwise the picker keeps its default range.
            val preTime = startTime
            if (!TextUtils.isEmpty(preTime)) {
                val data = AppUtils.string2Date(preTime, SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault()))
                val start = Calendar.getInstance()
                start.time = data
                val end = Calendar.getInstance()
                val endData = Date()
                end.time = endData
                pvCustomTime.setRangDate(start, end)
            }
            pvCustomTime.setType(booleanArrayOf(true, true, true, true, true, true))
            pvCustomTime.setLabel("", "月", "日", "时", "分", "秒")
            pvCustomTime.isDialog(true)
            pvCustomTime.build().show()
        }
    }

    /**
     * Only starts the async load; the lists and selectors fill in later when the response arrives.
     * Returns this so calls can be chained.
     */
    fun setContent(device: MonitorDevice): RecordingDialog {
        getResource(device, 0)
        return this
    }


    /**
     * type 0 loads the top-level sources and selects the first; type 1 loads the channels of the
     * given device and selects the first. An empty or failed result selects nothing.
     */
    private fun getResource(device: MonitorDevice, type: Int) {
        val params = ArrayMap<String, String>()
        params["flag"] = device.flag
        // requireNonNull throws if no login bean is stored under AppConfig.FIRE_KEY, so the
        // request is never built.
        val token = Objects.requireNonNull(RouteUtils.getLoginBean(AppConfig.FIRE_KEY))!!.token
        compositeDisposable.add(BaseCommonApiService.getService(AppConfig.baseUrl, token).getChildVideos(params)
                .compose(RxSchedulers.io_main())
                .subscribe({ result ->
                    val data = result.data
                    if (result.isStatus && data.isNotEmpty()) {
                        val channelNames = Array(data.size) { data[it].fullname }
                        if (type == 0) {
                            mSources.addAll(data)
                            mSpInput!!.text = data[0].name
                            mSelectDevice = data[0]

                            if (data[0].child > 0) {
                                // Loads the channels of the first source at once, so the channel
                                // selector holds a valid default.
                                getResource(data[0], 1)
                                mSpChannel?.isClickable = true
                            } else {
                                mSpChannel?.isClickable = false
                                mSpChannel?.text = context.getString(R.string.base_no_channel)
                                mSelectChannel = null
                            }
                        } else if (type == 1) {
                            // Clearing before adding means a late response replaces the list
                            // rather than merging two sources' channels.
                            mChannels.clear()
                            mChannels.addAll(data)
                            hasChannel = true
                            mSelectChannel = data[0]
                            mSpChannel?.text = data[0].name
                        }
                    }
                }, {
                    // On failure only a channel load resets hasChannel; a failed source load
                    // leaves the lists and selection unchanged.
                    if (type == 1) {
                        hasChannel = false
                    }
                }))
    }

    /**
     * Disposing after super.dismiss cancels in-flight requests so they cannot update the views. A
     * disposed CompositeDisposable also disposes anything added later, so loads started after this
     * point are cancelled straight away.
     */
    override fun dismiss() {
        super.dismiss()
        compositeDisposable.dispose()
    }

    fun setListener(listener: RecordingListener): RecordingDialog {
        this.mRecordingListener = listener
        return this
    }

    /**
     * showSingerDialog must invoke callBack with an index into the given array, because the caller
     * uses it to index mSources or mChannels directly.
     */
    interface RecordingListener {
        fun onInquireClick(endTime: String, startTime: String, selectDevice: MonitorDevice?, selectChannel: MonitorDevice?)
        fun showSingerDialog(title: String, array: Array<String>, callBack: (position: Int) -> Unit)
    }
}
