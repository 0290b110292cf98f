/*
 * Turns a tapped field tag from a patrol row into an action: opening the owning org, showing the
 * map location, showing the tag as a detail, or opening the offline map screen. It is a (String)
 * -> Unit whose invoke forwards to handleTag; unmatched tags or blank fields do nothing.
 */
package com.ixmevex.firemodule.mvp.ui.org

import android.content.Intent
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.FireBean
import com.ixmevex.firemodule.mvp.ui.base.BaseRecyclerFragment
import com.ixmevex.firemodule.mvp.ui.layout.OfflineMapActivity

internal class PatrolContentTagHandler(
    private val fragment: BaseRecyclerFragment,
    private val activity: OrgDetailActivity,
    private val list: ArrayList<*>,
    private val bean: FireBean
) : (String) -> Unit {

    override fun invoke(tag: String) {
        handleTag(tag)
    }

    fun handleTag(tag: String) {
        when (tag) {
            "orgname" -> if (!bean.org_id.isNullOrBlank()) OrgDetailActivity.openOrgById(
                activity, bean.org_id!!.toInt()
            )

            "address" -> if (!bean.lat.isNullOrBlank()) activity.showLocationOnMap(
                bean.lat, bean.lng
            )

            "tag" -> if (!bean.tag.isNullOrBlank()) activity.showDetailItem(
                fragment.getString(R.string.base_tag),
                bean.tag
            )

            //离线地图
            "offmap_name" -> if (!bean.offmap.isNullOrBlank()) {
                // Only offmap, sent as the id extra, must be non-blank; offmap_name and offmap_img
                // go in as title and img even if null, and the fragment starts the activity.
                val intent = Intent(fragment.activity, OfflineMapActivity::class.java)
                intent.putExtra("title", bean.offmap_name)
                intent.putExtra("img", bean.offmap_img)
                intent.putExtra("id", bean.offmap)
                fragment.startActivity(intent)
            }

            else -> {}
        }
    }
}
