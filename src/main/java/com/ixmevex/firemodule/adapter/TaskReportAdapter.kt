/*
 * Binds each CheckResult row of a check-report list to a card view. It picks a status label and
 * colour from the item's status string, then fills the text and icon fields according to the list
 * kind given as mType. The base adapter's convert callback passes every row to bindItem. That
 * method resolves status and colour, then rewrites them and shows the bottom button when
 * AppConfig.grayServiceId equals the publish dictionary key, and finally writes the fields. mType
 * is fixed at construction, while beanStatus can change and is read again on every bind.
 */
package com.ixmevex.firemodule.adapter

import android.graphics.Color
import android.widget.TextView
import com.ixmevex.basemodule.config.AppConfig
import com.ixmevex.basemodule.config.DictCodes
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.CheckResult
import com.orhanobut.logger.Logger
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder

/**
 * If mType matches none of the listed kinds, only the status, colour and publish-mode button logic
 * run, and the name, detail and icon fields are not written.
 */
class TaskReportAdapter(layoutInt: Int, data: ArrayList<CheckResult>, val mType: String, var beanStatus: String?) : BaseQuickAdapter<CheckResult, BaseViewHolder>(layoutInt, data) {
    override fun convert(helper: BaseViewHolder, item: CheckResult) {
        bindItem(helper, item)
    }

