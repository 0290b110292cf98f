/*
 * Drives NfcActivity under Robolectric as a logged-in fire user. Setup starts BackendServer, logs
 * in through HttpUtils and stores the returned LoginBean. Each test then builds the screen with
 * NFC reported as present and enabled, and hands it a synthetic tag intent through the
 * controller's newIntent. A tag the backend knows makes the screen finish with RESULT_OK,
 * returning the tag id and its FireBean. An unknown tag starts AddNfcActivity with the id and a
 * bind Auth. The login is stored before any screen is built.
 */
package com.ixmevex.firemodule.mvp.ui.common

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.bean.LoginBean
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.http.HttpUtils
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.LoginUserInfoUtils
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.xiaowei.Screens
import com.tencent.bugly.Bugly
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNfcAdapter
import stub.server.BackendServer

/** The fire NFC screen: a scanned tag is looked up on the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class NfcActivityTest {

    @Before
    fun logInAsFireUser() {
        Bugly.applicationContext = RuntimeEnvironment.getApplication()
        BackendServer.start()
        AppUtils.changeHost(16)
        var bean: LoginBean? = null
        // The callback sets bean only when the login answer arrives. Screens.await polls for up to
        // 5000 ms, and the assertion fails setup if no LoginBean came back.
        HttpUtils.login("13800000002", "654321", 2, 1) { b, _, _ -> bean = b }
        assertTrue(Screens.await({ bean != null }, 5000))
        // bean!! cannot fail here, because the await above passes only once the callback has set
        // it.
        LoginUserInfoUtils.saveLoginUserInfo(RuntimeEnvironment.getApplication(), AppConfig.fireLoginKey, bean!!)
    }

    private fun tagIntent(id: ByteArray): Intent {
        // The platform's own factory of a tag (newer releases add a cookie argument).
        val create = Tag::class.java.methods.first { it.name == "createMockTag" }
        // The four candidate arguments are cut to the factory's parameter count, so the trailing
        // 0L is passed only where the factory takes a fourth parameter.
        val args = arrayOf<Any>(id, intArrayOf(1), arrayOf(Bundle()), 0L).take(create.parameterCount).toTypedArray()
        // The factory is static, hence the null receiver; the spread turns the array back into
        // separate arguments.
        val tag = create.invoke(null, *args) as Tag
        return Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)
    }

    /** The NFC screen in front with its reader on; Android hands it each tag through onNewIntent. */
    private fun nfcScreen(type: Int): ActivityController<NfcActivity> {
        val app = RuntimeEnvironment.getApplication()
        // The shadow hardware flag and the FEATURE_NFC system feature are both set, and the
        // default adapter is enabled, before the activity is built, so the screen sees a working
        // reader from its first lifecycle call.
        ShadowNfcAdapter.setNfcHardwareExists(true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true)
        // setup() runs create, start and resume, so the screen is in front when newIntent delivers
        // a tag; "type" is 0 in the lookup test and 1 in the bind test.
        return Robolectric.buildActivity(NfcActivity::class.java, Intent(app, NfcActivity::class.java).putExtra("type", type)).setup()
    }

    @Test
    fun scannedTagReturnsWhatItIsBoundTo() {
        val controller = nfcScreen(0)
        controller.newIntent(tagIntent(byteArrayOf(0x04, 0xA1.toByte(), 0xB2.toByte(), 0xC3.toByte())))
        val screen = controller.get()
        // The lookup finishes the screen only after the backend answers, so the test waits up to
        // 15 s for isFinishing before reading the result.
        assertTrue(Screens.await({ screen.isFinishing }, 15000))
        val result = shadowOf(screen).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // The id is the tag's bytes as uppercase hex, two digits per byte: 0x04, 0xA1, 0xB2, 0xC3
        // give "04A1B2C3".
        assertEquals("04A1B2C3", result.getStringExtra("id"))
        assertEquals("1号楼巡更点", (result.getSerializableExtra("nfcBean") as FireBean).name)
    }

    @Test
    fun unboundTagOpensTheBindScreen() {
        // newIntent returns the same controller, so get() yields the screen that received the tag.
        val screen = nfcScreen(1).newIntent(tagIntent(byteArrayOf(0x01, 0x02))).get()
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns from the queue, so the first non-null
        // one is kept in next and later polls cannot replace it with null.
        assertTrue(Screens.await({ next = next ?: shadowOf(screen).nextStartedActivity; next != null }, 15000))
        assertEquals(AddNfcActivity::class.java.name, next!!.component!!.className)
        // The two bytes 0x01 and 0x02 become "0102".
        assertEquals("0102", next!!.getStringExtra("nfcTag"))
        assertEquals("patrol/patrol/bindNfc", (next!!.getSerializableExtra("auth") as Auth).url_value)
    }
}
