/*
 * A Serializable linkage response: its code defaults to empty, its name may arrive under either
 * key, and each destination carries an id and a name the app can change.
 */
package com.ixmevex.firemodule.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A response event of an alarm linkage and the destinations it acts on.
 */
class ResponseBean : Serializable {
    val response: String = ""
    /**
     * Written as response_name; when read, it takes either response_name or responseName.
     */
    @SerializedName(value = "response_name", alternate = ["responseName"])
    val response_name: String? = null
    val destination: ArrayList<Destination>? = null

    class Destination : Serializable {
        val id: String? = null
        var name: String? = null
    }
}
