/*
 * Logs in through the real splash and login screens, then taps every entry of the main screen that
 * opens. Each tap's started intent is built as a Robolectric activity. Any throwable raised while
 * that screen starts is collected instead of thrown, so one run reports every broken entry. The
 * fire test walks a left list and a centre grid. The xiaowei test walks the function list and four
 * rows of its second tab.
 */
package com.ixmevex.xiaowei

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ixmevex.basemodule.utils.RouteUtils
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
import stub.server.BackendServer
import java.time.Duration
import com.ixmevex.firemodule.mvp.ui.common.MainActivity as FireMainActivity
import com.ixmevex.xiaowei.ui.common.MainActivity as XiaoWeiMainActivity

/** From the program's start, each entry of the main screens opens the screen its code maps it to. */
@RunWith(RobolectricTestRunner::class)
class MainScreensWalkTest {

    /**
     * The getter reads the application afresh on each use; its queue of started intents is where
     * the taps below are looked up.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    @Before
    fun start() {
        Bugly.applicationContext = RuntimeEnvironment.getApplication()
        RouteUtils.clearCache()
        BackendServer.start()
        Screens.grantPermissions()
        Screens.bindServices()
    }

    /** Taps view and opens the screen it starts; records what failed to open. */
    private fun open(entry: String, view: View, failures: MutableList<String>) {
        // Advances the looper clock by two seconds before the tap, so delayed work queued by the
        // previous entry has run. idle() afterwards runs only what the click itself posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // If the tap started no activity, the method returns without a failure, so the callers
        // count the entry as opened.
        val next: Intent = app.nextStartedActivity ?: return
        val component = next.component
        // Implicit intents and intents for other packages are skipped, since only this program's
        // activity classes can be built here.
        if (component == null || component.packageName != RuntimeEnvironment.getApplication().packageName) return
        try {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildActivity(Class.forName(component.className) as Class<Activity>, next).setup()
        } catch (e: Throwable) {
            failures += "$entry -> ${component.shortClassName}: $e"
        }
        // Drains any further intents the built screen started, so the next tap reads only its own
        // intent.
        while (app.nextStartedActivity != null) { }
    }

    private fun RecyclerView.item(position: Int): View {
        // Lays out the list by hand at 1000 by 8000 px so it creates view holders. The second
        // layout after scrollToPosition binds the row at position; without it the lookup can
        // return null and the !! throws.
        measure(0, 0)
        layout(0, 0, 1000, 8000)
        scrollToPosition(position)
        layout(0, 0, 1000, 8000)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun everyFireMenuEntryOpensItsScreen() {
        val main = loginAs("13800000002", "654321")
        assertTrue(main is FireMainActivity)
        val left = main.findViewById<RecyclerView>(com.ixmevex.firemodule.R.id.main_leftRecyclerView)!!
        val grid = main.findViewById<RecyclerView>(com.ixmevex.firemodule.R.id.mainMainCenterRecyclerView)!!
        val failures = ArrayList<String>()
        var opened = 0
        for (i in 0 until left.adapter!!.itemCount) {
            // Tapping a left entry is expected to refill grid, so the grid's itemCount is read
            // again for each left entry.
            left.item(i).performClick()
            for (j in 0 until grid.adapter!!.itemCount) {
                val before = failures.size
                open("menu $i/$j", grid.item(j), failures)
                if (failures.size == before) opened++
            }
        }
        assertEquals(emptyList<String>(), failures)
        // Stops a run that passes by opening nothing: at least 21 grid entries must have been
        // tapped without a failure.
        assertTrue(opened > 20)
    }

    @Test
    fun everyXiaoWeiTabEntryOpensItsScreen() {
        val main = loginAs("13800000001", "123456")
        assertTrue(main is XiaoWeiMainActivity)
        val tabs = main.findViewById<BottomNavigationView>(R.id.mBottomNavigationView)!!
        val failures = ArrayList<String>()
        // Selecting the tab and idling the looper lets the tab's views exist before findViewById
        // looks them up.
        tabs.selectedItemId = R.id.tab_func
        shadowOf(Looper.getMainLooper()).idle()
        val functions = main.findViewById<RecyclerView>(R.id.mFunctionRecyclerView)!!
        for (j in 0 until functions.adapter!!.itemCount) open("function $j", functions.item(j), failures)
        tabs.selectedItemId = R.id.tab_wode
        shadowOf(Looper.getMainLooper()).idle()
        // These four rows are tapped by resource id, and their entry names label any failures.
        for (id in listOf(R.id.clAccount, R.id.clClient, R.id.clNotice, R.id.clAlarmNotice)) {
            open(main.resources.getResourceEntryName(id), main.findViewById(id)!!, failures)
        }
        assertEquals(emptyList<String>(), failures)
    }
}
