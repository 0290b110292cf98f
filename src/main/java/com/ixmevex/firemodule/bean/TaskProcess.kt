/*
 * One step of a task's process, with its action, operator and time from the reply and a status the
 * app may rewrite.
 */
package com.ixmevex.firemodule.bean

/**
 * A step of a task's process.
 */
class TaskProcess {
    var status: String? = null
    val action: String? = null
    val operator_name: String? = null
    val action_time: String? = null
}
