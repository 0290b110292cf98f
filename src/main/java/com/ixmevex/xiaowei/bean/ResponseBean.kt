package com.ixmevex.xiaowei.bean

import java.io.Serializable

/**
 * 联动的响应事件: response 事件代码, responseName 事件名称, destination 目标
 */
data class ResponseBean(
    val response: String? = null,
    val responseName: String? = null,
    val destination: List<ResponsePerson>? = null
) : Serializable

/**
 * 响应目标: 人员id或设备uuid, 名称
 */
data class ResponsePerson(val id: String? = null, val name: String? = null) : Serializable
