/*
 * Lists saved monitor templates, hands a tapped template or a newly named one to the Listener, and
 * deletes templates on the server. setData fills the adapter's own list and setListener sets the
 * receiver; both return the dialog so they can be chained before show. Deletes are held in a
 * CompositeDisposable that dismiss clears, so results that arrive after the dialog has closed are
 * dropped.
 */
package com.ixmevex.basemodule.widget

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder
import com.ixmevex.basemodule.R
import com.ixmevex.basemodule.bean.MonitorMode
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.config.DELETE_VIDEO_MODE
import com.ixmevex.basemodule.http.BaseCommonApiService
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.net.RxSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * 视频模板：点选一个模板打开其窗口，删除模板，或以输入的名称保存当前窗口
 */
class ModeDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    private val modes = ArrayList<MonitorMode>()
    private var mListener: Listener? = null
    private val compositeDisposable = CompositeDisposable()

    /**
     * The adapter shows the dialog's modes list itself, so changes to modes appear only after a
     * notify call.
     */
    private val adapter = object : BaseQuickAdapter<MonitorMode, BaseViewHolder>(R.layout.base_item_mode_recyclerview, modes) {
        override fun convert(helper: BaseViewHolder, item: MonitorMode) {
            helper.setText(R.id.tv_name, item.name)
            // The delete icon is bound to each row's own item, so it deletes that template without
            // opening it.
            helper.getView<ImageView>(R.id.iv_delete).setOnClickListener { delete(item) }
        }
    }

    init {
        val root = View.inflate(context, R.layout.base_dialog_mode, null)
        setContentView(root)
        val recyclerView = root.findViewById<RecyclerView>(R.id.mRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            mListener?.onSelected(modes[position])
            dismiss()
        }
        val etName = root.findViewById<EditText>(R.id.et_name)
        root.findViewById<Button>(R.id.btn_save).setOnClickListener {
            val name = etName.text.toString().trim()
            // A blank name shows a hint and keeps the dialog open.
            if (name.isEmpty()) {
                AppUtils.showToast(context, context.getString(R.string.base_input_mode_name))
                return@setOnClickListener
            }
            // The template is built from the name alone; saving it is left to the listener.
            mListener?.onSave(MonitorMode(name = name))
            dismiss()
        }
        root.findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss() }
    }

    fun setData(data: ArrayList<MonitorMode>): ModeDialog {
        // The entries are copied into modes, so later changes to the caller's list do not show.
        modes.clear()
        modes.addAll(data)
        adapter.notifyDataSetChanged()
        return this
    }

    fun setListener(listener: Listener): ModeDialog {
        mListener = listener
        return this
    }

    /** Deletes the template on the server; its row goes once the server has done so. */
    private fun delete(mode: MonitorMode) {
        // The request is sent even when no login is stored.
        val token = RouteUtils.getLoginBean(AppConfig.FIRE_KEY)?.token ?: ""
        compositeDisposable.add(BaseCommonApiService.getService(AppConfig.baseUrl, token)
                .deleteVideoMode(AppConfig.baseUrl + DELETE_VIDEO_MODE, mode.id)
                .compose(RxSchedulers.io_main())
                .subscribe({
                    // The row goes only when the server reports success; otherwise the server's
                    // message is shown and the row stays.
                    if (it.isStatus) {
                        modes.remove(mode)
                        adapter.notifyDataSetChanged()
                    } else {
                        AppUtils.showToast(context, it.msg)
                    }
                }, {
                    AppUtils.showToast(context, it.message)
                }))
    }

    override fun dismiss() {
        super.dismiss()
        // clear, unlike dispose, keeps the container usable, so the dialog can be shown again and
        // can delete again.
        compositeDisposable.clear()
    }

    interface Listener {
        fun onSelected(monitorMode: MonitorMode)

        fun onSave(infoBean: MonitorMode)
    }
}
