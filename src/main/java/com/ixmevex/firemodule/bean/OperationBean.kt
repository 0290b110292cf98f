/*
 * An index reply: FireBean markers for the map and titled counts, both null when absent.
 */
package com.ixmevex.firemodule.bean

/**
 * The electricity or water index: the units it covers (map markers) and its counts.
 */
class OperationBean {
    val markers: ArrayList<FireBean>? = null
    val count: ArrayList<OperationNumberBean>? = null
}
