/*
 * Returns a new, empty ArrayList of MyMapClusterItem each time it is invoked, so callers never
 * share one list.
 */
package com.ixmevex.firemodule.mvp.ui.layout

import com.ixmevex.firemodule.bean.MyMapClusterItem

object ClusterItemListSupplier : () -> ArrayList<MyMapClusterItem> {

    override fun invoke(): ArrayList<MyMapClusterItem> = createClusterItemList()

    private fun createClusterItemList(): ArrayList<MyMapClusterItem> {
        return ArrayList()
    }
}
