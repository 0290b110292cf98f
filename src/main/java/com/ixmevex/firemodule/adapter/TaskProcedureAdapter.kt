/*
 * Fills each TaskProcess list row with its action plus an operator line and a time line, each
 * prefixed by a label chosen from the record's status. convert passes every row to renderItem,
 * which looks up both labels in string resources and then writes three text views in one chained
 * call.
 */
package com.ixmevex.firemodule.adapter

import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.TaskProcess
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder

/**
 * The row layout passed as layoutInt must contain fire_textview7, fire_textview8 and
 * fire_textview9, since renderItem writes to all three.
 */
class TaskProcedureAdapter(layoutInt: Int, data: ArrayList<TaskProcess>, val mType: String) :
    BaseQuickAdapter<TaskProcess, BaseViewHolder>(layoutInt, data) {
    override fun convert(helper: BaseViewHolder, item: TaskProcess) {
        renderItem(helper, item)
    }

    protected fun renderItem(helper: BaseViewHolder, item: TaskProcess) {
        // Both labels start empty, so a status outside the listed cases still renders, with each
        // value shown after a bare colon.
        var personTip = ""
        var timeTip = ""
        // Matching is exact and case-sensitive; for example, "finished" picks the complete-person
        // and complete-time strings.
        when (item.status) {
            "notdeal" -> {
                personTip = mContext.getString(R.string.fire_report_person)
                timeTip = mContext.getString(R.string.fire_report_time)
            }
            "recieved" -> {
                personTip = mContext.getString(R.string.fire_recieve_person)
                timeTip = mContext.getString(R.string.fire_recieve_time)
            }
            "distributed" -> {
                personTip = mContext.getString(R.string.fire_distribute_person)
                timeTip = mContext.getString(R.string.fire_distribute_time)
            }
            "executed" -> {
                personTip = mContext.getString(R.string.fire_execute_person)
                timeTip = mContext.getString(R.string.fire_execute_time)
            }
            "dealing" -> {
                personTip = mContext.getString(R.string.fire_dealing_person)
                timeTip = mContext.getString(R.string.fire_dealing_time)
            }
            "dealed" -> {
                personTip = mContext.getString(R.string.fire_dealed_person)
                timeTip = mContext.getString(R.string.fire_dealed_time)
            }
            "examing" -> {
                personTip = mContext.getString(R.string.fire_examing_person)
                timeTip = mContext.getString(R.string.fire_examing_time)
            }
            "finished" -> {
                personTip = mContext.getString(R.string.fire_complete_person)
                timeTip = mContext.getString(R.string.fire_complete_time)
            }
            else -> {
            }
        }
        // "%s:%s" joins label and value with no space between them.
        helper.setText(R.id.fire_textview7, item.action)
            .setText(R.id.fire_textview8, String.format("%s:%s", personTip, item.operator_name))
            .setText(R.id.fire_textview9, String.format("%s:%s", timeTip, item.action_time))

    }
}
