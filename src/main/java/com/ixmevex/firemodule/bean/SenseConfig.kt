/*
 * The interval and accuracy strings of a host's sensors, both empty when missing.
 */
package com.ixmevex.firemodule.bean

/**
 * The report interval and accuracy of a host's sensors.
 */
class SenseConfig {
    val interval: String = ""
    val accuracy: String = ""
}
