/*
 * Builds a tabbed detail screen in a fixed order: initBean, then initLayoutContent with that bean,
 * then initMenuList, and only then one detail load, if a url was set during those steps. The
 * loaded record replaces bean and is passed to initDetail. Without a url, the screen shows only
 * the bean that was passed in.
 */
package com.ixmevex.basemodule.mvp.ui.base

import android.util.ArrayMap
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ixmevex.basemodule.R
import com.ixmevex.basemodule.adapter.FragmentAdapter
import com.ixmevex.basemodule.bean.AddBean
import com.ixmevex.basemodule.bean.PreventShakeListener
import com.ixmevex.basemodule.mvp.presenter.BaseDetailPresenter
import com.ixmevex.basemodule.mvp.view.BaseDetailView
import com.ixmevex.basemodule.utils.AppUtils
import java.io.Serializable

/**
 * A detail screen of records of type T in tabs (extras type, bean and id). A subclass reads its
 * bean (initBean), builds its tabs for the type (initLayoutContent) and, when it sets a detail
 * url (setUrl), gets the loaded record in initDetail. Rows tapped in its tabs reach itemClick by
 * their tag (handleTag).
 */
abstract class BaseDetailActivity<T : Serializable, P : BaseDetailPresenter<T>> : BaseMvpActivity<P>(), BaseDetailView<T>, View.OnClickListener {

    var bean: T? = null
    /**
     * Read once; a missing extra gives an empty string.
     */
    val type: String by lazy { intent.getStringExtra("type") ?: "" }
    val mFragmentList = ArrayList<Fragment>()
    private var url: String? = null

    override fun getLayoutId() = R.layout.base_activity_base_detail

    abstract fun initBean()

    abstract fun initMenuList()

    /** The header's action button was tapped. */
    abstract fun flClick()

    abstract fun initLayoutContent(extra: Serializable?)

    abstract fun initDetail(bean: T)

    /** A tapped row of a tab, by its tag. */
    abstract fun itemClick(tag: String?)

    override fun initView() {
        initBean()
        initLayoutContent(bean)
        initMenuList()
        // setUrl must be called in initBean, initLayoutContent or initMenuList; a later call
        // starts no load. The id extra defaults to 0, and type is always 0 here.
        url?.let {
            progressDialog.show()
            presenter.getDetail(ArrayMap<String, String?>().apply { put("id", intent.getIntExtra("id", 0).toString()) }, it, 0)
        }
    }

    override fun initEvent() {
        // Each button gets its own wrapper, so each has its own 500 ms guard.
        findViewById<View>(R.id.mainHeadBack).setOnClickListener(PreventShakeListener(this))
        findViewById<View>(R.id.fl_click).setOnClickListener(PreventShakeListener(this))
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mainHeadBack -> onBackPressed()
            R.id.fl_click -> flClick()
        }
    }

    /** The record is loaded from url once the tabs are built. */
    fun setUrl(url: String) {
        this.url = url
    }

    fun setupViewPager(titles: Array<String>, fragments: ArrayList<Fragment>) {
        val viewPager = findViewById<ViewPager>(R.id.mViewPager)
        // Keeps every tab page alive, so switching tabs never rebuilds them; e.g. 3 fragments keep
        // all 3.
        viewPager.offscreenPageLimit = fragments.size
        viewPager.adapter = FragmentAdapter(supportFragmentManager, fragments, titles.toCollection(ArrayList()))
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        tabLayout.setupWithViewPager(viewPager)
        // A single tab hides the tab strip.
        tabLayout.visibility = if (titles.size > 1) View.VISIBLE else View.GONE
    }

    /** A row title: value; color 0 keeps the row's text colour, tag names the row for taps. */
    fun addItem(value: String?, list: ArrayList<AddBean>, title: String, color: Int = 0, tag: String? = null) {
        list.add(AddBean(title, value ?: "", tag, textColor = color))
    }

    fun handleTag(tag: String?) {
        itemClick(tag)
    }

    /**
     * type is ignored here; the stored bean is replaced before initDetail runs.
     */
    override fun showDetail(bean: T, type: Int) {
        progressDialog.dismiss()
        this.bean = bean
        initDetail(bean)
    }

    /**
     * The screen stays open on failure and keeps whatever the passed bean filled in.
     */
    override fun showError(msg: String?) {
        progressDialog.dismiss()
        AppUtils.showToast(applicationContext, msg)
    }
}
