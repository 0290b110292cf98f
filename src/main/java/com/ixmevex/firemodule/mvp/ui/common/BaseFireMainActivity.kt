/*
 * Runs the fire module's home screen: a left menu of the Auth entries that arrive in the launching
 * intent, a two-column grid of the selected entry's children, a picture banner and the user's
 * avatar. initView builds everything in a fixed order; initEvent wires the clicks. A left click
 * reselects a menu item and either refills the grid or opens a list screen. A grid click maps the
 * child's value string to a target screen and the module/type extras that screen receives. The
 * login bean read under fireLoginKey feeds the avatar and is read again whenever a UserInfo event
 * arrives.
 */
package com.ixmevex.firemodule.mvp.ui.common

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.bean.LoginBean
import com.ixmevex.basemodule.bean.PreventShakeListener
import com.ixmevex.basemodule.bean.UserInfo
import com.ixmevex.basemodule.config.DictCodes
import com.ixmevex.basemodule.config.apiUrl
import com.ixmevex.basemodule.config.baseUrl
import com.ixmevex.basemodule.config.fireLoginKey
import com.ixmevex.basemodule.config.grayServiceId
import com.ixmevex.basemodule.config.socketAddress
import com.ixmevex.basemodule.mvp.presenter.EmptyPresenter
import com.ixmevex.basemodule.mvp.view.EmptyView
import com.ixmevex.basemodule.mvp.ui.base.BaseMvpActivity
import com.ixmevex.basemodule.mvp.ui.common.UserInfoActivity
import com.ixmevex.basemodule.utils.CommItemDecoration
import com.ixmevex.basemodule.utils.GlideCircleTransform
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.basemodule.utils.UltimateBar
import com.ixmevex.basemodule.utils.ViewHelper
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.adapter.BannerViewHolder
import com.ixmevex.firemodule.adapter.MainCenterAdapter
import com.ixmevex.firemodule.adapter.MainLeftAdapter
import com.ixmevex.firemodule.mvp.ui.av.BroadModeActivity
import com.ixmevex.firemodule.mvp.ui.data.DangerStatisticsActivity
import com.ixmevex.firemodule.mvp.ui.data.StatisticsActivity
import com.ixmevex.firemodule.mvp.ui.layout.MapOperationActivity
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder
import com.zhouwei.mzbanner.MZBannerView
import com.zhouwei.mzbanner.holder.MZHolderCreator
import com.zhouwei.mzbanner.holder.MZViewHolder

import java.io.Serializable

import kotlinx.android.synthetic.main.fire_activity_main.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/fire/fireMainActivity")
class BaseFireMainActivity : BaseMvpActivity<EmptyPresenter>(), View.OnClickListener, EmptyView {

  /**
   * Creates a fresh BannerViewHolder on each call; setPages uses it to build the banner pages.
   */
  private object BannerViewFactory : MZHolderCreator<MZViewHolder<*>> {
    override fun createViewHolder(): MZViewHolder<*> {
      return BannerViewHolder()
    }
  }

  /**
   * Runs on the main thread when a UserInfo event is posted. The event payload is not read; the
   * stored login bean is loaded again so the avatar shows the latest data.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onEventBusMessage(msg: UserInfo) {
    mUser = RouteUtils.getLoginBean(fireLoginKey)!!
    setUserImage()
  }

  /**
   * Stays null until initView finds the view, so the lifecycle methods use safe calls on it.
   */
  private var mBanner: MZBannerView<Any>? = null

  /**
   * Read from the "auth" intent extra the first time it is used. The launcher must supply an Auth
   * there, because the cast to a non-null Auth throws if the extra is absent.
   */
  private val mAuth: Auth by lazy {
    intent.getSerializableExtra("auth") as Auth
  }
  /**
   * Must be assigned before setUserImage runs; initView and the event handler both assign it
   * first.
   */
  private lateinit var mUser: LoginBean

  /**
   * Holds the same Auth objects as mAuth.children, so the check flags set here and in the click
   * handler change those objects. If children is null or empty, the list stays empty and no item
   * is checked.
   */
  private val mLeftAdapter: MainLeftAdapter by lazy {
    val list = arrayListOf<Auth>().apply {
      if (mAuth.children.isNullOrEmpty()) return@apply
      addAll(mAuth.children!!)
      this[0].check = true
    }
    MainLeftAdapter(
        R.layout.fire_item_main_left_recyclerview,
        list)
  }

  /**
   * Starts empty. initView fills it with the first menu item's children, and each left-menu click
   * replaces its contents.
   */
  private val mCenterAdapter: MainCenterAdapter by lazy {
    MainCenterAdapter(
        R.layout.fire_item_main_center_recyclerview,
        arrayListOf())
  }

