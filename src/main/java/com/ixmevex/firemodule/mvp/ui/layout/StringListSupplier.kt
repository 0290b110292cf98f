/*
 * Each invocation returns a newly allocated, empty ArrayList of String values.
 */
package com.ixmevex.firemodule.mvp.ui.layout

object StringListSupplier : () -> ArrayList<String> {

    override fun invoke(): ArrayList<String> = createStringList()

    private fun createStringList(): ArrayList<String> {
        return ArrayList()
    }
}
