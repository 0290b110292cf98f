package com.ixmevex.basemodule.mvp.ui.common

/**
 * The view of a detail tab (BaseDetailFragment); its presenters call nothing on it.
 */
interface BaseDetailFragmentView : DetailFragmentMarker