  override fun createPresenter() = EmptyPresenter(this)

  override fun getLayoutId(): Int {
    return R.layout.fire_activity_main
  }

  /**
   * The order of steps matters. mUser is loaded before setUserImage, and the left adapter must
   * exist before its first item is copied into the grid.
   */
  override fun initView() {
    super.initView()
    mUser = RouteUtils.getLoginBean(fireLoginKey)!!
    mainEmtvTitle.text = mAuth.title
    mBanner = findViewById(R.id.fire_banner)
    UltimateBar.newImmersionBuilder()
        .applyNav(true)
        .build(this)
        .apply()
    //添加高度
    val statusHeight = resources.getDimensionPixelSize(
        resources.getIdentifier("status_bar_height", "dimen", "android"))
    // The header height is the system status bar height plus 48dp. For example, a 72px status bar
    // at density 3 gives 72 + 144 = 216px.
    include.layoutParams.height = statusHeight + ViewHelper.dip2px(applicationContext, 48f)

    main_leftRecyclerView.layoutManager = LinearLayoutManager(applicationContext)
    main_leftRecyclerView.addItemDecoration(CommItemDecoration.createVertical(applicationContext, 0, 2))
    // This is the first access to mLeftAdapter, so its lazy block runs here and builds the menu
    // from mAuth.
    main_leftRecyclerView.adapter = mLeftAdapter
    mainMainCenterRecyclerView.layoutManager = GridLayoutManager(applicationContext, 2)
    // The grid first shows the first menu item's children, unfiltered. This needs at least one
    // menu item with a non-null children list, or the index or the !! throws.
    mCenterAdapter.data.addAll(mLeftAdapter.data[0].children!!)
    mainMainCenterRecyclerView.adapter = mCenterAdapter
    // Adds a 10dp vertical gap and a 17dp horizontal gap between grid cells.
    mainMainCenterRecyclerView.addItemDecoration(
        CommItemDecoration.createVertical(applicationContext, 0,
            ViewHelper.dip2px(applicationContext, 10f))
    )
    mainMainCenterRecyclerView.addItemDecoration(
        CommItemDecoration.createHorizontal(applicationContext, 0,
            ViewHelper.dip2px(applicationContext, 17f))
    )
    val list = listOf(
        R.drawable.fire_bannerone,
        R.drawable.fire_bannertwo,
        R.drawable.fire_bannerthree
    )
    // The banner shows three fixed drawables, each held by a holder from BannerViewFactory.
    this.mBanner?.setPages(list, BannerViewFactory)
    setUserImage()
    ivNfc.setImageResource(R.drawable.base_back)
    // The screen background is chosen from mAuth.value. Only "sq" also pauses and hides the
    // banner. Values other than the three listed keep the layout's default background.
    when (mAuth.value) {
      "gw" -> {
        mainContainer.setBackgroundResource(R.drawable.fire_gw_background)
      }
      "sq" -> {
        this.mBanner?.pause()
        this.mBanner?.visibility = View.GONE
        mainContainer.setBackgroundResource(R.drawable.fire_sq_background)
      }
      "sw" -> {
        mainContainer.setBackgroundResource(R.drawable.fire_houzhai_main_back)

      }
    }
  }

  /**
   * A non-blank avatar URL is loaded through Glide with a circle transform, showing the default
   * head image while it loads. A null or blank avatar sets the default head image directly.
   */
  private fun setUserImage() {
    if (!mUser.info.avatar.isNullOrBlank()) {
      val transform = Glide.with(applicationContext)
          .load(mUser.info.avatar).apply(
              RequestOptions().transform(
                  GlideCircleTransform()).placeholder(R.drawable.base_user_head))
      transform.into(findViewById<ImageView>(R.id.main_ivSetting))
    } else {
      findViewById<ImageView>(R.id.main_ivSetting).setImageResource(R.drawable.base_user_head)
    }
  }

  /**
   * The banner scrolls only while the activity is in the foreground: start here, pause in onPause.
   */
  override fun onResume() {
    super.onResume()
    this.mBanner?.start()
  }

  override fun onPause() {
    super.onPause()
    this.mBanner?.pause()
  }

  /**
   * Receives clicks from the three views registered in initEvent; any other id falls through with
   * no action.
   */
  override fun onClick(v: View?) {

    when (v?.id) {
      R.id.main_ivSetting -> {
        val intent = Intent(this, UserInfoActivity::class.java)
        // When grayServiceId equals the grayService dictionary code, UserInfoActivity gets apiUrl
        // and the "UserInfo" key. Otherwise it gets baseUrl and fireLoginKey.
        intent.putExtra("host",
            if (grayServiceId == DictCodes.grayService.code) apiUrl else baseUrl)
        intent.putExtra("key",
            if (grayServiceId == DictCodes.grayService.code) "UserInfo" else fireLoginKey)
        startActivity(intent)
      }
      R.id.ivNfc -> {
        // This view was given the back icon in initView, so tapping it acts as the back button.
        onBackPressed()
      }
      R.id.fabBroad -> {
        val intent = Intent(this, BroadModeActivity::class.java)
        intent.putExtra("type", "broad")
        startActivity(intent)
      }
    }
  }

