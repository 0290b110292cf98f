/*
 * Shows one fire record as tabs and acts on it through a header menu built from the permission
 * node passed as extra "auth". initView gives the subclass's initLayoutContent the passed record,
 * or the extra id when no record was passed, and then fills and shows the menu. A subclass that
 * needs the full record calls requestData. The presenter answers through showDetail, which stores
 * the record in bean before calling initDetail. Edit and delete are handled here and every other
 * action goes to flClick. A successful delete and a status change post ListItemChange on EventBus,
 * so open lists load again.
 */
package com.ixmevex.firemodule.mvp.ui.base

import android.content.DialogInterface
import android.util.ArrayMap
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.tabs.TabLayout
import com.draleno.xiaoqianxindialog.listener.SingleChoiceListener
import com.ixmevex.basemodule.adapter.FragmentAdapter
import com.ixmevex.basemodule.bean.AddBean
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.bean.ListItemChange
import com.ixmevex.basemodule.bean.LoginBean
import com.ixmevex.basemodule.bean.PreventShakeListener
import com.ixmevex.basemodule.common.DialogFactory
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.DialogUtils
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.basemodule.utils.newFragment
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.DetailArrayBean
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.mvp.presenter.FireUnitDetailPresenter
import com.ixmevex.firemodule.mvp.view.FireUnitDetailView
import org.greenrobot.eventbus.EventBus
import java.io.Serializable

/**
 * The fire module's detail screen: tabs of a record (the extras type, bean, id and auth, the
 * page's permission node). A subclass builds its tabs for the type (initLayoutContent), may load
 * the record from a detail url (requestData; the answer reaches initDetail) and answers the
 * actions of the header menu the base does not handle itself (flClick). The base edits ("edit":
 * the add screen of the action's module with the record) and deletes ("delete", after a
 * confirmation) the record.
 */
abstract class BaseDetailActivity : FireBaseMvpActivity<FireUnitDetailPresenter>(), FireUnitDetailView, View.OnClickListener {

    /**
     * The list type from extra "type"; it is an empty string when the extra is missing.
     */
    val type: String by lazy { intent.getStringExtra("type") ?: "" }
    /**
     * Starts as the passed record and is replaced by the one showDetail receives; edit sends it to
     * the add screen, and delete takes its id before the extra id.
     */
    var bean: FireBean? = null
    /**
     * Null when the extra is missing or is not an Auth, which leaves the action menu empty and
     * hidden.
     */
    val auth: Auth? by lazy { intent.getSerializableExtra("auth") as? Auth }
    val fragments = ArrayList<Fragment>()
    /**
     * Filled once by initMenuList. The dialog's item index maps straight into this list, so its
     * order is the order of the node's children.
     */
    private val clickAuths = ArrayList<Auth>()

    override fun getLayoutId() = R.layout.fire_activity_base_detail

    override fun createPresenter() = FireUnitDetailPresenter(this)

    /** Builds the tabs for the type; extra is the passed record, or its id. */
    abstract fun initLayoutContent(extra: Serializable)

    /** The record loaded by requestData. */
    abstract fun initDetail(fireBean: FireBean)

    /** A header menu action that is not edit or delete. */
    abstract fun flClick(bean: Auth)

    /**
     * bean must be read before initLayoutContent so the subclass gets the record when one was
     * passed; otherwise it gets the extra id, which is 0 when absent. initMenuList has to run
     * before showMenu, because showMenu decides visibility from the filled list.
     */
    override fun initView() {
        bean = intent.getSerializableExtra("bean") as? FireBean
        initLayoutContent(bean ?: intent.getIntExtra("id", 0))
        initMenuList()
        showMenu()
    }

    override fun initEvent() {
        findViewById<View>(R.id.mainHeadBack).setOnClickListener(PreventShakeListener(this))
        findViewById<View>(R.id.fl_click).setOnClickListener(PreventShakeListener(this))
    }

    /** The header menu: the actions of the page's node except add. */
    open fun initMenuList() {
        // Keeps the children whose ismenu is 0 and whose value is not "add"; a node without
        // children adds nothing.
        auth?.children?.filter { it.ismenu == 0 && it.value != "add" }?.let { clickAuths.addAll(it) }
    }

    fun getClickAuths(): ArrayList<Auth> = clickAuths

    fun getLoginBean(): LoginBean? = RouteUtils.getLoginBean(AppConfig.fireLoginKey)

    fun getPresenter(): FireUnitDetailPresenter = mvpPresenter

    /** Loads the record of the extra id from url. */
    fun requestData(url: String) {
        // The dialog is dismissed by showDetail or showDetailFailed.
        progressDialog.show()
        // The id always comes from the extra "id" (0 when missing), not from bean.
        mvpPresenter.getDetail(ArrayMap<String, String>().apply { put("id", intent.getIntExtra("id", 0).toString()) }, url)
    }

