/*
 * Both callbacks carry the page number they answer, so the tab can tell a first page from a later
 * one.
 */
package com.ixmevex.firemodule.mvp.view

import com.ixmevex.basemodule.bean.MonitorDevice

/** One tab of the meeting invite picker: a page of devices, or none for the page asked. */
interface MeetingSelectListView {
    fun showList(list: ArrayList<MonitorDevice>, pageNumber: Int)
    fun showEmpty(pageNumber: Int)
}
