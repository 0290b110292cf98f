package com.ixmevex.firemodule.mvp.ui.common

import android.app.Activity
import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.bean.ForceOffline
import com.ixmevex.basemodule.bean.LoginBean
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.http.HttpUtils
import com.ixmevex.basemodule.mvp.ui.common.UserInfoActivity
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.LoginUserInfoUtils
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.adapter.MainCenterAdapter
import com.ixmevex.firemodule.adapter.MainLeftAdapter
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.xiaowei.Screens
import com.tencent.bugly.Bugly
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNfcAdapter
import stub.server.BackendServer

/** The fire module's main screens as the fire user (orgattr fire) reaches them, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class FireMainTest {

    private lateinit var bean: LoginBean

    @Before
    fun logInAsFireUser() {
        Bugly.applicationContext = RuntimeEnvironment.getApplication()
        BackendServer.start()
        AppUtils.changeHost(16)
        var result: LoginBean? = null
        HttpUtils.login("13800000002", "654321", 2, 1) { b, _, _ -> result = b }
        assertTrue(Screens.await({ result != null }, 5000))
        bean = result!!
        // As the login screen does: the password is kept and the login saved under the fire key.
        bean.info.password = "654321"
        LoginUserInfoUtils.saveLoginUserInfo(RuntimeEnvironment.getApplication(), AppConfig.fireLoginKey, bean)
    }

    /** The login screen's route for a user whose orgattr is not bjg. */
    private fun openMain(): MainActivity {
        ARouter.getInstance().build("/fire/MainActivity").navigation()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    private fun left(a: Activity) = a.findViewById<RecyclerView>(R.id.main_leftRecyclerView)!!

    private fun grid(a: Activity) = (a.findViewById<RecyclerView>(R.id.mainMainCenterRecyclerView)!!.adapter as MainCenterAdapter).data.map { it.title }

    @Test
    fun fireUserLandsOnTheMainScreenWithTheSeededMenus() {
        val main = openMain()
        val menus = (left(main).adapter as MainLeftAdapter).data
        // system and emergency are not shown; the first menu is selected and fills the grid.
        assertEquals(listOf("基础数据", "设备监控", "告警中心", "巡查巡检", "地图图层", "数据分析", "会议广播", "个人中心"), menus.map { it.title })
        assertEquals("基础数据", left(main).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvName)!!.text.toString())
        assertTrue(menus[0].check)
        assertEquals(bean.auth[0].children!!.map { it.title }.filter { it != "字典" }, grid(main))
        assertEquals(AppConfig.getMainAppName(), main.findViewById<TextView>(R.id.mainEmtvTitle)!!.text.toString())
    }

    @Test
    fun tappingAnotherMenuRefillsTheGridWithItsChildren() {
        val main = openMain()
        left(main).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("告警处理", "告警联动", "告警点位"), grid(main))
        assertEquals(listOf(false, false, true), (left(main).adapter as MainLeftAdapter).data.take(3).map { it.check })
    }

    @Test
    fun avatarOpensTheUsersProfile() {
        val main = openMain()
        main.findViewById<View>(R.id.main_ivSetting)!!.performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(UserInfoActivity::class.java.name, intent.component!!.className)
        assertEquals(AppConfig.getBaseUrl(), intent.getStringExtra("host"))
        assertEquals(AppConfig.getFireLoginKey(), intent.getStringExtra("key"))
    }

    @Test
    fun forceOfflineLogsOutToTheLoginScreenWithItsMessage() {
        openMain()
        EventBus.getDefault().post(ForceOffline(1))
        assertNull(RouteUtils.getLoginBean(AppConfig.fireLoginKey))
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("com.ixmevex.xiaowei.ui.common.LoginActivity", intent.component!!.className)
        assertEquals(RuntimeEnvironment.getApplication().getString(com.ixmevex.basemodule.R.string.base_forceoffline), intent.getStringExtra("msg"))
        assertTrue(intent.getBooleanExtra("forceOffline", false))
    }

    @Test
    fun platformScreenShowsThatPlatformsMenus() {
        val sq = bean.plats.first { it.value == "sq" }
        val intent = Intent(RuntimeEnvironment.getApplication(), BaseFireMainActivity::class.java).putExtra("auth", sq as java.io.Serializable)
        val screen = Robolectric.buildActivity(BaseFireMainActivity::class.java, intent).setup().get()
        assertEquals("智慧社区", screen.findViewById<TextView>(R.id.mainEmtvTitle)!!.text.toString())
        assertEquals(sq.children!!.map { it.title }, (left(screen).adapter as MainLeftAdapter).data.map { it.title })
        assertEquals(sq.children!![0].children!!.map { it.title }, grid(screen))
    }

    private fun tagIntent(id: ByteArray): Intent {
        val create = Tag::class.java.getMethod("createMockTag", ByteArray::class.java, IntArray::class.java, Array<Bundle>::class.java)
        val tag = create.invoke(null, id, intArrayOf(1), arrayOf(Bundle())) as Tag
        return Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)
    }

    /** The NFC screen in front with its reader on; Android hands it each tag through onNewIntent. */
    private fun nfcScreen(type: Int): ActivityController<NfcActivity> {
        ShadowNfcAdapter.setNfcHardwareExists(true)
        val controller = Robolectric.buildActivity(NfcActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), NfcActivity::class.java).putExtra("type", type)).setup()
        shadowOf(NfcAdapter.getDefaultAdapter(controller.get())).setEnabled(true)
        return controller
    }

    @Test
    fun scannedTagReturnsWhatItIsBoundTo() {
        val controller = nfcScreen(0)
        controller.newIntent(tagIntent(byteArrayOf(0x04, 0xA1.toByte(), 0xB2.toByte(), 0xC3.toByte())))
        val screen = controller.get()
        assertTrue(Screens.await({ screen.isFinishing }, 5000))
        val result = shadowOf(screen).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("04A1B2C3", result.getStringExtra("id"))
        assertEquals("1号楼巡更点", (result.getSerializableExtra("nfcBean") as FireBean).name)
    }

    @Test
    fun unboundTagOpensTheBindScreen() {
        nfcScreen(1).newIntent(tagIntent(byteArrayOf(0x01, 0x02)))
        var next: Intent? = null
        assertTrue(Screens.await({ shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { next = it } != null }, 5000))
        assertEquals(AddNfcActivity::class.java.name, next!!.component!!.className)
        assertEquals("0102", next!!.getStringExtra("nfcTag"))
        assertEquals("patrol/patrol/bindNfc", (next!!.getSerializableExtra("auth") as Auth).url_value)
    }
}
