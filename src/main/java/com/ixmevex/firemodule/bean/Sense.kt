/*
 * Immutable record; only the sense map may be null.
 */
package com.ixmevex.firemodule.bean

import java.util.HashMap

data class Sense(val uuid: String, val timestamp: Long, val parseIcon: String, val sense: HashMap<String,String>?)
