/*
 * Activity base that builds its presenter before the parent onCreate runs, so it is set from then
 * on, and detaches that presenter's view after the parent onDestroy.
 */
package com.ixmevex.firemodule.mvp.ui.base

import android.os.Bundle
import com.ixmevex.basemodule.mvp.presenter.BasePresenter

abstract class FireBaseMvpActivity<P : BasePresenter<*>> : FireBaseActivity() {
    protected lateinit var mvpPresenter: P

    override fun onCreate(savedInstanceState: Bundle?) {
        mvpPresenter = createPresenter()
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        mvpPresenter.detachView()
    }

    protected abstract fun createPresenter(): P
}
