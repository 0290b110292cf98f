/*
 * Shows a dialog that loads a device's sensing interval and accuracy from the device service, lets
 * the user edit them and posts the edited values back. The constructor inflates the layout and
 * starts the fetch at once. The confirm button builds and sends the save request. Both requests
 * are held in one CompositeDisposable, which dismiss disposes, and a failed fetch leaves the
 * fields as they were.
 */
package com.ixmevex.firemodule.widget

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.util.ArrayMap
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.api.ApiServiceFactory
import com.ixmevex.net.RxSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * <p>
 * 传感配置（间隔、精度）弹窗
 * </p>
 */
class SenseSettingDialog(context: Context, styleId: Int, uuid: String?) : Dialog(context, styleId) {

    /**
     * Shared by the fetch and the save so that dismiss can dispose both. Lazy creation means it is
     * built on the first add, which happens during init.
     */
    private val mCompositeDisposable by lazy { CompositeDisposable() }

    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.fire_dialog_sense_setting, null)
        setContentView(contentView)

        // Runs after setContentView because the success handler looks up the EditTexts by id.
        getSenseConfig(uuid)

        findViewById<Button>(R.id.btnCancel).setOnClickListener { dismiss() }
        findViewById<Button>(R.id.btnSure).setOnClickListener {
            val interval = findViewById<EditText>(R.id.etInter).text.toString()
            val accuracy = findViewById<EditText>(R.id.etAcc).text.toString()
            setSenseConfig(uuid, interval, accuracy)
            // The dialog closes once the request has answered, since dismiss disposes it.
        }
    }

    /**
     * A null uuid is sent as an empty string. Only a reply whose status is set and whose data is
     * present fills each field and moves its cursor to the end. Any other reply, or an error,
     * changes nothing.
     */
    private fun getSenseConfig(uuid: String?) {
        mCompositeDisposable.add(
            ApiServiceFactory.getDeviceService().getSenseConfig(uuid ?: "")
                .compose(RxSchedulers.ioToMain())
                .subscribe({
                    if (it.isStatus && it.data != null) {
                        findViewById<EditText>(R.id.etInter).setText(it.data.interval)
                        findViewById<EditText>(R.id.etInter).setSelection(it.data.interval.length)
                        findViewById<EditText>(R.id.etAcc).setText(it.data.accuracy)
                        findViewById<EditText>(R.id.etAcc).setSelection(it.data.accuracy.length)
                    }
                }, {

                })
        )
    }

    /**
     * 配置弹窗数据提交
     * @param uuid 设备唯一标识
     * @param interval 间隔，为空时不传递
     * @param accuracy 精度，为空时不传递
     */
    private fun setSenseConfig(uuid: String?, interval: String, accuracy: String) {
        // uuid is always put, even when null, while interval and accuracy are added only when
        // non-empty. For example, interval "5" with accuracy "" sends uuid and interval only.
        val fields = ArrayMap<String, String?>()
        fields["uuid"] = uuid
        if (!TextUtils.isEmpty(interval)) {
            fields["interval"] = interval
        }
        if (!TextUtils.isEmpty(accuracy)) {
            fields["accuracy"] = accuracy
        }
        mCompositeDisposable.add(
            ApiServiceFactory.getDeviceService().setSenseConfig(fields)
                .compose(RxSchedulers.ioToMain())
                .subscribe({
                    if (it.isStatus) {
                        AppUtils.showToast(context, context.getString(R.string.base_setting_succeed))
                    }
                    // Runs on any reply, whatever its status. The success toast shows only when
                    // status is true.
                    dismiss()
                }, {
                    dismiss()
                })
        )
    }

    override fun dismiss() {
        // Disposing here drops any pending fetch; a save closes the dialog only after it has
        // answered. The dialog is not reusable after this.
        mCompositeDisposable.dispose()
        super.dismiss()
    }

}
