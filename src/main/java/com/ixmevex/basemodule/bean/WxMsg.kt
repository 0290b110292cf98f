package com.ixmevex.basemodule.bean

/**
 * The WeChat profile bound to the user.
 */
data class WxMsg(
    var headimgurl: String? = null,
    var nickname: String? = null,
    var country: String? = null,
    var province: String? = null,
    var city: String? = null
)
