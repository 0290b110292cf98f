/*
 * Binds each FireBean in a patrol check-item selection list to one row. convert hands every row to
 * bindRoleItem, which fills up to four text lines according to item.role and then shows the item's
 * status, commitStatus and checkCommitText on three status views and a submit button. The adapter
 * handles no clicks itself: it registers child click listeners on the success, warning and danger
 * containers and the submit button, so the host's item-child click callback receives them. All
 * state is read from the bean on each bind, so the host changes the bean and then refreshes the
 * adapter to update a row.
 */
package com.ixmevex.firemodule.adapter

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton

import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.FireBean
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder

/**
 * 巡查 检查项选择列表适配器
 */
class FireCheckAdapter(layoutResId: Int, data: MutableList<FireBean>) : BaseQuickAdapter<FireBean, BaseViewHolder>(layoutResId, data) {


    /**
     * The base adapter calls this whenever a row is bound or rebound, and row views are reused, so
     * everything below is set again for each item.
     */
    override fun convert(helper: BaseViewHolder, item: FireBean) {

        bindRoleItem(helper, item)
    }

    /**
     * 按角色绑定列表项
     */
    protected fun bindRoleItem(helper: BaseViewHolder, item: FireBean) {
        //按角色填充文本
        when (item.role) {
            "points" -> {
                // Each detail line is formatted as "label:value", and a null field falls back to
                // the base_none string. For example, a null point_type_name gives
                // "<fire_point_type_name>:<base_none>".
                helper.setText(R.id.fire_textview10, item.name)
                    .setText(R.id.fire_textview11, String.format(
                        "%s:%s", mContext.getString(R.string.fire_point_type_name),
                        item.point_type_name ?: mContext.getString(R.string.base_none))
                    )
                    .setText(R.id.fire_textview12, String.format(
                        "%s:%s", mContext.getString(R.string.fire_point_level),
                        item.point_level_name ?: mContext.getString(R.string.base_none))
                    )
                    .setText(R.id.fire_textview13, String.format(
                        "%s:%s", mContext.getString(R.string.base_belong_org),
                        item.orgname ?: mContext.getString(R.string.base_none))
                    )
            }
            "monitors" -> {
                // For "monitors", the item's point field is shown under the specific-address label
                // and t_name under the point-type label.
                helper.setText(R.id.fire_textview10, item.name)
                    .setText(R.id.fire_textview11, String.format(
                        "%s:%s", mContext.getString(R.string.base_belong_org),
                        item.orgname ?: mContext.getString(R.string.base_none))
                    )
                    .setText(R.id.fire_textview12, String.format(
                        "%s:%s", mContext.getString(R.string.fire_specific_address),
                        item.point ?: mContext.getString(R.string.base_none))
                    )
                    .setText(R.id.fire_textview13, String.format(
                        "%s:%s", mContext.getString(R.string.fire_point_type),
                        item.t_name ?: mContext.getString(R.string.base_none))
                    )
            }
            "orgs" -> {
                // The "orgs" branch fills three lines: name, address and administrator.
                helper.setText(R.id.fire_textview10, item.name)
                    .setText(R.id.fire_textview11, String.format(
                        "%s:%s", mContext.getString(R.string.base_address),
                        item.address ?: mContext.getString(R.string.base_none))
                    )
                    .setText(R.id.fire_textview12, String.format(
                        "%s:%s", mContext.getString(R.string.base_adminor),
                        item.adminor ?: mContext.getString(R.string.base_none))
                    )
            }
            "facilities" -> {
                // For "facilities", the title comes from patrol_type_name instead of name, and
                // point is shown under the address label.
                helper.setText(R.id.fire_textview10, item.patrol_type_name)
                    .setText(R.id.fire_textview11, String.format(
                        "%s:%s", mContext.getString(R.string.base_belong_org),
                        item.orgname ?: mContext.getString(R.string.base_none))
                    )
                    .setText(R.id.fire_textview12, String.format(
                        "%s:%s", mContext.getString(R.string.base_code),
                        item.code ?: mContext.getString(R.string.base_none))
                    )
                    .setText(R.id.fire_textview13, String.format(
                        "%s:%s", mContext.getString(R.string.base_address),
                        item.point ?: mContext.getString(R.string.base_none))
                    )
            }
            "devices" -> {
                // For "devices", the flag field is shown under the code label, not the code field.
                helper.setText(R.id.fire_textview10, item.name)
                    .setText(R.id.fire_textview11, String.format(
                        "%s:%s", mContext.getString(R.string.base_small_category),
                        item.sub_category_name ?: mContext.getString(R.string.base_none))
                    )
                    .setText(R.id.fire_textview12, String.format(
                        "%s:%s", mContext.getString(R.string.base_belong_org),
                        item.orgname ?: mContext.getString(R.string.base_none))
                    )
                    .setText(R.id.fire_textview13, String.format(
                        "%s:%s", mContext.getString(R.string.base_code),
                        item.flag ?: mContext.getString(R.string.base_none))
                    )
            }
        }
        // A role that matches no branch leaves the text lines untouched, but the status and button
        // binding below still runs for every item.
        var tvSuccess = helper.getView<TextView>(R.id.tvSuccess)
        var tvWarning = helper.getView<TextView>(R.id.tvWarning)
        var tvDanger = helper.getView<TextView>(R.id.tvDanger)

        // For the "orgs" role, ll_danger is set to INVISIBLE rather than GONE, so the row keeps
        // its layout space.
        var ll_danger = helper.getView<ConstraintLayout>(R.id.ll_danger)
        var over = helper.getView<CircularProgressButton>(R.id.over)
        // This resets the progress button from any loading state left on a reused view before it
        // shows this item's checkCommitText.
        over.revertAnimation()
        over.text = item.checkCommitText

        //各状态选中
        tvSuccess.isSelected = item.status == "success"
        // At most one of the three is selected. A status other than "success", "warning" or
        // "danger", including null, leaves all three unselected.
        tvWarning.isSelected = item.status == "warning"
        tvDanger.isSelected = item.status == "danger"

        //orgs 角色时 隐藏 ll_danger
        ll_danger.visibility = if (item.role == "orgs") View.INVISIBLE else View.VISIBLE
        // Only commitStatus 0 counts as editable. Any other value disables the three status text
        // views and the button.
        tvSuccess.isEnabled = item.commitStatus == 0
        tvWarning.isEnabled = item.commitStatus == 0
        tvDanger.isEnabled = item.commitStatus == 0
        over.isEnabled = item.commitStatus == 0

        // The submit button is shown only while commitStatus is 0. The four child click listeners
        // are registered on every bind, and the host tells them apart by view id.
        helper.setVisible(R.id.over, item.commitStatus == 0)
            .addOnClickListener(R.id.ll_success)
            .addOnClickListener(R.id.ll_warning)
            .addOnClickListener(R.id.ll_danger)
            .addOnClickListener(R.id.over)

    }
}
