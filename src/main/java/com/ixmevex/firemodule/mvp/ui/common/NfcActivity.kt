/*
 * Reads an NFC tag's id while this screen is in the foreground, looks the id up through the NFC
 * service, and routes the result. onCreate checks for an adapter and builds a single-top
 * PendingIntent. onResume and onPause switch foreground dispatch on and off, so scanned tags
 * arrive in onNewIntent, which hands the hex id to getPatrolDetail. The "type" extra decides
 * whether a found record is returned to the caller (0) or opened in a detail screen (1). A tag
 * with no record opens AddNfcActivity so it can be bound.
 */
package com.ixmevex.firemodule.mvp.ui.common

import android.app.Activity
import android.app.PendingIntent
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.nfc.tech.NfcA
import android.os.Build
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.RequiresApi

import com.alibaba.android.arouter.launcher.ARouter
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.DialogUtils
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.api.ApiServiceFactory
import com.ixmevex.firemodule.mvp.ui.base.FireBaseActivity
import com.ixmevex.net.RxSchedulers

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.io.Serializable
import java.util.concurrent.TimeUnit

class NfcActivity : FireBaseActivity() {

    /**
     * Read lazily from the launching intent. A missing extra gives 0, which means return-result
     * mode. With any value other than 0 or 1, a successful lookup only dismisses the dialog and
     * the screen stays open.
     */
    private val mType: Int by lazy { intent.getIntExtra("type", 0) }
    private var mNfcAdapter: NfcAdapter? = null
    private var pendingIntent: PendingIntent? = null
    private var mId: String? = null

    /**
     * Each inner array is one technology combination, so a tag matches if it supports either
     * IsoDep or NfcA.
     */
    private val techlist = arrayOf(
        arrayOf(IsoDep::class.java.name),
        arrayOf(NfcA::class.java.name)
    )

    private val filters = arrayOf(
        IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED, "*/*")
    )

    override fun getLayoutId(): Int = R.layout.fire_activity_nfc

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.fire_nfc_scan)
        mNfcAdapter = NfcAdapter.getDefaultAdapter(applicationContext)
        // Returning here skips the rest of setup, so pendingIntent stays null. Because mNfcAdapter
        // is also null, the safe calls in onResume and onPause do nothing.
        if (mNfcAdapter == null) {
            DialogUtils.showPositiveDialog(this,
                getString(R.string.base_hint),
                getString(R.string.fire_the_device_dont_support_nfc),
                DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    finish()
                }
            )
            return
        }
        // Setup continues after the settings screen opens. When the user comes back, onResume
        // enables dispatch on the now-enabled adapter.
        if (!mNfcAdapter!!.isEnabled) {
            startActivity(Intent(android.provider.Settings.ACTION_NFC_SETTINGS))
            AppUtils.showToast(applicationContext, getString(R.string.fire_plz_open_nfc_function))
        }
        findViewById<ImageView>(R.id.mainHeadBack).setOnClickListener { finish() }

        // SINGLE_TOP makes a tag found while this activity is on top reuse this instance through
        // onNewIntent instead of stacking a new copy.
        pendingIntent = PendingIntent.getActivity(
            this, 0, Intent(
                this,
                NfcActivity::class.java
            ).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0
        );
        // Runs the launching intent through the same handler, so an activity started by a
        // tag-discovery intent processes that tag at once. Ordinary launches carry another action
        // and are ignored.
        val intent = getIntent()
        onNewIntent(intent)
    }

    override fun onPause() {
        super.onPause()
        // Dispatch is turned off on every pause and back on in onResume, because Android only
        // allows foreground dispatch while the activity is resumed.
        mNfcAdapter?.disableForegroundDispatch(this)
    }

    override fun onResume() {
        super.onResume()
        mNfcAdapter?.enableForegroundDispatch(this, pendingIntent, filters, techlist)
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (intent.action == NfcAdapter.ACTION_NDEF_DISCOVERED
            || intent.action == NfcAdapter.ACTION_TECH_DISCOVERED
            || intent.action == NfcAdapter.ACTION_TAG_DISCOVERED
        ) {
            val tag: Tag? = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG)
            if (tag != null) {
                // The tag id bytes, converted by AppUtils.toHexStr, become the lookup key. Every
                // scan starts a new request, even a repeated scan of the same tag.
                var str = AppUtils.toHexStr(tag.id)
                AppUtils.showToast(applicationContext, getString(R.string.fire_read_succeed))
                getPatrolDetail(str)
            }
        }
    }

    /**
     * Callbacks run on the main thread through ioToMain. The loading dialog is dismissed in both
     * the success and error callbacks.
     */
    private fun getPatrolDetail(id: String?) {
        loadingDialog.show()
        mId = id
        compositeDisposable.add(
            ApiServiceFactory.getNfcService()
                .getNfcInfo(id ?: "")
                .compose(RxSchedulers.ioToMain())
                .subscribe({
                    loadingDialog.dismiss()
                    // A false status or null data counts as an unknown tag and leads to the
                    // binding screen below.
                    if (it.isStatus && it.data != null) {
                        when (mType) {
                            0 -> {
                                val intent1 = Intent()
                                intent1.putExtra("id", id)
                                intent1.putExtra("nfcBean", it.data.info as Serializable)
                                // The result carries the hex id and the record info. finish is
                                // delayed by a timer kept in compositeDisposable, and observeOn is
                                // needed because Observable.timer emits on a background scheduler.
                                setResult(Activity.RESULT_OK, intent1)
                                //延迟一秒退出
                                compositeDisposable.add(
                                    Observable.timer(1, TimeUnit.SECONDS)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe({ finish() })
                                )
                            }
                            1 -> {
                                var type = ""
                                var flag = ""
                                // This local Int shadows the String parameter id within this
                                // branch only.
                                var id = 0
                                // "p" and "f" supply a numeric id, while "d" supplies a flag
                                // string. Any other code leaves type empty with neither value set.
                                when (it.data.type) {
                                    "p" -> {
                                        type = "patrol"
                                        id = it.data.info.id ?: 0
                                    }
                                    "f" -> {
                                        type = "fireDevice"
                                        id = it.data.info.id ?: 0
                                    }
                                    "d" -> {
                                        type = "device"
                                        flag = it.data.info.flag ?: ""
                                    }
                                }
                                val build = ARouter.getInstance()
                                    .build("/fire/org/detail")
                                    .withString("type", type)
                                    .withSerializable("bean", it.data.info as Serializable)
                                // Extras are added only when meaningful. A null info id becomes 0
                                // and is omitted, and so is an empty flag.
                                if (!flag.isBlank()) {
                                    build.withString("flag", flag)
                                }
                                if (id > 0) {
                                    build.withInt("id", id)
                                }
                                build.withBoolean("check", true)
                                build.navigation()
                                finish()
                            }
                        }
                    } else {
                        // Here id is the outer hex string, passed on as the tag to bind.
                        val intent1 = Intent(this, AddNfcActivity::class.java)
                        intent1.putExtra("nfcTag", id)
                        intent1.putExtra(
                            "auth", Auth(
                                title = getString(R.string.fire_bind_nfc_id),
                                url_value = "patrol/patrol/bindNfc"
                            ) as Serializable
                        )
                        startActivity(intent1)
                        finish()
                    }
                }, {
                    // On error the screen stays open, so the user can scan again. The message
                    // falls back to toString when it is null.
                    loadingDialog.dismiss()
                    AppUtils.showToast(applicationContext, it.message ?: it.toString())
                })
        )
    }
}
