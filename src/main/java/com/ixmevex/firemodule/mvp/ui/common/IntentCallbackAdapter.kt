/*
 * Function object that forwards each received Intent straight to the wrapped callback.
 */
package com.ixmevex.firemodule.mvp.ui.common

import android.content.Intent

internal class IntentCallbackAdapter(private val callback: (Intent) -> Unit) : (Intent) -> Unit {
    override fun invoke(intent: Intent) = callback(intent)
}
