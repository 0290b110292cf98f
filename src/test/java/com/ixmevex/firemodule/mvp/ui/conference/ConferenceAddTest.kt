/*
 * Tests the meeting template form reached from the preConferenceList page. openForm builds
 * DispatchListActivity with that Auth node from the login's menu tree, chooses add in its dialog
 * and follows to ConferenceAddActivity. One test names the template through an edit dialog and
 * checks one device in each tab of MeetingInviteActivity. It passes the invite result back by
 * hand, submits, then finds the template in the list and its detail. The other test submits with
 * no name and expects a prompt while the form stays open.
 */
package com.ixmevex.firemodule.mvp.ui.conference

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.bean.LoginBean
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.mvp.ui.av.MeetingInviteActivity
import com.ixmevex.firemodule.mvp.ui.av.MeetingSelectListFragment
import com.ixmevex.firemodule.mvp.ui.common.DispatchListActivity
import com.ixmevex.xiaowei.Screens
import com.ixmevex.xiaowei.fireUserLogin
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
import java.time.Duration

/** The meeting template form (会议预约 → 添加), as the fire user reaches it, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ConferenceAddTest {

    /**
     * Set by fireUserLogin before each test and searched by openForm for the menu node.
     */
    private lateinit var login: LoginBean

    @Before
    fun login() {
        login = fireUserLogin()
    }

    /**
     * Polls done for up to 5000 ms and fails with "no answer in time" if it never holds.
     */
    private fun await(done: () -> Boolean) = assertTrue("no answer in time", Screens.await({ done() }, 5000))

    private fun shows(screen: Activity, vararg texts: String) = assertTrue(Screens.texts(screen).toString(),
            Screens.await({ Screens.texts(screen).containsAll(texts.toList()) }, 5000))

    /** The 会议预约 list and its 添加 form. */
    private fun openForm(): Pair<Activity, ConferenceAddActivity> {
        // Depth-first search of the Auth tree, children before the next sibling, returning the
        // first node whose value is preConferenceList, or null if there is none.
        fun find(nodes: List<Auth>?): Auth? = nodes?.firstNotNullOfOrNull { if (it.value == "preConferenceList") it else find(it.children) }
        val intent = Intent(RuntimeEnvironment.getApplication(), DispatchListActivity::class.java).putExtra("auth", find(login.auth))
        val list = Robolectric.buildActivity(DispatchListActivity::class.java, intent).setup().get()
        // fl_click opens a choice dialog; mTvChoice in the latest dialog starts the form, which
        // follow returns and casts.
        list.findViewById<View>(R.id.fl_click)!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mTvChoice)!!.performClick()
        return list to Screens.follow(list, 2000) as ConferenceAddActivity
    }

    /** Checks the device named [name] in the tab list of the invite screen. */
    private fun check(fragment: MeetingSelectListFragment, name: String) {
        val rows = fragment.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)!!
        // Rows are matched by their tvName text among attached children only, so the await holds
        // until the wanted row is laid out and showing.
        await { (0 until rows.childCount).any { rows.getChildAt(it).findViewById<TextView>(R.id.tvName)!!.text.toString() == name } }
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tvName)!!.text.toString() == name }.performClick()
        // The check counts as done once the adapter item with that name has a non-null vo.
        await { fragment.mAdapter.data.first { it.name == name }.vo != null }
    }

    @Test
    fun aTemplateWithTwoInvitedDevicesIsListedAndItsDetailShowsBoth() {
        val (list, form) = openForm()
        val rows = form.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        // The position of the form row tagged "name"; tapping it opens the dialog whose text
        // becomes the template's name.
        val nameRow = form.mAdapter.data.indexOfFirst { it.tag == "name" }
        await { rows.findViewHolderForAdapterPosition(nameRow) != null }
        rows.findViewHolderForAdapterPosition(nameRow)!!.itemView.performClick()
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.mEtContent)!!.setText("月度安全会")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mTvConfirm)!!.performClick()

        form.findViewById<View>(R.id.base_imageview)!!.performClick()
        // base_imageview starts MeetingInviteActivity for a result; the invite screen is built
        // from that same intent.
        val pick = shadowOf(form).nextStartedActivityForResult.intent
        val invite = Robolectric.buildActivity(MeetingInviteActivity::class.java, pick).setup().get()
        // Idling the main looper lets the tab fragments attach before they are listed by type.
        shadowOf(Looper.getMainLooper()).idle()
        val tabs = invite.supportFragmentManager.fragments.filterIsInstance<MeetingSelectListFragment>()
        check(tabs[0], "会议室矩阵")
        check(tabs[1], "录像网关")
        invite.findViewById<View>(R.id.btnInvite)!!.performClick()
        // The invite's result is handed back with RESULT_OK, as onActivityResult would receive it.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(invite).resultIntent)
        // tv_head submits the form, which finishes after the save; the await waits for
        // isFinishing.
        form.findViewById<View>(R.id.tv_head)!!.performClick()
        await { form.isFinishing }

        shows(list, "月度安全会")
        val listRows = list.findViewById<RecyclerView>(R.id.mRecyclerView)!!
        // Idling two seconds lets the list reload before its rows are scanned; ?. covers children
        // without a tvName view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val row = (0 until listRows.childCount).map { listRows.getChildAt(it) }
                .first { v -> v.findViewById<TextView>(R.id.tvName)?.text?.toString() == "月度安全会" }
        row.performClick()
        val detail = Screens.follow(list, 2000)!!
        shows(detail, "月度安全会", "会议室矩阵视频输出", "录像网关视频输出")
    }

    @Test
    fun aTemplateWithoutATopicShowsItsMessage() {
        val (_, form) = openForm()
        form.findViewById<View>(R.id.tv_head)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // With no name, the dialog's message is the form's base_plz_add_name string.
        assertEquals(form.getString(R.string.base_plz_add_name), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertTrue(!form.isFinishing)
    }
}
