/*
 * Binds FireBean rows into one item layout, picking the icon and three text lines by the mType
 * string set at construction. In points mode each item's role chooses between the facility and
 * device bindings, which match the standalone facilities and devices modes line for line. Orgs
 * mode shows an organisation with its address and adminor. Any other mType, or a points item whose
 * role is neither facilities nor devices, gets no binding.
 */
package com.ixmevex.firemodule.adapter

import com.ixmevex.firemodule.R
import com.ixmevex.firemodule.bean.FireBean
import com.draleno.library.adapter.base.BaseQuickAdapter
import com.draleno.library.adapter.base.BaseViewHolder

/**
 * mType stays fixed for the adapter's life, so a list mixing kinds of rows is only shown through
 * points mode, where each item's own role decides.
 */
class TaskGroupAdapter(layoutInt: Int, data: ArrayList<FireBean>, val mType:String): BaseQuickAdapter<FireBean, BaseViewHolder>(layoutInt, data) {

    /**
     * Each optional field shown after a label falls back to the base_none string through the elvis
     * operator, so a null code reads as the code label, a colon and that string; tvName receives
     * its field with no fallback.
     */
    override fun convert(helper: BaseViewHolder, item: FireBean) {
        when(mType){
            "points"->{
                // A points list can hold both kinds, so the icon is set on every bind from role
                // rather than from mType.
                when(item.role){
                    "facilities"->{
                        // Facility rows show the patrol type name as title, then the code and the
                        // point under the address label.
                        helper.setImageResource(R.id.image,R.drawable.fire_map_f)
                            .setText(R.id.tvName,item.patrol_type_name )
                            .setText(R.id.tvPhone,String.format("%s: %s",mContext.getString(R.string.base_code),item.code?:mContext.getString(R.string.base_none)))
                            .setText(R.id.tvSex,String.format("%s: %s",mContext.getString(R.string.base_address),item.point?:mContext.getString(R.string.base_none)))
                    }
                    "devices"->{
                        // Device rows show the name, then item.address under the type label and
                        // uuid under the uuid label.
                        helper.setImageResource(R.id.image,R.drawable.fire_bg_person)
                            .setText(R.id.tvName,item.name )
                            .setText(R.id.tvPhone,String.format("%s: %s",mContext.getString(R.string.base_type),item.address?:mContext.getString(R.string.base_none)))
                            .setText(R.id.tvSex,String.format("%s: %s",mContext.getString(R.string.base_uuid),item.uuid?:mContext.getString(R.string.base_none)))

                    }
                }
            }
            "facilities"->{
                // Same bindings as the facilities role in points mode; a change here must be
                // mirrored there to keep both looks alike.
                helper.setImageResource(R.id.image,R.drawable.fire_map_f)
                    .setText(R.id.tvName,item.patrol_type_name )
                    .setText(R.id.tvPhone,String.format("%s: %s",mContext.getString(R.string.base_code),item.code?:mContext.getString(R.string.base_none)))
                    .setText(R.id.tvSex,String.format("%s: %s",mContext.getString(R.string.base_address),item.point?:mContext.getString(R.string.base_none)))
            }
            "devices"->{
                // Same bindings as the devices role in points mode, so edits belong in both
                // places.
                helper.setImageResource(R.id.image,R.drawable.fire_bg_person)
                    .setText(R.id.tvName,item.name )
                    .setText(R.id.tvPhone,String.format("%s: %s",mContext.getString(R.string.base_type),item.address?:mContext.getString(R.string.base_none)))
                    .setText(R.id.tvSex,String.format("%s: %s",mContext.getString(R.string.base_uuid),item.uuid?:mContext.getString(R.string.base_none)))

            }
            "orgs"->{
                // Org rows use the company manager drawable and show address and adminor, each
                // with the base_none fallback.
                helper.setImageResource(R.id.image,R.drawable.base_companymanager)
                    .setText(R.id.tvName,item.name )
                    .setText(R.id.tvPhone,String.format("%s: %s",mContext.getString(R.string.base_address),item.address?:mContext.getString(R.string.base_none)))
                    .setText(R.id.tvSex,String.format("%s: %s",mContext.getString(R.string.base_adminor),item.adminor?:mContext.getString(R.string.base_none)))

            }
        }
    }
}
