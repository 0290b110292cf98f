/*
 * Shows the detail of an inspection task in tabbed pages and offers the actions the task's state
 * and the login permissions allow. The "type" extra picks the detail endpoint, the id key and the
 * initial pages; the presenter's detail answer comes back through showTask. showTask then fills
 * the first page and builds menuList. Pages appended later (check items or check results) go into
 * the shared fragments list through fragmentAdapter, with a matching tab. Each action goes through
 * a confirm dialog or a presenter call. On success the activity usually posts ListItemChange on
 * EventBus and closes.
 */
package com.ixmevex.firemodule.mvp.ui.inspection

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.tabs.TabLayout
import com.ixmevex.basemodule.adapter.FragmentAdapter
import com.ixmevex.basemodule.bean.AddBean
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.bean.ListItemChange
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.config.ServerVersion
import com.ixmevex.basemodule.common.DialogFactory
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.DialogUtils
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.basemodule.utils.ViewHelper
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.CheckResultList
import com.ixmevex.firemodule.bean.TaskBean
import com.ixmevex.firemodule.bean.TaskProcess
import com.ixmevex.firemodule.mvp.presenter.FireTaskDetailPresenter
import com.ixmevex.firemodule.mvp.ui.base.BaseRecyclerFragment
import com.ixmevex.firemodule.mvp.ui.base.BaseScrollFragment
import com.ixmevex.firemodule.mvp.ui.base.FireBaseMvpActivity
import com.ixmevex.firemodule.mvp.callback.FireTaskDetailView
import com.ixmevex.net.bean.HttpResult
import kotlinx.android.synthetic.main.fire_activity_unit_detail_new.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 任务详情
 */
@Route(path = "/fire/task/TaskDetailActivity")
class TaskDetailActivity : FireBaseMvpActivity<FireTaskDetailPresenter>(), FireTaskDetailView {

    /**
     * Actions listed in the operation dialog, in the dialog's order. It is filled by initView for
     * "cycleTask" and by initTaskContent for the plan types. The clicked position indexes straight
     * into this list.
     */
    private val menuList by lazy { ArrayList<Auth>() }

    /**
     * Pages of the ViewPager; this same list is handed to fragmentAdapter. Index 0 is always the
     * "unit_show" page. Index 1 is the "timeView" process page only for the plan types; for those
     * and for "cycleTask" a later page is appended once the detail arrives.
     */
    private val fragments by lazy { ArrayList<Fragment>() }

    /**
     * Chooses every branch in this screen: "checkPlan", "acceptTask" and "taskManageSub" share one
     * path, and "cycleTask" has its own. Any other value matches no branch.
     */
    private val type: String? by lazy { intent.getStringExtra("type") }

    /**
     * Replaced by the server copy in showTask. Its id is read by every presenter call made from
     * the menu.
     */
    private lateinit var taskBean: TaskBean

    override fun createPresenter() = FireTaskDetailPresenter(this)

    /**
     * Default endpoint; both known types overwrite it in initView before the detail is requested.
     */
    private var detailUrl = "user/org/getOrgInfo"

    /**
     * Parameter name under which the task id is sent with the detail request: "plan_id" for plan
     * types, "id" for cycle tasks.
     */
    private var idKey = "id"

    /**
     * Created in setTabLayout. Its fragments and titles lists grow when initCyclerTask or
     * showPlanReport appends a page, which must happen after setTabLayout has run.
     */
    private lateinit var fragmentAdapter: FragmentAdapter

    override fun getLayoutId() = R.layout.fire_activity_unit_detail_new

