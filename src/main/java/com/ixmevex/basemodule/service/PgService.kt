/*
 * Runs as a bound Android service: it initializes the P2P SDK when created, hands each client a
 * binder for logging in, and on unbind logs out of the SDK and disposes the one
 * CompositeDisposable that every binder shares. A successful login fetches the pending meetings
 * and installs an SDK listener that turns callbacks into PgMessage events on the default EventBus.
 * Incoming requests and broadcast joins are first resolved to device records over the REST API,
 * and the end of a live session reports and uploads its recorded MeetingFile. Every Rx
 * subscription goes into the shared disposable, so all of them stop at unbind.
 */
package com.ixmevex.basemodule.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.util.ArrayMap
import android.view.SurfaceView
import com.ixmevex.basemodule.R
import com.ixmevex.basemodule.bean.BaseCommonBean
import com.ixmevex.basemodule.bean.JoinBroadEvent
import com.ixmevex.basemodule.bean.MeetingFile
import com.ixmevex.basemodule.bean.MeetingMsgBean
import com.ixmevex.basemodule.bean.PgMessage
import com.ixmevex.basemodule.bean.QiNiuUpdateResult
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.http.BaseCommonApiService
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.basemodule.utils.SystemHelper
import com.ixmevex.net.RxSchedulers
import com.ixmevex.net.bean.HttpResult
import com.orhanobut.logger.Logger
import com.tencent.bugly.Bugly
import entity.RequestBean
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import listener.LoginListener
import listener.P2PMsgListener
import org.greenrobot.eventbus.EventBus
import org.litepal.LitePal
import sdk.P2PSdk
import okhttp3.MediaType
import okhttp3.RequestBody
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * 业务服务类（通过Binder方式提供服务）
 */
class PgService : Service() {

    /**
     * Shared with every binder returned by onBind; disposed on unbind so pending device lookups,
     * uploads and login retries stop (a later bind gets a new service).
     */
    private val mCompositeDisposable by lazy {
        CompositeDisposable()
    }

    override fun onCreate() {
        super.onCreate()
        // Runs before onBind, so the SDK is ready before any binder can call login.
        P2PSdk.getInstance().init(this.applicationContext)
    }

    override fun onBind(intent: Intent?): IBinder? {
        // Each bind creates a new binder, and both fields are set inside apply before it is
        // returned, so a client never sees them unset.
        return MyBinderIml().apply {
            mService = this@PgService
            compositeDisposable = this@PgService.mCompositeDisposable
        }
    }

    override fun onUnbind(intent: Intent?): Boolean {
        P2PSdk.getInstance().p2pLogout()
        // After dispose, RxJava disposes anything later added to this container at once, so a
        // pending retry timer is cancelled and a binder kept past unbind starts no further lookups
        // or uploads.
        mCompositeDisposable.dispose()
        return super.onUnbind(intent)
    }

