package com.ixmevex.firemodule.bean

/**
 * A step of a task's process.
 */
class TaskProcess {
    var status: String? = null
    var action: String? = null
    var operator_name: String? = null
    var action_time: String? = null
}
