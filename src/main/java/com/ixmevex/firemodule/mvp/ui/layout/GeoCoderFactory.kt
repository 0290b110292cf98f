/*
 * Creates a new Baidu map GeoCoder through GeoCoder.newInstance each time it is invoked.
 */
package com.ixmevex.firemodule.mvp.ui.layout

import com.baidu.mapapi.search.geocode.GeoCoder

object GeoCoderFactory : () -> GeoCoder {

    override fun invoke(): GeoCoder = createGeoCoder()

    private fun createGeoCoder(): GeoCoder {
        return GeoCoder.newInstance()
    }
}
