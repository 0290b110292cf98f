/*
 * Builds a service for a host and token through RetrofitClient.create.
 */
package com.ixmevex.net

object RetrofitManager {
    @JvmStatic
    fun <T> getService(host: String, token: String, clazz: Class<T>): T = RetrofitClient.create(host, token, clazz)
}
