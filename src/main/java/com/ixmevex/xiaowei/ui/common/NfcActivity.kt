/*
 * Reads the ID of an NFC tag while this screen is in front. If launched with type 0, which is also
 * the default when no extra is given, it returns the ID in hex to the caller and closes about a
 * second later. onCreate checks for an adapter and builds a single-top PendingIntent aimed at this
 * activity. onResume and onPause turn foreground dispatch on and off, so a tag scanned while the
 * screen is visible arrives through onNewIntent. onCreate also passes its own launch intent to
 * onNewIntent, so an NFC intent that started the screen is handled the same way.
 */
package com.ixmevex.xiaowei.ui.common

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
import android.provider.Settings
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.RequiresApi

import com.ixmevex.basemodule.base.BaseActivity
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.DialogUtils
import com.ixmevex.xiaowei.R

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

class NfcActivity : BaseActivity() {
    private var nfcAdapter: NfcAdapter? = null

    private var pendingIntent: PendingIntent? = null
    /**
     * Dispatch matches a tag that supports every technology in any one inner array, so a tag with
     * either IsoDep or NfcA qualifies.
     */
    private var techList = arrayOf<Array<String>>(
        arrayOf(IsoDep::class.java.name),
        arrayOf(NfcA::class.java.name)
    )
    private var filters =
        arrayOf(IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED, "*/*"))

    /**
     * Read lazily because the intent is not available when the object is constructed; a missing
     * extra yields 0.
     */
    private val typeLazy: Lazy<Int> = lazy { intent.getIntExtra("type", 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tvTitle).text = "NFC扫描"
        // Null means the device has no NFC hardware.
        nfcAdapter = NfcAdapter.getDefaultAdapter(applicationContext)
        when {
            nfcAdapter == null -> {
                DialogUtils.showPositiveDialog(
                    this, getString(R.string.base_hint),
                    "您的设备不支持NFC功能",
                    DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss()
                        finish()
                    }
                )
                // Stops setup here; pendingIntent stays null, and the safe calls in onResume and
                // onPause do nothing because nfcAdapter is null.
                return
            }
            nfcAdapter!!.isEnabled -> {

            }
            else -> {
                // NFC exists but is turned off. Setup still continues, so dispatch is registered
                // in onResume once the user returns from settings.
                startActivity(Intent(Settings.ACTION_NFC_SETTINGS))
                AppUtils.showToast(applicationContext, "请打开NFC功能")
            }
        }
        findViewById<ImageView>(com.ixmevex.publishsystem.R.id.mainHeadBack).setOnClickListener {
            finish()
        }
        // SINGLE_TOP sends the dispatched tag intent to this instance through onNewIntent rather
        // than opening a new activity.
        pendingIntent = PendingIntent.getActivity(
            this, 0,
            Intent(this, NfcActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
            0
        )
        // A normal launch has no NFC action and falls through the check without effect.
        onNewIntent(
            intent
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.xw_activity_nfc
    }

    override fun onPause() {
        super.onPause()
        // Foreground dispatch must be released before the activity leaves the foreground.
        nfcAdapter?.disableForegroundDispatch(this)
    }

    override fun onResume() {
        super.onResume()
        nfcAdapter?.enableForegroundDispatch(this, pendingIntent, filters, techList);
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (NfcAdapter.ACTION_NDEF_DISCOVERED == intent.action
            || NfcAdapter.ACTION_TECH_DISCOVERED == intent.action
            || NfcAdapter.ACTION_TAG_DISCOVERED == intent.action
        ) {
            // A missing tag extra means nothing happens and no result is set.
            var tag = intent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG)
            tag?.let {
                var id = AppUtils.toHexStr(tag.id)
                AppUtils.showToast(applicationContext, "读取成功！")
                // Type 0: return the tag id to the caller and close shortly after
                if (mType2 == 0) {
                    var it = Intent()
                    it.putExtra("id", id)
                    setResult(Activity.RESULT_OK, it)
                    // The one-second delay lets the toast show before finish; the timer is kept in
                    // compositeDisposable2.
                    compositeDisposable2.add(
                        Observable.timer(1, TimeUnit.SECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe {
                                finish()
                            }
                    )
                }

            }
        }
    }

    /**
     * Any type other than 0 reads the tag and shows the toast but sets no result and stays open.
     */
    private val mType2: Int
        get() = typeLazy.value

}
