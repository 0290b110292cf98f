/*
 * Shows a two-column grid with an audio-video meeting entry and a fire broadcast entry, each
 * opening an ARouter page with the app's primary color as the header color. initView does all of
 * the setup: it hides the back button, fills the adapter, sets the header title and stretches the
 * header by the status bar height. initEvent is left empty, and the presenter is an
 * EmptyPresenter.
 */
package com.ixmevex.xiaowei.ui.function

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixmevex.basemodule.bean.AddBean
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.mvp.presenter.EmptyPresenter
import com.ixmevex.basemodule.mvp.ui.base.BaseMvpLazyLoadFragment
import com.ixmevex.basemodule.mvp.view.EmptyView
import com.ixmevex.basemodule.utils.RouteUtils
import com.ixmevex.basemodule.utils.ViewHelper
import com.ixmevex.xiaowei.R
import com.ixmevex.xiaowei.adapter.FunctionAdapter
import com.draleno.library.adapter.base.BaseQuickAdapter
import java.util.ArrayList

class FunctionFragment : BaseMvpLazyLoadFragment<EmptyPresenter>(), EmptyView {
    override fun createPresenter(): EmptyPresenter {
        return EmptyPresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.xw_fragment_fuction
    }

    override fun initEvent() {

    }

    override fun initView() {
        requireView().findViewById<ImageView>(R.id.mainHeadBack).visibility = View.GONE
        // The layout manager is set before the adapter is attached further down, and two columns
        // put both entries on one row.
        requireView().findViewById<RecyclerView>(R.id.mFunctionRecyclerView).layoutManager = GridLayoutManager(context, 2)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.mFunctionRecyclerView)
        val datas = ArrayList<AddBean>()
        datas.add(AddBean(getString(R.string.av_meeting), icon = R.drawable.xw_meeting))
        datas.add(AddBean(getString(R.string.fire_broadcast), icon = R.drawable.xw_broad))
        val adapter = FunctionAdapter(R.layout.xw_item_function_recyclerview, datas)
        // Positions follow the order of datas: 0 is the meeting, and any other position opens the
        // broadcast page.
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            if (position == 0) {
                val loginBean = RouteUtils.getLoginBean(AppConfig.getFireLoginKey())
                // This is null when no login bean is stored or none of its auths has the value
                // "conference", and the null is still passed as the "bean" extra.
                val firstOrNull: Auth? = loginBean?.auth?.firstOrNull {
                    it.value == "conference"
                }
                ARouter.getInstance()
                        .build("/fire/PageSlidingActivity")
                    .withSerializable("bean", firstOrNull)
                    .withInt("headColor", ContextCompat.getColor(context!!, R.color.xw_colorPrimary))
                    .withString("module", "conference")
                    .navigation()
            } else {
                ARouter.getInstance()
                    .build("/fire/BroadModeActivity")
                    .withInt("headColor",ContextCompat.getColor(context!!,R.color.xw_colorPrimary))
                    .withString("type", "broad")
                    .navigation()
            }
        }
        recyclerView.adapter = adapter
        view?.findViewById<TextView>(R.id.fireHeadText).apply {
            this?.text = getString(R.string.xw_function);
        }
        //撑开顶部
        val statusBarHeight = resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"))
        val layoutParams = requireView().findViewById<View>(R.id.xw_include2).layoutParams
        // The header becomes the status bar height plus 48 dp; for example, a 72 px status bar
        // with dip2px scaling by density 3 gives 72 + 144 = 216 px.
        layoutParams.height = statusBarHeight + ViewHelper.dip2px(context, 48f)
    }
}
