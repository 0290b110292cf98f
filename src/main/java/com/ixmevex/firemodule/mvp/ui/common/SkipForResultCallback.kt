/*
 * Function object that hands each result Intent straight to the wrapped callback.
 */
package com.ixmevex.firemodule.mvp.ui.common

import android.content.Intent

internal class SkipForResultCallback(private val callback: (Intent) -> Unit) : (Intent) -> Unit {
    override fun invoke(intent: Intent) = callback(intent)
}
