/*
 * Declares the single callback that receives a meeting template list result.
 */
package com.ixmevex.av.mvp.callback

import com.ixmevex.av.bean.MeetingModeResult
import com.ixmevex.net.bean.HttpResult

interface MeetingTemplateCallback {

    fun onTemplateListComplete(result: HttpResult<MeetingModeResult>)
}
