package com.ixmevex.basemodule.mvp.presenter

import com.ixmevex.basemodule.mvp.view.EmptyView

/**
 * Presenter of a screen that loads nothing through a presenter.
 */
class EmptyPresenter(view: EmptyView) : BasePresenter<EmptyView>(view)
