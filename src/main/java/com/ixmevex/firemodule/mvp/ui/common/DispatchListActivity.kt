/*
 * Hosts one module's list fragment under a header with a title, an add menu and, for
 * multiple-choice types, a confirm button. initView picks the fragment class from moduleFragments
 * by module, builds its arguments from the extras and auth, and puts it in fl_container. A module
 * without an entry gets a message instead and no fragment. The header's menu hands the chosen
 * action to ItemSelectListener, and the confirm button returns the checked rows of the fragment's
 * adapter. The top-level functions give other code the menu, the type and the presenter.
 */
package com.ixmevex.firemodule.mvp.ui.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.bean.PreventShakeListener
import com.ixmevex.basemodule.common.DialogFactory
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.startActivityForResult
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.mvp.callback.DispatchView
import com.ixmevex.firemodule.mvp.presenter.DispatchPresenter
import com.ixmevex.firemodule.mvp.ui.alarm.AlarmListFragment
import com.ixmevex.firemodule.mvp.ui.base.BaseListFragment
import com.ixmevex.firemodule.mvp.ui.base.FireBaseMvpActivity
import com.ixmevex.firemodule.mvp.ui.basedata.BaseListProjectFragment
import com.ixmevex.firemodule.mvp.ui.conference.ConferenceListFragment
import com.ixmevex.firemodule.mvp.ui.org.OrgListFragment
import com.ixmevex.firemodule.mvp.ui.property.PropertyListFragment
import com.ixmevex.net.bean.HttpResult
import java.io.Serializable

/**
 * The fire module's list and picker screen. Extras: auth (the page's permission node: value is
 * the list type, url_value[?ext] the list endpoint, module the family, title the title, its
 * action children the add menu), and optionally type, module and title overriding those of auth,
 * filter (fixed request values) and loadMore (default true). The list fragment of the module
 * shows the list; a module without one is reported on the screen.
 *
 * Picker types return RESULT_OK from the fragment with select (id) and selectName; the
 * multiple-choice types return the checked rows as selectList (ArrayList<FireBean>) when the
 * header's confirm is tapped.
 */
@Route(path = "/fire/DispatchListActivity")
class DispatchListActivity : FireBaseMvpActivity<DispatchPresenter>(), DispatchView, View.OnClickListener {

    /**
     * "other" and "info" share OtherListFragment, and "person" and "personal" share
     * PersonListFragment; a module missing here shows the not-available message.
     */
    companion object {
        /** The list fragment of each module; a module joins the hub by its line here. */
        val moduleFragments: Map<String, Class<out BaseListFragment>> = mapOf(
                "org" to OrgListFragment::class.java,
                "base" to BaseListProjectFragment::class.java,
                "other" to com.ixmevex.firemodule.mvp.ui.other.OtherListFragment::class.java,
                "conference" to ConferenceListFragment::class.java,
                "property" to PropertyListFragment::class.java,
                "alarm" to AlarmListFragment::class.java,
                "check" to com.ixmevex.firemodule.mvp.ui.check.CheckListFragment::class.java,
                "person" to com.ixmevex.firemodule.mvp.ui.person.PersonListFragment::class.java,
                "info" to com.ixmevex.firemodule.mvp.ui.other.OtherListFragment::class.java,
                "personal" to com.ixmevex.firemodule.mvp.ui.person.PersonListFragment::class.java,
                "layout" to com.ixmevex.firemodule.mvp.ui.layout.LayoutListFragment::class.java
        )
    }

    internal val auth: Auth? by lazy { intent.getSerializableExtra("auth") as? Auth }
    /**
     * Falls back from the extra to auth's value, then its field, then an empty string;
     * isMultipleChoice and the fragment's type argument both read it.
     */
    internal val type: String by lazy { intent.getStringExtra("type") ?: auth?.value ?: auth?.field ?: "" }
    /**
     * Falls back to auth's module, then its filter; null finds no fragment.
     */
    private val module: String? by lazy { intent.getStringExtra("module") ?: auth?.module ?: auth?.filter }

    /** The add, sign-off and start-conference actions of the page. */
    internal val menuList: ArrayList<Auth> by lazy {
        // Keeps children with ismenu 0 whose value is one of the three listed; any other action
        // never shows here.
        ArrayList(auth?.children.orEmpty().filter { it.ismenu == 0 && it.value in listOf("add", "signoff", "startConference") })
    }

    /**
     * Null when the module has no fragment; then confirm returns an empty list and a successful
     * unset reloads nothing.
     */
    private var listFragment: BaseListFragment? = null

    internal val listPresenter: DispatchPresenter get() = mvpPresenter

    override fun getLayoutId() = R.layout.fire_activity_dispatch_list

    override fun createPresenter() = DispatchPresenter(this)

