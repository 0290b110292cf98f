/*
 * Creates a fresh MapSelectAdapter on each invocation, bound to the fire_item_map_select row
 * layout and an initially empty list.
 */
package com.ixmevex.firemodule.mvp.ui.layout

import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.adapter.MapSelectAdapter

object MapSelectAdapterSupplier : () -> MapSelectAdapter {

    override fun invoke(): MapSelectAdapter = createMapSelectAdapter()

    private fun createMapSelectAdapter(): MapSelectAdapter {
        return MapSelectAdapter(R.layout.fire_item_map_select, ArrayList())
    }
}
