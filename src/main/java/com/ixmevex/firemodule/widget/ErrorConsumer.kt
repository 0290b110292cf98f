/*
 * An Rx error consumer that accepts any Throwable and does nothing with it.
 */
package com.ixmevex.firemodule.widget

import io.reactivex.functions.Consumer

internal object ErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        logError(t)
    }

    // errors are ignored
    private fun logError(t: Throwable) {

    }
}
