/*
 * Re-exports the base module's MapSenseDataHandleData so fire module code can name it from this
 * package.
 */
package com.ixmevex.firemodule.bean

typealias MapSenseDataHandleData = com.ixmevex.basemodule.bean.MapSenseDataHandleData
