/*
 * Runs a two-way video call with a device and places the remote video full-size in ll_warning
 * beside a local preview. The remote stream comes in one of two ways. On an active start,
 * presenter.requestVideo ends in requestSucceed, which stores a Request. On a passive start, a
 * type 2 PgMessage from EventBus stores a RequestBean. Button clicks pass through
 * PreventShakeListener to onClick, which hands the work to the presenter. The presenter reports
 * back through the DoubleChatView callbacks for the loading page and the recording icon. onDestroy
 * stops whichever stream was stored, then clears the views and closes the preview.
 */
package com.ixmevex.av.mvp.ui.video

import android.text.TextUtils
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixmevex.av.R
import com.ixmevex.av.mvp.presenter.DoubleChatPresenter
import com.ixmevex.av.mvp.callback.DoubleChatView
import com.ixmevex.basemodule.bean.PgMessage
import com.ixmevex.basemodule.bean.PreventShakeListener
import com.ixmevex.basemodule.mvp.ui.base.BaseMvpActivity
import entity.Request
import entity.RequestBean
import kotlinx.android.synthetic.main.av_activity_double_chat.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import sdk.P2PSdk

@Route(path = "/av/DoubleChatActivity")
class DoubleChatActivity : BaseMvpActivity<DoubleChatPresenter>(), View.OnClickListener,
    DoubleChatView {
    /**
     * Set only by a type 2 event, so it stays null on an active start.
     */
    private var mRequestBean: RequestBean? = null
    /**
     * Set only by requestSucceed, so it stays null on a passive start; flAudio and videoRecording
     * get both fields either way.
     */
    private var mRequest: Request? = null
    private var mUuid: String? = null
    private var mName: String? = null

    override fun createPresenter() = DoubleChatPresenter(this)

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(msg: PgMessage) {
        when (msg.type) {
            2 -> {
                mRequestBean = msg.bean
                // -1 is MATCH_PARENT, so the remote SurfaceView fills ll_warning in both
                // dimensions.
                ll_warning.addView(msg.surfaceView, FrameLayout.LayoutParams(-1, -1))
                showPreview(P2PSdk.getInstance().mSurfaceView)
            }
            3 -> {
                if (msg.bean == null) return
                if (mRequestBean == null) return
                // A type 3 event closes the call only when index 2 of its videoStr matches the
                // current stream's, so events for other streams are ignored.
                if (msg.bean!!.videoStr[2] == mRequestBean!!.videoStr[2]) {
                    onBackPressed()
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.av_activity_double_chat
    }

    override fun initView() {
        super.initView()
        val application = application
        // The name label is filled in only once the presenter reports the sound pool ready,
        // through initSoundPoolSucceed.
        presenter.initSoundPool(application)
    }

    override fun initSoundPoolSucceed() {
        val intent = intent
        val stringExtra = intent.getStringExtra("name")
        // A null or empty name leaves the label's existing text untouched.
        if (!TextUtils.isEmpty(stringExtra)) {
            tv_matrix_name.text = stringExtra
        }
    }

    override fun initEvent() {
        fl_switch_camera.setOnClickListener(PreventShakeListener(this))
        fl_hang_up.setOnClickListener(PreventShakeListener(this))
        fl_audio.setOnClickListener(PreventShakeListener(this))
        rl_videoRecording.setOnClickListener(PreventShakeListener(this))
        btn_cancel.setOnClickListener(PreventShakeListener(this))

        val action = intent.getStringExtra("action")
        // Only a non-passive start requests video here; a passive start relies on a type 2 event
        // instead (BaseActivity leaves it in AppUtils.pgMessage, which onResume hands on).
        if (action != "passive") {
            val intent = intent
            mUuid = intent.getStringExtra("uuid")
            mName = intent.getStringExtra("name")
            if (!TextUtils.isEmpty(mUuid)) {
                // The uuid gets a _DEV_ prefix, so uuid abc requests _DEV_abc, and a null or empty
                // uuid requests nothing.
                requestLive("_DEV_$mUuid")
            }
        }
    }

    override fun finishActivity() {
        this@DoubleChatActivity.finish()
    }

    override fun requestSucceed(request: Request, surfaceView: SurfaceView) {
        mRequest = request
        ll_warning.addView(surfaceView, FrameLayout.LayoutParams(-1, -1))
        showPreview(P2PSdk.getInstance().mSurfaceView)
    }

    private fun requestLive(BName: String) {
        val applicationContext = applicationContext
        presenter.requestVideo(applicationContext, BName)
    }

    override fun loadingPagerShow() {
        rl_loading.visibility = View.VISIBLE
        // mName is only set on a non-passive start, so a passive start shows an empty name here.
        tv_matrix_name.text = mName
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.fl_switch_camera -> {
                presenter.switchCamera()
            }
            R.id.fl_hang_up -> {
                onBackPressed()
            }
            R.id.fl_audio -> {
                presenter.flAudio(mRequestBean, mRequest)
            }
            R.id.rl_videoRecording -> {
                val applicationContext = applicationContext
                presenter.videoRecording(applicationContext, mRequestBean, mRequest)
            }
            R.id.btn_cancel -> {
                // The presenter is told to cancel before the screen is left.
                presenter.cancel()
                onBackPressed()
            }
        }
    }


    override fun ivRecordHave() {
        iv_recording.setImageResource(R.drawable.base_icon_stop)
    }

    override fun ivRecordNone() {
        iv_recording.setImageResource(R.drawable.base_double_videorecording)
    }

    override fun loadingPagerGone() {
        rl_loading.visibility = View.GONE
    }

    override fun onDestroy() {
        if (mRequestBean != null) {
            // The bean is passed to its own stop method.
            mRequestBean!!.stop(mRequestBean)
        }
        if (mRequest != null) {
            mRequest!!.stop()
        }

        // The surfaces are detached and the preview closed before the base class finishes
        // destruction.
        ll_warning.removeAllViews()
        closePrvw()
        super.onDestroy()
    }
}
