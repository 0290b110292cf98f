/*
 * Shows a user's profile as an avatar image above a list of label and value rows. init inflates
 * the layout, wires the close icon and attaches an adapter over an empty list to the RecyclerView.
 * setContent with a WxMsg loads the avatar through Glide and appends rows to that adapter. Other
 * content types and every listener are ignored.
 */
package com.ixmevex.basemodule.widget

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ixmevex.basemodule.R
import com.ixmevex.basemodule.adapter.AddBeanAdapter
import com.ixmevex.basemodule.bean.AddBean
import com.ixmevex.basemodule.bean.WxMsg
import com.ixmevex.basemodule.utils.AppUtils
import com.draleno.xiaoqianxindialog.base.BaseDialog
import com.draleno.xiaoqianxindialog.listener.DialogListener

class WxMsgDialog(context: Context, themeResId:Int): BaseDialog(context, themeResId) {


    private lateinit var adapter: AddBeanAdapter

    @SuppressLint("InflateParams")
    override fun init() {
        setContentView(LayoutInflater.from(mContext).inflate(R.layout.base_dialog_wx_msg, null, false))
        findViewById<ImageView>(R.id.ivClose).setOnClickListener { dismiss() }
        // setContent reads this lateinit adapter, so init must run first or the access throws.
        adapter = AddBeanAdapter(R.layout.base_item_user_info_recyclerview_show, ArrayList())
        AppUtils.setLayoutManager(context, findViewById(R.id.mRecyclerView))
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = adapter
    }

    override fun setListener(listener: DialogListener?): BaseDialog {

        return this
    }


    override fun setContent(content: Any?): BaseDialog {
        if (content is WxMsg) {
            content.run {
                // A null or blank URL skips Glide and leaves the ImageView as inflated.
                if (headimgurl.isNullOrBlank().not()) {
                    Glide.with(context).load(content.headimgurl).into(findViewById<ImageView>(R.id.ivUserHead))
                }
                // Rows are appended, so calling setContent twice lists each row twice.
                adapter.data.run {
                    add(AddBean("微信名称", nickname ?: mContext.getString(R.string.base_none), done = true))
                    // A null country or province becomes an empty string, but a null city is
                    // concatenated as the text "null".
                    add(AddBean(context.getString(R.string.base_address), (country ?: "") + (province ?: "") + city, done = true))
                }
            }
        }
        return this
    }


}
