/*
 * Callback that receives the list of sensor types after they are loaded.
 */
package com.ixmevex.basemodule.callback

import com.ixmevex.basemodule.bean.SensorType
import org.json.JSONException

/**
 * 感知 需求类型
 */
interface SenseDataTypeListener {

    /**
     * Declares JSONException for Java callers, so implementations may throw it while handling the
     * data.
     */
    @Throws(JSONException::class)
    fun getTypeSucceed(data: ArrayList<SensorType>)

}
