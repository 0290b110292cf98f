/*
 * Callback for a publish-token result; its empty default body makes overriding it optional.
 */
package com.ixmevex.firemodule.mvp.callback

import com.ixmevex.basemodule.bean.LoginBean
import com.ixmevex.net.bean.HttpResult

interface MainActivityView {

    fun getPublishTokenComplete(result: HttpResult<LoginBean>) {}
}
