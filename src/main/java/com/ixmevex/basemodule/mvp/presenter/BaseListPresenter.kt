package com.ixmevex.basemodule.mvp.presenter

import com.ixmevex.basemodule.mvp.view.BaseListView

/**
 * Presenter of BaseListActivity.
 */
class BaseListPresenter(view: BaseListView) : BasePresenter<BaseListView>(view)
