package com.ixmevex.firemodule.bean

/**
 * A sensor type: name, unit and code.
 */
class SenseType(val name: String?, val danwei: String, val code: String?)
