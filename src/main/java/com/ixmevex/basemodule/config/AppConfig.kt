/*
 * Holds the app's server addresses, API paths, keys and counters as top-level properties, most of
 * them var so they can be replaced at run time. The accessors at file level and in AppConfig hold
 * no state of their own. Each getter reads, and each setter writes, one of those top-level
 * properties, so a change made through any name is seen through all the others. The starting
 * values of GRAY_SERVICE_ID_TWO, APP_TYPE and SERVER_VERSION come from calls made once, when these
 * properties are first initialized.
 */
package com.ixmevex.basemodule.config

var HOST: String = "http://192.168.4.132/"
var APP_PLAT: String = "ws://192.168.4.132:"
var FIRE_HOST: String = "http://192.168.4.132:10005/"

val GET_BASE_DATA: String = "system/system/getBaseDataRelation"
var P2P_IP: String = "p2p1.relay.example"
val P2P_PORT: String = "7781"

val GET_CHILD_VIDEOS: String = "device/video/getChildVideos"
val DELETE_VIDEO_MODE: String = "device/video/deleteVideoMode"


val LOAD_SIZE: Int = 20
val FIRE_KEY: String = "fire_login_key"
val PUBLISH_KEY: String = "publish_key"

var MAIN_APP_NAME = "智慧消防"

var FIRE_APP_NAME = "智慧城西"

var LOGIN_PATH = "/xw/LoginActivity"


/**
 * Copies FIRE_KEY's value at initialization; later writes change SAVE_KEY alone.
 */
var SAVE_KEY = FIRE_KEY


var GRAY_SERVICE_ID_TWO: Int = DictCodes.codes.serviceId()

var MAIN_KEY: Int = 654


var SOCKET_ADDRESS = ""

var UPLOAD_HOST = "https://upload.qiniup.com/"

/** The publish system's site as the code names it, and its host (AppUtils.changeHost): login API under apis/, pages under h5/. */
const val PUBLISH_SITE = "https://fire.example/"
/**
 * Starts as PUBLISH_SITE but is a var, so it may later differ from that constant.
 */
var PUBLISH_HOST = PUBLISH_SITE

val SAVE_VIDEO_MODE: String = "device/video/saveVideoMode"
val BASE_MODULE_NAME: String = "base"
var USER_TYPE: Int = 0
var APP_TYPE: Int = AppTypes.platformType
var SERVER_VERSION: Int = ServerVersion.newVersion()

// The names BaseFireMainActivity imports; each reads and writes the one value above.
var apiUrl: String
    get() = HOST
    set(value) { HOST = value }
var baseUrl: String
    get() = FIRE_HOST
    set(value) { FIRE_HOST = value }
val fireLoginKey: String get() = FIRE_KEY
var grayServiceId: Int
    get() = GRAY_SERVICE_ID_TWO
    set(value) { GRAY_SERVICE_ID_TWO = value }
var socketAddress: String
    get() = SOCKET_ADDRESS
    set(value) { SOCKET_ADDRESS = value }

/**
 * The settings under the names their callers use: each name reads the one stored value above.
 */
object AppConfig {
    var apiUrl: String
        /**
         * JvmName renames the getter so it does not clash on the JVM with the getApiUrl() function
         * declared below; the other renamed getters avoid the same clash.
         */
        @JvmName("apiUrl") get() = HOST
        set(value) { HOST = value }
    var baseUrl: String
        @JvmName("baseUrl") get() = FIRE_HOST
        set(value) { FIRE_HOST = value }
    var saveKey: String
        @JvmName("saveKey") get() = SAVE_KEY
        set(value) { SAVE_KEY = value }
    var grayServiceId: Int
        @JvmName("grayServiceId") get() = GRAY_SERVICE_ID_TWO
        set(value) { GRAY_SERVICE_ID_TWO = value }
    val fireLoginKey: String @JvmName("fireLoginKey") get() = FIRE_KEY
    val FIRE_LOGIN_KEY: String get() = FIRE_KEY
    /**
     * Qualified to reach the top-level FIRE_KEY, because the bare name would resolve to this
     * property and recurse.
     */
    val FIRE_KEY: String get() = com.ixmevex.basemodule.config.FIRE_KEY
    val publishKey: String get() = PUBLISH_KEY
    val loginPath: String @JvmName("loginPath") get() = LOGIN_PATH
    val baseDataPath: String get() = GET_BASE_DATA
    val savePlayModePath: String get() = SAVE_VIDEO_MODE
    val moduleName: String get() = BASE_MODULE_NAME
    val pageSize: Int @JvmName("pageSize") get() = LOAD_SIZE

    fun getApiUrl() = HOST
    fun getBaseUrl() = FIRE_HOST
    fun getSaveKey() = SAVE_KEY
    /**
     * Returns SAVE_KEY, not FIRE_KEY, so it follows any change made through saveKey.
     */
    fun getLoginKey() = SAVE_KEY
    fun getFireLoginKey() = FIRE_KEY
    fun getGrayServiceId() = GRAY_SERVICE_ID_TWO
    fun getLoginPath() = LOGIN_PATH
    fun getP2pHost() = P2P_IP
    fun getP2pPort() = P2P_PORT
    fun getPageSize() = LOAD_SIZE
    fun getLoadSize() = LOAD_SIZE
    fun getAppType() = APP_TYPE
    fun getUserType() = USER_TYPE
    fun getServerVersion() = SERVER_VERSION
    fun getMainAppName() = MAIN_APP_NAME
}
