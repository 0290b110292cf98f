/*
 * Drives a fast broadcast screen: it loads broadcast details, starts a P2P live session, invites
 * or removes input and output devices, switches sound, stops the session and deletes custom
 * broadcasts. The live session in mPgLive is shared by all the session methods. initBroad has to
 * run first, because until then their safe calls on mPgLive do nothing. Device uuids of the form
 * "id_…_input_channel" are parsed into a device id, an input and a channel before being sent to
 * the SDK. Network results and failures are passed back through the view.
 */
package com.ixmevex.firemodule.mvp.presenter

import android.content.Context
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.bean.LoginBean
import com.ixmevex.basemodule.mvp.presenter.BasePresenter
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.firemodule.api.ApiServiceFactory
import com.ixmevex.firemodule.bean.FastBroadDetail
import com.ixmevex.firemodule.bean.FastBroadInAndOut
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.mvp.callback.FastBroadActivityView
import com.ixmevex.net.bean.HttpResult
import com.ixmevex.net.RxSchedulers
import entity.BroadParam
import entity.DeviceBean
import entity.DeviceInputBean
import briletor.PgLive
import sdk.P2PSdk
import sdk.P2PUtils

class FastBroadActivityPresenter(view: FastBroadActivityView) :
    BasePresenter<FastBroadActivityView>(view) {
    /**
     * Set only by initBroad; every later live call depends on it.
     */
    private var mPgLive: PgLive? = null
    /**
     * The login bean is read lazily; its uuid names this user in the stop request and its username
     * is used for invites.
     */
    private val mUserInfo: LoginBean? by lazy { RouteUtils.getLoginBean(AppConfig.fireLoginKey) }

    fun getDetail(bean: FireBean) {
        val id = bean.id ?: 0
        disposables.add(
            ApiServiceFactory.getDeviceService().getBroadDetail(id)
                .compose(RxSchedulers.applySchedulers())
                .subscribe({ result ->
                    view.showDetail(result)
                }, {
                    // On failure the view still gets an HttpResult, carrying only the exception
                    // message, so showDetail handles both outcomes.
                    view.showDetail(HttpResult<FastBroadDetail>().apply { msg = it.message })
                })
        )
    }

    fun initBroad(context: Context, mode:Int) {

        val params = BroadParam()
        val videoParameter = P2PUtils.getVideoParameter(context)
        // Index 3 picks the bitrate: 2 gives 256, 4 gives 1024, any other value gives 512.
        val bitRate = when (Integer.parseInt(videoParameter[3])) {
            2 -> 256
            4 -> 1024
            else -> 512
        }
        params.bitRate = bitRate
        // Null entries fall back to 3 for code, 7 for mode and 40 for rate.
        params.code = if (videoParameter[0] != null) Integer.parseInt(videoParameter[0]!!) else 3
        params.mode = if (videoParameter[1] != null) Integer.parseInt(videoParameter[1]!!) else 7
        params.rate = if (videoParameter[2] != null) Integer.parseInt(videoParameter[2]!!) else 40
        mPgLive = P2PSdk.getInstance().startBroadcast(
            params, context,mode, null, null
        )
        // The broadcast starts muted; switchOpen later sets 100 or 0.
        mPgLive?.setVolume(0)
    }

    fun sendStopMsg(list: ArrayList<FastBroadInAndOut>) {

        // Each checked device is released with type 1 before the session stops.
        for (bean in list) {
            if (bean.isCheck) {
                this.remove(bean, 1)
            }
        }
        mPgLive?.Stop()

        // The request puts the logged-in user's encoded device name in a PeerList and is sent to
        // the session group with code 32.
        val sBurst = ("(Action){0}(PeerList){(" +
                P2PSdk.getInstance().default.omlEncode("_DEV_" + mUserInfo?.info?.uuid) +
                "){0}" + "}")
        P2PSdk.getInstance().default.ObjectRequest(mPgLive?.m_sGroupName, 32, sBurst, "")
    }

    // 删除输入输出设备
    fun remove(outBean: FastBroadInAndOut, type: Int = 0) {
        // The device id is the first "_" segment. For "a_1_2" input is 1 and channel is 2; for
        // "a_b_3_4" input is 3 and channel is 4. Mobile and computer devices, and uuids with fewer
        // than three segments, keep 0 and 0.
        var uuid = outBean.uuid!!.split("_")[0]
        var input = 0
        var channel = 0
        if (!listOf<String>("mobile","computer").contains(outBean.sub_category)){
            outBean.uuid!!.split("_").let {
                if (it.size >= 3) {
                    if (it.size == 3) {
                        input = Integer.parseInt(it[1])
                        channel = Integer.parseInt(it[2])
                    } else if (it.size > 3) {
                        input = Integer.parseInt(it[2])
                        channel = Integer.parseInt(it[3])
                    }
                }
            }
        }
        // The play type is 2 for audioout, 1 for videoout and otherwise 0.
        var playType = 0
        if (outBean.sub_category == "audioout") {
            playType = 2
        }
        if (outBean.sub_category == "videoout") {
            playType = 1
        }
        // Type 0 removes through the live session with code 99. Type 1 sends code 36 straight to
        // the device with the group name. Any other type sends nothing.
        if (type == 0) {
            mPgLive?.sendExcessMsg(
                uuid,
                input,
                channel,
                playType,
                99
            )
        } else if (type == 1) {
            P2PSdk.getInstance().default.ObjectRequest(
                "_DEV_" + uuid, 36, "0202@0@100@" + mPgLive?.m_sGroupName, ""
            )
        }
    }

    // 设置输入输出设备声音
    fun switchOpen(open: Boolean) {
        if (open) {
            mPgLive?.setVolume(100)
        } else {
            mPgLive?.setVolume(0)
        }
    }

    // 邀请设备   type : 0邀请未邀请设备，其他踢出
    fun inviteDevice(bean: FastBroadInAndOut, type: Int = 0) {
        // setBean writes input, channel and t into the bean itself, so the values read below come
        // from its uuid.
        setBean(bean)
        if (type == 0) {
            val deviceList = ArrayList<DeviceBean.InfoBean>()
            val device = DeviceBean.InfoBean()
            device.name = bean.fullname
            device.uuid = bean.uuid!!.split("_")[0]
            // When t is 1 the single input goes into videoList; any other value puts it into
            // audioList.
            if (bean.t == 1) {
                val deviceInputList = ArrayList<DeviceInputBean.InfoBean.VideoBean>()
                val deviceBean = DeviceInputBean.InfoBean.VideoBean()
                deviceBean.name = bean.fullname
                deviceBean.id = bean.input
                deviceBean.channel = bean.channel
                deviceInputList.add(deviceBean)
                device.videoList = deviceInputList
            } else {
                val deviceInputList = ArrayList<DeviceInputBean.InfoBean.VideoBean>()
                val deviceBean = DeviceInputBean.InfoBean.VideoBean()
                deviceBean.name = bean.fullname
                deviceBean.id = bean.input
                deviceBean.channel = bean.channel
                deviceInputList.add(deviceBean)
                device.audioList = deviceInputList
            }
            deviceList.add(device)
            mPgLive?.setInviteList(deviceList, mUserInfo?.info?.username, mUserInfo?.info?.username)
        } else {
            // Any non-zero type kicks the device with code 4, using t as the play type.
            mPgLive?.sendExcessMsg(
                bean.uuid!!.split("_")[0],
                bean.input,
                bean.channel,
                bean.t,
                4
            )
        }
    }

    // 设置新增踢出
    private fun setBean(bean: FastBroadInAndOut) {
        // This parses the same way as remove, but it stores the result in the bean. Fewer than
        // three segments reset input and channel to 0. t changes only for audioout and videoout;
        // otherwise it keeps its earlier value.
        if (!listOf("computer","mobile").contains(bean.sub_category)){
            bean.uuid!!.split("_").run {
                if (this.size > 3) {
                    bean.input = Integer.parseInt(this[2])
                    bean.channel = Integer.parseInt(this[3])
                } else if (size<3){
                    bean.input = 0
                    bean.channel = 0
                }else if (this.size == 3) {
                    bean.input = Integer.parseInt(this[1])
                    bean.channel = Integer.parseInt(this[2])
                }
            }
        }
        if (bean.sub_category == "audioout") {
            bean.t = 2
        }
        if (bean.sub_category == "videoout") {
            bean.t = 1
        }
    }
    fun deleteCustomBroad(id:Int) {
        disposables.add(
            ApiServiceFactory.getDeviceService().deleteCustomBroad(id)
                .compose(RxSchedulers.applySchedulers())
                .subscribe({
                    // A false status shows the server message, while a request error shows the
                    // exception message.
                    if (it.isStatus) {
                        // 删除成功
                        view.onDeleteSuccess()
                    } else {
                        view.showError(it.msg)
                    }
                }, {
                    // 删除失败
                    view.showError(it.message)
                })
        )
    }
}
