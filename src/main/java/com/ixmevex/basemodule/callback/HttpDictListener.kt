/*
 * Callback that receives a fetched list of MainDict entries on success.
 */
package com.ixmevex.basemodule.callback

import com.ixmevex.basemodule.bean.MainDict

/**
 * 获取列表
 */
interface HttpDictListener {

    fun getDataSucceed(arrayList :ArrayList<MainDict>)

}
