package com.ixmevex.basemodule.bean

/**
 * Posted when the server logs the user out: 1 logged in elsewhere, 2 password changed, 3 user
 * disabled, 4 organisation deactivated.
 */
data class ForceOffline(var id: Int = 0)
