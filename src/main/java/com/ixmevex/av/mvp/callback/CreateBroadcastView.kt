package com.ixmevex.av.mvp.callback

/** The screen that starts a broadcast to the picked devices; its presenter calls nothing on it. */
interface CreateBroadcastView
