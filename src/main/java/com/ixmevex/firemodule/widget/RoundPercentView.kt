/*
 * Draws a circular progress gauge: two thin rings, a thick arc between them sweeping clockwise
 * from the top in proportion to percent, and two centred lines of text. setConfig stores the
 * values and calls invalidate. onDraw then recolours both paints and draws text last, on top.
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

class RoundPercentView @JvmOverloads constructor(context: Context, attrs:AttributeSet? = null, defStyleAttr:Int = 0):View(context,attrs,defStyleAttr){

    private var drawColor = Color.parseColor("#14c19e")

    private val paint = Paint()

    private val textPaint = Paint()

    private var percent = 40

    private var ringWidth = 0

    private var strokeWidth = 0

    private var textSize = 0

    private var smallTextSize = 0

    /**
     * A value of zero or more is drawn as the large text instead of the percentage. setConfig
     * defaults it to -1, while the initial 0 shows "0" until setConfig runs.
     */
    private var showType = 0

    private var content = "正常"

    private var rectF:RectF

    init {
        paint.isAntiAlias = true
        textPaint.isAntiAlias = true

        paint.style = Paint.Style.STROKE
        textPaint.style = Paint.Style.STROKE

        ringWidth = ViewHelper.dip2px(context, 2f)
        strokeWidth = ViewHelper.dip2px(context, 8f)

        rectF = RectF()

        textSize = ViewHelper.sp2px(context, 16f)
        smallTextSize = ViewHelper.sp2px(context, 10f)
    }

    override fun onDraw(canvas: Canvas) {
        paint.color = drawColor
        textPaint.color = drawColor

        paint.strokeWidth = ringWidth.toFloat()

        // Radii come from height only, while the arc rectangle spans the full width, so rings and
        // arc line up only in a square view. For example, height 200px, ringWidth 4px and
        // strokeWidth 16px give radii 198 and 182.
        canvas.drawCircle((width / 2).toFloat(), (height / 2).toFloat(), height / 2 - (ringWidth / 2).toFloat(),
                paint)
        canvas.drawCircle((width / 2).toFloat(), (height / 2).toFloat(),
                height / 2 - (ringWidth / 2).toFloat() - strokeWidth, paint)

        paint.strokeWidth = strokeWidth.toFloat()

        rectF.left = (strokeWidth/2).toFloat()
        rectF.right = (width - strokeWidth / 2).toFloat()
        rectF.top = (strokeWidth/2).toFloat()
        rectF.bottom = (height - strokeWidth / 2).toFloat()

        rectF.left = (strokeWidth / 2).toFloat()

        // The arc starts at the top and sweeps percent/100 of a turn, so 40 gives 144 degrees.
        // Insetting the rectangle by half the stroke keeps the band inside the view.
        canvas.drawArc(rectF,-90f,percent.toFloat() * 360 / 100,false,paint)

        drawText(canvas)
        super.onDraw(canvas)
    }

    private fun drawText(canvas: Canvas) {
        textPaint.textSize = textSize.toFloat()
        val text = if (showType >= 0) "$showType" else "$percent%"
        val rect = Rect()
        textPaint.getTextBounds(text,0,text.length,rect)
        // Text is centred by subtracting half its measured width. The baseline is at 7/15 of the
        // height, and the caption's is at 8/15 plus the caption's own height.
        canvas.drawText("$text", (width / 2 - rect.width() / 2).toFloat(),
                (height * 7 / 15).toFloat(), textPaint)

        textPaint.textSize = smallTextSize.toFloat()
        textPaint.getTextBounds(content, 0, content.length, rect)
        canvas.drawText("$content", (width / 2 - rect.width() / 2).toFloat(),
                (height * 8 / 15).toFloat() + rect.height(), textPaint)
    }

    fun setConfig(percent:Int = 40, color:Int = Color.parseColor("#14c19e"), content:String = "正常", showType:Int = -1){
        this.percent = percent

        drawColor = color

        this.content = content

        this.showType = showType

        invalidate()
    }


}
