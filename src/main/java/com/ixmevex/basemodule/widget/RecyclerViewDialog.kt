/*
 * Shows a dialog that, for a MixSetting of type 3, requests sense data for each of its devices
 * whose identify is "SENSE". Each response goes to its own SenseResultConsumer, which adds charts
 * to this dialog's linear layout. All requests share one CompositeDisposable, which is cleared
 * when the dialog is detached from the window. setContent depends on the views from the layout
 * that init sets.
 */
package com.ixmevex.basemodule.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import com.ixmevex.basemodule.R
import com.ixmevex.basemodule.bean.MixSetting
import com.ixmevex.basemodule.http.BaseCommonApiService
import com.ixmevex.net.RxSchedulers
import com.draleno.xiaoqianxindialog.base.BaseDialog
import com.draleno.xiaoqianxindialog.listener.DialogListener
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.base_dialog_recyclerview.*

open class RecyclerViewDialog(context: Context, themeResId: Int) : BaseDialog(context, themeResId) {

    // Lazy, so it is created on the first request; every request from handleLine is added to it.
    private val mCompositeDisposable by lazy { CompositeDisposable() }

    @SuppressLint("InflateParams")
    override fun init() {
        setContentView(LayoutInflater.from(mContext).inflate(R.layout.base_dialog_recyclerview, null, false))

        // The confirm button only dismisses the dialog.
        btnSure.setOnClickListener { dismiss() }
    }

    override fun setContent(content: Any): BaseDialog {
        // Any other content, or any other type, leaves the dialog unchanged and still returns it.
        if (content is MixSetting) {
            if (content.type == 3) {
                tvName.text = context.getString(R.string.base_sense_data)
                handleLine(content)
            }
        }

        return this
    }

    private fun handleLine(setting: MixSetting) {
        // Charts are added to the linear layout inside the scroll view, so the recycler view is
        // hidden.
        recyclerView.visibility = View.GONE
        scrollView.visibility = View.VISIBLE

        // With null or empty settings no request is made, and the empty view is not shown.
        if (!setting.settings.isNullOrEmpty()) {
            setting.settings!!.forEach { device ->
                if (device.identify == "SENSE") {
                    mCompositeDisposable.add(BaseCommonApiService.getService().getSenseData(ArrayMap<String, String>().apply {
                        put("uuid", device.flag ?: "")
                    }).compose(RxSchedulers.applySchedulers())
                        .subscribe(SenseResultConsumer<Any>(device, this, setting),
                            Consumer<Throwable> {
                                // The failure handler runs once per device, so one failed request
                                // shows the empty view even if other devices' charts load.
                                it.printStackTrace()
                                emptyShow.visibility = View.VISIBLE
                            }))
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        // Clearing disposes pending requests, so their callbacks no longer run after the dialog
        // leaves the window.
        mCompositeDisposable.clear()
        super.onDetachedFromWindow()
    }

    // The listener is ignored; the dialog is returned for chaining.
    override fun setListener(listener: DialogListener): BaseDialog {
        return this
    }
}
