/*
 * Drives the device tab, the device detail and the device form under Robolectric as a user would,
 * checking both what the screens show and what BackendServer stores. Each test starts from
 * login(), which starts the server, sets the host, sets a location property, grants permissions
 * and saves the login answer, so screens built afterwards find a logged-in user. Helpers hide the
 * waiting: await fails the test after 5000 ms, and nextDialog and confirmHint wait for dialogs to
 * show. Screens.await({ false }, 100) serves as a plain 100 ms pause so that views lay out before
 * they are tapped. Server records are read back by id or uuid to confirm writes.
 */
package com.ixmevex.xiaowei.ui.device

import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.hardware.Camera
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.tabs.TabLayout
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.ixmevex.basemodule.bean.LoginBean
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.http.HttpUtils
import com.ixmevex.basemodule.mvp.ui.common.MapActivity
import com.ixmevex.basemodule.mvp.ui.common.QrcodeActivity
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.xiaowei.R
import com.ixmevex.xiaowei.Screens
import com.ixmevex.xiaowei.adapter.DeviceFunctionAdapter
import com.ixmevex.xiaowei.adapter.DeviceMsgAdapter
import com.ixmevex.xiaowei.adapter.MainDeviceAdapter
import com.ixmevex.xiaowei.ui.device.add.DeviceAddActivity
import com.ixmevex.xiaowei.ui.device.detail.DeviceDetailActivity
import com.ixmevex.xiaowei.ui.device.list.DeviceListFragment
import com.tencent.bugly.Bugly
import com.zhangke.qrcodeview.QRCodeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.Shadows.shadowOf
import stub.server.BackendServer

