/*
 * Re-exports the base module's MapSenseDataHandle so fire module code can name it from this
 * package.
 */
package com.ixmevex.firemodule.bean

typealias MapSenseDataHandle = com.ixmevex.basemodule.bean.MapSenseDataHandle
