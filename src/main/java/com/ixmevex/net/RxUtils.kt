/*
 * Exposes the shared io-to-main scheduler transformer to Java callers.
 */
package com.ixmevex.net

object RxUtils {
    /**
     * JvmStatic lets Java call RxUtils.ioMain() without going through INSTANCE.
     */
    @JvmStatic
    fun <T> ioMain() = RxSchedulers.ioToMain<T>()
}
