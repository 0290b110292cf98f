/*
 * Shows the main menu after login, built from the logged-in user's permission tree of Auth
 * entries: a left list holds the top-level entries, and a two-column grid holds the children of
 * whichever entry is selected. Tapping a grid entry opens a screen chosen by its value string.
 * Event bus handlers reload the user and avatar, force a logout, or show meeting invites. Outside
 * the primary deploy mode, initEvent binds PgService and logs in through its binder, onDestroy
 * unbinds it, and Back sends the task to the background. mUser must be loaded in initView before
 * either adapter or the service connection reads it.
 */
package com.ixmevex.firemodule.mvp.ui.common

import android.Manifest
import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.IBinder
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.bean.BroadcastInviteMsg
import com.ixmevex.basemodule.bean.ForceOffline
import com.ixmevex.basemodule.bean.LoginBean
import com.ixmevex.basemodule.bean.MeetingMsgBean
import com.ixmevex.basemodule.bean.PreventShakeListener
import com.ixmevex.basemodule.bean.UserInfo
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.config.DictCodes
import com.ixmevex.basemodule.config.PUBLISH_HOST
import com.ixmevex.basemodule.config.PUBLISH_SITE
import com.ixmevex.basemodule.mvp.ui.common.QrcodeActivity
import com.ixmevex.basemodule.mvp.ui.common.TreeDataActivity
import com.ixmevex.basemodule.mvp.ui.common.UserInfoActivity
import com.ixmevex.basemodule.mvp.ui.common.VersionInfoActivity
import com.ixmevex.basemodule.service.PgService
import com.ixmevex.basemodule.service.PgServiceInterface
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.basemodule.utils.CommItemDecoration
import com.ixmevex.basemodule.utils.GlideCircleTransform
import com.ixmevex.basemodule.utils.LoginUserInfoUtils
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.basemodule.utils.UltimateBar
import com.ixmevex.basemodule.utils.ViewHelper
import com.ixmevex.basemodule.widget.MeetingMsgDialog
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.adapter.BannerViewHolder
import com.ixmevex.firemodule.adapter.FunctionAdapter
import com.ixmevex.firemodule.adapter.FunctionItem
import com.ixmevex.firemodule.adapter.MainCenterAdapter
import com.ixmevex.firemodule.adapter.MainLeftAdapter
import com.ixmevex.firemodule.mvp.callback.MainActivityView
import com.ixmevex.firemodule.mvp.presenter.MainActivityPresenter
import com.ixmevex.firemodule.mvp.ui.av.BroadModeActivity
import com.ixmevex.firemodule.mvp.ui.base.FireBaseMvpActivity
import com.ixmevex.firemodule.mvp.ui.data.DangerStatisticsActivity
import com.ixmevex.firemodule.mvp.ui.data.SenseDataActivity
import com.ixmevex.firemodule.mvp.ui.data.StatisticsActivity
import com.ixmevex.firemodule.mvp.ui.layout.FoTangGISActivity
import com.ixmevex.firemodule.mvp.ui.layout.HouZhaiGISActivity
import com.ixmevex.firemodule.mvp.ui.layout.LayoutOperationActivity
import com.ixmevex.firemodule.mvp.ui.layout.MapOperationActivity
import com.ixmevex.net.bean.HttpResult
import com.tbruyelle.rxpermissions2.RxPermissions
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder
import com.zhouwei.mzbanner.MZBannerView

import java.io.Serializable

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Registered with ARouter at "/fire/MainActivity". As the View.OnClickListener it receives the
 * header clicks in onClick, and as MainActivityView it gets the publish-token callback from the
 * presenter.
 */
@Route(path = "/fire/MainActivity")
class MainActivity: FireBaseMvpActivity<MainActivityPresenter>(),View.OnClickListener,MainActivityView{

    //登录信息
    private lateinit var mUser: LoginBean
    /**
     * Stays null until initView, so the start and pause calls in onResume and onPause use safe
     * calls.
     */
    private var mBanner: MZBannerView<Any>?=null

