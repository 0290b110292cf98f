/*
 * urls starts as an empty Urls whose main and sub are null.
 */
package com.ixmevex.firemodule.bean

/**
 * The play addresses of a transport device: main and sub stream.
 */
class DeviceUrl {
    val urls: Urls = Urls()

    class Urls {
        val main: String? = null
        val sub: String? = null
    }
}
