/*
 * Binds a GeneralDataView to BasePresenter and declares no requests or state of its own.
 */
package com.ixmevex.firemodule.mvp.presenter

import com.ixmevex.basemodule.mvp.presenter.BasePresenter
import com.ixmevex.firemodule.mvp.callback.GeneralDataView

class GenaralDataPresenter(view: GeneralDataView): BasePresenter<GeneralDataView>(view) {

}