    /**
     * 操作完成回调事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(userChange: ListItemChange) {
        // Only events carrying id 1 close this screen; any other ListItemChange is ignored here.
        if (userChange.id == 1) {
            finish()
        }
    }

    override fun initView() {
        super.initView()
        // Keeps up to 20 pages on each side of the current one alive, so pages filled directly by
        // index are not torn down and recreated while swiping.
        mViewPager.offscreenPageLimit = 20
        type?.let {
            when (it) {
                "checkPlan", "acceptTask", "taskManageSub" -> {
                    idKey = "plan_id"
                    // The plan detail endpoint depends on the server version; the id key stays
                    // "plan_id" either way.
                    detailUrl = if (AppConfig.getServerVersion() == ServerVersion.newVersion()) "patrol/check/newGetCheckPlanDetail" else "patrol/patrol/getCheckPlanDetail"
                    findViewById<TextView>(R.id.tvTitle).text = getString(R.string.fire_task_detail)
                    val list = fragments
                    list.add(Fragment.instantiate(this, BaseRecyclerFragment::class.java.name, Bundle().apply {
                        putString("type", "unit_show")
                    }) as BaseRecyclerFragment)
                    list.add(Fragment.instantiate(this, BaseRecyclerFragment::class.java.name, Bundle().apply {
                        putString("type", "timeView")
                    }) as BaseRecyclerFragment)
                    setTabLayout(arrayOf(getString(R.string.base_basic_msg), getString(R.string.fire_task_procedure)), fragments)
                    // The process list fills the "timeView" page at index 1. Only this branch
                    // creates that page and asks for the process.
                    mvpPresenter.getPlanProcess(taskBean.id)
                }
                "cycleTask" -> {
                    idKey = "id"
                    detailUrl = "patrol/patrol/getCyclePlanDetail"
                    findViewById<TextView>(R.id.tvTitle).text = getString(R.string.fire_task_detail)
                    val list = fragments
                    list.add(Fragment.instantiate(this, BaseRecyclerFragment::class.java.name, Bundle().apply {
                        putString("type", "unit_show")
                    }) as BaseRecyclerFragment)
                    setTabLayout(arrayOf(getString(R.string.base_basic_msg)), fragments)
                    // Walks the login permission tree: the "check" node, then its "cycleTask"
                    // child, then that child's children. A null at any level leaves menus null.
                    val menus: ArrayList<Auth>? = RouteUtils.getLoginBean(AppConfig.getLoginKey())?.let {
                        it.auth?.find { auth -> auth.value.equals("check") }?.children?.firstOrNull { auth -> auth.value.equals("cycleTask") }?.children
                    }
                    // "add" entries are dropped. The rest keep their value, and the click handler
                    // acts on "edit" and "enable"; other values do nothing there.
                    if (!menus.isNullOrEmpty()) menuList.addAll(menus.filter { menu-> !menu.value.equals("add") })
                    // The operation entry and its icon show only when at least one action exists.
                    findViewById<View>(R.id.fl_click).visibility = if (menuList.isEmpty()) View.GONE else View.VISIBLE
                    findViewById<View>(R.id.iv_write).visibility = if (menuList.isEmpty()) View.GONE else View.VISIBLE
                }
            }

        }
        // the detail is asked once the type has chosen its endpoint and id key
        progressDialog.show()
        val params = ArrayMap<String, String?>()
        // An id of 0 is the fallback from initData when no id was passed, so no id parameter is
        // sent at all in that case.
        taskBean.id.let{
            if (it != 0)  params[idKey] = taskBean.id.toString()
        }
        // The flag is forwarded only when present and not blank.
        intent.getStringExtra("flag")?.let{
            if (it.isNotBlank()) params["flag"] = it
        }
        mvpPresenter.getDetail(params, detailUrl)
    }

    override fun initData() {
        super.initData()
        // initData runs before initView, so taskBean is set here (initView asks the detail).
        // Without a serialized bean, only the id is known; the name stays empty until showTask
        // replaces it with the server copy.
        taskBean = if (intent.getSerializableExtra("bean") != null) intent.getSerializableExtra("bean") as TaskBean
            else TaskBean(intent.getIntExtra("id", 0), "")
    }

    /**
     * Stores the server copy first, because the page builders and later menu actions read taskBean
     * rather than the argument.
     */
    override fun showTask(fireBean: TaskBean) {
        progressDialog.dismiss()
        taskBean = fireBean
        type?.let {
            when (it) {
                "checkPlan", "acceptTask", "taskManageSub" -> initTaskContent(fireBean)
                "cycleTask" -> initCyclerTask(fireBean)
            }
        }

    }

    /**
     * The week value is a decimal index into the week array: "0" gives the first entry. A
     * non-numeric value would throw from toInt.
     */
    private fun getWeekName(week: String) = resources.getStringArray(R.array.fire_week_date)[week.toInt()]

