/*
 * Renders each Auth permission entry as a row with an icon and a caption. bindItem lowercases the
 * entry's value and maps it through a fixed table to an icon name. It then asks MapIconProvider to
 * resolve that name against mContext, and falls back to fire_bigdata when no icon comes back. The
 * caption comes from title, then name, then an empty string. Entries whose type is 1 but whose
 * status is not 1 get a grey icon, and all other entries have any tint removed.
 */
package com.ixmevex.firemodule.adapter

import android.graphics.Color
import android.widget.ImageView
import com.ixmevex.basemodule.bean.Auth
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.icon.MapIconProvider
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder
import java.util.Locale

class MainCenterAdapter(layoutResId: Int, data: ArrayList<Auth>) : BaseQuickAdapter<Auth, BaseViewHolder>(layoutResId, data) {
    override fun convert(holder: com.draleno.library.adapter.base.BaseViewHolder, item: Auth) {
        bindItem(holder, item)
    }

    protected fun bindItem(helper:com.draleno.library.adapter.base.BaseViewHolder, item: Auth){
        // Maps the permission value to the name of its icon resource
        val guid = when(item.value?.toLowerCase(Locale.CHINA)){
            "xf-facility-list" -> "fire_firedevice"
            "sw-facility-list" -> "fire_firedevice"
            "xf-device-list" -> "fire_device"
            "sq-device-list" -> "fire_device"
            "sw-device-list" -> "fire_device"
            "gw-device-list" -> "fire_device"
            "unitinfoanalyzesub" -> "fire_unitmanage"
            "xf-hidden-danger" -> "fire_hidedangemanage"
            "sq-hidden-danger" -> "fire_hidedangemanage"
            "sw-hidden-danger" -> "fire_hidedangemanage"
            "xf-alarm-log" -> "fire_alarmlog"
            "xf-alarm-log-patrol" -> "fire_alarmlog"
            "xf-alarm-linkage" -> "fire_alarmlinkage"
            "sq-alarm-log" -> "fire_alarmlog"
            "sq-alarm-log-patrol" -> "fire_alarmlog"
            "sq-alarm-linkage" -> "fire_alarmlinkage"
            "sw-alarm-log" -> "fire_alarmlog"
            "sw-alarm-log-patrol" -> "fire_alarmlog"
            "sw-alarm-linkage" -> "fire_alarmlinkage"
            "gw-alarm-log" -> "fire_alarmlog"
            "gw-alarm-linkage" -> "fire_alarmlinkage"
            "sq-monitor-list" -> "fire_monitorpoint"
            "xf-monitor-list" -> "fire_monitorpoint"
            "sw-monitor-list" -> "fire_monitorpoint"
            "gw-monitor-list" -> "fire_monitorpoint"
            "alarmcount" -> "fire_alarmanalyzesub"
            "alarmlyout" -> "fire_alarm"
            "xf-monitor-layout" -> "fire_monitorlayout"
            "gw-monitor-layout" -> "fire_monitorlayout"
            "sq-monitor-layout" -> "fire_monitorlayout"
            "sw-monitor-layout" -> "fire_monitorlayout"
            "sq-patrol-list" -> "fire_patrol"
            "sw-patrol-list" -> "fire_patrol"
            "xf-patrol-list" -> "fire_patrol"
            "sq-patrol-task" -> "fire_checkplan"
            "sw-patrol-task" -> "fire_checkplan"
            "xf-patrol-task" -> "fire_checkplan"
            "repairlog" -> "fire_repairlog"
            "sewercover" -> "fire_repairlog"
            "sewercoverchecklog" -> "fire_repairlog"
            "gw-sewer-cover" -> "fire_repairlog"
            "lakelayout" -> "fire_lakelayout"
            "water" -> "fire_lakelayout"
            "sw-org-list" -> "fire_unitmanage"
            "xf-org-list" -> "fire_unitmanage"
            "gw-org-list" -> "fire_unitmanage"
            "sqplanlayout" ->"fire_fotanggis"
            "swplanlayout" ->"fire_fotanggis"
            "gwplanlayout" ->"fire_fotanggis"
            "fotanggis" ->"fire_fotanggis"
            "jiangdonggis" ->"fire_fotanggis"
            "sw-cycle-task" ->"fire_cycletask"
            "sq-cycle-task" ->"fire_cycletask"
            "xf-cycle-task" ->"fire_cycletask"
            "unitmanage" ->"fire_unitmanage"
            "pipelinegis" ->"fire_fotanggis"
            "gw-pipeline" ->"fire_pipeline"
            "membercount" ->"main_countmember"
            "housecount" ->"main_countroom"
            "sq-room" ->"main_house"
            "sq-build" ->"main_house"
            "sq-village" ->"main_house"
            "sq-floor" ->"main_house"
            else -> "fire_${item.value?.toLowerCase(Locale.CHINA)}"
        }
        // getIconByString may report a missing icon as 0 or null, and the next statement replaces
        // both cases with fire_bigdata.
        val icon = MapIconProvider.getIconByString(guid, mContext)
        // The caption uses title if it is non-null, else name, else an empty string, so the text
        // view is always given a non-null string.
        helper.setText(R.id.main_textview,item.title ?: item.name ?: "")
            .setImageResource(R.id.main_imageview, if(icon == 0 || icon == null) R.drawable.fire_bigdata else icon)
        // Only entries with type 1 and a status other than 1 get the grey #999999 filter: type 1
        // with status 0 is greyed, while type 0 with status 0 and type 1 with status 1 are not.
        if(item.type == 1 && item.status!= 1){
            helper.getView<ImageView>(R.id.main_imageview)
                .setColorFilter(Color.parseColor("#999999"))
        }else{
            // The filter is cleared explicitly because row views are reused, so a grey tint set
            // for an earlier item would otherwise remain.
            helper.getView<ImageView>(R.id.main_imageview)
                .colorFilter = null
        }
    }

}