  override fun initEvent() {
    super.initEvent()
    // One PreventShakeListener wraps this activity and serves all three views, so their clicks end
    // up in onClick.
    val shakeListener = PreventShakeListener(this)
    main_ivSetting.setOnClickListener(shakeListener)
    fabBroad.setOnClickListener(shakeListener)
    ivNfc.setOnClickListener(shakeListener)
    mLeftAdapter.setOnItemClickListener(PreventShakeListener(object : BaseQuickAdapter.OnItemClickListener {
      override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
        // Makes the selection single: only the tapped position keeps check = true, and the adapter
        // redraws every row.
        mLeftAdapter.data.forEachIndexed { index, auth ->
          auth.check = index == position
        }
        mLeftAdapter.notifyDataSetChanged()
        // The grid is cleared before branching. The two navigation branches therefore leave the
        // grid empty when the user returns.
        mCenterAdapter.data.clear()
        val value = mLeftAdapter.data[position].value
        when (value) {
          "sq-member-list" -> {
            toMainDispatchListActivity(mLeftAdapter.data[position],
                "info", "pt")
            mCenterAdapter.notifyDataSetChanged()
          }
          "xf-work-list", "sq-work-list", "gw-work-list" -> {
            toDispatchListActivity(mLeftAdapter.data[position],
                "personal", "myWork")
            mCenterAdapter.notifyDataSetChanged()
          }
          else -> {
            // Children whose value is one of the four listed strings are dropped. For example,
            // children with values [state, sq-room] show only sq-room. A menu item without
            // children leaves the grid empty.
            if (!mLeftAdapter.data[position].children.isNullOrEmpty()) mCenterAdapter.data.addAll(
                mLeftAdapter.data[position].children!!.filter {
                  it.value !in arrayOf(
                      "state",
                      "senseCheck",
                      "electric",
                      "water")
                })
            mCenterAdapter.notifyDataSetChanged()
          }
        }
      }
    }))

