/*
 * The current temporary plan's id, which is 0 when the reply has none.
 */
package com.ixmevex.firemodule.bean

/**
 * The platform's current temporary plan.
 */
class TempPlan {
    val plan_id: Int = 0
}
