/*
 * onCreate calls super and then the overridable onBaseCreate. A subclass that overrides
 * onBaseCreate must call super first, or the shared set-up below is skipped.
 */
package com.ixmevex.basemodule.base

import android.app.Application
import com.alibaba.android.arouter.launcher.ARouter
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import io.reactivex.plugins.RxJavaPlugins
import org.litepal.LitePal

/**
 * The app's start-up shared by every module: logging, routing, the local database and a last
 * handler for stream errors no subscriber takes. The app's own start-up (hosts, crash reports,
 * config) follows in a subclass's onBaseCreate after super.
 */
open class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        onBaseCreate()
    }

    /**
     * The logger is added first so the error handler set at the end has an output. ARouter and
     * LitePal must be set up before any route or database call.
     */
    open fun onBaseCreate() {
        Logger.addLogAdapter(AndroidLogAdapter())
        ARouter.init(this)
        LitePal.initialize(this)
        // Errors of finished streams (a request that fails after its screen closed) are logged
        // instead of crashing the app.
        RxJavaPlugins.setErrorHandler { Logger.e("undelivered: ${it.message}") }
    }
}
