/*
 * Fills the marker dialog with a building's detail when an Rx call returns a successful
 * HttpResult. Fields of the result's info become one list of label and value rows. Four count rows
 * become a clickable second list, and the chart data is sent to the dialog's web view. The click
 * listener keeps the same row list it gave the adapter, so a clicked position maps straight to its
 * row.
 */
package com.ixmevex.firemodule.widget

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.google.gson.Gson
import com.ixmevex.basemodule.utils.AppUtils
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.adapter.MemberDetailAdapter
import com.ixmevex.firemodule.bean.MapBuildDetailResult
import com.ixmevex.firemodule.widget.MapMarkerMsgDialog.MapMarkerDetail.MapDetailItem
import com.ixmevex.net.bean.HttpResult
import com.draleno.library.adapter.base.BaseQuickAdapter
import io.reactivex.functions.Consumer
import org.json.JSONObject

/**
 * Takes the dialog as the only state; the dialog must already have both RecyclerViews and the web
 * view, since they are found by id on each result.
 */
internal class BuildDetailConsumer<T>(private val dialog: MapMarkerMsgDialog) : Consumer<HttpResult<MapBuildDetailResult>> {
    override fun accept(t: HttpResult<MapBuildDetailResult>) {
        bindBuildDetail(t)
    }

    private fun bindBuildDetail(t: HttpResult<MapBuildDetailResult>) {
        // A failed status returns at once, so the dialog's lists and chart stay as they were.
        if (!t.isStatus) return
        val info = t.data.info
        // A null info skips both lists, but the chart below still runs.
        info?.let {
            val itemList = arrayListOf<MapDetailItem>()
            // Blank or null fields add no row, so the list holds between zero and seven rows in
            // this order.
            if (!info.village_name.isNullOrBlank())
                itemList.add(MapDetailItem(dialog.context.getString(R.string.base_belong_villiage), info.village_name,alwaysShow = true))
            if (!info.address.isNullOrBlank())
                itemList.add(MapDetailItem(dialog.context.getString(R.string.base_address_detail), info.address,alwaysShow = true))
            if (!info.jwh.isNullOrBlank())
                itemList.add(MapDetailItem(dialog.context.getString(R.string.base_jwh), info.jwh,alwaysShow = true))
            if (!info.lat.isNullOrBlank())
                itemList.add(MapDetailItem(dialog.context.getString(R.string.base_lat), info.lat,alwaysShow = true))
            if (!info.lng.isNullOrBlank())
                itemList.add(MapDetailItem(dialog.context.getString(R.string.base_lng), info.lng,alwaysShow = true))
            if (!info.zafzr.isNullOrBlank())
                itemList.add(MapDetailItem(dialog.context.getString(R.string.base_zafzr), if (info.zafzr.isNullOrBlank()) dialog.context.getString(R.string.base_none) else info.zafzr.toString(),alwaysShow = true))
            if (!info.zafzr_phone.isNullOrBlank())
                itemList.add(MapDetailItem(dialog.context.getString(R.string.base_zafzr_phone), if (info.zafzr_phone.isNullOrBlank()) dialog.context.getString(R.string.base_none) else info.zafzr_phone.toString(),alwaysShow = true))
            dialog.findViewById<RecyclerView>(R.id.mMsgRecyclerView).adapter = MemberDetailAdapter(R.layout.fire_item_member_msg_recyclerview, itemList)
            // Sets the layout manager on the counts list before its adapter is set below.
            AppUtils.setLayoutManager(dialog.context, dialog.findViewById<RecyclerView>(R.id.mRecyclerView))
            val itemList2 = arrayListOf<MapDetailItem>()
            // Each count row carries a key and an array of that same key, a path string and
            // further strings; a null count shows as an empty value.
            itemList2.add(MapDetailItem(dialog.context.getString(R.string.base_floor_num),
                    t.data.num?.floor?.toString() ?: ""
                    ,"floorList", arrayOf("floorList", "map/total/getFloorList", "build_id"),alwaysShow = true))
            itemList2.add(MapDetailItem(dialog.context.getString(R.string.base_room_num),
                    t.data.num?.room?.toString() ?: ""
                    ,"roomList", arrayOf("roomList", "map/total/getRoomList", "build_id"),alwaysShow = true))
            itemList2.add(MapDetailItem(dialog.context.getString(R.string.fire_room_bad),
                    t.data.num?.roombad?.toString() ?: ""
                    ,"roomBadList", arrayOf("roomBadList", "map/total/getBadList", "build_id", "other"),alwaysShow = true))
            itemList2.add(MapDetailItem(dialog.context.getString(R.string.fire_member_bad),
                    t.data.num?.memberbad?.toString() ?: ""
                    ,"memberBadList", arrayOf("memberBadList", "map/total/getMemberBadList", "build_id", "other"),alwaysShow = true))
            val mBuildDetailAdapter = MemberDetailAdapter(R.layout.fire_item_member_msg_recyclerview, itemList2)
            dialog.findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mBuildDetailAdapter
            // The listener gets itemList2 itself, so positions from the adapter index the right
            // row.
            mBuildDetailAdapter.onItemClickListener = BuildDetailClickListener(itemList2, this, t)
        }
        t.data.chart?.let {
            // Being inside the inline let, this return leaves the whole method, so an empty chart
            // leaves the web view unchanged.
            if (it.isEmpty()) return
            val mJson = JSONObject()
            mJson.put("height", 200)//图形高度 Int
            // Data and legend are put in as JSON text, so the payload holds them as strings inside
            // the outer JSON.
            mJson.put("data", Gson().toJson(it))// 数据 [] []
            mJson.put("legend", Gson().toJson(arrayOf(dialog.context.getString(R.string.fire_room_bad),
                    dialog.context.getString(R.string.fire_member_bad)
            )))//图例 []
            mJson.put("type", 3)//类型 Int
            mJson.put("title", "")//标题 String
            // The null callback means any reply from the page's handler is ignored.
            dialog.findViewById<BridgeWebView>(R.id.mWebView).callHandler("initSingerChart", mJson.toString(), null)
        }
    }

    private class BuildDetailClickListener(private val list: ArrayList<MapDetailItem>,
                                           private val consumer: BuildDetailConsumer<*>,
                                           private val result: HttpResult<MapBuildDetailResult>)
        : BaseQuickAdapter.OnItemClickListener {
        /**
         * With no detail listener set on the dialog, a click does nothing; otherwise the row goes
         * out together with the dialog's build id.
         */
        override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
            consumer.dialog.getDetailItemClickListener()?.onDetailItemClick(list[position],consumer.dialog.getBuildId())
        }
    }

}
