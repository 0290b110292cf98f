/*
 * Serializable wrapper around a generic list that defaults to null.
 */
package com.ixmevex.basemodule.bean

import java.io.Serializable

data class BaseListBean<T>(
    val list: ArrayList<T>? = null
): Serializable
