package com.ixmevex.firemodule.bean

/**
 * A point of a map layout; the screen reads it as it is.
 */
class MapLayoutItem
