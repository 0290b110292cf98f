/*
 * Only two transformers do the work: ioToMain and ioToIo. Every other generic method returns one
 * of them unchanged, so any name a caller picks gives one of these two thread switches.
 */
package com.ixmevex.net

import io.reactivex.ObservableTransformer
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Thread switches for requests: work on the io pool, results on the main thread (io2io and the
 * like keep the results on the io pool). The callers use many names for the same switch.
 */
object RxSchedulers {
    /**
     * subscribeOn moves the subscription and upstream work onto io. observeOn then hands each
     * item, error and completion to the main thread.
     */
    @JvmStatic
    fun <T> ioToMain(): ObservableTransformer<T, T> =
        ObservableTransformer { it.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()) }

    /**
     * Results stay on the io pool, so a subscriber using this must not touch views.
     */
    @JvmStatic
    fun <T> ioToIo(): ObservableTransformer<T, T> =
        ObservableTransformer { it.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()) }

    /** The io pool itself, for subscribeOn. */
    @JvmStatic
    fun io(): Scheduler = Schedulers.io()

    /**
     * Each of these is ioToMain under another name, whatever the name says: mainThread, ioThread
     * and timerToMain all subscribe on io and deliver on the main thread alike.
     */
    @JvmStatic fun <T> applySchedulers() = ioToMain<T>()
    @JvmStatic fun <T> transformer() = ioToMain<T>()
    @JvmStatic fun <T> ioMain() = ioToMain<T>()
    @JvmStatic fun <T> mainThread() = ioToMain<T>()
    @JvmStatic fun <T> io_main() = ioToMain<T>()
    @JvmStatic fun <T> io2main() = ioToMain<T>()
    @JvmStatic fun <T> switchIoToUi() = ioToMain<T>()
    @JvmStatic fun <T> ioThread() = ioToMain<T>()
    @JvmStatic fun <T> scheduler() = ioToMain<T>()
    @JvmStatic fun <T> schedulers() = ioToMain<T>()
    @JvmStatic fun <T> timerToMain() = ioToMain<T>()
    @JvmStatic fun <T> uploadIoToMain() = ioToMain<T>()
    @JvmStatic fun <T> applyObservableSchedule() = ioToMain<T>()
    @JvmStatic fun <T> compose() = ioToMain<T>()
    /**
     * The only alias of ioToIo.
     */
    @JvmStatic fun <T> io2io() = ioToIo<T>()
}
