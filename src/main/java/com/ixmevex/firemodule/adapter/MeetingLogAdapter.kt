/*
 * Renders each DetailArrayBean as a meeting-log row. convert hands off to convertDefaultLogItem,
 * which writes item.time to tvTime and then builds a sentence for tvContent from item.op, item.obj
 * and localized strings chosen by item.event. Within that sentence, the op and obj parts are
 * tinted one green, while the resource text keeps the view's default color. Events take one of
 * three shapes: op + verb + obj + optional suffix, obj + phrase, or op + phrase.
 */
package com.ixmevex.firemodule.adapter

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.DetailArrayBean
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder

class MeetingLogAdapter(layoutResId: Int, data: List<DetailArrayBean>) : BaseQuickAdapter<DetailArrayBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: DetailArrayBean) {
        convertDefaultLogItem(helper, item)
    }

    /**
     * Span offsets come from the same pieces the text is formatted from, so the boundaries fall
     * where op or obj sits. With %s, a null op or obj appears in the text as the four characters
     * null. item.op.toString().length and (item.op + verb).length count those characters, while
     * item.op?.length ?: 0 yields 0.
     */
    protected fun convertDefaultLogItem(helper: BaseViewHolder, item: DetailArrayBean) {
        helper.setText(R.id.tvTime, item.time)
        // Stays null when item.event matches no branch, and then this call does not set tvContent.
        var content: SpannableString? = null
        // A single highlight color is shared by every span in this row.
        val color = Color.parseColor("#00bf4c")
        when (item.event) {
            "a_unset" -> {
                val cancel = mContext.getString(R.string.fire_cancel)
                val administrator = mContext.getString(R.string.fire_administrator)
                val text = String.format("%s%s%s%s", item.op, cancel, item.obj, administrator)
                content = SpannableString(text)
                // Four-part form: op, verb, obj, suffix. For example, op of length 3, cancel of
                // length 2, obj of length 4 and administrator of length 3 give a text length of
                // 12. The first span covers 0 to 3, and the second runs from 3 + 2 = 5 to 12 - 3 =
                // 9, which is exactly obj.
                content.setSpan(ForegroundColorSpan(color), 0, item.op.toString().length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                content.setSpan(ForegroundColorSpan(color), (item.op + cancel).length, text.length - administrator.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }

            "d_delete" -> {
                val invite = mContext.getString(R.string.fire_remove_device)
                val text = String.format("%s%s%s", item.op, invite, item.obj)
                content = SpannableString(text)
                // The three-part form has no suffix, so the obj span runs to the end of text. For
                // example, op length 3, verb length 4 and obj length 5 give spans 0–3 and 7–12.
                content.setSpan(ForegroundColorSpan(color), 0, item.op?.length ?: 0, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                content.setSpan(ForegroundColorSpan(color), (item.op + invite).length, text.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }

            "d_invite" -> {
                val invite = mContext.getString(R.string.fire_invite_device)
                val text = String.format("%s%s%s", item.op, invite, item.obj)
                content = SpannableString(text)
                content.setSpan(ForegroundColorSpan(color), 0, item.op?.length ?: 0, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                content.setSpan(ForegroundColorSpan(color), (item.op + invite).length, text.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }

            "s_appoint" -> {
                val assign = mContext.getString(R.string.fire_assign)
                val speak = mContext.getString(R.string.fire_speak)
                val text = String.format("%s%s%s%s", item.op, assign, item.obj, speak)
                content = SpannableString(text)
                content.setSpan(ForegroundColorSpan(color), 0, item.op.toString().length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                // Same four-part layout as a_unset; subtracting speak's length keeps the trailing
                // phrase out of the obj span.
                content.setSpan(ForegroundColorSpan(color), (item.op + assign).length, text.length - speak.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }

            "d_reject" -> {
                val reject = mContext.getString(R.string.fire_refuse)
                val conference = mContext.getString(R.string.fire_join_conference)
                val text = String.format("%s%s%s%s", item.op, reject, item.obj, conference)
                content = SpannableString(text)
                content.setSpan(ForegroundColorSpan(color), 0, item.op.toString().length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                // The conference suffix is excluded from the obj span in the same way speak is for
                // s_appoint.
                content.setSpan(ForegroundColorSpan(color), (item.op + reject).length, text.length - conference.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }

            "d_in" -> {
                val meeting = mContext.getString(R.string.fire_join_meeting)
                val text = String.format("%s%s", item.obj, meeting)
                content = SpannableString(text)
                // obj leads this sentence, so only the range from 0 to obj's length is tinted and
                // the trailing phrase stays in the default color.
                content.setSpan(ForegroundColorSpan(color), 0, item.obj?.length ?: 0, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }

            "stop" -> {
                val meeting = mContext.getString(R.string.fire_stoped_meeting)
                val text = String.format("%s%s", item.op, meeting)
                content = SpannableString(text)
                // start and stop lead with op and tint only it; the phrase after it stays in the
                // default color.
                content.setSpan(ForegroundColorSpan(color), 0, item.op?.length ?: 0, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }

            "a_set" -> {
                val setting = mContext.getString(R.string.fire_setting)
                val administrator = mContext.getString(R.string.fire_the_administrator)
                val text = String.format("%s%s%s%s", item.op, setting, item.obj, administrator)
                content = SpannableString(text)
                content.setSpan(ForegroundColorSpan(color), 0, item.op.toString().length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                content.setSpan(ForegroundColorSpan(color), (item.op + setting).length, text.length - administrator.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }

            "d_out" -> {
                val meeting = mContext.getString(R.string.fire_left_meeting)
                val text = String.format("%s%s", item.obj, meeting)
                content = SpannableString(text)
                // Same obj-first shape as d_in, with the left-meeting phrase untinted.
                content.setSpan(ForegroundColorSpan(color), 0, item.obj?.length ?: 0, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }

            "start" -> {
                val meeting = mContext.getString(R.string.fire_open_meeting)
                val text = String.format("%s%s", item.op, meeting)
                content = SpannableString(text)
                content.setSpan(ForegroundColorSpan(color), 0, item.op?.length ?: 0, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }

            "s_reject" -> {
                val reject = mContext.getString(R.string.fire_refuse)
                val speak = mContext.getString(R.string.fire_speak)
                val text = String.format("%s%s%s%s", item.op, reject, item.obj, speak)
                content = SpannableString(text)
                content.setSpan(ForegroundColorSpan(color), 0, item.op.toString().length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                // Four-part form again: op and obj are tinted, and the reject verb between them
                // and the speak suffix after them are not.
                content.setSpan(ForegroundColorSpan(color), (item.op + reject).length, text.length - speak.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }

            "d_agree" -> {
                val agree = mContext.getString(R.string.fire_agree)
                val conference = mContext.getString(R.string.fire_join_conference)
                val text = String.format("%s%s%s%s", item.op, agree, item.obj, conference)
                content = SpannableString(text)
                content.setSpan(ForegroundColorSpan(color), 0, item.op.toString().length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                content.setSpan(ForegroundColorSpan(color), (item.op + agree).length, text.length - conference.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }

            "d_apply" -> {
                val conference = mContext.getString(R.string.fire_apply_conference)
                val text = String.format("%s%s", item.obj, conference)
                content = SpannableString(text)
                // The apply-conference phrase follows obj, so only obj's range is tinted.
                content.setSpan(ForegroundColorSpan(color), 0, item.obj?.length ?: 0, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }

            "s_agree" -> {
                val agree = mContext.getString(R.string.fire_agree)
                val speak = mContext.getString(R.string.fire_speak)
                val text = String.format("%s%s%s%s", item.op, agree, item.obj, speak)
                content = SpannableString(text)
                content.setSpan(ForegroundColorSpan(color), 0, item.op.toString().length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                // The same offsets as s_reject apply, with agree in place of reject as the verb
                // between op and obj.
                content.setSpan(ForegroundColorSpan(color), (item.op + agree).length, text.length - speak.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            "s_apply" -> {
                val conference = mContext.getString(R.string.fire_apply_speak)
                val text = String.format("%s%s", item.obj, conference)
                content = SpannableString(text)
                // Obj-first form as in d_apply, with the apply-speak resource as the trailing
                // phrase.
                content.setSpan(ForegroundColorSpan(color), 0, item.obj?.length ?: 0, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }
        // For an unmatched event, tvContent keeps whatever text it already had, while tvTime was
        // already updated at the start of the method.
        if (content != null) {
            helper.setText(R.id.tvContent, content)
        }

    }
}
