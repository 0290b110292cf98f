package com.ixmevex.firemodule.mvp.ui.base

import com.ixmevex.basemodule.base.BaseActivity

/**
 * The base of the fire module's screens: BaseActivity (layout, init order, loading dialog, Rx
 * container, calls, previews and messages) for the screens under the fire login.
 */
abstract class FireBaseActivity : BaseActivity()