    /**
     * Carries no state beyond the fields that onBind fills in, and every async call it makes is
     * registered on compositeDisposable so it ends with the binding.
     */
    class MyBinderIml : Binder(), PgServiceInterface {
        var compositeDisposable: CompositeDisposable? = null
        var mService: Service? = null
        /** The running meetings this user is invited to and not in, as of the last login. */
        var inConference: ArrayList<MeetingMsgBean>? = null
        override fun login(
                userName: String, deviceName: String, p2pAddress: String,
                port: String, timerOut: Long, groupName: String, transpondAddress: String, nodeOption: Int
        ) {
            // On success a message listener is installed; on failure login is retried every 3
            // seconds with the same arguments until the service is unbound.
            P2PSdk.getInstance().login(userName, deviceName, p2pAddress,
                    port, timerOut, groupName, transpondAddress, nodeOption, object : LoginListener {
                override fun loginSucceed() {
                    Logger.e("loginSucceed")
                    // A failed lookup is ignored, leaving inConference unchanged from the previous
                    // login.
                    val disposable = BaseCommonApiService.getService()
                            .getNotInConference().compose(RxSchedulers.ioToMain())
                            .subscribe({ r ->
                                inConference = r.data
                                // the fire main screen offers to join them
                                if (!r.data.isNullOrEmpty()) EventBus.getDefault().post(r.data)
                            }, {
                            })
                    compositeDisposable?.add(disposable)
                    // Set on every successful login, replacing any listener from an earlier login.
                    P2PSdk.getInstance().msgListener = object : P2PMsgListener {
                        override fun receiveRequest(requestBean: RequestBean?) {
                            AppUtils.wakeUpAndUnlock(Bugly.applicationContext)
                            compositeDisposable?.apply {
                                // The peer with its first five characters removed is sent as the
                                // device id, and a null peer sends an empty id; a missing login
                                // bean sends an empty token.
                                add(BaseCommonApiService.getService(AppConfig.baseUrl, RouteUtils.getLoginBean(AppConfig.fireLoginKey)?.token ?: "")
                                        .getDevice(requestBean?.peer?.drop(5) ?: "")
                                        .compose(RxSchedulers.ioToMain())
                                        .subscribe(Consumer<HttpResult<BaseCommonBean>> {
                                            // Success and error both end in sendRequestEvent, so
                                            // the request is still delivered, with a fallback
                                            // name, when the lookup fails.
                                            if (it.isStatus) {
                                                requestBean?.deviceName = it.data.name
                                            } else {
                                                requestBean?.deviceName = Bugly.applicationContext.getString(R.string.base_unknow_object)
                                            }
                                            sendRequestEvent(requestBean)
                                        }, Consumer<Throwable> {
                                            requestBean?.deviceName = Bugly.applicationContext.getString(R.string.base_unknow_object)
                                            sendRequestEvent(requestBean)
                                        })
                                )
                            }
                        }

                        override fun openPreview(sfv: SurfaceView?, requestBean: RequestBean?) {
                            // Handler() uses the Looper of the thread running this callback; code
                            // 1 carries the surface for a preview and is posted 500 ms later,
                            // while the double view (code 2) waits 1000 ms.
                            Handler().postDelayed({
                                EventBus.getDefault().post(PgMessage(1, requestBean, sfv))
                            }, 500)
                        }

                        override fun openDoubleView(sfv: SurfaceView?, requestBean: RequestBean?) {
                            Handler().postDelayed({
                                EventBus.getDefault().post(PgMessage(2, requestBean, sfv))
                            }, 1000)
                        }

                        override fun closeRequestBean(requestBean: RequestBean?) {
                            // Codes 3 and 4 are posted at once, and code 4 carries only the
                            // surface.
                            EventBus.getDefault().post(PgMessage(3, requestBean))
                        }

                        override fun closePreview(sfv: SurfaceView?) {
                            EventBus.getDefault().post(PgMessage(4, null, sfv))
                        }

                        override fun meetingMsg(meetingMsg: String?) {
                            //直播结束回调
                            val list = LitePal.where("liveName = ?", meetingMsg).find(MeetingFile::class.java)
                            if (!list.isNullOrEmpty()) {
                                val meetingFile = list[0]
                                // The end time is stamped here, and both times go to the server in
                                // whole seconds, so a startTime of 90500 ms is sent as "90"; the
                                // stored index is sent plus one, so 0 becomes "1". The !! throws
                                // if startTime is null.
                                meetingFile.endTime = System.currentTimeMillis()
                                val apply = ArrayMap<String, String>().apply {
                                    put("id", meetingFile.meetingId)
                                    put("i", (meetingFile.index + 1).toString())
                                    put("starttime", (meetingFile.startTime!! / 1000).toString())
                                    put("endtime", (meetingFile.endTime!! / 1000).toString())
                                }
                                val file = File(meetingFile.path)
                                uploadConferenceFile(apply, file, meetingFile)
                            }
                        }

                        override fun joinBroadMsg(json: String?, type: String?) {
                            // The broadMsg and bean slots start null, and JoinBroadConsumer fills
                            // them before the event is posted.
                            val joinBroadEvent = JoinBroadEvent(json, type, null, null)
                            getTheDevice(joinBroadEvent)
                        }
                    }
                }

                override fun loginFailed(errorMsg: String?) {
                    //3秒之后重新登陆
                    compositeDisposable?.add(Observable.timer(3000, TimeUnit.MILLISECONDS)
                            .compose(RxSchedulers.ioToMain())
                            .subscribe({
                        // Each failed attempt schedules one new timer, so retries run one at a
                        // time until login succeeds or the disposable is disposed.
                        login(userName, deviceName, p2pAddress, port, timerOut, groupName, transpondAddress, nodeOption)
                    }, {
                    }))
                }
            })
        }

