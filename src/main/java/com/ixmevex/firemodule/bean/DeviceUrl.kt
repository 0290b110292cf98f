package com.ixmevex.firemodule.bean

/**
 * The play addresses of a transport device: main and sub stream.
 */
class DeviceUrl {
    var urls: Urls = Urls()

    class Urls {
        var main: String? = null
        var sub: String? = null
    }
}