    /** A tab fragment T with the arguments of pairs. */
    inline fun <reified T : Fragment> fragment(vararg pairs: Pair<String, Any?>): T = newFragment<T>(*pairs)

    fun showTabs(titles: Array<String>, fragments: ArrayList<Fragment>) {
        val viewPager = findViewById<ViewPager>(R.id.mViewPager)
        // A limit equal to the page count keeps every tab fragment alive while switching tabs, so
        // none is rebuilt.
        viewPager.offscreenPageLimit = fragments.size
        viewPager.adapter = FragmentAdapter(supportFragmentManager, fragments, titles.toCollection(ArrayList()))
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        tabLayout.setupWithViewPager(viewPager)
        // A single tab is shown without the tab strip.
        tabLayout.visibility = if (titles.size > 1) View.VISIBLE else View.GONE
    }

    /** A row title: value; color 0 keeps the row's text colour, tag names the row for taps. */
    fun addDetailItem(value: String?, list: ArrayList<AddBean>, title: String, color: Int = 0, tag: String? = null) {
        // A null value is shown as an empty string.
        list.add(AddBean(title, value ?: "", tag, textColor = color))
    }

    private fun showMenu() {
        // With no actions, both the menu button and its icon are hidden, so onClick never opens an
        // empty dialog.
        val visibility = if (clickAuths.isEmpty()) View.GONE else View.VISIBLE
        findViewById<View>(R.id.fl_click).visibility = visibility
        findViewById<View>(R.id.iv_write).visibility = visibility
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mainHeadBack -> onBackPressed()
            // Lists the actions by title, then by name, then as empty text.
            R.id.fl_click -> DialogFactory.createDialog(2, this)
                    .setTitle(getString(R.string.base_selecting_operation))
                    .setItems(clickAuths.map { it.title ?: it.name ?: "" }.toTypedArray())
                    .setListener(object : SingleChoiceListener {
                        override fun onSelected(index: Int) {
                            // edit opens the add route of the action's module (module "org" gives
                            // "/fire/org/add") and passes the action and the current record.
                            // delete asks for confirmation first, and any other value goes to
                            // flClick.
                            val action = clickAuths[index]
                            when (action.value) {
                                "edit" -> ARouter.getInstance().build("/fire/${action.module}/add")
                                        .withSerializable("auth", action)
                                        .withSerializable("bean", bean)
                                        .navigation()
                                "delete" -> DialogUtils.showNormalDialog(this@BaseDetailActivity, getString(R.string.base_hint),
                                        getString(R.string.base_sure_delete), DialogInterface.OnClickListener { dialog, _ ->
                                    dialog.dismiss()
                                    progressDialog.show()
                                    // Deletes through the action's url_value with bean's id, or
                                    // with the extra id when no record is held; the message is the
                                    // one showDeleteSucceed shows.
                                    mvpPresenter.delete(action.url_value, bean?.id ?: intent.getIntExtra("id", 0),
                                            getString(R.string.base_delete_succeed))
                                }, DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                                else -> flClick(action)
                            }
                        }
                    })
                    .show()
        }
    }

    /**
     * The presenter's answer to requestData; bean is set before initDetail so the menu's edit and
     * delete use the loaded record.
     */
    override fun showDetail(fireBean: FireBean) {
        progressDialog.dismiss()
        bean = fireBean
        initDetail(fireBean)
    }

    override fun showDetailFailed(msg: String?) {
        progressDialog.dismiss()
        AppUtils.showToast(applicationContext, msg)
    }

    /**
     * ListItemChange is posted only after the user closes the message, and the screen then
     * finishes; list fragments subscribed to it load their first page again.
     */
    override fun showDeleteSucceed(msg: String) {
        progressDialog.dismiss()
        DialogUtils.showPositiveDialog(this, getString(R.string.base_hint), msg, DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
            EventBus.getDefault().post(ListItemChange())
            finish()
        })
    }

    override fun showDeleteFailed(msg: String?) {
        progressDialog.dismiss()
        AppUtils.showToast(applicationContext, msg)
    }

    override fun showExtraMsg(fireBean: FireBean?) {
    }

    /**
     * Only shows a message; planId is not used here.
     */
    override fun showPlanCreated(planId: Int) {
        progressDialog.dismiss()
        AppUtils.showToast(applicationContext, getString(R.string.fire_create_plan_succeed))
    }

    override fun hideLoading() {
        progressDialog.dismiss()
    }

    override fun showMessage(msg: String?) {
        AppUtils.showToast(applicationContext, msg)
    }

    /**
     * status is not used; open lists are only told to load again.
     */
    override fun showStatusChanged(status: Int) {
        progressDialog.dismiss()
        EventBus.getDefault().post(ListItemChange())
    }

    override fun getExtraArrMsgCompelete(result: java.util.ArrayList<DetailArrayBean>?, url: String) {
    }
}
