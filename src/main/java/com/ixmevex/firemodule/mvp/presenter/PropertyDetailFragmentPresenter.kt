/*
 * Ties a BaseDetailFragmentView to BasePresenter and adds no requests or state of its own.
 */
package com.ixmevex.firemodule.mvp.presenter

import com.ixmevex.basemodule.mvp.presenter.BasePresenter
import com.ixmevex.basemodule.mvp.ui.common.BaseDetailFragmentView

class PropertyDetailFragmentPresenter(v: BaseDetailFragmentView) : BasePresenter<BaseDetailFragmentView>(v) {
}
