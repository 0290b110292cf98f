package com.ixmevex.xiaowei.bean

import com.ixmevex.basemodule.bean.BaseBean
import java.io.Serializable

/**
 * 机构概览 (user/org/getOrgOverview)
 */
data class OrgBean(
    val name: String? = null,
    val address: String? = null,
    val linkman: String? = null,
    val mobile: String? = null,
    val devicenum: Int? = null,
    val usernum: Int? = null
) : BaseBean(), Serializable
