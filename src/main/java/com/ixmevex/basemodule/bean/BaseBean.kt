/*
 * Subclasses inherit id, which stays 0 until set.
 */
package com.ixmevex.basemodule.bean

import java.io.Serializable

/**
 * Base of the server records that have an id (devices, alarm linkages, properties).
 */
open class BaseBean : Serializable {
    var id: Int = 0
}
