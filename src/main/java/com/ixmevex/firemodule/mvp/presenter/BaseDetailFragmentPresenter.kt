/*
 * Presenter bound to BaseDetailFragmentView that adds nothing to BasePresenter.
 */
package com.ixmevex.firemodule.mvp.presenter

import com.ixmevex.basemodule.mvp.presenter.BasePresenter
import com.ixmevex.basemodule.mvp.ui.common.BaseDetailFragmentView

class BaseDetailFragmentPresenter(v: BaseDetailFragmentView) : BasePresenter<BaseDetailFragmentView>(v)
