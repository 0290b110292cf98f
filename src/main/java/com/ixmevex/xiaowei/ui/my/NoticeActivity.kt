/*
 * Lists the notices stored locally for the signed-in user. initView queries LitePal for rows
 * matching the user's id, hands the result to NoticeMsgAdapter and shows an empty-state view when
 * nothing matches. The list is read only in initView and is not refreshed afterwards.
 */
package com.ixmevex.xiaowei.ui.my

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.ixmevex.basemodule.base.BaseActivity
import com.ixmevex.basemodule.bean.NoticeBean
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.utils.CommItemDecoration
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.basemodule.utils.ViewHelper
import com.ixmevex.xiaowei.R
import com.ixmevex.xiaowei.adapter.NoticeMsgAdapter

import kotlinx.android.synthetic.main.xw_activity_notice.*

import org.litepal.LitePal

/**
 * 消息通知
 */
class NoticeActivity: BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.xw_activity_notice
    }

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.xw_notice)
        mRecyclerView.layoutManager = LinearLayoutManager(applicationContext)
        val loginBean = RouteUtils.getLoginBean(AppConfig.getFireLoginKey())
        // With no login record, the id falls back to 0, so only rows whose userId is "0" match.
        // The id is passed as a bound query argument rather than joined into the SQL text.
        val mList = LitePal.where("userId = ?",(loginBean?.info?.id ?: 0).toString()).find(NoticeBean::class.java)
        val mAdapter = NoticeMsgAdapter(R.layout.xw_item_notice_recyclerview,mList as ArrayList<NoticeBean>)
        mRecyclerView.adapter = mAdapter
        // Adds 12dp of vertical spacing between items.
        mRecyclerView.addItemDecoration(CommItemDecoration.createVertical(applicationContext,0,ViewHelper.dip2px(applicationContext,12f)))
        mAdapter.emptyView = LayoutInflater.from(applicationContext).inflate(R.layout.base_layout_data_empty,null)
        // Visibility is set from the query result: the empty view shows only when no notices were
        // found.
        mAdapter.emptyView.visibility = if (mList.isNotEmpty()) View.GONE else View.VISIBLE
        // The back button id is resolved through the publishsystem module's R class. Tapping it
        // closes this screen.
        findViewById<View>(com.ixmevex.publishsystem.R.id.mainHeadBack).setOnClickListener {
            finish()
        }
    }
}
