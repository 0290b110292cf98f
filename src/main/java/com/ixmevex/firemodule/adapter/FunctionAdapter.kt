/*
 * Binds one function entry per list row, drawing it as icon and text, icon only, text only, a
 * remote image, a static image with text, or text with its own icon. The display mode is fixed per
 * adapter by mType, while each item supplies its type, text, optional icon and optional selected
 * flag. Each mode writes to its own view ids, so the layout passed to the constructor has to
 * contain the ids that mode uses.
 */
package com.ixmevex.firemodule.adapter

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixmevex.basemodule.utils.ViewHelper
import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.icon.MapIconProvider
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder

/**
 * 主页/功能列表适配器。
 *
 * 通过构造参数 [mType] 区分六种展示模式：
 * - 0 / 图标+文字（默认）
 * - 1 / 仅图标
 * - 2 / 仅文字（可选中高亮）
 * - 3 / 远程图片
 * - 4 / 静态图片 + 文字
 * - 5 / 文字 + 静态图标
 */
class FunctionAdapter(
    layoutResId: Int,
    data: List<FunctionItem>,
    val mType: Int = 0
) : BaseQuickAdapter<FunctionItem, BaseViewHolder>(layoutResId, data) {

    /** An empty grid of entries with their own icons (mode 5). */
    constructor() : this(R.layout.fire_item_function_grid, ArrayList(), 5)

    /**
     * Adapter callback; all binding is delegated to bindFunction.
     */
    override fun convert(holder: BaseViewHolder, item: FunctionItem) {
        bindFunction(holder, item)
    }

    /**
     * First maps the lowercased item type to a drawable name: many types share one icon, e.g.
     * "fdetail" and "jgdetail" both give "fire_builddetail". Any unlisted type becomes "fire_"
     * plus its lowercased form, e.g. "Alarm" gives "fire_alarm". toLowerCase() uses the device's
     * default locale.
     */
    protected fun bindFunction(helper: BaseViewHolder, item: FunctionItem) {
        // 类型 → 图标资源名映射
        val iconRes = when (item.type.toLowerCase()) {
            "unitmanage" -> "fire_unitmanage"
            "unitinfoanalyzesub" -> "fire_unitmanage"
            "devicemanage" -> "fire_devicegroupmanage"
            "devicegroupmanage" -> "fire_devicegroupmanage"
            "unitdetail" -> "fire_builddetail"
            "builddetail" -> "fire_builddetail"
            "fdetail" -> "fire_builddetail"
            "pipelinedetail" -> "fire_builddetail"
            "pdetail" -> "fire_builddetail"
            "devicedetail" -> "fire_builddetail"
            "jgdetail" -> "fire_builddetail"
            "img" -> "fire_builddetail"
            "pointdetail" -> "fire_builddetail"
            "imgmanage" -> "fire_imggroupmanage"
            "imggroupmanage" -> "fire_imggroupmanage"
            "repairlog" -> "fire_repairlog"
            "sewercover" -> "fire_repairlog"
            "sewercoverchecklog" -> "fire_repairlog"
            "sensesetting" -> "fire_checkdata"
            "setting" -> "fire_pointmanage"
            "setprotect" -> "fire_pointmanage"
            "unsetprotect" -> "fire_pointmanage"
            "water" -> "fire_lakelayout"
            "lakelayout" -> "fire_lakelayout"
            else -> "fire_${item.type.toLowerCase()}"
        }

        // Any mType outside 0–5 binds nothing for the row.
        when (mType) {
            // The name is resolved to a drawable id through MapIconProvider; if it returns null,
            // fire_pointmanage is shown instead.
            0 -> {
                // 图标 + 文字
                helper.setImageResource(
                    R.id.ivIcon,
                    MapIconProvider.getIconByString(iconRes, mContext)
                        ?: R.drawable.fire_pointmanage
                )
                    .setText(R.id.tvContent, item.text)
            }

            // Same icon lookup and fallback as mode 0, without the text.
            1 -> {
                // 仅图标
                helper.setImageResource(
                    R.id.ivIcon,
                    MapIconProvider.getIconByString(iconRes, mContext)
                        ?: R.drawable.fire_pointmanage
                )
            }

            // No image is set in this mode; only tvContent is used.
            2 -> {
                // 仅文字（可选中高亮）
                val textView = helper.getView<TextView>(R.id.tvContent)
                // Text is assigned directly on the view rather than through the holder.
                textView.text = item.text
                // A null selected flag counts as not selected, so every row sets the state and a
                // recycled view does not keep an old highlight.
                textView.isSelected = item.selected ?: false
            }

            // Here item.type is passed to Glide as the image source instead of being mapped to an
            // icon name.
            3 -> {
                // 远程图片
                Glide.with(mContext)
                    .load(item.type)
                    .apply(
                        RequestOptions().override(
                            ViewHelper.dip2px(mContext, 120f),
                            ViewHelper.dip2px(mContext, 120f)
                        )
                            .placeholder(R.drawable.base_load_failed)
                    )
                    .into(helper.getView<ImageView>(R.id.ivIcon))
            }

            // Uses item.icon directly as a drawable id in ivImage, falling back to fire_join when
            // it is null.
            4 -> {
                // 静态图片 + 文字
                helper.setImageResource(
                    R.id.ivImage,
                    item.icon ?: R.drawable.fire_join
                )
                    .setText(R.id.tvContent, item.text)
            }

            // This mode writes to tvName and imageIcon instead of tvContent and ivIcon.
            5 -> {
                // The fallback icon is fire_selector_icon_chefang when the item has no icon of its
                // own.
                helper.setText(R.id.tvName, item.text)
                    .setImageResource(
                        R.id.imageIcon,
                        item.icon ?: R.drawable.fire_selector_icon_chefang
                    )
            }
        }
    }
}
