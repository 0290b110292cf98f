package com.ixmevex.firemodule.bean

/**
 * A point of an area or a pipeline, as the server stores them (JSON).
 */
class SimpleLatLng(val lat: Double, val lng: Double)
