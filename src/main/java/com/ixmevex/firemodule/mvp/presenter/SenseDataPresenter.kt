/*
 * Presenter bound to SenseDataView with no members beyond BasePresenter's.
 */
package com.ixmevex.firemodule.mvp.presenter

import com.ixmevex.basemodule.mvp.presenter.BasePresenter
import com.ixmevex.firemodule.mvp.callback.SenseDataView

class SenseDataPresenter(view: SenseDataView) : BasePresenter<SenseDataView>(view)
