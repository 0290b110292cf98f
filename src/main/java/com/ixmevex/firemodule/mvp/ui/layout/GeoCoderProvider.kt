/*
 * Hands out a GeoCoder from GeoCoder.newInstance() on every invocation, wherever a () -> GeoCoder
 * function is expected.
 */
package com.ixmevex.firemodule.mvp.ui.layout

import com.baidu.mapapi.search.geocode.GeoCoder

/**
 * 创建新的 GeoCoder 实例的提供者对象。
 */
internal object GeoCoderProvider : () -> GeoCoder {

    override fun invoke(): GeoCoder = newGeoCoder()

    private fun newGeoCoder(): GeoCoder = GeoCoder.newInstance()
}
