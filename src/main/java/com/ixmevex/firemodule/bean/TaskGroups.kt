package com.ixmevex.firemodule.bean

import java.io.Serializable

/**
 * A titled group of a plan's objects, shown as one card.
 */
class TaskGroups(val type: String, val title: String, val list: ArrayList<FireBean>) : Serializable
