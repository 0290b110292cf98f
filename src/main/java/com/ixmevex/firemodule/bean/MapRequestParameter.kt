/*
 * A request flag that starts false and is set to true by callers once a reply has been drawn.
 */
package com.ixmevex.firemodule.bean

/**
 * State of a marker request: isSuccess is set once a reply could be drawn.
 */
class MapRequestParameter {
    var isSuccess: Boolean = false
}