    /**
     * Status and colour are settled before any field is written, because every mType branch below
     * reads them.
     */
    protected open fun bindItem(helper: BaseViewHolder, item: CheckResult) {
        // Logs beanStatus on every bind, or an empty string when it is null.
        Logger.e(beanStatus ?: "")
        var status: String
        var color: Int
        // An item with status "success" gets green, "warning" gets yellow and "danger" gets red;
        // any other value, including null, falls to light gray with the unchecked label.
        when (item.status) {
            "success" -> {
                color = Color.GREEN
                status = mContext.getString(R.string.base_normal)
            }
            "warning" -> {
                color = Color.YELLOW
                status = mContext.getString(R.string.base_early_warning)
            }
            "danger" -> {
                color = Color.RED
                status = mContext.getString(R.string.base_unusual)
            }
            else -> {
                color = Color.LTGRAY
                status = mContext.getString(R.string.fire_uncheck_task)
            }
        }
        // In publish mode the three checked statuses share one checked label and red colour,
        // overriding the colour chosen above. For example, a "warning" item shows the checked
        // label in red, with a button reading the check-result text.
        if (AppConfig.grayServiceId == DictCodes.publish.publishKey) {
            //展示底部按钮
            if (item.status in arrayOf(
                            "success",
                            "danger",
                            "warning"
                    )) {
                status = mContext.getString(R.string.fire_checked_task)
                helper.setVisible(R.id.btnStart, true)
                        .setText(R.id.btnStart, R.string.fire_check_result)
                color = Color.RED
            } else {
                status = mContext.getString(R.string.fire_uncheck_task)
                // For an unchecked item the start button shows only when beanStatus is exactly
                // "executed"; null or any other value hides it.
                helper.setVisible(R.id.btnStart, beanStatus == "executed")
                        .setText(R.id.btnStart, R.string.fire_start_check)
            }
            // Registering the child click lets the adapter's item-child-click callback receive
            // btnStart taps; outside publish mode no listener is added.
            helper.addOnClickListener(R.id.btnStart)
        }
        // Each plan variant fills the same fields as its plain kind but never sets the tvProperty
        // text, so only plain lists show the status label. The colour is still applied in both.
        when (mType) {
            "points", "planPoints" -> {
                // Tag and point type fall back to the "none" string when null or blank, while
                // orgname is inserted as is.
                helper.setText(R.id.tvName, item.name)
                        .setImageResource(R.id.image, R.drawable.fire_pointmanage)
                        .setText(R.id.tvPhone, "${mContext.getString(R.string.base_tag)}:${if (item.tag.isNullOrBlank()) mContext.getString(R.string.base_none) else item.tag}")
                        .setText(R.id.tvSex, "${mContext.getString(R.string.base_belong_org)}:${item.orgname}")
                        .setText(R.id.tvFour, "${mContext.getString(R.string.base_point_type)}:${if (item.point_type_name.isNullOrBlank()) mContext.getString(R.string.base_none) else item.point_type_name}")
                        .setText(R.id.tvFour, "${mContext.getString(R.string.base_point_level)}:${if (item.point_level_name.isNullOrBlank()) mContext.getString(R.string.base_none) else item.point_level_name}")
                        .getView<TextView>(R.id.tvProperty).setTextColor(color)
                if (mType == "points") {
                    helper.setText(R.id.tvProperty, status)
                }
            }
            "facilities", "planFacilities" -> {
                // Facility rows take their title from patrol_type_name rather than name, and a
                // null time shows the "none" string.
                helper.setText(R.id.tvName, item.patrol_type_name)
                        .setImageResource(R.id.image, R.drawable.fire_map_f)
                        .setText(R.id.tvPhone, "${mContext.getString(R.string.base_code)}:${item.code}")
                        .setText(R.id.tvSex, "${mContext.getString(R.string.base_belong_org)}:${item.orgname}")
                        .setText(R.id.tvFour, "${mContext.getString(R.string.base_check_man)}:${item.checkman}")
                        .setText(R.id.tvFour, "${mContext.getString(R.string.base_check_time)}:${item.time ?: mContext.getString(R.string.base_none)}")
                if (mType == "facilities") {
                    helper.setText(R.id.tvProperty, status)
                }
                helper.getView<TextView>(R.id.tvProperty).setTextColor(color)
            }
            "devices", "planDevices" -> {
                helper.setText(R.id.tvName, item.name)
                        .setImageResource(R.id.image, R.drawable.fire_bg_person)
                        .setText(R.id.tvPhone, "${mContext.getString(R.string.base_belong_org)}:${item.orgname}")
                        .setText(R.id.tvSex, "${mContext.getString(R.string.base_small_category)}:${item.sub_category_name}")
                        .setText(R.id.tvFour, "${mContext.getString(R.string.base_check_man)}:${item.checkman}")
                        .setText(R.id.tvFour, "${mContext.getString(R.string.base_check_time)}:${item.time ?: mContext.getString(R.string.base_none)}")
                if (mType == "devices") {
                    helper.setText(R.id.tvProperty, status)
                }
                helper.getView<TextView>(R.id.tvProperty).setTextColor(color)
            }
            "monitors" -> {
                // "monitors" has no plan variant, so it always writes both the status text and the
                // colour.
                helper.setText(R.id.tvName, item.name)
                        .setText(R.id.tvPhone, "${mContext.getString(R.string.base_belong_org)}:${item.orgname}")
                        .setText(R.id.tvSex, "${mContext.getString(R.string.base_check_man)}:${item.checkman}")
                        .setText(R.id.tvFour, "${mContext.getString(R.string.base_check_time)}:${item.time ?: mContext.getString(R.string.base_none)}")
                        .setImageResource(R.id.image, R.drawable.base_companymanager)
                        .setText(R.id.tvProperty, status)
                        .getView<TextView>(R.id.tvProperty).setTextColor(color)
            }
            "orgs", "planOrgs" -> {
                // Address, adminor and time fall back to the "none" string only when null; a blank
                // value is shown as is.
                helper.setText(R.id.tvName, item.name)
                        .setText(R.id.tvPhone, "${mContext.getString(R.string.base_address)}:${item.address ?: mContext.getString(R.string.base_none)}")
                        .setText(R.id.tvSex, "${mContext.getString(R.string.base_adminor)}:${item.adminor ?: mContext.getString(R.string.base_none)}")
                        .setText(R.id.tvFour, "${mContext.getString(R.string.base_check_time)}:${item.time ?: mContext.getString(R.string.base_none)}")
                        .setImageResource(R.id.image, R.drawable.fire_pointmanage)
                if (mType == "orgs")
                    helper.setText(R.id.tvProperty, status)
                helper.getView<TextView>(R.id.tvProperty).setTextColor(color)
            }
        }
    }

}
