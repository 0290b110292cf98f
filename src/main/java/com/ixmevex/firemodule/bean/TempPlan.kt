package com.ixmevex.firemodule.bean

/**
 * The platform's current temporary plan.
 */
class TempPlan {
    var plan_id: Int = 0
}
