/*
 * Holds the state of one wave segment; the float arrays are null until filled, and both offsets
 * start at 0.
 */
package com.ixmevex.basemodule.bean

/**
 * One wave segment of the water level view: its width in px and index (tag), the sine heights of
 * each column (yPositons), the two scroll offsets and the shifted copies drawn each frame.
 */
class WaveBean(var width: Int, var tag: Int) {
    var xOff: Int = 0
    var twoOff: Int = 0
    var yPositons: FloatArray? = null
    var resetOne: FloatArray? = null
    var resetTwo: FloatArray? = null
}
