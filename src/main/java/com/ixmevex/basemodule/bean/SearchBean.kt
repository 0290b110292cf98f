package com.ixmevex.basemodule.bean

import org.litepal.crud.LitePalSupport

/**
 * A search field of a list (title shown, parameters the request key) and, when stored, a past
 * search of a list type with its keyword.
 */
class SearchBean(
    var type: String = "",
    var title: String = "",
    var parameters: String = "",
    var keyword: String? = null
) : LitePalSupport()
