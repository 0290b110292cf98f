package com.ixmevex.basemodule.bean

import java.io.Serializable

/**
 * Map centre of the map mode in the login data (LoginBean.lnglat). Nothing reads its fields; it
 * only has to travel with the serialized LoginBean.
 */
class LoginMapLnglat : Serializable
