package com.ixmevex.basemodule.bean

import android.view.SurfaceView
import entity.RequestBean

/**
 * P2P event posted by PgService on EventBus. type: 0 incoming request (bean), 1 show the preview
 * (surfaceView), 2 incoming two-way stream (bean and surfaceView), 3 request closed (bean),
 * 4 preview closed.
 */
data class PgMessage(
    val type: Int,
    val bean: RequestBean?,
    val surfaceView: SurfaceView? = null
)
