package com.ixmevex.av.bean

/**
 * EventBus event: the input sources changed; json is an InputInfo.
 */
class InputInformation(val json: String)