    /**
     * 一级目录适配器
     */
    private val mLeftAdapter:MainLeftAdapter by lazy {
        // Built on first access from mUser, so it depends on initView having set mUser.
        val list=ArrayList<Auth>()
        // Drops the top-level entries "system" and "emergency". For example [system, fire,
        // emergency, data] becomes [fire, data]. filter copies references, so the check flags set
        // below change the same Auth objects held in mUser.auth.
        list.addAll(mUser.auth.filter { it.value !in arrayOf("system","emergency") })
        list.forEach {
            it.check=false
        }
        // Selects the first remaining entry. At least one entry must survive the filter, or
        // list[0] throws IndexOutOfBoundsException.
        list[0].check=true
        MainLeftAdapter(R.layout.fire_item_main_left_recyclerview,list)
    }
    /**
     * 二级目录适配器
     */
    private val mCenterAdapter:MainCenterAdapter by lazy {
        // Starts empty. initView fills it from the first left entry, and each left click clears
        // and refills the same data list before notifyDataSetChanged.
        MainCenterAdapter(R.layout.fire_item_main_center_recyclerview,ArrayList())
    }

    override fun createPresenter(): MainActivityPresenter {
        return MainActivityPresenter(this)
    }
    override fun getLayoutId(): Int {
        return R.layout.fire_activity_main
    }

