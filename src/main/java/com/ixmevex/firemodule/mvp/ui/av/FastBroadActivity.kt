/*
 * Runs one fast-broadcast screen. For broadcast types 1 and 2 it puts the SDK's camera surface in
 * the input frame, then asks the presenter for details. The reply fills an output list and, when
 * inputs exist, a vertical paged list of video inputs. A single shared CommonWidget moves between
 * those pages to play whichever input is current, tracked by currentPosition and indexed into
 * inputList. Checking or unchecking outputs makes the presenter invite or remove devices. Every
 * exit path (back confirmation, failed load, ListItemChange event) sends a stop message with the
 * output list before finishing.
 */
package com.ixmevex.firemodule.mvp.ui.av

import android.content.DialogInterface
import android.content.Intent
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.OrientationHelper
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.bean.ListItemChange
import com.ixmevex.basemodule.bean.PreventShakeListener
import com.ixmevex.basemodule.callback.ActionCallback
import com.ixmevex.basemodule.common.DialogFactory
import com.ixmevex.basemodule.utils.DialogUtils
import com.ixmevex.basemodule.utils.ViewHelper
import com.ixmevex.basemodule.utils.ViewPagerLayoutManager
import com.ixmevex.basemodule.widget.CommonWidget
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.adapter.FastBroadOutAdapter
import com.ixmevex.firemodule.bean.FastBroadDetail
import com.ixmevex.firemodule.bean.FastBroadInAndOut
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.mvp.presenter.FastBroadActivityPresenter
import com.ixmevex.firemodule.mvp.ui.base.FireBaseMvpActivity
import com.ixmevex.firemodule.mvp.callback.FastBroadActivityView
import com.ixmevex.net.bean.HttpResult
import com.orhanobut.logger.Logger
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder
import com.draleno.xiaoqianxindialog.listener.SingleChoiceListener
import java.util.Collections
import kotlinx.android.synthetic.main.fire_activity_fast_broad.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import sdk.P2PSdk

class FastBroadActivity : FireBaseMvpActivity<FastBroadActivityPresenter>(), View.OnClickListener, FastBroadActivityView {
    /**
     * Read lazily from the "bean" extra; the non-null cast throws if the extra is absent.
     * getDetailCompelte later writes out and input back into it, so the edit screen receives the
     * loaded lists with it.
     */
    private val bean: FireBean by lazy {
        intent.getSerializableExtra("bean") as FireBean
    }

    /**
     * Output devices; its data list is changed in place by the detail load, item clicks,
     * select-all, invert and sort, and is handed to sendStopMsg on exit.
     */
    private val outAdapter: FastBroadOutAdapter by lazy {
        FastBroadOutAdapter(R.layout.fire_item_fast_broad_recylerview)
    }

    /**
     * Backs the input pager adapter; page positions from the pager callbacks are used as indexes
     * into this list.
     */
    private val inputList: ArrayList<FastBroadInAndOut> = ArrayList()

    private val adapter: FastBroadOutAdapter by lazy {
        FastBroadOutAdapter(R.layout.fire_item_fast_broad_recylerview, inputList, 1)
    }

    /**
     * One player instance shared by all input pages: it is added to the card of the page being
     * shown and removed when the page changes.
     */
    private val widget: CommonWidget by lazy {
        CommonWidget(this)
    }

    /**
     * Index of the input page whose card holds the widget; starts at 0 to match onComplete, which
     * plays entry 0.
     */
    private var currentPosition = 0

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(userChange: ListItemChange) {
        // Stops the broadcast to all listed outputs before closing.
        mvpPresenter.sendStopMsg(outAdapter.data as ArrayList<FastBroadInAndOut>)
        finish()
    }

