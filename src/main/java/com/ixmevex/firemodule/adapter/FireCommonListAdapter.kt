/*
 * Binds a FireBean row according to the list type given to the adapter. Each branch picks the bean
 * fields for the name line and up to five labelled lines, and a list's select and multiple-select
 * types share its branch. Labelled lines go through label, which puts the string resource before
 * the value and shows none for a blank value, while line writes only into views the layout has.
 * After the branch, every row sets ivCheck from customCheck; an unknown or null type shows only
 * the first of name, fullname and title.
 */
package com.ixmevex.firemodule.adapter

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.FireBean

/**
 * The rows of the fire lists (BaseListFragment). The list type picks what each line of the row
 * shows; a row layout holds the lines it needs of tvName, tvPhone, tvSex, tvFour, tvFive and
 * tvProperty, an image and ivCheck, the check mark of the multiple-choice types.
 */
class FireCommonListAdapter(layoutResId: Int, data: ArrayList<FireBean>, val type: String?) :
        BaseQuickAdapter<FireBean, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: FireBean) {
        // The type is fixed for the adapter, so every row of one list goes through the same
        // branch.
        when (type) {
            "unitManage", "unitManageSelect", "unitMultipleManageSelect" -> {
                line(helper, R.id.tvName, item.name)
                // The admin and the phone are joined by a space with nulls skipped; when both are
                // null the value is blank and shows as none.
                line(helper, R.id.tvPhone, label(R.string.base_adminor, listOfNotNull(item.adminor, item.adminor_phone).joinToString(" ")))
                line(helper, R.id.tvSex, label(R.string.base_address, item.address))
                line(helper, R.id.tvFour, label(R.string.base_org_type, item.orgtype_name))
            }
            "device", "deviceSelect", "deviceMultipleSelect", "childDevice" -> {
                line(helper, R.id.tvName, item.fullname ?: item.name)
                line(helper, R.id.tvPhone, label(R.string.base_uuid, item.uuid))
                line(helper, R.id.tvSex, label(R.string.base_belong_org, item.orgname))
                line(helper, R.id.tvFour, label(R.string.base_small_category, item.sub_category_name))
                line(helper, R.id.tvFive, label(R.string.base_address, item.address))
                // Alarm wins over online: isalarm "1" shows alarm even when isonline is "1", and
                // with neither set to "1" the device shows as offline.
                line(helper, R.id.tvProperty, mContext.getString(
                        if (item.isalarm == "1") R.string.base_alarm
                        else if (item.isonline == "1") R.string.base_online else R.string.base_offline))
            }
            "fireDevice", "fireDeviceSelect", "fireDeviceMultipleSelect" -> {
                // Fire devices are named by their patrol type name, not by their name.
                line(helper, R.id.tvName, item.patrol_type_name)
                line(helper, R.id.tvPhone, label(R.string.base_code, item.code))
                line(helper, R.id.tvSex, label(R.string.base_belong_org, item.orgname))
            }
            "patrol", "patrolSelect", "patrolMultipleSelect" -> {
                line(helper, R.id.tvName, item.name)
                line(helper, R.id.tvPhone, label(R.string.base_belong_org, item.orgname))
                line(helper, R.id.tvSex, label(R.string.base_point_type, item.point_type_name))
                line(helper, R.id.tvFour, label(R.string.base_point_level, item.point_level_name))
            }
            "pipeline", "pipeLineSelect" -> {
                line(helper, R.id.tvName, item.name)
                line(helper, R.id.tvPhone, label(R.string.fire_pipeline_type, item.t_name))
                line(helper, R.id.tvSex, label(R.string.fire_pipeline_material, item.material_name))
                line(helper, R.id.tvFour, label(R.string.base_belong_org, item.orgname))
                line(helper, R.id.tvFive, label(R.string.base_address, item.address))
            }
            "sewerCover", "sewerCoverListSelect" -> {
                line(helper, R.id.tvName, item.code)
                line(helper, R.id.tvPhone, label(R.string.fire_sewer_cover_type, item.t_name))
                line(helper, R.id.tvSex, label(R.string.fire_belong_pipeline, item.pipeline_name))
                line(helper, R.id.tvFour, label(R.string.base_address, item.address))
            }
            "department", "departmentSelect" -> {
                line(helper, R.id.tvName, item.name)
                line(helper, R.id.tvPhone, label(R.string.base_belong_org, item.orgname))
            }
            "maps", "mapsSelect" -> {
                line(helper, R.id.tvName, item.map_name)
                // Glide loads the map image only when the layout has an image view.
                helper.getView<ImageView?>(R.id.image)?.let {
                    Glide.with(mContext).load(item.map_img).into(it)
                }
            }
            "userManage", "userMultipleManage", "userManageSelect" -> {
                line(helper, R.id.tvName, item.username ?: item.name)
                line(helper, R.id.tvPhone, label(R.string.base_phone, item.mobile))
                line(helper, R.id.tvSex, label(R.string.base_belong_org, item.orgname))
            }
            "preConferenceList" -> {
                line(helper, R.id.tvName, item.name)
                line(helper, R.id.tvPhone, label(R.string.fire_meeting_type, item.t_name))
            }
            "conferenceList" -> {
                line(helper, R.id.tvName, item.name)
                line(helper, R.id.tvPhone, label(R.string.base_start_time, item.starttime))
                // Only status "0" reads as ended; any other value, null included, reads as
                // ongoing.
                line(helper, R.id.tvSex, mContext.getString(if (item.status == "0") R.string.fire_has_ended else R.string.fire_ongoing))
            }
            "monitorPoint", "monitorPointMultipleSelect", "alarmPoint" -> {
                line(helper, R.id.tvName, item.name)
                line(helper, R.id.tvPhone, label(R.string.base_belong_org, item.orgname))
                line(helper, R.id.tvSex, label(R.string.fire_point_type, item.t_name))
                // Only isalarm "1" is an alarm; any other value reads as normal.
                line(helper, R.id.tvFour, label(R.string.fire_alarm_status, mContext.getString(
                        if (item.isalarm == "1") R.string.base_alarm else R.string.base_normal)))
            }
            "alarmLinkage" -> {
                line(helper, R.id.tvName, item.fullname)
                line(helper, R.id.tvPhone, label(R.string.fire_event_name, item.event_name))
                // Each response shows its name, or its raw value when it has none, and they are
                // joined by commas; a null or empty list shows none.
                line(helper, R.id.tvSex, label(R.string.fire_response_event, item.response?.joinToString(",") { it.response_name ?: it.response }))
                line(helper, R.id.tvFour, label(R.string.base_belong_org, item.orgname))
            }
            "alarmLog", "alarmLogFragment" -> {
                line(helper, R.id.tvName, item.fullname ?: item.name)
                line(helper, R.id.tvPhone, label(R.string.fire_event_name, item.event_name))
                line(helper, R.id.tvSex, label(R.string.fire_select_time, item.time))
                line(helper, R.id.tvFour, label(R.string.fire_hanle_status, mContext.getString(
                        if (item.status == "1") R.string.fire_handled else R.string.fire_no_handle)))
            }
            "repairLog", "repairLogChild" -> {
                line(helper, R.id.tvName, item.name)
                line(helper, R.id.tvPhone, label(R.string.fire_handle_type, item.t_name))
                line(helper, R.id.tvSex, label(R.string.fire_handle_sewer_cover, item.code))
            }
            "sewerCoverCheckLog", "SewerCoverLog" -> {
                line(helper, R.id.tvName, item.name)
                line(helper, R.id.tvPhone, label(R.string.fire_check_result, item.result_name))
                line(helper, R.id.tvSex, label(R.string.fire_check_sewer_cover, item.code))
                line(helper, R.id.tvFour, label(R.string.base_remark, item.remark))
            }
            "workList", "myWork" -> {
                // A work item without a name is shown by its work type name.
                line(helper, R.id.tvName, item.name ?: item.worktype_name)
                line(helper, R.id.tvPhone, label(R.string.fire_work_level, item.worklevel_name))
                line(helper, R.id.tvSex, label(R.string.fire_deadline, item.deadline))
                line(helper, R.id.tvFour, label(R.string.base_remark, item.remark))
            }
            "senseSelect", "senseMultipleSelect" -> {
                line(helper, R.id.tvName, item.fullname)
                line(helper, R.id.tvPhone, label(R.string.fire_sense_type, item.t_name))
            }
            else -> line(helper, R.id.tvName, item.name ?: item.fullname ?: item.title)
        }
        // Every type reaches this line; in rows whose layout has ivCheck, customCheck sets its
        // selected state, so a changed check shows after a notify.
        helper.getView<ImageView?>(R.id.ivCheck)?.isSelected = item.customCheck
    }

    /** "label:value", the value "none" when empty. */
    private fun label(labelRes: Int, value: String?) =
            "${mContext.getString(labelRes)}:${if (value.isNullOrBlank()) mContext.getString(R.string.base_none) else value}"

    /**
     * The nullable getView makes a line the layout lacks a no-op, so each layout holds only the
     * lines it uses.
     */
    private fun line(helper: BaseViewHolder, id: Int, text: String?) {
        helper.getView<TextView?>(id)?.text = text
    }
}
