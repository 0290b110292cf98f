/*
 * Holds the profile of the logged-in user. Every field is nullable or defaulted, so a profile
 * filled in only in part keeps the rest unset. Serializable lets the whole object be put in an
 * Intent or Bundle as one extra.
 */
package com.ixmevex.basemodule.bean

import java.io.Serializable

/**
 * The logged-in user (LoginBean.info). An empty instance is also posted on EventBus to tell the
 * main screens that the stored user changed.
 */
class UserInfo : Serializable {
    /**
     * Nullable, so an unset id is null, not 0.
     */
    var id: Int? = null
    var uuid: String? = null
    var username: String? = null
    var mobile: String? = null
    var password: String? = null
    var role: String? = null
    var role_name: String? = null
    var rolename: String? = null
    var wxnum: String? = null
    var qqnum: String? = null
    var email: String? = null
    var address: String? = null
    var avatar: String? = null
    /** Organisation id of the user. */
    var tenant: Int? = null
    var tenant_name: String? = null
    var orgname: String? = null
    var orgcode: String? = null
    var orgattr: String? = null
    var belong_org: Int? = null
    /** 0 when the user turned all alarm notices off. */
    var acceptAlarm: Int? = null
    /** Bit mask of the notice channels (1 message, 2 WeChat, 4 voice call). */
    var notices: Int? = null
    /** P2P relay address, host:port. */
    var p2ptrans: String? = null
    /** The P2P node only makes requests and does not serve any. */
    var requestOnly: Boolean = false
}
