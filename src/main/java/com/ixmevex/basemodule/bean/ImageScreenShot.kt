package com.ixmevex.basemodule.bean

import android.view.View

/**
 * Posted after a screenshot: the image file and the view the preview animates from.
 */
class ImageScreenShot(val path: String, val v: View)
