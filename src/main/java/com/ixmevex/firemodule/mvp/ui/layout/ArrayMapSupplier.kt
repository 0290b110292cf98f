/*
 * Supplies a fresh, empty ArrayMap from String keys to nullable String values on each call.
 */
package com.ixmevex.firemodule.mvp.ui.layout

import android.util.ArrayMap

object ArrayMapSupplier : () -> ArrayMap<String, String?> {
    override fun invoke(): ArrayMap<String, String?> = createArrayMap()

    private fun createArrayMap(): ArrayMap<String, String?> {
        return ArrayMap()
    }
}
