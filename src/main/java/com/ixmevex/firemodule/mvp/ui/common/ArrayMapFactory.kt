/*
 * Each invocation returns a new, empty ArrayMap of String to String?.
 */
package com.ixmevex.firemodule.mvp.ui.common

import android.util.ArrayMap

internal object ArrayMapFactory : () -> ArrayMap<String, String?> {
    override fun invoke(): ArrayMap<String, String?> = ArrayMap()
}
