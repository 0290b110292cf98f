/*
 * Checks that the "/base/VersionInfoActivity" route opens VersionInfoActivity and that the screen
 * shows the app title and version text.
 */
package com.ixmevex.basemodule.base

import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixmevex.basemodule.R
import com.ixmevex.basemodule.mvp.ui.common.VersionInfoActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VersionInfoActivityTest {

    @Test
    fun routeOpensTheScreenThatShowsTheAppVersion() {
        ARouter.getInstance().build("/base/VersionInfoActivity").navigation()
        // Robolectric records the start request instead of launching it, so the intent is read
        // back here and the activity is built by hand below.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(VersionInfoActivity::class.java.name, intent.component!!.className)

        // Built from the routed intent, so the screen sees whatever the route put in it.
        val activity = Robolectric.buildActivity(VersionInfoActivity::class.java, intent).setup().get()
        assertEquals("小微", activity.findViewById<TextView>(R.id.tvTitle)!!.text.toString())
        assertEquals("当前版本: 1.0", activity.findViewById<TextView>(R.id.tvVersion)!!.text.toString())
    }
}
