/*
 * Opens the micro firehouse list as the fire user, taps the row of one stored site and checks that
 * its detail screen shows the site's stored name, type, address, contact and phone.
 */
package com.ixmevex.firemodule.mvp.ui.basedata

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.adapter.FireCommonListAdapter
import com.ixmevex.firemodule.mvp.ui.common.DispatchListActivity
import com.ixmevex.xiaowei.Screens
import com.ixmevex.xiaowei.fireUserLogin
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The base data lists' rows open their detail, as the fire user against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class BaseDataDetailTest {

    private fun await(done: () -> Boolean) = assertTrue("no answer in time", Screens.await({ done() }, 5000))

    @Test
    fun aMicroFirehouseRowOpensItsDetailWithTheStoredValues() {
        // Walks the menu tree from org to microFirehouse; first throws, and so fails the test, if
        // either node is missing.
        val node = fireUserLogin().auth!!.first { it.value == "org" }.children!!.first { it.value == "microFirehouse" }
        // as the main screen opens it (skipToOrgActivity)
        node.url_value = "${node.url_value}?type=xfz"
        val intent = Intent(RuntimeEnvironment.getApplication(), DispatchListActivity::class.java).putExtra("auth", node)
        val list = Robolectric.buildActivity(DispatchListActivity::class.java, intent).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        await { (rows.adapter as FireCommonListAdapter).data.any { it.name == "紫金港体育馆" } }
        rows.measure(0, 0)
        // Lays the list out at 1000 by 6000, so the wanted row has a view holder even when it sits
        // far down.
        rows.layout(0, 0, 1000, 6000)
        val position = (rows.adapter as FireCommonListAdapter).data.indexOfFirst { it.name == "紫金港体育馆" }
        rows.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // Waits up to 3000 ms for the screen the row tap starts.
        val detail = Screens.follow(list, 3000)
        assertTrue(detail is BaseDataDetailActivity)
        await { Screens.texts(detail).containsAll(listOf("紫金港体育馆", "微型消防站", "杭州市西湖区104号", "负责人7", "13900000007")) }
    }
}
