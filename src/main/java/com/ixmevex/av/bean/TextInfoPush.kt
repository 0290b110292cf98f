/*
 * TextInfoAdapter shows name before content only when name is non-empty.
 */
package com.ixmevex.av.bean

/**
 * One line of the broadcast text chat: who sent it (uuid or name) and what it says.
 */
class TextInfoPush {
    var uuid: String? = null
    var content: String? = null
    var name: String? = null
}
