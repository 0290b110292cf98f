package com.ixmevex.basemodule.base

/**
 * Base of the apps' login screens: a plain screen with the shared start-up of BaseActivity.
 */
abstract class BaseLoginActivity : BaseActivity()
