/*
 * Only danwei is declared; the app sets it from the series the point belongs to.
 */
package com.ixmevex.firemodule.bean

/**
 * A point of a sewage chart; danwei is set from its series.
 */
class MapStatisticsSense {
    var danwei: String? = null
}
