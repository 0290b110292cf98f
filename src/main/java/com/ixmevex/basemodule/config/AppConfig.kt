package com.ixmevex.basemodule.config

var HOST: String = "http://192.168.4.132/"
var APP_PLAT: String = "ws://192.168.4.132:"
var FIRE_HOST: String = "http://192.168.4.132:10005/"

val GET_BASE_DATA: String = "system/system/getBaseDataRelation"
val P2P_IP: String = "p2p1.relay.example"
val P2P_PORT: String = "7781"

val GET_CHILD_VIDEOS: String = "device/video/getChildVideos"
val DELETE_VIDEO_MODE: String = "device/video/deleteVideoMode"


val LOAD_SIZE: Int = 20
val FIRE_KEY: String = "fire_login_key"
val PUBLISH_KEY: String = "publish_key"

var MAIN_APP_NAME = "智慧消防"

var FIRE_APP_NAME = "智慧城西"

var LOGIN_PATH = "/intelligentfire/LoginActivity"


/**
 * SAVE_KEY is evaluated once at load time, so it holds FIRE_KEY's value, not a live link to it.
 */
var SAVE_KEY = FIRE_KEY


/**
 * Evaluated once when this file's top-level properties are first initialized, not re-read on each
 * access.
 */
var GRAY_SERVICE_ID_TWO: Int = DictCodes.codes.serviceId()

var MAIN_KEY: Int = 654


var SOCKET_ADDRESS = ""
