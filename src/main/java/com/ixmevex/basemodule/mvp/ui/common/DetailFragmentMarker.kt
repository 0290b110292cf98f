package com.ixmevex.basemodule.mvp.ui.common

/**
 * 详情Fragment视图的标记接口
 */
interface DetailFragmentMarker
