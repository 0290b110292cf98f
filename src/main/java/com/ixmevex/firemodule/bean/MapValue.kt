package com.ixmevex.firemodule.bean

/**
 * A value of the map chart, passed to the chart page as it is.
 */
class MapValue
