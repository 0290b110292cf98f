/*
 * Screen for general data that builds its presenter with itself as the view and shows the title
 * from the intent extra "title". It also colours the refresh spinner of mSr and sends the header
 * back button to normal back handling.
 */
package com.ixmevex.firemodule.mvp.ui.data

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.ixmevex.basemodule.mvp.ui.base.BaseMvpActivity
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.mvp.presenter.GenaralDataPresenter
import com.ixmevex.firemodule.mvp.callback.GeneralDataView
import kotlinx.android.synthetic.main.fire_activity_general_data.*

class GeneralDataActivity : BaseMvpActivity<GenaralDataPresenter>(),
    GeneralDataView {

    override fun createPresenter(): GenaralDataPresenter {
        return GenaralDataPresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fire_activity_general_data
    }

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("title")
        // The refresh spinner cycles through these four colours in order.
        mSr.setColorSchemeResources(
            android.R.color.holo_blue_bright,
            android.R.color.holo_green_light, android.R.color.holo_orange_light,
            android.R.color.holo_green_dark
        )
        var gridLayoutManager = GridLayoutManager(applicationContext, 2)

    }

    override fun initEvent() {
        super.initEvent()
        findViewById<View>(R.id.mainHeadBack).setOnClickListener {
            onBackPressed()
        }
    }


}
