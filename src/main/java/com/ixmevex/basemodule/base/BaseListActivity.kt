/*
 * Activity that gives the BaseMvpActivity base its list layout and a BaseListPresenter, and acts
 * itself as that presenter's BaseListView.
 */
package com.ixmevex.basemodule.base

import com.ixmevex.basemodule.R
import com.ixmevex.basemodule.mvp.presenter.BaseListPresenter
import com.ixmevex.basemodule.mvp.ui.base.BaseMvpActivity
import com.ixmevex.basemodule.mvp.view.BaseListView

class BaseListActivity: BaseMvpActivity<BaseListPresenter>(), BaseListView {

    override fun getLayoutId(): Int {
        return R.layout.base_activity_base_list
    }

    override fun createPresenter(): BaseListPresenter {
        // Passes this activity in as the presenter's view.
        return  BaseListPresenter(this)
    }
}
