/*
 * Draws a four-segment ring with a thin inner circle and a centred number above a fixed label.
 * setConfig replaces only the number and calls invalidate, while colours and label stay as set in
 * the class. onDraw paints the arcs, then the inner circle, then calls drawText so the text lies
 * on top.
 */
package com.ixmevex.firemodule.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.ixmevex.basemodule.utils.ViewHelper

class RoundShowView @JvmOverloads constructor(context: Context, attrs:AttributeSet? = null, defStyleAttr:Int = 0):View(context,attrs,defStyleAttr){

    private var drawColor = Color.parseColor("#2463E1")

    private val paint = Paint()

    private val textPaint = Paint()

    private var value = 40

    private var strokeWidth = 0

    private var textSize = 0

    private var smallTextSize = 0

    private var label = "总数"

    private var rectF:RectF

    init {
        paint.isAntiAlias = true
        textPaint.isAntiAlias = true

        paint.style = Paint.Style.STROKE
        textPaint.style = Paint.Style.STROKE

        strokeWidth = ViewHelper.dip2px(context, 8f)

        rectF = RectF()

        textSize = ViewHelper.sp2px(context, 22f)
        smallTextSize = ViewHelper.sp2px(context, 10f)
    }

    override fun onDraw(canvas: Canvas) {
        paint.color = drawColor
        paint.strokeCap = Paint.Cap.ROUND
        textPaint.color = Color.parseColor("#09c5ef")

        paint.strokeWidth = strokeWidth.toFloat()

        rectF.left = (strokeWidth/2).toFloat()
        rectF.right = (width - strokeWidth / 2).toFloat()
        rectF.top = (strokeWidth/2).toFloat()
        rectF.bottom = (height - strokeWidth / 2).toFloat()

        rectF.left = (strokeWidth / 2).toFloat()


        // Four 75-degree arcs start 90 degrees apart at -85, 5, 95 and 185, leaving 15-degree gaps
        // at the right, bottom, left and top. The round caps reach half a stroke into each gap.
        // Only the second, lower-right segment is cyan.
        canvas.drawArc(rectF,-85f,75f,false,paint)
        paint.color = Color.parseColor("#09c5ef")
        canvas.drawArc(rectF,5f,75f,false,paint)

        paint.color = drawColor
        canvas.drawArc(rectF,95f,75f,false,paint)
        canvas.drawArc(rectF,185f,75f,false,paint)

        // 画内圈
        paint.color = Color.parseColor("#09c5ef")
        // This changes the shared paint's width, which is why onDraw sets it back from strokeWidth
        // at the start of every pass.
        paint.strokeWidth = ViewHelper.dip2px(context,2f).toFloat()
        // The radius is 7/20 of the height, for example 70px in a 200px-tall view, which keeps the
        // circle inside the thick band.
        canvas.drawCircle((width/2).toFloat(),(height/2).toFloat(),(height *7 / 20).toFloat(), paint)


        drawText(canvas)
        super.onDraw(canvas)
    }

    private fun drawText(canvas: Canvas) {
        textPaint.textSize = textSize.toFloat()
        val text = "$value"
        val rect = Rect()
        textPaint.getTextBounds(text,0,text.length,rect)
        // The number is centred horizontally on its measured width with its baseline at 7/15 of
        // the height, and the label sits below 8/15.
        canvas.drawText("$text", (width / 2 - rect.width() / 2).toFloat(),
                (height * 7 / 15).toFloat(), textPaint)

        textPaint.textSize = smallTextSize.toFloat()
        textPaint.getTextBounds(label, 0, label.length, rect)
        canvas.drawText("$label", (width / 2 - rect.width() / 2).toFloat(),
                (height * 8 / 15).toFloat() + rect.height(), textPaint)
    }

    fun setConfig(percent:Int){
        // The parameter is shown as the number as it is, with no scaling or range check.
        this.value = percent

        invalidate()
    }


}