    /**
     * The message content is ignored. The login bean is reloaded from storage, where the !! throws
     * if nothing is stored under the fire login key, and then the avatar is redrawn from the new
     * bean.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBusMessage(msg: UserInfo){
        mUser= RouteUtils.getLoginBean(AppConfig.getFireLoginKey())!!
        //设置头像
        setUserImage()
    }
    //接收设置界面是否强制下线
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBusMessage(msg: ForceOffline){
        // In the primary deploy mode this event is ignored entirely; every other mode logs the
        // user out.
        if (AppConfig.getGrayServiceId()!=DictCodes.deployMode.primaryValue()){
            var msgText = ""
            // The id picks the text shown on the login screen, so id 3 gives the user-disabled
            // message. Any id other than 1 to 4 leaves msgText empty, and the logout still
            // happens.
            when(msg.id){
                1-> msgText = getString(com.ixmevex.basemodule.R.string.base_forceoffline)
                2-> msgText = getString(com.ixmevex.basemodule.R.string.base_modifypassword)
                3-> msgText = getString(R.string.fire_current_user_disabled)
                4-> msgText = getString(R.string.fire_current_user_organization_deactivated)
            }
            // Stored login data is cleared and the logout done before navigating, so the login
            // screen does not start with the old session.
            LoginUserInfoUtils.clearData(applicationContext)
            AppUtils.logout(this@MainActivity)
            // CLEAR_TASK together with NEW_TASK clears the existing task, this activity included,
            // so Back from the login screen cannot return here.
            ARouter.getInstance().build(AppConfig.getLoginPath())
                    .withString("msg",msgText)
                    .withBoolean("forceOffline",true)
                    .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .navigation()
        }
    }
    //接收到会议邀约事件总线
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMeetingInvite(list:ArrayList<MeetingMsgBean>){
        // isFront comes from the base class. When this screen is not in front, the invite list is
        // dropped here rather than kept for later.
        if (isFront){
            //被邀请
            val dialog=MeetingMsgDialog(this,R.style.Dialog).setData(list)
            dialog.show()
            // A child-view click on any row dismisses the dialog and joins that row's meeting,
            // using the same index into list.
            dialog.mAdapter.setOnItemChildClickListener(object :BaseQuickAdapter.OnItemChildClickListener{
                override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                    dialog.dismiss()
                    val bean=list[position]
                    val msg=BroadcastInviteMsg()
                    // With cGroup "g1" and cAdmin "7", groupName becomes "g1:11:_DEV_7" and peer
                    // becomes "_DEV_7". The "_DEV_" prefix is the same one used for this device's
                    // own uuid in the service login.
                    msg.groupName = bean.cGroup + ":11:_DEV_" + bean.cAdmin//邀请群号
                    msg.liveName = bean.cVideoLive
                    msg.audioName = bean.cAudioLive
                    msg.dataName = bean.cData
                    msg.peer = "_DEV_" + bean.cAdmin
                    msg.deviceName = bean.createrName
                    // The type is 1 when both live and audio names are set, 2 when only the live
                    // name is set, and 3 whenever the live name is empty, whatever the audio name.
                    if (!TextUtils.isEmpty(msg.liveName)) {
                        if (!TextUtils.isEmpty(msg.audioName)) {
                            msg.type=1
                        }else {
                            msg.type=2
                        }
                    }else {
                        msg.type=3
                    }
                    // The meeting opens once the camera and microphone are granted.
                    RxPermissions(this@MainActivity).request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).subscribe {
                        if (it) ARouter.getInstance().build("/av/MeetingActivity")
                                .withParcelable("msg",msg)
                                .withString("meetingId",bean.id?.toString()?:"0")
                                .withInt("type", msg.type)
                                .withBoolean("isAdministrator", false).navigation()
                    }
                }
            })
        }
    }
    /**
     * mUser has to be assigned first, because the left adapter is first read below and its lazy
     * initializer reads mUser.auth.
     */
    override fun initView() {
        super.initView()
        mUser= RouteUtils.getLoginBean(AppConfig.getFireLoginKey())!!
        findViewById<TextView>(R.id.mainEmtvTitle).text = AppConfig.getMainAppName()
        mBanner=findViewById(R.id.fire_banner)
        // Next, the header's height is set to the status bar height plus ViewHelper.dip2px of 48.
        // The variable resourceId holds that pixel height, read from the system
        // "status_bar_height" dimension.
        UltimateBar.newImmersionBuilder().applyNav(true).build(this).apply()
        //获取状态栏高度
        val resourceId=resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height","dimen","android"))
        //设置AppBar的高度
        findViewById<View>(R.id.include).layoutParams.height=resourceId+ViewHelper.dip2px(applicationContext,48f)
        //设置Menu
        findViewById<RecyclerView>(R.id.main_leftRecyclerView).layoutManager=LinearLayoutManager(applicationContext).apply {
            orientation=RecyclerView.VERTICAL
        }
        findViewById<RecyclerView>(R.id.main_leftRecyclerView).addItemDecoration(CommItemDecoration.createVertical(applicationContext,0,2))
        findViewById<RecyclerView>(R.id.main_leftRecyclerView).adapter=mLeftAdapter
        // The grid has two columns, so children fill it in rows of two.
        findViewById<RecyclerView>(R.id.mainMainCenterRecyclerView).layoutManager=GridLayoutManager(applicationContext,2)
        // At startup only "dicts" is removed from the first entry's children, while the left-click
        // handler uses a longer exclusion list. children!! requires the first entry to have a
        // child list.
        mCenterAdapter.data.addAll(mLeftAdapter.data[0].children!!.filter { it.value !in arrayOf("dicts")}.toList())
        findViewById<RecyclerView>(R.id.mainMainCenterRecyclerView).adapter=mCenterAdapter
        findViewById<RecyclerView>(R.id.mainMainCenterRecyclerView).addItemDecoration(CommItemDecoration.createVertical(applicationContext,0,ViewHelper.dip2px(applicationContext,10f)))
        findViewById<RecyclerView>(R.id.mainMainCenterRecyclerView).addItemDecoration(CommItemDecoration.createHorizontal(applicationContext,0,ViewHelper.dip2px(applicationContext,17f)))
        //设置轮播图
        val list= listOf(R.drawable.fire_bannerone,R.drawable.fire_bannertwo,R.drawable.fire_bannerthree)
        // The banner cycles the three drawables. The lambda gives it a new BannerViewHolder
        // whenever one is requested.
        mBanner?.setPages(list) {
            BannerViewHolder()
        }
        //设置头像
        setUserImage()
        // Only the secondary deploy mode swaps the main container background.
        if (AppConfig.getGrayServiceId()==DictCodes.deployMode.secondaryValue()){
            val v=findViewById<ConstraintLayout>(R.id.mainContainer)
            v.setBackgroundResource(R.drawable.fire_houzhai_main_back)
        }
    }
    /**
     * Called from initView and after each UserInfo event, so it always draws from the current
     * mUser.
     */
    private fun setUserImage(){
        //设置头像
        if (!mUser.info.avatar.isNullOrBlank()){
            // A non-blank avatar URL is loaded with a circular transform, and the default head is
            // shown while loading. With the application context, Glide ties the request to the
            // application rather than to this activity.
            Glide.with(applicationContext).load(mUser.info.avatar).apply(RequestOptions().apply{
                transform(GlideCircleTransform())
                placeholder(R.drawable.base_user_head)
            }).into(findViewById<ImageView>(R.id.main_ivSetting))
        } else {
            findViewById<ImageView>(R.id.main_ivSetting).setImageResource(R.drawable.base_user_head)
        }
    }
    /**
     * The banner auto-plays only while the activity is resumed and is paused in onPause.
     */
    override fun onResume() {
        super.onResume()
        mBanner?.start()
    }
    override fun onPause() {
        super.onPause()
        mBanner?.pause()
    }

