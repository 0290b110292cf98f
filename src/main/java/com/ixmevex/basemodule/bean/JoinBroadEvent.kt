package com.ixmevex.basemodule.bean

import entity.BroadMsg

/**
 * A device asking to join a broadcast. obj is the raw join message ("a@b@c@video@audio..."), peer
 * the node of the device ("_DEV_" + uuid); broadMsg (parsed channels) and bean (the device record)
 * are filled in after the device lookup.
 */
class JoinBroadEvent(
    var obj: String?,
    var peer: String?,
    var broadMsg: BroadMsg?,
    var bean: BaseCommonBean?
)
