package com.ixmevex.basemodule.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixmevex.basemodule.R
import com.ixmevex.basemodule.utils.GlideCircleTransform
import kotlinx.android.synthetic.main.base_view_head.view.*

/**
 * Describe: show head view to user
 */

class HeadView:RelativeLayout {

    var mListener: HeadViewListener? = null

    var mFile: String? = null

    var isDone = false
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.base_view_head, this, true)
        // A tap anywhere on rlAll asks the listener for an image. It does nothing while mListener
        // is null.
        rlAll.setOnClickListener { mListener?.requestImage() }
    }

    // mFile is always replaced, but isDone only becomes true when allowChange is true. Nothing
    // here resets it to false.
    fun loadImage(path: String, allowChange:Boolean = true, isOutline:Boolean = true) {
        mFile = path
        if (allowChange) {
            isDone = true
        }

        var req = Glide.with(context).load(path)
        var cro = RequestOptions()
        // Without isOutline, Glide loads with default options and no circle crop.
        if (isOutline){
            cro.transform(GlideCircleTransform())
        }
        req.apply(cro).into(iv_head)
    }

    /** Whether the picture was picked or cleared here (not only loaded from the record). */
    fun check() = isDone

    /**
     * 设置图片对应的标题
     * @param title  String 标题
     */
    fun setTitle(title:String){
        headViewTitle.text = title
    }

    fun setPlace(resourceId:Int){
        iv_head.setImageResource(resourceId)
    }

    /**
     * 显示清除按钮, 点击后清空已选图片并恢复占位图
     */
    fun  setRemoveVisible(){
        baseIvClear.visibility = View.VISIBLE
        baseIvClear.setOnClickListener {
            // Clearing leaves mFile as an empty string, not null, and still marks isDone.
            mFile = ""
            isDone = true
            iv_head.setImageResource(R.drawable.base_placehoder)
        }
    }

    companion object {

        interface HeadViewListener {
            fun requestImage()
        }
    }
}