    override fun initView() {
        // The title falls back through the extra, then auth's title, name and url_name.
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("title") ?: auth?.title ?: auth?.name ?: auth?.url_name
        val colorHead = intent.getIntExtra("headColor", 0)
        // A headColor of 0, or none at all, keeps the layout's background.
        if (colorHead != 0) {
            findViewById<View>(R.id.rl_head_main).setBackgroundColor(colorHead)
        }
        findViewById<View>(R.id.fl_click).visibility = if (menuList.isEmpty()) View.GONE else View.VISIBLE
        // Only multiple-choice types show the confirm text (a type containing "Multiple" or
        // "MultiSelect", or exactly "selectSingOut"), so tv_head acts only for them.
        if (isMultipleChoice()) {
            findViewById<TextView>(R.id.tv_head).apply {
                text = getString(R.string.base_confirm)
                visibility = View.VISIBLE
            }
        }
        val fragmentClass = moduleFragments[module]
        if (fragmentClass == null) {
            findViewById<TextView>(R.id.tvMessage).apply {
                text = getString(R.string.fire_module_not_available, module ?: "")
                visibility = View.VISIBLE
            }
            // Returns before any fragment is made; the header still works.
            return
        }
        var url = auth?.url_value
        if (!TextUtils.isEmpty(auth?.ext)) {
            // Example: url_value "org/unit/index" and ext "status=1" give
            // "org/unit/index?status=1".
            url += "?" + auth?.ext
        }
        // These keys are the ones BaseListFragment reads: type, url, module, the node, the
        // caller's filter, and loadMore, which defaults to true.
        val args = Bundle().apply {
            putString("type", type)
            putString("url", url)
            putString("module", module)
            putSerializable("auth", auth)
            putSerializable("filter", intent.getSerializableExtra("filter"))
            putBoolean("loadMore", intent.getBooleanExtra("loadMore", true))
        }
        // Made through the fragment factory by class name, then given its arguments before it is
        // added.
        listFragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, fragmentClass.name)
                .apply { arguments = args } as BaseListFragment
        supportFragmentManager.beginTransaction().replace(R.id.fl_container, listFragment!!).commit()
    }

    override fun initEvent() {
        findViewById<View>(R.id.mainHeadBack).setOnClickListener(PreventShakeListener(this))
        findViewById<View>(R.id.fl_click).setOnClickListener(PreventShakeListener(this))
        findViewById<View>(R.id.tv_head).setOnClickListener(PreventShakeListener(this))
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.mainHeadBack -> onBackPressed()
            // The chosen action goes to ItemSelectListener, which receives this activity.
            R.id.fl_click -> DialogFactory.createDialog(2, this)
                    .setTitle(getString(R.string.base_selecting_operation))
                    .setItems(menuList.map { it.title ?: it.name ?: "" }.toTypedArray())
                    .setListener(ItemSelectListener(this))
                    .show()
            R.id.tv_head -> if (isMultipleChoice()) {
                // Rows count as chosen through their customCheck flag; with none checked, an empty
                // list is returned.
                val checked = listFragment?.mAdapter?.data?.filter { it.customCheck }.orEmpty()
                setResult(Activity.RESULT_OK, Intent().putExtra("selectList", ArrayList(checked) as Serializable))
                finish()
            }
        }
    }

    /** Opens the picker list T of type on url and hands its result to callback. */
    internal inline fun <reified T : Activity> skipForResult(url: String, type: String, title: String, noinline callback: (Intent) -> Unit) {
        // The only picker opened this way (selectSingOut, the zones to sign off) is a base-data
        // list.
        startActivityForResult<T>("auth" to Auth(title = title, url_value = url, value = type, module = "other"),
                callback = SkipForResultCallback(callback))
    }

    /**
     * The presenter's answer to an unset; only a successful one reloads the list's first page.
     */
    override fun unsetTodayNetCheckComplete(result: HttpResult<Void>) {
        progressDialog.dismiss()
        AppUtils.showToast(applicationContext, result.msg)
        if (result.isStatus) {
            listFragment?.loadData(true)
        }
    }

    /** The types whose rows are checked and returned together. */
    private fun isMultipleChoice() = type.contains("Multiple") || type.contains("MultiSelect") || type == "selectSingOut"
}

/** The add menu entries of the screen. */
internal fun authList(activity: DispatchListActivity): ArrayList<Auth> = activity.menuList

/**
 * Reads the type as derived from the extra and auth, the same value isMultipleChoice checks.
 */
internal fun listType(activity: DispatchListActivity): String = activity.type

/**
 * The presenter whose answers reach unsetTodayNetCheckComplete.
 */
internal fun presenter(activity: DispatchListActivity): DispatchPresenter = activity.listPresenter

