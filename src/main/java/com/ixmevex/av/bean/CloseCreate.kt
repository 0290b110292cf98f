package com.ixmevex.av.bean

/**
 * EventBus event: an assigned broadcast is running, so the screen that created it may close.
 */
class CloseCreate
