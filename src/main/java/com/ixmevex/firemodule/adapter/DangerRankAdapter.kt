/*
 * Draws a ranked list of organizations with their counts. The row background colour is chosen from
 * the adapter's type string.
 */
package com.ixmevex.firemodule.adapter

import android.graphics.Color
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.RankOrg
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder

class DangerRankAdapter
    (layoutInt: Int, data: java.util.ArrayList<RankOrg>, private val mType: String) :
    BaseQuickAdapter<RankOrg, BaseViewHolder>(layoutInt, data) {

    override fun convert(helper: BaseViewHolder, item: RankOrg) {
        var color:Int
        // Only "dangerRankZg" gives blue. "dangerRank" and any unknown type both fall through to
        // red.
        when (mType) {

            "dangerRank" -> color = Color.RED

            "dangerRankZg" -> color = Color.BLUE

            else -> color = Color.RED
        }

        // The displayed rank is 1-based, so the row at layoutPosition 0 shows "1". cnt is rendered
        // through toString.
        helper.setText(R.id.fire_textview18,(helper.layoutPosition + 1).toString())
            .setText(R.id.fire_textview19, item.org_name)
            .setText(R.id.fire_textview20, item.cnt.toString()).setBackgroundColor(
                R.id.mConstraintLayout, color)
    }
}
