/*
 * Consumer for RxJava error callbacks that receives a Throwable and does nothing with it.
 */
package com.ixmevex.firemodule.widget

import io.reactivex.functions.Consumer

internal object ErrorIgnoringConsumer : Consumer<Throwable> {
    override fun accept(error: Throwable?) {
        handleError(error)
    }

    // errors are deliberately ignored
    fun handleError(e: Throwable?) {
    }

}