/** The device tab, the device detail and the device form, driven as a user against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class DeviceJobsTest {

    /**
     * The order matters: the server is started and AppUtils.changeHost(16) is applied before the
     * HttpUtils login request is sent.
     */
    @Before
    fun login() {
        Bugly.applicationContext = RuntimeEnvironment.getApplication()
        BackendServer.start()
        AppUtils.changeHost(16)
        // The property holds latitude, longitude and city. The city shown by the weather test and
        // the latitude saved by the add test match these values.
        System.setProperty("xiaowei.location", "30.28,120.15,杭州市")
        Screens.grantPermissions()
        var bean: LoginBean? = null
        // The callback runs asynchronously and captures only its first argument. The wait below
        // fails the test if it doesn't arrive within 5000 ms.
        HttpUtils.login("13800000001", "123456", 2, 1) { b, _, _ -> bean = b }
        await { bean != null }
        // Saving under AppConfig.fireLoginKey makes the logged-in state visible to every screen
        // built later in the test.
        RouteUtils.saveLoginBean(AppConfig.fireLoginKey, bean!!)
    }

    /**
     * Wraps Screens.await with a 5000 ms limit and turns a timeout into an assertion failure with
     * a message, so callers never have to check a returned false.
     */
    private fun await(done: () -> Boolean) = assertTrue("no answer in time", Screens.await({ done() }, 5000))

    /**
     * Hosts the fragment in a bare AppCompatActivity. commitNow attaches it synchronously, so its
     * view exists as soon as this returns.
     */
    private fun host(fragment: Fragment): AppCompatActivity {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity
    }

    /**
     * Builds a single device list, without the tab around it, from a "type" of "xf" and the given
     * url.
     */
    private fun list(url: String) = DeviceListFragment().apply { arguments = Bundle().apply { putString("type", "xf"); putString("url", url) } }

    /**
     * Reads names from the adapter's data rather than from drawn rows, so items outside the
     * visible area count too.
     */
    private fun names(list: RecyclerView) = (list.adapter as MainDeviceAdapter).data.map { it.name }

    /**
     * Looks up the "devices" record whose "id" matches; callers apply !! to the result.
     */
    private fun server(id: String) = BackendServer.get().find("devices", "id", id)

    /** Waits for a new dialog of that kind and returns it. */
    private fun <D : Dialog> nextDialog(type: Class<D>, old: Dialog?): D {
        // The identity check against old skips a dialog that was already the latest before the
        // tap. With old null, any showing dialog of the type matches.
        await { ShadowDialog.getLatestDialog().let { it !== old && type.isInstance(it) && it.isShowing } }
        return type.cast(ShadowDialog.getLatestDialog())
    }

    /** Waits for the answer's hint dialog, checks its text and presses OK. */
    private fun confirmHint(message: String) {
        // ProgressDialog is itself an AlertDialog, so it is excluded; otherwise a loading dialog
        // could be taken for the answer's hint.
        await { ShadowAlertDialog.getLatestAlertDialog()?.let { it !is ProgressDialog && it.isShowing } == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(message, shadowOf(dialog).message.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // A short pause after OK lets the dismissal, and anything that reacts to it, run before
        // the caller asserts.
        Screens.await({ false }, 100)
    }

    private fun typeInto(dialog: Dialog, text: String) {
        dialog.findViewById<EditText>(R.id.mEtContent)!!.setText(text)
        dialog.findViewById<View>(R.id.mTvConfirm)!!.performClick()
    }

    /**
     * Pauses so the dialog's list lays out its rows, taps the row, then confirms with mTvChoice.
     * getChildAt counts only laid-out children, so index must fall within the visible rows.
     */
    private fun choose(dialog: Dialog, index: Int) {
        Screens.await({ false }, 100)
        dialog.findViewById<RecyclerView>(R.id.mRecyclerView)!!.getChildAt(index).performClick()
        dialog.findViewById<View>(R.id.mTvChoice)!!.performClick()
    }

    /**
     * Searches the laid-out cells for the one whose tvName equals name; first throws, failing the
     * test, if none matches.
     */
    private fun tapFunction(detail: DeviceDetailActivity, name: String) {
        val grid = detail.findViewById<RecyclerView>(R.id.functionRv)!!
        Screens.await({ false }, 100)
        (0 until grid.childCount).map { grid.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvName)!!.text.toString() == name }.performClick()
    }

    /**
     * Reads function names from the adapter data, so it sees items whether or not they are drawn.
     */
    private fun functions(detail: DeviceDetailActivity) =
        (detail.findViewById<RecyclerView>(R.id.functionRv)!!.adapter as DeviceFunctionAdapter).data.map { it.name }

    @Test
    fun deviceTabShowsWeatherAndPagesTheAlarmDevices() {
        val tab = DeviceFragment()
        host(tab)
        Screens.await({ false }, 100)
        // The tab's child fragments are told apart by their "type" argument; "xf" is the list
        // shown first.
        val first = tab.childFragmentManager.fragments.first { it.arguments?.getString("type") == "xf" }
        val list = first.view!!.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        // The first page is expected to hold 20 items.
        await { names(list).size == 20 }
        Screens.await({ false }, 100)
        assertEquals(listOf("2号楼烟感报警器", "1号楼手动报警按钮", "地下车库烟感"), names(list).take(3))
        assertTrue((list.adapter as MainDeviceAdapter).data.all { it.category == "alarm" })
        // Position 1 is the second device, which is expected to be offline, so its tvOffline view
        // is visible.
        val offline = list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.tvOffline)!!
        assertEquals(View.VISIBLE, offline.visibility)

        // Scrolling to position 20, just past the first page, makes the list load the next page.
        // That page holds one more item, for 21 in all.
        list.scrollToPosition(20)
        await { names(list).size == 21 }
        assertEquals("3号楼18层烟感", names(list).last())

        // the video tab: its online camera asks the P2P network (stand-in) for a preview
        tab.view!!.findViewById<TabLayout>(R.id.tabLayout)!!.getTabAt(1)!!.select()
        // Selecting the second tab brings up the list of type "af", which is expected to hold two
        // cameras.
        val video = tab.childFragmentManager.fragments.first { it.arguments?.getString("type") == "af" }
        await { names(video.view!!.findViewById<RecyclerView>(R.id.mRecyclerView)!!) == listOf("大门摄像头", "车库摄像头") }

        // Weather arrives asynchronously. Once its text is set, the city and the temperature range
        // are checked too.
        await { tab.view!!.findViewById<TextView>(R.id.tvWeather)!!.text.toString() == "晴" }
        assertEquals("杭州市", tab.view!!.findViewById<TextView>(R.id.tvCity)!!.text.toString())
        assertEquals("9℃—18℃", tab.view!!.findViewById<TextView>(R.id.tvTemperature)!!.text.toString())
    }

    @Test
    fun tappingADeviceOpensItsDetailAndRenameStoresTheTypedName() {
        // The list is built directly from the alarm category url, outside the device tab.
        val fragment = list("device/device/index?category=alarm")
        val activity = host(fragment)
        val list = fragment.view!!.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        await { names(list).isNotEmpty() }
        Screens.await({ false }, 100)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Under Robolectric the click only records the started intent. The detail is built from
        // that intent by hand so it gets the same extras.
        val open = shadowOf(activity).nextStartedActivity
        val detail = Robolectric.buildActivity(DeviceDetailActivity::class.java, open).setup().get()

        val name = detail.findViewById<TextView>(R.id.tvName)!!
        await { name.text.toString() == "2号楼烟感报警器" }
        val rows = (detail.findViewById<RecyclerView>(R.id.baseMsgRv)!!.adapter as DeviceMsgAdapter).data.map { it.content }
        // Base info rows are compared in order, by content only.
        assertEquals(listOf("烟感报警器", "报警中", "杭州市西湖区文三路1号2号楼", "2027-12-31", "泰和安", "TY-S1型"), rows)

        tapFunction(detail, "重命名")
        // This is the first dialog of the test, so null is passed as the previous dialog.
        typeInto(nextDialog(Dialog::class.java, null), "2号楼走廊烟感")
        confirmHint("重命名成功")
        assertEquals("2号楼走廊烟感", name.text.toString())
        // The new name is checked both on screen and in the record with id "3", which is the first
        // device in the alarm list.
        assertEquals("2号楼走廊烟感", server("3")!!.get("name").asString)
    }

    @Test
    fun protectThenClearAlarmChangeTheDeviceOnTheServer() {
        // Sets the record's "protected" field to 0, so the detail starts in the state that offers
        // "布防".
        server("3")!!.addProperty("protected", 0)
        // Opens the detail directly with the numeric extra "id" 3, not through the list.
        val detail = Robolectric.buildActivity(DeviceDetailActivity::class.java, Intent().putExtra("id", 3)).setup().get()
        await { functions(detail).contains("布防") }

        tapFunction(detail, "布防")
        confirmHint("布防成功")
        // After arming, the record's protected flag is 1 and the function grid offers "撤防"
        // instead.
        assertEquals(1, server("3")!!.get("protected").asInt)
        assertTrue(functions(detail).contains("撤防"))

        tapFunction(detail, "消除报警")
        confirmHint("消除报警成功")
        // Clearing the alarm sets isalarm to 0 and removes the "消除报警" function.
        assertEquals(0, server("3")!!.get("isalarm").asInt)
        assertTrue(!functions(detail).contains("消除报警"))
    }

    @Test
    fun theTabsEntryOpensTheFormWhichRefusesAMissingUuidThenAddsTheScannedDevice() {
        val tab = DeviceFragment()
        val main = host(tab)
        tab.view!!.findViewById<View>(R.id.tvAdd)!!.performClick()
        // Screens.follow waits up to 2000 ms for the activity the tab started; the cast fails the
        // test if it is not the form.
        val add = Screens.follow(main, 2000) as DeviceAddActivity
        val rows = add.findViewById<RecyclerView>(R.id.baseAddRv)!!
        /** Taps row index and returns the dialog it opens. */
        fun tapRow(index: Int): Dialog {
            Screens.await({ false }, 100)
            val old = ShadowDialog.getLatestDialog()
            rows.getChildAt(index).performClick()
            return nextDialog(Dialog::class.java, old)
        }
        // The device count before any save, used to show that a refused save writes nothing.
        val devices = BackendServer.get().records("devices").size()

        typeInto(tapRow(0), "泵房烟感")
        // tv_head saves. With only a name filled in, the save is refused with the serial-number
        // toast.
        add.findViewById<View>(R.id.tv_head)!!.performClick()
        assertEquals("请填写序列号", ShadowToast.getTextOfLatestToast())
        assertEquals(devices, BackendServer.get().records("devices").size())

        // uuid: the QR scan, over the camera stand-in
        choose(tapRow(1), 0)
        val scan = shadowOf(add).nextStartedActivityForResult.intent
        val qr = Robolectric.buildActivity(QrcodeActivity::class.java, scan).setup().get()
        val camera = Camera.open()
        val size = camera.parameters.previewSize
        val code = QRCodeWriter().encode("SN2024001", BarcodeFormat.QR_CODE, 200, 200)
        // A YUV 4:2:0 frame has width*height luminance bytes plus half as many again for chroma,
        // hence width*height*3/2. Every byte starts at -1, which is 0xFF, white.
        val frame = ByteArray(size.width * size.height * 3 / 2) { -1 }
        // Each set module of the 200×200 code is painted black (0) into the luminance plane,
        // shifted 60 columns right and 20 rows down. For example, module (0,0) lands at byte
        // 20*width+60, so the preview must be at least 260 wide and 220 tall.
        for (y in 0 until 200) for (x in 0 until 200) if (code[x, y]) frame[(y + 20) * size.width + x + 60] = 0
        // The frame is fed straight to the view's preview callback; the scanner finishing shows
        // that it decoded the code.
        qr.findViewById<QRCodeView>(R.id.mZBarView)!!.onPreviewFrame(frame, camera)
        assertTrue(qr.isFinishing)
        // Results are not routed between activities built by hand, so the scanner's result code
        // and intent are passed to the form directly.
        shadowOf(add).receiveResult(scan, shadowOf(qr).resultCode, shadowOf(qr).resultIntent)

        // location: the point picked on the map (stand-in)
        choose(tapRow(4), 1)
        val pick = shadowOf(add).nextStartedActivityForResult.intent
        val map = Robolectric.buildActivity(MapActivity::class.java, pick).setup().get()
        // Clicking fl_click on the map confirms a point, which reaches the form through the result
        // below.
        map.findViewById<View>(R.id.fl_click)!!.performClick()
        shadowOf(add).receiveResult(pick, shadowOf(map).resultCode, shadowOf(map).resultIntent)

        // Row 2 opens a category dialog, and choice 2 there opens a second dialog. Passing
        // categories as the old dialog makes nextDialog wait for that second one, where choice 0
        // is taken.
        val categories = tapRow(2)
        choose(categories, 2)
        choose(nextDialog(Dialog::class.java, categories), 0)
        add.findViewById<View>(R.id.tv_head)!!.performClick()
        await { add.isFinishing }
        assertEquals("设备已保存", ShadowToast.getTextOfLatestToast())
        val saved = BackendServer.get().find("devices", "uuid", "SN2024001")!!
        assertEquals("泵房烟感", saved.get("name").asString)
        // The saved record carries org_id "1" and the latitude from the location property.
        assertEquals("1", saved.get("org_id").asString)
        assertEquals("30.28", saved.get("lat").asString)

        // the tab's sense list, first opened now, shows it
        tab.view!!.findViewById<TabLayout>(R.id.tabLayout)!!.getTabAt(2)!!.select()
        // The sense list is the child fragment whose "type" is "senseList", so its first load has
        // to include the device just saved.
        val sense = tab.childFragmentManager.fragments.first { it.arguments?.getString("type") == "senseList" }
        await { names(sense.view!!.findViewById<RecyclerView>(R.id.mRecyclerView)!!).contains("泵房烟感") }
    }

    @Test
    fun theDetailsEditOpensTheDevicesFormAndTheChangedNameIsStoredAndListed() {
        val tab = DeviceFragment()
        val main = host(tab)
        Screens.await({ false }, 100)
        val first = tab.childFragmentManager.fragments.first { it.arguments?.getString("type") == "xf" }
        val list = first.view!!.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        await { names(list).isNotEmpty() }
        Screens.await({ false }, 100)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Tapping the first device in the tab starts its detail, which Screens.follow builds
        // within 2000 ms.
        val detail = Screens.follow(main, 2000) as DeviceDetailActivity
        await { functions(detail).contains("编辑") }

        tapFunction(detail, "编辑")
        // "编辑" starts the form for the same device. Its rows fill asynchronously, hence the wait
        // for children.
        val form = Screens.follow(detail, 2000) as DeviceAddActivity
        val rows = form.findViewById<RecyclerView>(R.id.baseAddRv)!!
        await { rows.childCount > 0 }
        Screens.await({ false }, 100)
        // The latest dialog is remembered before the tap, so nextDialog waits for the name dialog
        // itself.
        val old = ShadowDialog.getLatestDialog()
        rows.getChildAt(0).performClick()
        typeInto(nextDialog(Dialog::class.java, old), "2号楼楼梯间烟感")
        form.findViewById<View>(R.id.tv_head)!!.performClick()
        await { form.isFinishing }
        assertEquals("设备已保存", ShadowToast.getTextOfLatestToast())
        // The edited device is the record with id "3", first in the "xf" list.
        assertEquals("2号楼楼梯间烟感", server("3")!!.get("name").asString)
        // the detail, back in front, shows what was stored
        shadowOf(detail).receiveResult(form.intent, shadowOf(form).resultCode, shadowOf(form).resultIntent)
        await { detail.findViewById<TextView>(R.id.tvName)!!.text.toString() == "2号楼楼梯间烟感" }

        // the list, pulled down, shows the new name
        val pull = first.view!!.findViewById<SwipeRefreshLayout>(R.id.mSr)!!
        // All events share t as both down time and event time. The gesture at x 100 drags from y
        // 10 down to 400, 390 px in all.
        val t = SystemClock.uptimeMillis()
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_MOVE to 400f, MotionEvent.ACTION_UP to 400f)) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0))
        }
        // Robolectric draws no frames: the spinner's animation ends as a drawn frame would end it
        (0 until pull.childCount).map { pull.getChildAt(it) }.first { it.javaClass.simpleName == "CircleImageView" }.let { it.javaClass.getMethod("onAnimationEnd").apply { isAccessible = true }.invoke(it) }
        // After the refresh, the first item carries the new name.
        await { names(list).firstOrNull() == "2号楼楼梯间烟感" }
    }
}
