/*
 * Robolectric tests drive the unit list of DispatchListActivity against BackendServer. Before each
 * test, a login through HttpUtils is saved under AppConfig.fireLoginKey. The screen reads that
 * login when open() builds it with an Auth extra. Because the list loads asynchronously, every
 * check polls the adapter's data through await. The tests cover paging, a reload posted on
 * EventBus, a filter applied on the server, and pick mode returning a result.
 */
package com.ixmevex.firemodule.mvp.ui.common

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.bean.ListItemChange
import com.ixmevex.basemodule.bean.LoginBean
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.http.HttpUtils
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.adapter.FireCommonListAdapter
import com.ixmevex.xiaowei.Screens
import com.tencent.bugly.Bugly
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stub.server.BackendServer

/** The unit list of the fire module through DispatchListActivity, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class DispatchListActivityTest {

    /**
     * Runs before every test, so the saved login already exists when open() builds the activity.
     */
    @Before
    fun login() {
        Bugly.applicationContext = RuntimeEnvironment.getApplication()
        BackendServer.start()
        AppUtils.changeHost(16)
        var bean: LoginBean? = null
        // The callback arrives asynchronously, so the bean is only captured here and await below
        // waits for it.
        HttpUtils.login("13800000002", "654321", 2, 1) { b, _, _ -> bean = b }
        await { bean != null }
        // The bean is never null here, because a failed await has already thrown.
        RouteUtils.saveLoginBean(AppConfig.fireLoginKey, bean!!)
    }

    /**
     * Polls done() for up to 5000 ms and fails the test with "no answer in time" if it never turns
     * true.
     */
    private fun await(done: () -> Boolean) = assertTrue("no answer in time", Screens.await({ done() }, 5000))

    /** The unit list as the fire menu opens it. */
    private fun open(type: String): Activity = Robolectric.buildActivity(DispatchListActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), DispatchListActivity::class.java)
                    .putExtra("auth", Auth(title = "单位管理", value = type, url_value = "user/org/index", module = "org")))
            .setup().get()

    /**
     * A missing view fails the test here through the non-null assertion.
     */
    private fun rows(activity: Activity) = activity.findViewById<RecyclerView>(R.id.mRecyclerView)!!

    /**
     * The cast fails if the adapter is not yet a FireCommonListAdapter.
     */
    private fun units(activity: Activity) = (rows(activity).adapter as FireCommonListAdapter).data

    @Test
    fun unitListShowsTheUnitsLoadsTheNextPageAndRefreshes() {
        val activity = open("unitManage")
        // Page 1 holds 20 units; childCount > 1 also waits for rows to be laid out, so
        // getChildAt(0) below exists.
        await { units(activity).size == 20 && rows(activity).childCount > 1 }
        assertEquals("单位管理", activity.findViewById<TextView>(R.id.tvTitle)!!.text.toString())
        assertEquals("小微物业", rows(activity).getChildAt(0).findViewById<TextView>(R.id.tvName)!!.text.toString())

        // the last row reached asks for page 2 (26 units in all)
        rows(activity).scrollToPosition(units(activity).size)
        // 20 units from page 1 plus 6 from page 2 gives 26.
        await { units(activity).size == 26 }

        // a unit added elsewhere shows after the list is told to reload
        BackendServer.get().records("orgs").add(JsonObject().apply {
            // The new unit gets id 99, which no other unit shares, as the distinct count below
            // shows.
            addProperty("id", 99)
            addProperty("name", "新建单位")
        })
        // The activity listens on the default EventBus and reloads when a ListItemChange arrives.
        EventBus.getDefault().post(ListItemChange())
        // page 1 again in place of the old rows, and page 2 as the list still shows its end
        await { units(activity).any { it.name == "新建单位" } && units(activity).size == 27 }
        // If page 1 were appended instead of replacing the old rows, repeated ids would push the
        // distinct count below the list size.
        assertEquals(27, units(activity).map { it.id }.distinct().size)
    }

    @Test
    fun aFilterNarrowsTheListOnTheServer() {
        val activity = open("unitManage")
        // The filter is only used after page 1 has arrived.
        await { units(activity).size == 20 }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tvFilter)!!.visibility)

        // 单位分类 → 重点单位 (dictionary 2), then confirm
        val filters = activity.findViewById<RecyclerView>(R.id.mRightRecyclerView)!!
        // The third filter row must be the unit category, or the click below would pick another
        // filter.
        assertEquals("单位分类", filters.getChildAt(2).findViewById<TextView>(R.id.tvName)!!.text.toString())
        filters.getChildAt(2).findViewById<View>(R.id.mSpinner)!!.performClick()
        await { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        // A condition that is always false just lets 100 ms pass so the dialog's list can lay out;
        // the result is ignored.
        Screens.await({ false }, 100)
        // The first dialog entry is picked, then mTvChoice confirms it.
        dialog.findViewById<RecyclerView>(com.draleno.xiaoqianxindialog.R.id.mRecyclerView)!!.getChildAt(0).performClick()
        dialog.findViewById<View>(com.draleno.xiaoqianxindialog.R.id.mTvChoice)!!.performClick()
        activity.findViewById<View>(R.id.btnSure)!!.performClick()

        // 8 units match on the server, and each must carry orgclassify "1".
        await { units(activity).size == 8 }
        assertTrue(units(activity).all { it.orgclassify == "1" })
        // The spinner keeps showing the chosen value after confirming.
        assertEquals("重点单位", filters.getChildAt(2).findViewById<TextView>(R.id.mSpinner)!!.text.toString())
    }

    @Test
    fun aPickedUnitReturnsItsIdAndName() {
        // "unitManageSelect" opens the list in pick mode.
        val activity = open("unitManageSelect")
        await { units(activity).size == 20 && rows(activity).childCount > 1 }
        // Row 1 is the second unit of page 1.
        rows(activity).getChildAt(1).performClick()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("城西消防站", shadowOf(activity).resultIntent.getStringExtra("selectName"))
        // The id comes back as a string extra, next to selectName.
        assertEquals("2", shadowOf(activity).resultIntent.getStringExtra("select"))
    }
}
