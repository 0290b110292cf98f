/*
 * Being a stateless singleton object, it can be passed to any number of subscriptions; nothing is
 * shown to the user.
 */
package com.ixmevex.av.widget

import io.reactivex.functions.Consumer

/**
 * Error handler of the member rows' requests: the failure is only printed.
 */
internal object ErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }
}