        fun getTheDevice(messageEvent: JoinBroadEvent) {
            compositeDisposable?.apply {
                // Errors are dropped, and only a successful non-person lookup leads
                // JoinBroadConsumer to post the event.
                add(BaseCommonApiService.getService(AppConfig.baseUrl, RouteUtils.getLoginBean(AppConfig.fireLoginKey)?.token ?: "")
                        .getDevice(messageEvent.peer?.drop(5) ?: "")
                        .compose(RxSchedulers.ioToMain())
                        .subscribe(JoinBroadConsumer(messageEvent), Consumer<Throwable> {
                        })
                )
            }
        }

        private fun sendRequestEvent(requestBean: RequestBean?) {
            // 前台时直接发送事件，否则先保存消息并把应用切到前台
            if (SystemHelper.isRunningForeground(mService!!.baseContext)) {
                EventBus.getDefault().post(PgMessage(0, requestBean))
            } else {
                // Only one pending request is held, so a second one arriving in the background
                // overwrites the first.
                AppUtils.pgMessage = PgMessage(0, requestBean)
                SystemHelper.setTopApp(Bugly.applicationContext)
            }
        }

        fun uploadConferenceFile(apply: ArrayMap<String, String>, file: File, f: MeetingFile) {
            val service = BaseCommonApiService.getService()
            // The steps run in order: fetch an upload token, upload the file with its own name as
            // key, add the returned key to the form map, then report the form to the server. Only
            // when the report succeeds are the database row and the local file deleted; any error
            // is ignored, so both remain.
            compositeDisposable?.add(
                    service
                            .getUpToken()
                            .compose(RxSchedulers.ioToIo())
                            .flatMap { putCompressFile(file, it.data.upToken, file.name, null, "") }
                            .compose(RxSchedulers.ioToIo())
                            .flatMap {
                                // Mutates the caller's map, so the report carries id, i,
                                // starttime, endtime and key.
                                apply["key"] = it.key
                                BaseCommonApiService.getService().uploadConferenceFile(apply)
                            }
                            .compose(RxSchedulers.ioToIo())
                            .subscribe({
                                f.delete()
                                file.delete()
                            }, {
                            })
            )
        }

        /**
         * Uploads a file to the file store (the upload host) under [key]; the progress listener is
         * told when it is done.
         */
        private fun putCompressFile(file: File, token: String, key: String, progress: ((Int) -> Unit)?, mimeType: String): Observable<QiNiuUpdateResult> {
            val params = ArrayMap<String, RequestBody>()
            // An empty mimeType falls back to multipart/form-data, and the token and key go as
            // plain-text parts beside the file.
            params["file"] = RequestBody.create(MediaType.parse(if (mimeType.isEmpty()) "multipart/form-data" else mimeType), file)
            params["token"] = RequestBody.create(MediaType.parse("text/plain"), token)
            params["key"] = RequestBody.create(MediaType.parse("text/plain"), key)
            // Progress 100 is reported once per emitted response; uploadConferenceFile passes
            // null, so nothing is reported there.
            return BaseCommonApiService.getService("", "").upLoadFile(params).doOnNext { progress?.invoke(100) }
        }
    }
}
