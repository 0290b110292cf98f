/*
 * An empty callback: invoking it does nothing and returns Unit.
 */
package com.ixmevex.firemodule.mvp.ui.common

internal object NoOpAction : () -> Unit {
    override fun invoke() {}
}
