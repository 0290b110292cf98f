/*
 * Calls DeviceService and AlarmService the way their screens do, after logging in as the xiaowei
 * user before each test, and checks what BackendServer answers. The cases are device-list paging
 * with a page size of 2, a rename read back through the detail call, and an alarm linkage added
 * and then deleted. answer subscribes with RxSchedulers.ioMain and then polls while idling the
 * main looper, so a result delivered on the main thread reaches the test.
 */
package com.ixmevex.xiaowei.api

import android.os.Looper
import android.util.ArrayMap
import com.ixmevex.basemodule.bean.LoginBean
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.http.HttpUtils
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.net.RxSchedulers
import com.ixmevex.net.bean.HttpResult
import com.ixmevex.xiaowei.bean.DeviceBean
import com.ixmevex.xiaowei.bean.DeviceBeanResult
import com.tencent.bugly.Bugly
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.server.BackendServer

/** The xiaowei services as the device and alarm screens call them, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class XiaoWeiServicesTest {

    @Before
    fun login() {
        Bugly.applicationContext = RuntimeEnvironment.getApplication()
        BackendServer.start()
        AppUtils.changeHost(16)
        var bean: LoginBean? = null
        HttpUtils.login("13800000001", "123456", 2, 1) { b, _, _ -> bean = b }
        await { bean != null }
        // The login is stored under the same key that fireUserLogin uses.
        RouteUtils.saveLoginBean(AppConfig.fireLoginKey, bean!!)
    }

    private fun <T> answer(call: Observable<HttpResult<T>>): HttpResult<T> {
        var result: HttpResult<T>? = null
        // An error is rethrown from the error handler rather than stored, so result stays null and
        // await ends the test with its timeout message.
        call.compose(RxSchedulers.ioMain()).subscribe({ result = it }, { throw it })
        await { result != null }
        return result!!
    }

    private fun await(done: () -> Boolean) {
        // At most 500 passes of about 10 ms each, roughly five seconds. The main looper is idled
        // on every pass so callbacks posted there run.
        for (i in 0 until 500) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("no answer in time", done())
    }

    private fun page(url: String, pageNum: Int): ArrayList<DeviceBean> {
        // With pageSize 2, page 1 holds the first two devices of the category and page 2 starts at
        // the third, as the assertions below expect.
        val map = ArrayMap<String, String>().apply { put("pageSize", "2"); put("pageNum", pageNum.toString()) }
        val result: HttpResult<DeviceBeanResult> = answer(DeviceService.getService().getList(url, map))
        // When the server reports a failed status, its msg becomes the failure message.
        assertTrue(result.msg, result.isStatus)
        return result.data!!.list!!
    }

    @Test
    fun deviceTabPagesAndRenameShowsInDetail() {
        val url = "device/device/index?category=alarm"
        val first = page(url, 1)
        val second = page(url, 2)
        assertEquals(listOf("2号楼烟感报警器", "1号楼手动报警按钮"), first.map { it.name })
        assertEquals("地下车库烟感", second[0].name)

        // The second device of page 1 is renamed. The detail call then reads it back from the
        // server by the same id, together with its sub-category name.
        val id = first[1].id
        val rename = answer(DeviceService.getService().renameDevice(id, mapOf("name" to "1号楼一层手报")))
        assertTrue(rename.msg, rename.isStatus)
        val detail = answer(DeviceService.getService().getDetail(id)).data!!
        assertEquals("1号楼一层手报", detail.name)
        assertEquals("手动报警按钮", detail.subCategoryName)
    }

    @Test
    fun alarmLinkageAddThenDeleteShowsInTheList() {
        val listUrl = "alarm/alarm/getalarmlinkagelist"
        fun links() = answer(AlarmService.getService().getList(listUrl, mapOf("pageSize" to "20", "pageNum" to "1"))).data!!.list!!
        // The count is taken before adding, so the test holds whatever linkages the server already
        // has.
        val before = links().size

        // the fields AlarmAddActivity sends on create
        val form = ArrayMap<String, String>().apply {
            // Indexed keys such as flag[0] and response[0][d] carry the first device and the first
            // response; one of each is sent.
            put("flag[0]", "XW00005"); put("event[0]", "smoke")
            put("response[0][r]", "pushWx"); put("response[0][d]", "1"); put("response[0][dName]", "事件:微信推送  目标: 张工")
            put("org_id", "1")
        }
        assertTrue(answer(AlarmService.getService().addOrEdit("alarm/alarm/setalarmlinkage", form)).isStatus)
        // links() asks the server again on each call. The new linkage is expected last, and the
        // size check comes from a separate second call.
        val added = links().last()
        assertEquals(before + 1, links().size)
        assertEquals("小微物业/地下车库烟感", added.fullname)
        assertEquals("烟雾报警", added.eventName)
        assertEquals("张工", added.response!![0].destination!![0].name)

        // Deleting by the id the server gave the new linkage must bring the count back to its
        // value before the add.
        assertTrue(answer(AlarmService.getService().delete(added.id)).isStatus)
        val after = links()
        assertEquals(before, after.size)
        assertTrue(after.none { it.id == added.id })
    }
}
