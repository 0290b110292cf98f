/*
 * A plain Serializable holder. model and url are aliases that read and write title and url_value,
 * so both names always give the same value.
 */
package com.ixmevex.basemodule.bean

import java.io.Serializable

/**
 * One node of the permission tree the login returns (LoginBean.auth / plats): menus, the pages
 * under them and the actions a page allows. Screens also build nodes by hand to tell a list or
 * picker page what to show.
 *
 * value is the node key ("org", "device", "add", "unitManageSelect", ...), url_value the endpoint
 * of its list, ext a query string appended to it, module the page family ("org", "conference",
 * ...). ismenu 1 marks a menu node, 0 an action; type and status drive how the home grid shows it.
 * check is the local selection of the left menu.
 */
class Auth(
    var title: String? = null,
    var name: String? = null,
    var value: String? = null,
    var url_value: String? = null,
    var ext: String? = null,
    var module: String? = null,
    var type: Int = 0,
    var status: Int = 0,
    var ismenu: Int = 0,
    var check: Boolean = false,
    var children: ArrayList<Auth>? = null,
    /** A picker's title, its list type and its list filter, as the forms that open pickers name them. */
    var url_name: String? = null,
    url: String? = null,
    var field: String? = null,
    var filter: String? = null
) : Serializable {
    /** Names some screens use: model the title, url the endpoint, editName the edit mode ("edit"). */
    var model: String?
        get() = title
        set(value) { title = value }
    /**
     * Reads and writes url_value, which also makes this property the Serializable field behind the
     * alias.
     */
    var url: String?
        get() = url_value
        set(value) { url_value = value }
    /**
     * Not a constructor parameter, so it starts null and is set afterwards.
     */
    var editName: String? = null

    /**
     * The url constructor parameter wins only when non-null: Auth(url_value = "a", url = "b") ends
     * with url_value "b", and with url null it stays "a".
     */
    init {
        if (url != null) url_value = url
    }
}
