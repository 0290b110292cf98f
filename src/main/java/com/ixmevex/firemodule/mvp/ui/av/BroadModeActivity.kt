/*
 * Lists four broadcast modes and sends a tap to one of two places, chosen by each FunctionItem's
 * type. The type "fastBroadList" opens DispatchListActivity with a hand-built Auth node for the
 * saved broadcasts. The numeric types 1 to 3 go, once the camera and the microphone are granted,
 * to the AV module's broadcast screen by route, where the type is passed as an int.
 */
package com.ixmevex.firemodule.mvp.ui.av

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.bean.PreventShakeListener
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.adapter.FunctionAdapter
import com.ixmevex.firemodule.adapter.FunctionItem
import com.ixmevex.firemodule.mvp.ui.base.FireBaseActivity
import com.ixmevex.firemodule.mvp.ui.common.DispatchListActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import com.draleno.library.adapter.base.BaseQuickAdapter
import java.io.Serializable

/**
 * 广播方式: start an AV, video or audio broadcast, or open the saved fast broadcasts (快捷播报).
 */
@Route(path = "/fire/BroadModeActivity")
class BroadModeActivity : FireBaseActivity() {

    override fun getLayoutId(): Int = R.layout.fire_activity_broad_mode

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.fire_broadcast_mode)
        // Callers from another module give their own head colour.
        if (intent.hasExtra("headColor")) {
            // headColor is read only when the extra is present, so its default of 0 never colours
            // the head.
            findViewById<View>(R.id.rl_head_main).setBackgroundColor(intent.getIntExtra("headColor", 0))
        }
        // The types "1" to "3" must stay numeric, because onModeClick turns them into an int with
        // toInt. Only "fastBroadList" returns before that call.
        val list = arrayListOf(
            FunctionItem(getString(R.string.av_avbroadcast), "1", false, R.drawable.fire_broad),
            FunctionItem(getString(R.string.av_video_broadcast), "2", false, R.drawable.fire_broad),
            FunctionItem(getString(R.string.av_audio_broadcast), "3", false, R.drawable.fire_broad),
            FunctionItem(getString(R.string.fire_fast_broad), "fastBroadList", false, R.drawable.fire_broad)
        )
        val recyclerView = findViewById<RecyclerView>(R.id.mRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        val adapter = FunctionAdapter(R.layout.fire_item_broad_mode, list, 4)
        recyclerView.adapter = adapter
        // The click listener is wrapped in PreventShakeListener. The position indexes list, which
        // is the same list the adapter shows.
        adapter.setOnItemClickListener(PreventShakeListener(BaseQuickAdapter.OnItemClickListener { _, _, position ->
            onModeClick(list[position])
        }))
    }

    override fun initEvent() {
        super.initEvent()
        findViewById<View>(R.id.mainHeadBack).setOnClickListener { onBackPressed() }
    }

    @SuppressLint("CheckResult")
    private fun onModeClick(item: FunctionItem) {
        if (item.type == "fastBroadList") {
            // The saved modes are a list of the "other" module; its add entry creates a new one.
            val auth = Auth(title = item.text, value = "fastBroadList", url_value = "broad/broad/getBroadCustomList",
                module = "other", ismenu = 1,
                children = arrayListOf(Auth(title = getString(R.string.fire_add_fast_broad), value = "add",
                    url_value = "broad/broad/setBroadCustom", module = "broad")))
            val intent = Intent(this, DispatchListActivity::class.java)
            intent.putExtra("auth", auth as Serializable)
            intent.putExtra("module", "other")
            intent.putExtra("type", "fastBroadList")
            startActivity(intent)
            return
        }
        // A live broadcast needs the camera and the microphone.
        RxPermissions(this).request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).subscribe {
            if (it) {
                ARouter.getInstance().build("/av/BroadcastActivity")
                    .withString("key", AppConfig.fireLoginKey)
                    .withInt("type", item.type.toInt())
                    .navigation()
            }
        }
    }
}