    override fun createPresenter(): FastBroadActivityPresenter {
        return FastBroadActivityPresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fire_activity_fast_broad
    }

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tvTitle).text = bean.name
        // Both types attach the same SDK surface; any other type leaves the input frame without a
        // local preview.
        if (bean.broad_type == 1) {
            addSurfaceView(P2PSdk.getInstance().mSurfaceView)
        } else if (bean.broad_type == 2) {
            addSurfaceView(P2PSdk.getInstance().mSurfaceView)
        }
        lowRecyclerView.adapter = outAdapter
        findViewById<View>(R.id.fl_click).visibility = View.VISIBLE
        findViewById<View>(R.id.iv_write).visibility = View.VISIBLE
    }

    override fun initEvent() {
        super.initEvent()
        // One debounced listener routes all these clicks to onClick, which dispatches by view id.
        val listener = PreventShakeListener(this)
        findViewById<View>(R.id.mainHeadBack).setOnClickListener(listener)
        findViewById<View>(R.id.fl_click).setOnClickListener(listener)
        tvSelectAll.setOnClickListener(listener)
        tvReverseSelect.setOnClickListener(listener)
        llSort.setOnClickListener(listener)
        btnSelect.setOnClickListener(listener)
        // Press starts talking and release stops it. A cancelled gesture is treated like a
        // release. Returning true consumes every event, so click listeners never fire.
        btnAudio.setOnTouchListener { _, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    btnAudio.setBackgroundResource(R.drawable.fire_fast_broad_btn_press_background)
                    mvpPresenter.switchOpen(true)
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    btnAudio.setBackgroundResource(R.drawable.fire_fast_broad_btn_normal_background)
                    mvpPresenter.switchOpen(false)
                }
            }
            return@setOnTouchListener true
        }

        // The toggled state is set before sendNotifyMessage, which reads it to choose between
        // inviting and removing.
        outAdapter.setOnItemClickListener(PreventShakeListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                val item = outAdapter.data[position]
                item.isCheck = !item.isCheck
                outAdapter.notifyDataSetChanged()
                sendNotifyMessage(item)
            }
        }))
    }

    override fun initData() {
        super.initData()
        // The result comes back through getDetailCompelte.
        mvpPresenter.getDetail(bean)
    }

    override fun getDetailCompelte(result: HttpResult<FastBroadDetail>) {
        if (result.isStatus && null != result.data) {
            // Stored on bean so the edit screen opened from the menu sees the current lists.
            bean.out = result.data.out
            bean.input = result.data.input
            val detail: FastBroadDetail = result.data
            if (null != detail.out && detail.out.isNotEmpty()) {
                outAdapter.data.addAll(detail.out)
                outAdapter.notifyDataSetChanged()
            }
            if (null != detail.input && detail.input.isNotEmpty()) {
                inputList.addAll(detail.input)
                // The pager callbacks work as a cycle: onComplete attaches and plays the first
                // page, onStateChanged detaches from the page being left, and onResult attaches to
                // the new page.
                val mViewPagerLayoutManager = ViewPagerLayoutManager(applicationContext, OrientationHelper.VERTICAL)
                mRecyclerView.layoutManager = mViewPagerLayoutManager
                mRecyclerView.adapter = adapter
                adapter.bindToRecyclerView(mRecyclerView)
                mViewPagerLayoutManager.setOnViewPagerListener(object : ActionCallback {
                    override fun onComplete() {
                        val viewGroup = adapter.getViewByPosition(0, R.id.mCardView) as ViewGroup
                        viewGroup.addView(widget, FrameLayout.LayoutParams(-1, -1))
                        // The uuid is "_"-separated; setConfig parses it into device, key and
                        // ports. A null uuid throws at the !! below.
                        val split = inputList[0].uuid?.split("_")
                        setConfig(split!!, 0)
                        widget.startPlay(false)
                    }

                    override fun onStateChanged(isComplete: Boolean, position: Int) {
                        // Playback stops before the widget leaves the card, so no stream keeps
                        // running without a view.
                        val viewGroup = adapter.getViewByPosition(position, R.id.mCardView) as ViewGroup
                        widget.stopPlay()
                        viewGroup.removeView(widget)
                    }

                    override fun onResult(position: Int, isNext: Boolean) {
                        // Only a real page change reconfigures and restarts the widget.
                        if (position != currentPosition) {
                            currentPosition = position
                            val cardView = adapter.getViewByPosition(position, R.id.mCardView) as ViewGroup
                            val split = inputList[position].uuid?.split("_")
                            setConfig(split!!, position)
                            cardView.addView(widget, FrameLayout.LayoutParams(-1, -1))
                            widget.startPlay(false)
                        }
                    }

                    override fun onCancel() {

                    }
                })
            } else {
                // Without inputs there is nothing to select or preview, so those views are hidden
                // and the talk button gets a 16dp top margin instead.
                btnSelect.visibility = View.GONE
                flInput.visibility = View.GONE
                val layoutParams = btnAudio.layoutParams as LinearLayout.LayoutParams
                layoutParams.topMargin = ViewHelper.dip2px(applicationContext, 16f)
                btnAudio.layoutParams = layoutParams
            }
            // Starts broadcasting only after both lists are filled; a null broad_type falls back
            // to 1.
            mvpPresenter.initBroad(applicationContext, bean.broad_type ?: 1)
        } else {
            // On failure the server message is shown, and confirming stops any outputs and closes
            // the screen.
            DialogUtils.showPositiveDialog(this,
                    getString(R.string.base_hint), result.msg,
                    DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss()
                        mvpPresenter.sendStopMsg(outAdapter.data as ArrayList<FastBroadInAndOut>)
                        finish()
                    })
        }
    }

    /** Shows the local camera preview (AV and video broadcasts) in the input frame. */
    private fun addSurfaceView(surfaceView: SurfaceView?) {
        (surfaceView?.parent as? ViewGroup)?.removeView(surfaceView)
        // Index 0 puts the surface beneath the frame's other children. It is first detached from
        // any previous parent, because a View can have only one parent.
        flInput.addView(surfaceView, 0, FrameLayout.LayoutParams(-1, -1))
    }

    /**
     * Parses uuid parts into widget settings. ["dev","5","7"] gives device dev, port 5, channel 7,
     * no key. ["dev","k","5","7"] gives device dev, key k, port 5, channel 7; parts past the
     * fourth are ignored. Fewer than three parts give the device only, with both ports 0.
     * Non-numeric port parts throw NumberFormatException.
     */
    private fun setConfig(split: List<String>, index: Int) {
        val parseDeviceID: String?
        val portNum: Int
        val channelPort: Int
        val recvKey: String?
        if (split.size >= 3) {
            if (split.size == 3) {
                parseDeviceID = split[0]
                portNum = split[1].toInt()
                channelPort = split[2].toInt()
                recvKey = null
            } else if (split.size > 3) {
                parseDeviceID = split[0]
                recvKey = split[1]
                portNum = split[2].toInt()
                channelPort = split[3].toInt()
            } else {
                parseDeviceID = null
                recvKey = null
                portNum = 0
                channelPort = 0
            }
        } else {
            // String.split always returns at least one element, so split[0] exists here.
            parseDeviceID = split[0]
            portNum = 0
            channelPort = 0
            recvKey = null
        }
        // The display name comes from the same inputList index, so callers must pass the index
        // that now holds this entry.
        widget.initDevice(parseDeviceID, portNum, channelPort, recvKey, inputList[index].fullname, "ONVIF")
    }

    /** The input preview stops while the screen is hidden. */
    private fun beforeStop() {
        widget.stopPlay()
    }

    override fun onStop() {
        // The widget stops before the base class handles the stop.
        beforeStop()
        super.onStop()
    }

    override fun onRestart() {
        super.onRestart()
        // Playback resumes only if the widget is still attached to a card, which happens only when
        // there is an input pager.
        if (widget.parent != null) {
            widget.startPlay(false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also stops the widget when the screen is destroyed without a prior onStop restart.
        widget.stopPlay()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mainHeadBack -> {
                exitPush()
            }
            R.id.fl_click -> {
                // Item 0 opens the edit screen with an Auth describing the modify call plus the
                // current bean. Item 1 confirms deletion, shows the loading dialog and asks the
                // presenter to delete by id (0 if null); deleteSucceed or deleteFailed dismisses
                // that dialog.
                DialogFactory.create(2, this)
                        .setTitle(getString(R.string.base_selecting_operation))
                        .setItems(arrayOf(getString(R.string.fire_modify), getString(R.string.base_delete)))
                        .setOnSelectListener(object : SingleChoiceListener {
                            override fun onSelected(position: Int) {
                                when (position) {
                                    0 -> {
                                        startActivity(Intent(this@FastBroadActivity, AddFastBroadActivity::class.java).apply {
                                            Auth().apply {
                                                model = getString(R.string.fire_modify_present_broadcast)
                                                editName = "edit"
                                                url = "broad/broad/setBroadCustom"
                                            }.also {
                                                putExtra("auth", it)
                                            }
                                            putExtra("bean", bean)
                                        })
                                    }
                                    1 -> {
                                        DialogUtils.showNormalDialog(this@FastBroadActivity,
                                                getString(R.string.base_hint),
                                                getString(R.string.fire_sure_delete_the_mode),
                                                DialogInterface.OnClickListener { dialog, _ ->
                                                    dialog.dismiss()
                                                    getLoadingDialog()
                                                            .show()
                                                    mvpPresenter.deleteCustomBroad(bean.id ?: 0)
                                                }, DialogInterface.OnClickListener { dialog, _ ->
                                                    dialog.dismiss()
                                                })
                                    }
                                }

                            }
                        }).show()
            }
            R.id.tvSelectAll -> {
                selectAll()
            }
            R.id.tvReverseSelect -> {
                reverseSeparation()
            }
            R.id.llSort -> {
                showBottomDialog()
            }
            R.id.btnSelect -> {
                // Names are listed in inputList order, so the dialog's index maps straight to
                // inputList.
                val modeList = arrayOfNulls<String>(inputList.size)
                for (i in 0 until inputList.size) {
                    modeList[i] = inputList[i].fullname
                }
                DialogUtils.showSelectDialog(this, modeList, DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    // Picking the entry already playing does nothing. Otherwise the split is read
                    // before the swap; for example, with currentPosition 0 and which 2, entry 2
                    // moves to index 0 and is configured there.
                    if (currentPosition != which) {
                        val split = inputList[which].uuid?.split("_")
                        Collections.swap(inputList, currentPosition, which)
                        widget.stopPlay()
                        // After the swap the chosen entry sits at currentPosition, so setConfig
                        // takes its name from there.
                        setConfig(split!!, currentPosition)
                        widget.startPlay(false)
                    }
                }, getString(R.string.fire_select_video_input))
            }
        }
    }

    /**
     * Only items that change from unchecked to checked trigger an invite; the list is redrawn once
     * at the end.
     */
    private fun selectAll() {
        for (i in outAdapter.data) {
            if (!i.isCheck) {
                i.isCheck = true
                sendNotifyMessage(i)
            }
        }
        outAdapter.notifyDataSetChanged()
    }

    /**
     * Every item flips, so each one sends an invite or a removal according to its new state.
     */
    private fun reverseSeparation() {
        for (i in outAdapter.data) {
            i.isCheck = !i.isCheck
            Logger.e(i.isCheck.toString())
            sendNotifyMessage(i)
        }
        outAdapter.notifyDataSetChanged()
    }

    private fun showBottomDialog() {
        val array = resources.getStringArray(R.array.fire_fast_broad_item)
        // Option 0 sorts by name ascending, 1 by name descending, 2 puts checked items first.
        // Lists of one or fewer items are left as is.
        DialogFactory.create(2, this)
                .setItems(array)
                .setOnSelectListener(object : SingleChoiceListener {
                    override fun onSelected(position: Int) {
                        val arrayList: MutableList<FastBroadInAndOut> = outAdapter.data
                        when (position) {
                            0 -> {
                                if (arrayList.size > 1) {
                                    arrayList.sortWith(compareBy<FastBroadInAndOut> { it.fullname })
                                }
                            }
                            1 -> {
                                if (arrayList.size > 1) {
                                    arrayList.sortWith(compareByDescending<FastBroadInAndOut> { it.fullname })
                                }
                            }
                            2 -> {
                                if (arrayList.size > 1) {
                                    arrayList.sortWith(compareByDescending<FastBroadInAndOut> { it.isCheck })
                                }
                            }
                        }
                        // The sort label shows the chosen option text even when no sort ran.
                        tvSort.text = array[position]
                        outAdapter.notifyDataSetChanged()
                    }
                }).show()
    }

    /**
     * Collects checked outputs whose uuid shares bean's first "_" segment, meaning the same
     * device. When bean is checked it is in that list, so a size under 2 means it is the device's
     * only checked output. For example, with "A_1_2" and "A_1_3" both checked, the list holds 2
     * and inviteDevice(bean, 1) is used. When bean is unchecked, an empty list means no output on
     * that device remains checked, and remove(bean, 1) is used.
     */
    private fun sendNotifyMessage(bean: FastBroadInAndOut) {
        val uuid = bean.uuid
        val inAndOutList = ArrayList<FastBroadInAndOut>()
        for (i in outAdapter.data) {
            var bo = i.isCheck
            if (bo) {
                // The segment is compared only for checked items; a null uuid on one of them
                // throws here.
                bo = i.uuid?.split("_")!![0] == uuid?.split("_")!![0]
            }
            if (bo) {
                inAndOutList.add(i)
            }
        }
        if (bean.isCheck) {
            if (inAndOutList.size < 2) {
                mvpPresenter.inviteDevice(bean)
            } else {
                mvpPresenter.inviteDevice(bean, 1)
            }
        } else {
            if (inAndOutList.isNotEmpty()) {
                mvpPresenter.remove(bean)
            } else {
                mvpPresenter.remove(bean, 1)
            }
        }
    }

    private fun exitPush() {
        // Confirming sends the stop message for all outputs and closes; cancelling only dismisses.
        DialogUtils.showNormalDialog(this, getString(R.string.base_hint),
                getString(R.string.fire_sure_stop_broadcast),
                DialogInterface.OnClickListener { dialog, _ ->
                    mvpPresenter.sendStopMsg(outAdapter.data as ArrayList<FastBroadInAndOut>)
                    dialog.dismiss()
                    finish()
                }, DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                })
    }

    override fun deleteFailed(msg: String?) {
        // The loading dialog shown before deleteCustomBroad is dismissed on both outcomes.
        getLoadingDialog().dismiss()
        Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
    }

    override fun deleteSucceed() {
        getLoadingDialog().dismiss()
        DialogUtils.showPositiveDialog(this,
                getString(R.string.base_hint),
                getString(R.string.base_delete_succeed),
                DialogInterface.OnClickListener { dialog, _ ->
                    EventBus.getDefault().post(ListItemChange())
                    dialog.dismiss()
                    finish()
                })
    }
}
