/*
 * Each call returns a new, empty java.util.HashSet for String values.
 */
package com.ixmevex.firemodule.mvp.ui.layout

import java.util.HashSet

object StringSetSupplier : () -> HashSet<String> {

    override fun invoke(): HashSet<String> = createStringSet()

    private fun createStringSet(): HashSet<String> {
        return HashSet()
    }
}