    // Maps the tapped child's value to a target screen and its module/type extras. Values not
    // listed here do nothing.
    mCenterAdapter.setOnItemClickListener(PreventShakeListener(object : BaseQuickAdapter.OnItemClickListener {
      override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
        val bean = mCenterAdapter.data[position]
        when (bean.value) {
          // 室
          "sq-room" -> {
            toMainDispatchListActivity(bean, "info", "roomList")
          }
          "sq-village" -> {
            toMainDispatchListActivity(bean, "info", "villageList")
          }
          "sq-build" -> {
            toMainDispatchListActivity(bean, "info", "buildList")
          }
          "sq-floor" -> {
            toMainDispatchListActivity(bean, "info", "floorList")
          }
          "sw-cycle-task", "xf-cycle-task", "sq-cycle-task" -> {
            toDispatchListActivity(bean, "check", "cycleTask")
          }
          "sw-monitor-list", "sq-monitor-list", "xf-monitor-list", "gw-monitor-list" -> {
            toDispatchListActivity(bean, "alarm", "monitorPoint")
          }
          "sqPlanLayout" -> {
            toMapOperationActivity(bean, "sq")
          }
          "hideDangeAnalyzeSub" -> {
            val intent = Intent(this@BaseFireMainActivity, DangerStatisticsActivity::class.java)
            intent.putExtra("title", bean.title)
            startActivity(intent)
          }
          "xf-monitor-layout", "sq-monitor-layout", "sw-monitor-layout", "gw-monitor-layout" -> {
            toDispatchListActivity(bean, "layout", "monitorLayout")
          }
          // 设备资产
          "sq-device-list", "gw-device-list", "xf-device-list", "sw-device-list" -> {
            toDispatchListActivity(bean, "org", "device")
          }
          "xf-facility-list", "sw-facility-list" -> {
            toDispatchListActivity(bean, "org", "fireDevice")
          }
          "xf-hidden-danger", "sw-hidden-danger", "sq-hidden-danger" -> {
            toDispatchListActivity(bean, "check", "hideDangeManage")
          }
          "xf-org-list", "sw-org-list", "gw-org-list" -> {
            toDispatchListActivity(bean, "org", "unitManage")
          }
          "xf-patrol-list", "sq-patrol-list", "gw-patrol-list", "sw-patrol-list" -> {
            toDispatchListActivity(bean, "org", "patrol")
          }
          "xf-patrol-task", "sq-patrol-task", "sw-patrol-task" -> {
            toDispatchListActivity(bean, "check", "checkPlan")
          }
          "xf-alarm-linkage", "sq-alarm-linkage", "sw-alarm-linkage", "gw-alarm-linkage" -> {
            toDispatchListActivity(bean, "alarm", "alarmLinkage")
          }
          "xf-alarm-log", "xf-alarm-log-patrol", "sw-alarm-log", "sw-alarm-log-patrol",
          "sq-alarm-log", "sq-alarm-log-patrol", "gw-alarm-log" -> {
            toDispatchListActivity(bean, "alarm", "alarmLog")
          }
          "gwPlanLayout" -> {
            toMapOperationActivity(bean, "gw")
          }
          "planLayout" -> {
            toMapOperationActivity(bean, "xf")
          }
          "swPlanLayout" -> {
            toMapOperationActivity(bean, "sw")
          }
          // 物业
          "carInout", "propertyFee", "memberInout" -> {
            // The value already matched one of these three strings, so that string itself is
            // passed as the type and the fallback is not reached.
            toDispatchListActivity(bean, "property", bean.value ?: "")
          }
          "repairLog" -> {
            toDispatchListActivity(bean, "check", "repairLog")
          }
          "gw-sewer-cover" -> {
            toDispatchListActivity(bean, "org", "sewerCover")
          }
          "sewerCoverCheckLog" -> {
            toDispatchListActivity(bean, "check", "sewerCoverCheckLog")
          }
          "gw-pipeline" -> {
            toDispatchListActivity(bean, "org", "pipeline")
          }
          "memberCount" -> {
            toStatisticsActivity(bean, "countmember")
          }
          "unitInfoAnalyzeSub" -> {
            // Unlike toStatisticsActivity, this uses a fixed statistics path and passes the
            // child's own value as the type.
            val intent = Intent(this@BaseFireMainActivity, StatisticsActivity::class.java)
            intent.putExtra("title", bean.title)
            intent.putExtra("url", "count/count/countorg")
            intent.putExtra("type", bean.value)
            startActivity(intent)
          }
          "alarmAnalyzeSub" -> {
            val intent = Intent(this@BaseFireMainActivity, StatisticsActivity::class.java)
            intent.putExtra("title", bean.title)
            intent.putExtra("url", "count/count/countalarm")
            intent.putExtra("type", bean.value)
            startActivity(intent)
          }
        }
      }
    }))
  }

  /**
   * Passes the entry's title and url_value, plus a short type string chosen by the caller.
   */
  private fun toMapOperationActivity(auth: Auth, type: String) {
    val intent = Intent(this@BaseFireMainActivity, MapOperationActivity::class.java)
    intent.putExtra("title", auth.title)
    intent.putExtra("url", auth.url_value)
    intent.putExtra("type", type)
    startActivity(intent)
  }

  private fun toStatisticsActivity(auth: Auth, type: String) {
    var dataForForwaterPress1 = auth.url_value
    // The query string from ext is added only when ext is non-empty. For example, url_value
    // "count/x" with ext "a=1" sends "count/x?a=1"; with an empty ext it sends "count/x".
    if (!TextUtils.isEmpty(auth.ext)) dataForForwaterPress1 += "?" + auth.ext
    val intent = Intent(this@BaseFireMainActivity, StatisticsActivity::class.java)
    intent.putExtra("title", auth.title)
    intent.putExtra("url", dataForForwaterPress1)
    intent.putExtra("type", type)
    startActivity(intent)

  }

  /**
   * This opens the module's own DispatchListActivity directly. toMainDispatchListActivity instead
   * reaches its route through ARouter with the same three extras.
   */
  private fun toDispatchListActivity(auth: Auth, module: String, type: String) {
    val intent = Intent(this@BaseFireMainActivity, DispatchListActivity::class.java)
    // The cast selects the Serializable overload of putExtra, so the whole Auth object travels in
    // the intent.
    intent.putExtra("auth", auth as Serializable)
    intent.putExtra("module", module)
        .putExtra("type", type)

    startActivity(intent)
  }

  /**
   * Navigates by route path through ARouter instead of naming the class, with the same auth, type
   * and module extras as toDispatchListActivity.
   */
  private fun toMainDispatchListActivity(auth: Auth, module: String, type: String) {
    ARouter.getInstance()
        .build("/fire/DispatchListActivity")
        .withSerializable("auth", auth as Serializable)
        .withString("type", type)
        .withString("module", module)
        .navigation()
  }

  override fun onDestroy() {
    super.onDestroy()
    // Overwrites the module-level socketAddress when this screen is destroyed, so any code that
    // reads it afterwards sees the reset value.
    socketAddress = ""
  }
}
