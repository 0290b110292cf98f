/*
 * Returns a new, empty, mutable ArrayList of String on every invocation.
 */
package com.ixmevex.firemodule.mvp.ui.layout

object EmptyStringListSupplier : () -> ArrayList<String> {

    override fun invoke(): ArrayList<String> = createStringList()

    private fun createStringList(): ArrayList<String> {
        return ArrayList()
    }
}