    private fun initCyclerTask(bean: TaskBean) {
        taskBean = bean
        val mAddBeans = ArrayList<AddBean>()
        addItem(bean.name, mAddBeans, getString(R.string.base_name))
        addItem(bean.create_name, mAddBeans, getString(R.string.fire_create))
        addItem(bean.create_time, mAddBeans, getString(R.string.fire_create_time))
        // The interval value gets the day-unit string appended, e.g. "3" becomes "3" followed by
        // that unit text.
        if (!bean.jiange.isNullOrBlank()) addItem(bean.jiange+getString(R.string.fire_tian), mAddBeans, getString(R.string.fire_jiange))
        // Receiver names are joined with commas and no spaces: names A and B give "A,B".
        if (!bean.checkman.isNullOrEmpty()) {
            val checkMans = StringBuilder()
            bean.checkman?.forEach {
                if (checkMans.isNotEmpty()) checkMans.append(",")
                checkMans.append(it.name)
            }
            addItem(checkMans.toString(), mAddBeans, getString(R.string.base_receiver_person))
        }

        addItem(bean.checktype_name, mAddBeans, getString(R.string.fire_task_date_type))

        // The performance time depends on datetype. For "month" with begin "1" and end "15" it
        // reads "1号 ~ 15号". For "week" both ends go through getWeekName. A blank begin_time or any
        // other datetype shows the none text.
        addItem(if (bean.begin_time.isNullOrBlank()) getString(R.string.base_none)
            else when(bean.datetype){
                "month" -> bean.begin_time + "号 ~ " + bean.end_time +"号"
                "week" -> getWeekName(bean.begin_time!!) +" ~ " +getWeekName(bean.end_time!!)
                else -> getString(R.string.base_none)
            }, mAddBeans, getString(R.string.fire_performance_time))
        addItem(bean.nextday, mAddBeans, getString(R.string.fire_next_performance_date))
        // Status "1" shows the in-use label; every other value, null included, shows the stopped
        // label.
        addItem(getString(if (bean.status == "1") R.string.base_start_use else R.string.base_stop_use),
            mAddBeans, getString(R.string.fire_task_status))
        // taskBean is the same object as bean here, set in showTask.
        addItem(taskBean.remark, mAddBeans, getString(R.string.base_remark))
        // Index 0 is the "unit_show" page created in initView for this type.
        val taskFragment = fragments[0] as BaseRecyclerFragment
        taskFragment.setAddBeanData(mAddBeans)

        //巡检项
        val devicesBeans = CheckResultList(bean.devices, bean.facilities, bean.orgs, bean.points, 1)
        // The check-item page is built from the detail's devices, facilities, orgs and points and
        // appended as a new tab after the basic-info tab.
        val scrollFragment = BaseScrollFragment.newInstance(null, devicesBeans)
        fragmentAdapter.fragments.add(scrollFragment)
        fragmentAdapter.titles.add(getString(R.string.fire_check_item))
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.fire_check_item)))
        fragmentAdapter.notifyDataSetChanged()
        // Only devices, orgs and points decide the empty state; facilities are not part of this
        // check.
        if (listOf(devicesBeans.devices, devicesBeans.orgs, devicesBeans.points).all { it.isNullOrEmpty() }) scrollFragment.showEmpty()
    }

    private fun initTaskContent(bean: TaskBean) {

        val mAddBeans = ArrayList<AddBean>()
        addItem(bean.name, mAddBeans, getString(R.string.base_name))
        addItem(bean.checktype_name, mAddBeans, getString(R.string.fire_check_type))
        addItem(bean.create_name, mAddBeans, getString(R.string.fire_create))
        // Receiver names are joined the same way as for cycle tasks; the row is omitted when there
        // are none.
        bean.checkman.let {
            if (!it.isNullOrEmpty()) {
                val checkMans = StringBuilder()
                bean.checkman?.forEach { checkMan ->
                    if (checkMans.isNotEmpty()) checkMans.append(",")
                    checkMans.append(checkMan.name)
                }
                addItem(checkMans.toString(), mAddBeans, getString(R.string.base_receiver_person))
            }
        }

        addItem(bean.create_time, mAddBeans, getString(R.string.fire_create_time))
        // The time range row appears only with a begin time and reads "begin - end".
        if (!taskBean.begin_time.isNullOrBlank())
            addItem("${taskBean.begin_time} - ${taskBean.end_time}", mAddBeans, getString(R.string.fire_start_end_time))
        addItem(taskBean.status_name, mAddBeans, getString(R.string.fire_task_status))
        addItem(taskBean.remark, mAddBeans, getString(R.string.base_remark))

        val taskFragment = fragments[0] as BaseRecyclerFragment
        taskFragment.setAddBeanData(mAddBeans)

        // On the new server, the check results come with the detail as points, and start is the
        // only action besides stop. On the old server the report is fetched separately, and
        // continue and delete actions can also appear.
        if (AppConfig.getServerVersion() == ServerVersion.newVersion()) {
            // The report page is added only when points exist. Because the result is built here
            // with status true, the page never starts empty.
            if (!bean.points.isNullOrEmpty()) showPlanReport(HttpResult<CheckResultList>().apply {
                isStatus = true
                data = CheckResultList(null, null, null, bean.points)
            })
            // "executed" offers stop, while "distributed" and "recieved" offer start. Both apply
            // only to "taskManageSub" and "acceptTask", so "checkPlan" never gets them.
            when (bean.status) {
                "executed" -> if (type in listOf("taskManageSub", "acceptTask"))
                    menuList.add(Auth(title = getString(R.string.fire_stop_task), value = "stopTask", url_value = "patrol/patrol/startAndStopPlan?type=2"))
                "distributed", "recieved" -> if (type in listOf("taskManageSub", "acceptTask"))
                    menuList.add(Auth(title = getString(R.string.fire_start_task), value = "startTask", url_value = "patrol/patrol/startAndStopPlan?type=1"))
                else -> {
                }
            }
        } else {
            // The report arrives later through showPlanReport, which appends the result page.
            mvpPresenter.getPlanReport(taskBean.id)
            when (bean.status) {
                "executed" -> {
                    if (type in listOf("taskManageSub", "acceptTask")) {
                        menuList.add(Auth(title = getString(R.string.fire_continue_task), value = "continueTask"))
                        menuList.add(Auth(title = getString(R.string.fire_stop_task), value = "stopTask", url_value = "patrol/patrol/startAndStopPlan?type=2"))
                    }
                }
                "distributed", "recieved" -> if (type in listOf("taskManageSub", "acceptTask"))
                    menuList.add(Auth(title = getString(R.string.fire_start_task), value = "startTask", url_value = "patrol/patrol/startAndStopPlan?type=1"))
                else -> {
                }
            }
            //删除任务
            val deleteAuth = if (type == "checkPlan")
                // Delete is offered only for "checkPlan", and only when the login tree has a
                // "delete" child under check, then checkPlan.
                RouteUtils.getLoginBean(AppConfig.getLoginKey())?.auth?.firstOrNull { it.value.equals("check") }?.children?.firstOrNull { it.value.equals("checkPlan") }
            else null
            if (deleteAuth?.children?.any { it.value.equals("delete") } == true) {
                menuList.add(Auth(title = getString(R.string.fire_delete_task), value = "deleteTask", url_value = "patrol/patrol/deletePlan"))
            }
        }
        // Same visibility rule as for cycle tasks, applied after this type's actions are
        // collected.
        findViewById<View>(R.id.fl_click).visibility = if (menuList.isEmpty()) View.GONE else View.VISIBLE
        findViewById<View>(R.id.iv_write).visibility = if (menuList.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * The adapter is given the live fragments list, so later additions to
     * fragmentAdapter.fragments change the same pages.
     */
    private fun setTabLayout(tabLayouts: Array<String>, fragments: ArrayList<Fragment>) {
        fragmentAdapter = FragmentAdapter(supportFragmentManager, fragments, ArrayList(tabLayouts.toList()))
        mViewPager.adapter = fragmentAdapter
        // Up to four titles get fixed tabs and more scroll: the two plan titles or the single
        // cycle title give fixed tabs.
        tabLayout.tabMode = if (tabLayouts.size <= 4) TabLayout.MODE_FIXED else TabLayout.MODE_SCROLLABLE
        tabLayouts.forEach {
            tabLayout.addTab(tabLayout.newTab().setText(it))
        }
        tabLayout.setTabTextColors(resources.getColor(R.color.base_pickerview_bgColor_overlay), resources.getColor(R.color.base_colorPrimary))
        tabLayout.setSelectedTabIndicatorColor(resources.getColor(R.color.base_colorPrimary))
        // The indicator is 2dp, converted to pixels for this device.
        tabLayout.setSelectedTabIndicatorHeight(ViewHelper.dip2px(applicationContext, 2f))
        tabLayout.setupWithViewPager(mViewPager)
    }

    /**
     * Any error closes the screen once the dialog is confirmed.
     */
    override fun showError(msg: String?) {
        DialogUtils.showPositiveDialog(this, getString(R.string.base_hint), msg, DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
            onBackPressed()
        })
    }

    /**
     * ListItemChange tells subscribers the list changed before this screen finishes.
     */
    override fun onDeleteSucceed(msg: String) {
        progressDialog.dismiss()
        DialogUtils.showPositiveDialog(this, getString(R.string.base_hint), msg, DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
            EventBus.getDefault().post(ListItemChange())
            finish()
        })
    }

    override fun onDeleteFailed(msg: String?) {
        progressDialog.dismiss()
        AppUtils.showToast(applicationContext, msg)
    }

    /**
     * A failed or empty result leaves the process page untouched.
     */
    override fun showPlanProcess(result: HttpResult<ArrayList<TaskProcess>>) {
        if (result.isStatus && !result.data.isNullOrEmpty()) {
            val taskFragment = fragments[1] as BaseRecyclerFragment
            taskFragment.setProcess(result.data)
        }
    }

    override fun initEvent() {
        super.initEvent()
        findViewById<ImageView>(R.id.mainHeadBack).setOnClickListener { onBackPressed() }

        // Dialog items are menuList titles in list order, so the selected position maps back to
        // the same Auth.
        findViewById<View>(R.id.fl_click).setOnClickListener {
            DialogFactory.create(2, this).setTitle(getString(R.string.base_selecting_operation))
                    .setItems(menuList.map { it.title }.toTypedArray()).setListener(object : com.draleno.xiaoqianxindialog.listener.SingleChoiceListener {
                        override fun onSelected(position: Int) {
                            val auth = menuList[position]
                            when (auth.value) {
                                "edit" -> ARouter.getInstance().build("/fire/${auth.module}/add").withSerializable("auth", auth).withSerializable("taskBean", taskBean).navigation()
                                "startTask" -> {
                                    // Start goes to the presenter at once with 1, with no confirm
                                    // dialog. Stop goes through showConfirmDialog with num 1,
                                    // which sends 2.
                                    progressDialog.show()
                                    mvpPresenter.startAndStopTask(taskBean.id, 1)
                                }
                                "stopTask" -> showConfirmDialog(getString(R.string.fire_sure_stop_task),
                                        getString(R.string.fire_task_stop_succeed), auth, "plan_id", 1)
                                "continueTask" -> startActivity(Intent(this@TaskDetailActivity, FireCheckActivity::class.java)
                                        .apply { putExtra("id", taskBean.id) })
                                "deleteTask" -> showConfirmDialog(getString(R.string.base_sure_delete), getString(R.string.base_delete_succeed), auth)
                                "enable" -> {
                                    // Toggles the cycle task: status "1" asks to stop it and sends
                                    // 0; any other status asks to enable it and sends 1.
                                    val message = if (taskBean.status == "1")
                                        getString(R.string.fire_sure_stop_module)
                                    else getString(R.string.fire_sure_enable_module)
                                    DialogUtils.showNormalDialog(this@TaskDetailActivity as Activity, getString(R.string.base_hint),
                                            message, DialogInterface.OnClickListener { dialog, _ ->
                                        dialog.dismiss()
                                        progressDialog.show()
                                        mvpPresenter.enableCyclerTask(taskBean.id, if (taskBean.status == "1") 0 else 1)
                                    }, DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                                }
                            }
                        }
                    }).show()
        }
    }

    /**
     * num 0 deletes through auth.url_value with the id under idKey. Any other num stops the task
     * with startAndStopTask(id, 2). For example, "deleteTask" uses the defaults, while "stopTask"
     * passes num 1, so its idKey is not used.
     */
    private fun showConfirmDialog(msg: String, result: String, auth: Auth, idKey: String = "id", num: Int = 0) {
        DialogUtils.showNormalDialog(this, getString(R.string.base_hint), msg, DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
            progressDialog.show()
            if (num == 0) mvpPresenter.delete(auth.url_value, taskBean.id, result, idKey)
            else mvpPresenter.startAndStopTask(taskBean.id, 2)
        }, DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
    }

    /**
     * Null or empty values add no row at all. Every added row therefore has isdetail true.
     */
    private fun addItem(msg: String?, list: ArrayList<AddBean>, itemName: String) {
        if (!TextUtils.isEmpty(msg)) list.add(AddBean(itemName, if (!TextUtils.isEmpty(msg)) msg!! else getString(R.string.base_none), isdetail = !TextUtils.isEmpty(msg)))
    }

    /**
     * num 2 is a stop and closes the screen. A successful start stays here on the new server and
     * marks the task executed locally. On the old server it opens FireCheckActivity for the task.
     * Any failure shows the server message as a toast.
     */
    override fun onStartAndStop(result: HttpResult<Void>, num: Int) {
        progressDialog.dismiss()
        if (result.isStatus) {
            when {
                num == 2 -> DialogUtils.showPositiveDialog(this, getString(R.string.base_hint), getString(R.string.fire_task_stop_succeed), DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                    EventBus.getDefault().post(ListItemChange())
                    finish()
                })
                AppConfig.getServerVersion() == ServerVersion.newVersion() -> {
                    taskBean.status = "executed"
                    // The last page is only a BaseScrollFragment on the new server, where
                    // initTaskContent added the check-result page when points were present; with
                    // no points there, the last page is the second BaseRecyclerFragment and is
                    // left as it is.
                    val scrollFragment = fragmentAdapter.fragments.last() as? BaseScrollFragment
                    // The result page is given the updated bean and status so its list redraws in
                    // the executed state.
                    scrollFragment?.mBeanId = taskBean
                    scrollFragment?.mTaskAdapter?.beanStatus = taskBean.status
                    scrollFragment?.mTaskAdapter?.notifyDataSetChanged()
                    DialogUtils.showPositiveDialog(this, getString(R.string.base_hint), getString(R.string.fire_task_started_click_check), DialogInterface.OnClickListener{ _, _ ->
                        Unit
                    })
                }
                else -> startActivity(Intent(this, FireCheckActivity::class.java)
                        .putExtra("id", taskBean.id))
            }
        } else AppUtils.showToast(applicationContext, result.msg)

    }

    /**
     * Always appends a result page holding taskBean. On a failed result the page is still added
     * but shown empty.
     */
    override fun showPlanReport(result: HttpResult<CheckResultList>) {
        val devicesBeans = result.data
        val scrollFragment = BaseScrollFragment.newInstance(null, devicesBeans, taskBean)
        fragmentAdapter.fragments.add(scrollFragment)
        fragmentAdapter.titles.add(getString(R.string.fire_check_report))
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.fire_check_result)))
        fragmentAdapter.notifyDataSetChanged()
        if (!result.isStatus) scrollFragment.showEmpty()
    }

    /**
     * enable 0 means the task was stopped and selects the stopped message. On success the list is
     * told to refresh and the screen closes; on failure the server message is shown and the screen
     * stays.
     */
    override fun onCyclerUpdated(result: HttpResult<Void>, enable: Int) {
        progressDialog.dismiss()
        if (result.isStatus) {
            val message = getString(if (enable == 0) R.string.fire_module_stoped else R.string.fire_module_start_use)
            DialogUtils.showPositiveDialog(this@TaskDetailActivity, getString(R.string.base_hint),
                    message, DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                EventBus.getDefault().post(ListItemChange())
                onBackPressed()
            })
        } else {
            DialogUtils.showPositiveDialog(this@TaskDetailActivity, getString(R.string.base_hint), result.msg,
                    DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
        }
    }
}