    /**
     * A null view, or an id not listed here, matches no branch and does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.main_ivSetting -> {
                val intent = Intent(this,UserInfoActivity::class.java).apply {
                    // In the primary mode the profile screen gets the API URL and the key
                    // "UserInfo"; otherwise it gets the base URL and the fire login key. The
                    // "setUser" menu branch builds the same pair, so the two places must be kept
                    // in step.
                    putExtra("host",if (AppConfig.getGrayServiceId()==DictCodes.deployMode.primaryValue()) AppConfig.getApiUrl() else AppConfig.getBaseUrl())
                    putExtra("key",if (AppConfig.getGrayServiceId()==DictCodes.deployMode.primaryValue()) "UserInfo" else AppConfig.getFireLoginKey())
                }
                startActivity(intent)
            }
            R.id.ivNfc->{
                // The same view toggles the popup. It opens below ivNfc, shifted right by
                // dip2px(19) and up by dip2px(8).
                if (!mPopupWindow.isShowing){
                    mPopupWindow.showAsDropDown(findViewById(R.id.ivNfc),ViewHelper.dip2px(applicationContext,19f),-ViewHelper.dip2px(applicationContext,8f))
                }else {
                    mPopupWindow.dismiss()
                }
            }
            R.id.fabBroad->{
                val intent = Intent(this, BroadModeActivity::class.java)
                // The broadcast screen is opened with type "broad".
                intent.putExtra("type", "broad")
                startActivity(intent)
            }
            R.id.mainEmtvTitle->{
                startActivity(Intent(this,VersionInfoActivity::class.java))
            }
        }
    }
    /**
     * Built on the first ivNfc click and reused after that.
     */
    private val mPopupWindow by lazy {
        val popupWindow=PopupWindow(applicationContext)
        val contentView = layoutInflater.inflate(R.layout.fire_popupwindow_main_theme,findViewById(R.id.mainContainer), false)
        popupWindow.contentView = contentView
        // A background drawable is set together with isOutsideTouchable, so a touch outside the
        // popup dismisses it.
        popupWindow.setBackgroundDrawable(ColorDrawable())
        popupWindow.isOutsideTouchable = true
        val mRecyclerView=contentView.findViewById<RecyclerView>(R.id.mRecyclerView)
        mRecyclerView.layoutManager=LinearLayoutManager(applicationContext)
        //扫描NFC
        val listItem = ArrayList<FunctionItem>()
        listItem.add(FunctionItem("${getString(R.string.fire_nfc_scan)}","",true, R.drawable.fire_scan_nfc))
        listItem.add(FunctionItem("${getString(R.string.fire_qr_code_scanning)}","",false, R.drawable.fire_scan_code))
        // The click handler below switches on position, so the order of listItem matters: index 0
        // is NFC scan and index 1 is QR scan.
        val adapter = FunctionAdapter(R.layout.fire_item_main_popupwindow_recyclerview, listItem,4)
        mRecyclerView.adapter=adapter
        mRecyclerView.addItemDecoration(CommItemDecoration.createVertical(applicationContext,Color.parseColor("#344797"),ViewHelper.dip2px(applicationContext,1f)))
        adapter.setOnItemClickListener(object :BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                // The popup is dismissed before any screen is opened, so it is not left showing
                // when the user returns.
                popupWindow.dismiss()
                when(position){
                    0->{//NFC扫描
                        val intent=Intent(this@MainActivity,NfcActivity::class.java)
                        intent.putExtra("type",1)
                        startActivity(intent)
                    }
                    1->{//二维码扫描
                        // The QR screen opens only once the camera permission is granted; a denial
                        // does nothing.
                        RxPermissions(this@MainActivity).request(Manifest.permission.CAMERA).subscribe {
                            if (it){
                                val intent=Intent(this@MainActivity,QrcodeActivity::class.java)
                                intent.putExtra("type",1)
                                startActivity(intent)
                            }
                        }

                    }
                }
            }
        })
        popupWindow
    }
    //设置点击事件
    @SuppressLint("CheckResult")
    override fun initEvent() {
        // initEvent runs after initView has filled the adapters, because it attaches their click
        // listeners.
        super.initEvent()

        // The lambda ignores the Boolean result, so the fire service is started once the
        // permission request emits, whether or not the permissions were granted.
        RxPermissions(this).request(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION
        ).subscribe {AppUtils.startFireService(applicationContext)}
        //点击监听
        val preventShakeListener=PreventShakeListener(this)
        // All four header views share one PreventShakeListener built around this activity, so
        // their clicks reach onClick above.
        findViewById<ImageView>(R.id.main_ivSetting).setOnClickListener(preventShakeListener)
        findViewById<FloatingActionButton>(R.id.fabBroad).setOnClickListener(preventShakeListener)
        findViewById<TextView>(R.id.mainEmtvTitle).setOnClickListener(preventShakeListener)
        findViewById<ImageView>(R.id.ivNfc).setOnClickListener(preventShakeListener)

        // A left click moves the selection and replaces the grid contents with that entry's
        // children.
        mLeftAdapter.setOnItemClickListener(PreventShakeListener(object :BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                // Exactly one entry ends up checked, the one at the clicked position.
                mLeftAdapter.data.forEachIndexed { index, auth -> auth.check=index==position }
                mLeftAdapter.notifyDataSetChanged()
                mCenterAdapter.data.clear()
                if (!mLeftAdapter.data[position].children.isNullOrEmpty()){
                    // These values are hidden from the grid. A null or empty child list leaves the
                    // grid empty after the clear.
                    mCenterAdapter.data.addAll(mLeftAdapter.data[position].children!!.filter { it.value !in arrayOf("dicts","layout","noticeSub","oneCheck","electric","water","state","senseCheck","mobilelayout","lakeLayout") }.toList())
                }
                mCenterAdapter.notifyDataSetChanged()
            }
        }))
        mCenterAdapter.setOnItemClickListener(PreventShakeListener(object :BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                //二级目录item点击监听
                val auth = mCenterAdapter.data[position]
                // Only entries of type 0 react to a click; every other type is ignored.
                if (auth.type==0){
                    // A value not listed below does nothing.
                    when(auth.value){
                            "taskManageSub"->{
                                // This entry opens the paged screen only when it has more than one
                                // child; with zero or one child the click does nothing.
                                if (auth.children!=null&&auth.children!!.size>1){
                                    val intent=Intent(this@MainActivity,PageSlidingActivity::class.java)
                                    intent.putExtra("bean",auth)
                                    startActivity(intent)
                                }
                            }
                        "unitManage"-> {
                            val intent=Intent(this@MainActivity,DispatchListActivity::class.java)
                            // The cast makes the call use the Serializable overload of putExtra.
                            // The DispatchListActivity branches below all pass the entry the same
                            // way.
                            intent.putExtra("auth",auth as Serializable)
                            startActivity(intent)

                        }
                        "planLayout"->{//图层
                            // The map screen gets the entry's title, its value as the type, and
                            // its url_value.
                            val intent=Intent(this@MainActivity,MapOperationActivity::class.java)
                            intent.putExtra("title",auth.title)
                            intent.putExtra("type",auth.value)
                            intent.putExtra("url", auth.url_value)
                            startActivity(intent)
                        }
                        "alarmLyout"->{//告警图层
                            val intent=Intent(this@MainActivity,DispatchListActivity::class.java)
                            intent.putExtra("auth",auth as Serializable)
                            startActivity(intent)
                        }
                        "electric","water"->{//设备索引图层
                            val intent=Intent(this@MainActivity,LayoutOperationActivity::class.java)
                            intent.putExtra("title",auth.title)
                            intent.putExtra("type",auth.value)
                            startActivity(intent)
                        }
                        "microFirehouse"->{
                            // The branches that call skipToOrgActivity differ only in the type
                            // code appended to the list URL, here "xfz".
                            skipToOrgActivity(auth,"xfz")
                        }
                        "gov"->{
                            skipToOrgActivity(auth,"xz")
                        }
                        "fire"->{
                            skipToOrgActivity(auth,"xf")
                        }
                        "riverLake"->{
                            skipToOrgActivity(auth,"lk")
                        }
                        "repair"->{
                            skipToOrgActivity(auth,"wb")
                        }
                        "tenant"->{
                            skipToOrgActivity(auth,"zh")
                        }
                        "mapGroup"->{//地理图纸分组
                            // The map group tree is filtered by the user's tenant, passed as
                            // org_id.
                            skipToTreeData(auth,"map/map/getMapGroupTree?org_id=${mUser.info.tenant}")
                        }
                        "group"->{//设备分组
                            skipToTreeData(auth,"device/device/getDeviceGroupTree")
                        }
                        "industry"->{
                            //行业
                            skipToTreeData(auth,"system/system/getBaseDataTree?type=B")
                        }
                        "unitCate"->{
                            // Units and industries share one base-data tree endpoint and differ
                            // only in type: A for units, B for industries, and E for "adminScope".
                            skipToTreeData(auth,"system/system/getBaseDataTree?type=A")
                        }
                        "monitoring"->ARouter.getInstance().build("/av/MonitorActivity").withString("title",auth.title).withString("key",AppConfig.getFireLoginKey()).withString("host",AppConfig.getBaseUrl()).navigation()
                       "hideDangeAnalyzeSub"->{
                           //隐患分析
                           val intent=Intent(this@MainActivity,DangerStatisticsActivity::class.java)
                           intent.putExtra("title",auth.title)
                           startActivity(intent)
                       }
                        "alarmAnalyzeSub"->{
                            //告警分析
                            val intent=Intent(this@MainActivity,StatisticsActivity::class.java)
                            intent.putExtra("title",auth.title)
                            intent.putExtra("url","count/count/countalarm")
                            intent.putExtra("type",auth.value)
                            startActivity(intent)
                        }
                        "unitInfoAnalyzeSub"->{
                            //单位分析
                            val intent=Intent(this@MainActivity,StatisticsActivity::class.java)
                            intent.putExtra("title",auth.title)
                            intent.putExtra("url","count/count/countorg")
                            intent.putExtra("type",auth.value)
                            startActivity(intent)
                        }
                        "foTangGIS"->{
                            //佛塘GIS
                            val intent=Intent(this@MainActivity,FoTangGISActivity::class.java)
                            intent.putExtra("title",auth.title)
                            intent.putExtra("gisUrl","map/map/fotangGis")
                            intent.putExtra("chartsUrl","map/map/fotangGisChart")
                            startActivity(intent)
                        }
                        "jiangdongGIS"->{
                            //江东GIS
                            val intent=Intent(this@MainActivity,FoTangGISActivity::class.java)
                            // This branch reuses the FoTang GIS screen with the Jiangdong URLs.
                            // Its title comes from a string resource, not from the entry.
                            intent.putExtra("title",getString(R.string.fire_jiangdong_map_name))
                            intent.putExtra("gisUrl","map/map/jiangdongGis")
                            intent.putExtra("chartsUrl","map/map/jiangdongGisChart")
                            startActivity(intent)
                        }
                       "hideDangeManage"->{
                           //隐患管理
                           val intent=Intent(this@MainActivity,DispatchListActivity::class.java)
                           intent.putExtra("auth",auth as Serializable)
                           startActivity(intent)
                       }
                        "senseMenu"->{
                            //感知数据
                            val intent=Intent(this@MainActivity,SenseDataActivity::class.java)
                            intent.putExtra("title",auth.title)
                            startActivity(intent)
                        }
                        "alarmLog"->{
                            //告警处理
                            val intent=Intent(this@MainActivity,DispatchListActivity::class.java)
                            intent.putExtra("auth",auth as Serializable)
                            startActivity(intent)
                        }
                        "pipelineGIS"->{
                            startActivity(Intent(this@MainActivity,HouZhaiGISActivity::class.java))
                        }
                        "adminScope"->skipToTreeData(auth,"system/system/getBaseDataTree?type=E")
                        "setUser"->{//个人设置
                            val intent= Intent(this@MainActivity, UserInfoActivity::class.java).apply {
                                putExtra("host",if (AppConfig.getGrayServiceId()==DictCodes.deployMode.primaryValue()) AppConfig.getApiUrl() else AppConfig.getBaseUrl())
                                putExtra("key",if (AppConfig.getGrayServiceId()==DictCodes.deployMode.primaryValue()) "UserInfo" else AppConfig.getFireLoginKey())
                            }
                            startActivity(intent)
                        }
                        "gtd"->{//代办任务
                            val intent = Intent()
                            // The explicit component name means startActivity needs that calendar
                            // activity to exist on the device.
                            val cm = ComponentName("com.android.calendar", "com.android.calendar.LaunchActivity")
                            intent.component = cm
                            startActivity(intent)
                        }
                        "envirList"->skipToOrgActivity(auth,"hb")//环保监测
                        "monitorLayout","monitorPoint","checkPlan"->{
                            //视频监控图层
                            val intent=Intent(this@MainActivity,DispatchListActivity::class.java)
                            intent.putExtra("auth",auth as Serializable)
                            startActivity(intent)
                        }
                        "meshing"->skipToOrgActivity(auth,"wg")
                       "sewerCoverCheckLog","sewerCover"->{//井盖图纸、井盖管理
                           val intent=Intent(this@MainActivity,DispatchListActivity::class.java)
                           intent.putExtra("auth",auth as Serializable)
                           startActivity(intent)

                       }
                        "publish"->{
                            // The progress dialog stays up until getPublishTokenComplete dismisses
                            // it. Before the presenter call, publishUrl is stored with
                            // PUBLISH_SITE replaced by PUBLISH_HOST, and a null url_value leaves
                            // publishUrl null.
                            progressDialog.show()
                            publishUrl = auth.url_value?.replace(PUBLISH_SITE, PUBLISH_HOST)
                            mvpPresenter.getPublishToken()
                        }
                        "netcheckList","device","fireDevice"->{
                            val intent=Intent(this@MainActivity,DispatchListActivity::class.java)
                            intent.putExtra("auth",auth as Serializable)
                            startActivity(intent)
                        }
                        "workList"->{//巡查上报
                            val intent=Intent(this@MainActivity,DispatchListActivity::class.java)
                            intent.putExtra("auth",auth as Serializable)
                            startActivity(intent)
                        }
                        "cycleTask","patrol","alarmPoint","repairLog","pipeline","alarmLinkage","maps","preConferenceList","conferenceList","department","userManage"->{
                            val intent=Intent(this@MainActivity,DispatchListActivity::class.java)
                            intent.putExtra("auth",auth as Serializable)
                            startActivity(intent)
                        }
                        "xf","sq","gw","sw"->{//平台: the platform of the login's plats under this value
                            // Opens the platform main screen for the first entry in mUser.plats
                            // whose value matches. If none matches, or plats is null, nothing
                            // happens.
                            mUser.plats?.firstOrNull { it.value==auth.value }?.let {
                                ARouter.getInstance().build("/fire/fireMainActivity").withSerializable("auth",it).navigation()
                            }
                        }
                    }
                }
            }
        }))
        // The bind condition matches the unbind condition in onDestroy, so the connection is bound
        // and released in the same modes.
        if (AppConfig.getGrayServiceId()!=DictCodes.deployMode.primaryValue()){
            bindService(Intent(this,PgService::class.java),mMyPrServiceConnection, Context.BIND_AUTO_CREATE)
        }
    }

    /**
     * The type is appended only when url_value has no "?". "org/list" with "xf" becomes
     * "org/list?type=xf", "org/list?a=1" is left as is, and a null url_value becomes the string
     * "null?type=xf". The entry is changed in place, so a second click finds the "?" and appends
     * nothing more.
     */
    private fun skipToOrgActivity(bean: Auth,type:String) {
        bean.url_value=if (bean.url_value!=null&&bean.url_value!!.contains("?")) bean.url_value else "${bean.url_value}?type=$type"
        val intent=Intent(this,DispatchListActivity::class.java)
        intent.putExtra("auth",bean as Serializable)
        startActivity(intent)
    }
    /**
     * The add and detail routes are built from the entry's module: module "device" gives
     * "/fire/device/add" and "/fire/device/detail".
     */
    private fun skipToTreeData(bean: Auth,url:String){
        val intent=Intent(this,TreeDataActivity::class.java)
        intent.putExtra("type",bean.value)
        intent.putExtra("title",bean.title)
        intent.putExtra("auth",bean as Serializable)
        intent.putExtra("addPath","/fire/${bean.module}/add")
        intent.putExtra("url",url)
        intent.putExtra("module",AppConfig.getFireLoginKey())
        intent.putExtra("detailPath","/fire/${bean.module}/detail")
        startActivity(intent)
    }
    /**
     * When the service connects, the binder is cast to PgServiceInterface and the current user is
     * logged in. A disconnect is not handled.
     */
    private inner class MyPrServiceConnection: ServiceConnection{
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            val binder=service as PgServiceInterface
            // The device id is "_DEV_" plus the user's uuid, the same form that meeting invites
            // use for peers.
            val uuid="_DEV_"+mUser.info.uuid
            val name="${mUser.info.username}的移动设备"
            val host=AppConfig.getP2pHost()
            val port=AppConfig.getP2pPort()
            val userOrg= mUser.info.orgcode?: ""
            val p2p = mUser.info.p2ptrans
            // A fixed fallback address is passed when p2ptrans is blank. The last argument is 128
            // when requestOnly is set and 1 otherwise; 15000 is passed unchanged.
            binder.login(uuid,name, host, port, 15000, userOrg,if (p2p.isNullOrBlank()){"203.0.113.10:9000"}else p2p, if (mUser.info.requestOnly){ 128 }else{ 1 })
        }
        override fun onServiceDisconnected(name: ComponentName?) {
        }
    }
    /**
     * Created once, so bindService and unbindService receive the same connection object, which
     * unbinding requires.
     */
    private val mMyPrServiceConnection by lazy {
        MyPrServiceConnection()
    }

    /**
     * Outside the primary mode, Back moves the task to the background instead of finishing, which
     * keeps this activity and its bound service alive.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK&&AppConfig.getGrayServiceId()!=DictCodes.deployMode.primaryValue()) {
            moveTaskToBack(true)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
    override fun onBackPressed() {
        // Same rule as onKeyDown. Only the primary mode finishes normally on Back.
        if (AppConfig.getGrayServiceId()!=DictCodes.deployMode.primaryValue())
        moveTaskToBack(true)
        else super.onBackPressed()
    }
    override fun onDestroy() {
        // The service is unbound before super.onDestroy, and only in the modes where initEvent
        // bound it.
        if (AppConfig.getGrayServiceId()!=DictCodes.deployMode.primaryValue()){
            unbindService(mMyPrServiceConnection)
        }
        super.onDestroy()
    }

    override fun getPublishTokenComplete(result: HttpResult<LoginBean>) {
        // This dismisses the dialog shown for "publish" and then opens the publish module at the
        // page's url, without reading the result.
        progressDialog.dismiss()
        ARouter.getInstance().build("/publishSystem/MainActivity").withString("url", publishUrl).navigation()
    }

    /** The publish site's address, from the "publish" page of the permission tree. */
    private var publishUrl: String? = null
}
