/*
 * Three entry points that all call RetrofitClient.create with the same host, token and interface.
 * Each call therefore builds a fresh client and service.
 */
package com.ixmevex.net

/**
 * Services of the shared modules, each built for a host and the token of a login.
 */
object ApiServiceFactory {
    @JvmStatic
    fun <T> create(host: String, token: String, clazz: Class<T>): T = RetrofitClient.create(host, token, clazz)

    @JvmStatic
    fun <T> createService(host: String, token: String, clazz: Class<T>): T = RetrofitClient.create(host, token, clazz)

    @JvmStatic
    fun <T> getService(host: String, token: String, clazz: Class<T>): T = RetrofitClient.create(host, token, clazz)
}
