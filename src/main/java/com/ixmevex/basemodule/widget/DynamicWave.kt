/*
 * Animates water in a dam cross-section and overlays markers, water-level labels, weather and wind
 * on it. onSizeChanged splits the width into three wave segments, each holding one sine period in
 * a WaveBean. It also builds the scaled bitmaps and then applies any water heights that arrived
 * earlier. startWave ticks every 300 ms to shift each segment's two phase offsets and request a
 * redraw. onDraw rotates the sine samples by those offsets and paints two vertical gradient lines
 * per pixel column, with the fixed overlays on top; the set* methods fill the overlay state and
 * onTouchEvent reports taps on markers through mListener.
 */
package com.ixmevex.basemodule.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DrawFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.ixmevex.basemodule.R
import com.ixmevex.basemodule.bean.BitmapLoc
import com.ixmevex.basemodule.bean.MarkerBean
import com.ixmevex.basemodule.bean.WaterHeight
import com.ixmevex.basemodule.bean.WaveBean
import com.ixmevex.basemodule.bean.Weather
import com.ixmevex.basemodule.bean.WindMsg
import com.ixmevex.basemodule.utils.ViewHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import kotlin.math.sin

/**
 * onDraw reads lateinit bitmaps that exist only after onSizeChanged, so the view must be laid out
 * before it draws.
 */
class DynamicWave(context: Context, attrs: AttributeSet) : View(context, attrs) {

    companion object {
        /**
         * Sine amplitude in pixels: every sample in yPositons lies between -8 and 8.
         */
        private val stretchFactor = 8f

        //水波的基本偏移量
        private val baseOffset = 0

        //波纹平移第一段速度
        private val translateSpeedOneDip = 3

        //波纹平移第二段速度
        private val translateSpeedTwoDip = 6

        private val waveColor = "#69adfa"

        /**
         * Receives the BitmapLoc of any marker whose bounds contain a tap; see onTouchEvent.
         */
        interface OnItemClick {

            fun stationClick(station:BitmapLoc)
        }

    }

    /**
     * Holds one WaveBean per segment, tagged 0, 1 and 2, and is rebuilt on every size change.
     */
    private val mWaveBeanList:ArrayList<WaveBean> by lazy { ArrayList<WaveBean>() }

    private val mWaterHeightList by lazy { ArrayList<WaterHeight>() }

    /**
     * Width of the gap between segment one and segment two, computed once on first use from the
     * current width; at 1280 px it is 110.
     */
    private val mDamWidth:Int by lazy { width * 110 / 1280 }

    private val mBitmapList by lazy { ArrayList<BitmapLoc>() }

    /**
     * Collects the timers started by startWave so onDetachedFromWindow can stop them all.
     */
    private val mCompositeDisposable by lazy { CompositeDisposable() }

    /**
     * Converts a water height string into pixels relative to a 720 px tall view; see
     * setWaterHeight.
     */
    private val heightCoefficient = 9.46f

    var mListener: OnItemClick? = null

    private var mWeather:Weather? = null

    private var mWeatherBitmap: Bitmap? = null

    private var mWindMsg:WindMsg? = null

    private var mWaveOneWidth = 0 //水波1的宽度

    private var mWaveTwoWidth = 0 //水波2的宽度

    private var mWaveThreeWidth = 0 //水波3的宽度

    private var mViewHeight = 0 //View的高度

    /**
     * Water surface heights in pixels above the view bottom, set by setWaterHeight; a value of 0
     * makes drawWave skip that segment.
     */
    private var mWaterLevelOne = 0f

    private var mWaterLevelTwo = 0f

    private var mWaterLevelThree = 0f

    /**
     * Position of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a drag.
     */
    private var downPoint = PointF()

    /**
     * Pixels the first curve moves per 300 ms tick; the second curve moves twice as far (3 dp
     * against 6 dp).
     */
    private val mXOffsetSpeedOne: Int

    private val mXOffsetSpeedTwo: Int

    private var mWavePaint: Paint



    private var mDamPaint :Paint

    private lateinit var mArrowBitmap: Bitmap

    private lateinit var mWaterHeightBitmap: Bitmap

    private lateinit var mStationBitmap: Bitmap

    private var mBitmapPaint: Paint

    private var mPaint: Paint

    private var mTextPaint:Paint

    private var mWaterTextPaint:Paint

    private val mDrawFilter: DrawFilter

    init {
        //波浪移动速度1
        mXOffsetSpeedOne = ViewHelper.dip2px(context, translateSpeedOneDip.toFloat())

        //波浪移动速度2
        mXOffsetSpeedTwo = ViewHelper.dip2px(context, translateSpeedTwoDip.toFloat())

        mWavePaint = Paint().apply {
            //去锯齿
            isAntiAlias = true

            //设置画笔为实心
            style = Paint.Style.FILL

            //设置波浪画笔的颜色
            color = Color.parseColor(waveColor)
        }

        mDamPaint = Paint().apply {
            isAntiAlias = true

            style = Paint.Style.STROKE

            strokeWidth = 3.0f

            color = Color.BLACK
        }

        mTextPaint = Paint().apply {
            isAntiAlias = true

            style = Paint.Style.STROKE

            textSize = 24.0f

            color = Color.BLACK
        }

        mWaterTextPaint = Paint().apply {
            isAntiAlias = true

            style = Paint.Style.STROKE

            textSize = 20.0f

            color = Color.RED
        }

        mPaint = Paint()

        isClickable = true

        mBitmapPaint = Paint()

        // The drawable fills the area the waves and land do not cover.
        background = this.context.resources.getDrawable(R.drawable.base_dam_background)

        //抗锯齿
        mDrawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    }

    /**
     * Paint order sets the layering: the land bitmap covers the bottom of the waves, and markers,
     * level labels, weather and wind are drawn over both.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        //抗锯齿
        canvas.drawFilter = mDrawFilter

        //绘制波浪
        drawWave(canvas)

        //绘制陆地
        canvas.drawBitmap(mLandBitmap, 0f, (height - mLandBitmap.height).toFloat(), mPaint)

        //绘制图标
        drawBitmap(canvas)

        //绘制水平高度
        drawAntherBitmap(canvas)

        drawWeather(canvas)

        drawWind(canvas)

    }

    /**
     * Draws the wind plate, a centred label under it, and a needle turned by wind degrees about
     * the plate centre; does nothing until setWind has run.
     */
    private fun drawWind(canvas: Canvas) {

        mWindMsg?.let {

            canvas.drawBitmap(it.bitmap, it.pRect, it.pRect1, mPaint)

            canvas.drawText(it.text,(width - ViewHelper.dip2px(context, 24f) - it.textWidth / 2).toFloat() , (ViewHelper.dip2px(context, 87f) + it.textHeight).toFloat(), mTextPaint)

            // The translation point (width - 24 dp, 63 dp) is the centre of pRect1, so the needle
            // turns about the middle of the plate.
            canvas.translate((width - ViewHelper.dip2px(context, 24f)).toFloat(), (ViewHelper.dip2px(context, 63f)).toFloat())

            canvas.rotate(it.wind.toFloat())

            canvas.drawBitmap(it.needle, it.rect, it.rect1, mPaint);

            // Undoing the rotation and then the translation in reverse order restores the canvas
            // for any later drawing.
            canvas.rotate(-it.wind.toFloat())

            canvas.translate(-(width - ViewHelper.dip2px(context, 24f)).toFloat(), -(ViewHelper.dip2px(context, 63f)).toFloat())
        }
    }

    /**
     * Draws the weather icon in rect1 and centres the text on x = width - 24 dp, which is the
     * icon's centre; does nothing until setWeather has run.
     */
    private fun drawWeather(canvas: Canvas) {

        mWeather?.let {

            canvas.drawBitmap(mWeatherBitmap, it.rect, it.rect1, mPaint)

            canvas.drawText(it.content,(width - ViewHelper.dip2px(context, 24f) - it.textWidth / 2).toFloat() , (ViewHelper.dip2px(context, 27f) + it.textHeight).toFloat(), mTextPaint)

        }


    }

    /**
     * Builds a fresh vertical gradient over the span of each column line, so every column shades
     * from the wave surface to the view bottom with the same two colours.
     */
    private fun drawWaveCommon(canvas: Canvas, startX: Float, startY: Float, stopX: Float, stopY: Float) {
        val mLinearGradient = LinearGradient(startX, startY, stopX, stopY, Color.parseColor("#C7" + "5291ff"), Color.parseColor("#C7" + "001e56"), Shader.TileMode.REPEAT)

        mWavePaint.shader = mLinearGradient

        canvas.drawLine(startX, startY, stopX, stopY, mWavePaint)
    }

    /**
     * 开始绘制波纹
     * */
    fun startWave() {
        // Each call adds an independent timer to mCompositeDisposable, so calling it twice
        // advances the offsets twice per 300 ms.
        val disposable = Observable.interval(0, 300, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Wrapping xOff when it reaches width and twoOff when it passes width keeps
                    // xOff in 0 until width and twoOff in 0..width after each tick. That keeps the
                    // arraycopy lengths in resetPositionY non-negative while width equals the
                    // sample array size.
                    mWaveBeanList.forEach {
                        //最左端开始 依次添加需要移动的偏移量
                        it.xOff += mXOffsetSpeedOne//第一段水纹平移移动的距离
                        it.twoOff += mXOffsetSpeedTwo//第二段水纹平移移动的距离

                        //当滑动到最后时，波纹宽度回归0处
                        if (it.xOff >= it.width) {
                            it.xOff = 0
                        }
                        //当滑动到最后时，波纹宽度回归0处
                        if (it.twoOff > it.width) {
                            it.twoOff = 0
                        }
                    }
                    // Runs on the main thread because of observeOn; it schedules onDraw, which
                    // reads the new offsets.
                    postInvalidate()//刷新界面
                }
        mCompositeDisposable.add(disposable)

    }

    /**
     * 当view被摧毁时让定时器停止
     */
    override fun onDetachedFromWindow() {
        // Stops every timer from startWave so ticks no longer reach a detached view.
        mCompositeDisposable.clear();
        super.onDetachedFromWindow();

    }

    /**
     * 绘制水波纹
     */
    private fun drawWave(canvas: Canvas) {
        // Each segment is rotated by its current offsets and then drawn one pixel column at a
        // time. At every column the code draws two lines from the curve to the bottom, one per
        // curve, and the lower surface shows through where the curves differ.
        mWaveBeanList.forEach {
            //给每个区间重新赋y(动态变化的y)
            resetPositionY(it)
            when(it.tag)
            {
                0->{
                    // n is the full segment width when level one is non-zero, otherwise 0 so
                    // nothing is drawn.
                    val n = if (mWaterLevelOne != 0f) mWaveOneWidth/(0 +1) else 0
                    //从左端开始画线
                    for (i in 0 until n){
                        val startX=i
                        val stopX=i//终点x坐标
                        //两条y不一样的连续直线,形成许多条垂直于x轴形状宽度为1px的矩形（连续的直线图形）
                        val startY=mViewHeight-it.resetOne!![i]-mWaterLevelOne
                        // startY puts the curve mWaterLevelOne pixels above the bottom, offset by
                        // up to ±8 px of sine.
                        drawWaveCommon(canvas,startX.toFloat(),startY,stopX.toFloat(),mViewHeight.toFloat())
                        //两条y不一样的连续直线
                        val startY2=mViewHeight-it.resetTwo!![i]-mWaterLevelOne
                        drawWaveCommon(canvas,startX.toFloat(),startY2,stopX.toFloat(),mViewHeight.toFloat())
                    }
                }
                1->{
                    // Returning from the lambda skips only this segment; the forEach goes on with
                    // the next bean.
                    if (mWaterLevelTwo == 0f) return@forEach

                    // Segment two starts after segment one plus the dam gap; at 1280 px that is
                    // 584 + 110 = 694.
                    val m = mWaveOneWidth + mDamWidth

                    for (i in m until m + mWaveTwoWidth){
                        val startX=i
                        val stopX=i//终点x坐标
                        // i1 maps the screen column back to an index into this segment's sample
                        // arrays.
                        val i1 = i - m
                        //超出该段水波的数据长度时不绘制
                        if (i1 >= it.resetOne!!.size) {
                            continue

                        }

                        //两条y不一样的连续直线,形成许多条垂直于x轴形状宽度为1px的矩形（连续的直线图形）
                        val startY=mViewHeight-it.resetOne!![i1]-mWaterLevelTwo
                        drawWaveCommon(canvas,startX.toFloat(),startY,stopX.toFloat(),mViewHeight.toFloat())
                        //两条y不一样的连续直线
                        val startY2=mViewHeight-it.resetTwo!![i1]-mWaterLevelTwo
                        drawWaveCommon(canvas,startX.toFloat(),startY2,stopX.toFloat(),mViewHeight.toFloat())
                    }
                }
                2->{
                    if (mWaterLevelThree == 0f) return@forEach

                    // At 1280 px segment three starts at 584 + 110 + 284 = 978 and the loop ends
                    // at the view width, so it draws 302 of its 304 samples.
                    val m = mWaveOneWidth + mDamWidth + mWaveTwoWidth

                    for (i in m until width){
                        val startX = i
                        val stopX = i//终点x坐标
                        val i1 = i - m
                        //超出该段水波的数据长度时不绘制
                        if (i1 >= it.resetOne!!.size) {
                            continue

                        }

                        //两条y不一样的连续直线,形成许多条垂直于x轴形状宽度为1px的矩形（连续的直线图形）
                        val startY = mViewHeight - it.resetOne!![i1] - mWaterLevelThree
                        drawWaveCommon(canvas, startX.toFloat(), startY, stopX.toFloat(), mViewHeight.toFloat())
                        //两条y不一样的连续直线
                        val startY2 = mViewHeight - it.resetTwo!![i1] - mWaterLevelThree
                        drawWaveCommon(canvas, startX.toFloat(), startY2, stopX.toFloat(), mViewHeight.toFloat())
                    }

                }
            }

        }
    }

    private fun drawAntherBitmap(canvas: Canvas) {

        // Draws nothing until setWaterHeight has stored at least one entry. The four arrows are
        // placed at fixed fractions of a 1280 px design width and at heights relative to the
        // current levels.
        if (mWaterHeightList.size == 0) {
            return
        }

        // Two arrows sit in segment one, at half and at three quarters of its water height; each
        // is centred vertically on that point.
        canvas.drawBitmap(mArrowBitmap, width * 202 / 1280f, height - mWaterLevelOne/2 - mArrowBitmap.height / 2, mPaint)

        canvas.drawBitmap(mArrowBitmap, width * 430 / 1280f, height - mWaterLevelOne * 3/4 - mArrowBitmap.height / 2, mPaint)

        canvas.drawBitmap(mArrowBitmap, width * 788 / 1280f, height - mWaterLevelTwo/2 - mArrowBitmap.height / 2, mPaint)

        canvas.drawBitmap(mArrowBitmap, width * 1086 / 1280f, height - mWaterLevelThree/2 - mArrowBitmap.height / 2, mPaint)

        // The level icon's top is 50 px above the surface line, and the text starts 10 px to the
        // right of the icon, centred on its height.
        canvas.drawBitmap(mWaterHeightBitmap, width * 42 / 1280f, height - mWaterLevelOne - 50f, mPaint)

        mWaterHeightList[0].let {
            canvas.drawText(it.text,width * 42 / 1280f + mWaterHeightBitmap.width + 10.0f, height - mWaterLevelOne - 50f + mWaterHeightBitmap.height / 2 + it.textHeight /2 , mWaterTextPaint)

        }


        // Each early return shows labels only for as many entries as the list holds, up to three.
        if (mWaterHeightList.size == 1) {
            return
        }

        canvas.drawBitmap(mWaterHeightBitmap, width * 700 / 1280f, height - mWaterLevelTwo - 50f, mPaint)

        mWaterHeightList[1].let {
            canvas.drawText(it.text,width * 700 / 1280f + mWaterHeightBitmap.width + 10.0f, height - mWaterLevelTwo - 50f + mWaterHeightBitmap.height / 2 + it.textHeight /2 , mWaterTextPaint)

        }



        if (mWaterHeightList.size == 2) {
            return
        }

        canvas.drawBitmap(mWaterHeightBitmap, width * 1140 / 1280f, height - mWaterLevelThree - 50f, mPaint)

        mWaterHeightList[2].let {
            canvas.drawText(it.text,width * 1140 / 1280f + mWaterHeightBitmap.width + 10.0f, height - mWaterLevelThree - 50f + mWaterHeightBitmap.height / 2 + it.textHeight /2 , mWaterTextPaint)
        }

    }

    /**
     * Each marker label is centred over the bitmap (right - width/2 is its centre) and its
     * baseline sits 16 px above the bitmap top.
     */
    private fun drawBitmap(canvas: Canvas) {

        mBitmapList.forEach {
            canvas.drawBitmap(it.mBitmap, it.left, it.top, mBitmapPaint)
            canvas.drawText(it.name, it.right - it.mBitmap.width/2 - it.textWidth/2 , it.top - 16f, mTextPaint)
        }
    }


    /**
     * Rotates the samples left by each offset. For 4 samples [a,b,c,d] and xOff 1, the first copy
     * writes [b,c,d] and the second appends a, giving [b,c,d,a]; resetTwo does the same with
     * twoOff.
     */
    private fun resetPositionY(mWaveBean:WaveBean) {
        //根据原始y的位置 由偏移量分成两半 重新赋给y
        var yTempPosition=mWaveBean.yPositons!!.size-mWaveBean.xOff
        //用于第一段的平移
        System.arraycopy(mWaveBean.yPositons,mWaveBean.xOff,mWaveBean.resetOne,0,yTempPosition)
        // Wraps the samples skipped by the first copy onto the end of the array, so the curve
        // scrolls without a gap.
        System.arraycopy(mWaveBean.yPositons,0, mWaveBean.resetOne,yTempPosition,mWaveBean.xOff)
        //用于第二段的平移
        var yTempPosition2=mWaveBean.yPositons!!.size-mWaveBean.twoOff
        System.arraycopy(mWaveBean.yPositons,mWaveBean.twoOff,mWaveBean.resetTwo,0,yTempPosition2)
        System.arraycopy(mWaveBean.yPositons,0, mWaveBean.resetTwo,yTempPosition2,mWaveBean.twoOff)
    }

    //View大小改变时触发
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)


        // Segment widths as fractions of a 1280 px design width; at w = 1280 they are 584, 284 and
        // 304.
        mWaveOneWidth = w * 584 / 1280

        mWaveTwoWidth = w * 284 / 1280

        mWaveThreeWidth = w * 304 / 1280

        mViewHeight = h

        //按新的宽度重新生成各段水波
        mWaveBeanList.clear()

        mWaveBeanList.add(WaveBean(mWaveOneWidth, 0).apply {
            yPositons = FloatArray(mWaveOneWidth)

            resetOne =FloatArray(mWaveOneWidth)

            resetTwo =FloatArray(mWaveOneWidth)
        })


        mWaveBeanList.add(WaveBean(mWaveTwoWidth  , 1).apply {
            yPositons = FloatArray(mWaveTwoWidth)

            resetOne =FloatArray(mWaveTwoWidth)

            resetTwo =FloatArray(mWaveTwoWidth)
        })

        mWaveBeanList.add(WaveBean(mWaveThreeWidth , 2).apply {
            yPositons = FloatArray(mWaveThreeWidth)

            resetOne =FloatArray(mWaveThreeWidth)

            resetTwo =FloatArray(mWaveThreeWidth)
        })

        //计算每段水波的正弦曲线y值
        mWaveBeanList.forEach {
            // Fills yPositons once per size change; the animation only rotates these samples and
            // never recomputes the sine.
            setPositions(it.width.toInt(), it.yPositons!! )
        }



        var bitmap = BitmapFactory.decodeResource(resources, R.drawable.base_arrow)

        var bitmap2 = BitmapFactory.decodeResource(resources, R.drawable.base_water_height)

        var bitmap3 = BitmapFactory.decodeResource(context.resources, R.drawable.base_station)

        var bitmap4 = BitmapFactory.decodeResource(context.resources, R.drawable.base_land)

        // The land strip spans the full width and is 77/720 of the height, 77 px in a 720 px view;
        // its height is also added to each water level.
        bitmap4 = Bitmap.createScaledBitmap(
                bitmap4,
                w,
                (h * 77f / 720).toInt(),
                false
        )


        mArrowBitmap = Bitmap.createScaledBitmap(
                bitmap,
                w * 43 / 1280,
                h * 30 / 720,
                false
        )

        mWaterHeightBitmap = Bitmap.createScaledBitmap(
                bitmap2,
                h * 30 / 720,
                h * 30 / 720,
                false
        )

        // Default icon for markers that supply no bitmap; it is square, with sides of w × 23 /
        // 720.
        mStationBitmap = Bitmap.createScaledBitmap(
                bitmap3,
                (w.toFloat() * 23 / 720).toInt(),
                (w.toFloat() * 23 / 720).toInt(),
                false
        )

        // mLandBitmap is assigned only here, so onDraw throws if it runs before the first layout.
        // Water heights given before the first layout are applied here.
        mLandBitmap = bitmap4

        // Clearing the pending list before applying it means it is applied only once.
        mPendingWaterHeight?.let {
            mPendingWaterHeight = null
            setWaterHeight(it)
        }
    }

    private lateinit var mLandBitmap: Bitmap

    private var mPendingWaterHeight: ArrayList<String>? = null

    /**
     * One full sine period spans the given width. For width 584, sample 146 (a quarter period) is
     * 8 × sin(π/2) = 8 and sample 292 is about 0.
     */
    private fun setPositions(width: Int,yPositions: FloatArray) {
        //每个像素对应的弧度，使一个正弦周期正好占满宽度
        val mStdRadian = (2 * Math.PI / width).toFloat()
        for (i in 0 until width) {
            //由y=Asin(wx+b)+h这个公式确定
            //w表示周期，代表sin(）；b表示左右移动；
            //h表示上下移动的y轴；所有的起始均从0开始算
            //因为sin的正弦曲线范围是-1到1，所以跟A站式正弦的幅度所以取值范围为-A到A
            yPositions[i] = (stretchFactor * sin((i * mStdRadian).toDouble()) + baseOffset).toFloat()
        }

    }

    /**
     * Appends markers to mBitmapList without removing earlier ones; positions use the view size at
     * call time, so calls made before layout place every marker at 0,0.
     */
    fun setMarker(list: ArrayList<MarkerBean>){

        if (list.isEmpty()) {
            return
        }

        var rect = Rect()

        list.forEach {

            // x and y are percentages of the view size: x = 50 at width 1280 gives left = 640.
            val left = (it.x / 100f * width).toFloat()

            val top = (it.y / 100f * height).toFloat()

            val name = it.name

            mTextPaint.getTextBounds(name, 0, name!!.length, rect)

            val bitmap = it.bitmap

            // A marker without its own bitmap falls back to mStationBitmap, which is set only in
            // onSizeChanged. The stored bounds match the chosen bitmap's size and are the ones
            // that onTouchEvent tests against.
            mBitmapList.add(BitmapLoc(bitmap?: mStationBitmap, top, top + (bitmap?:mStationBitmap).height, left, left + (bitmap?:mStationBitmap).width, name, rect.width(), rect.height(),it))
        }

        postInvalidate()


    }

    /**
     * Replaces the label list and recomputes up to three water levels from decimal strings; a
     * string that is not a number makes toFloat throw.
     */
    fun setWaterHeight(list: ArrayList<String>) {

        // Land height is part of each level, so before the first layout the list is kept and
        // replayed by onSizeChanged.
        if (!::mLandBitmap.isInitialized) {
            mPendingWaterHeight = list
            return
        }

        mWaterHeightList.clear()

        var rect = Rect()

        list.forEachIndexed { index, s ->

            mWaterHeightList.add(WaterHeight(s, "水位: $s" + "m").apply {
                mWaterTextPaint.getTextBounds(text, 0, text.length, rect)
                textHeight = rect.height()
                textWidth = rect.width()

            })
            
            when (index) {
                0 -> {
                    // For height 720, s = "10" and a 77 px land strip: 720 × 10 × 9.46 / 720 + 77
                    // = 171.6 px above the bottom. Entries past index 2 get a label entry but no
                    // level, and levels missing from a shorter list keep their previous values.
                    mWaterLevelOne = height *  s.toFloat() * heightCoefficient / 720 + mLandBitmap.height
                }
                1 -> {
                    mWaterLevelTwo = height *  s.toFloat() * heightCoefficient / 720 + mLandBitmap.height
                }
                
                2 -> {
                    mWaterLevelThree = height *  s.toFloat() * heightCoefficient / 720 + mLandBitmap.height
                }
            }
        }

        postInvalidate()
    }

    /**
     * Decodes and scales the weather icon to 16 dp, measures the text, and fixes the destination
     * rectangle from the width at call time.
     */
    fun setWeather(weather:Weather){

        mWeather = weather.apply {
            mWeatherBitmap = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(resources, resouce),
                ViewHelper.dip2px(context, 16f),
                ViewHelper.dip2px(context, 16f),
                false
            )

            var rect = Rect()

            mTextPaint.getTextBounds(content, 0, content.length, rect)

            textWidth = rect.width()

            textHeight = rect.height()

            this.rect = Rect(0, 0, ViewHelper.dip2px(context, 16f),
                    ViewHelper.dip2px(context, 16f))

            // The icon spans width - 32 dp to width - 16 dp, so its centre is width - 24 dp, the
            // same x that drawWeather centres the text on.
            rect1 = Rect(width - ViewHelper.dip2px(context, 32f),
                    ViewHelper.dip2px(context, 8f),
                    width - ViewHelper.dip2px(context, 16f),
                    ViewHelper.dip2px(context, 24f))
        }



        postInvalidate()
    }

    /**
     * Prepares everything drawWind needs: the label text, the scaled plate and needle bitmaps,
     * their source and destination rectangles, and the text size.
     */
    fun setWind(windMsg: WindMsg){


        mWindMsg = windMsg.apply {
            // The label combines content and the wind value, which drawWind also uses as the
            // needle angle in degrees.
            text = "$content,$wind"

            bitmap = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(resources, R.drawable.base_wind_plate),
                ViewHelper.dip2px(context, 42f),
                ViewHelper.dip2px(context, 42f),
                false
            )

            needle = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(resources, R.drawable.base_wind_needle),
                ViewHelper.dip2px(context, 8f),
                ViewHelper.dip2px(context, 20f),
                false
            )

            pRect = Rect(
                0, 0,
                ViewHelper.dip2px(context, 42f),
                ViewHelper.dip2px(context, 42f)
            )

            // The plate spans width - 45 dp to width - 3 dp and 42 dp to 84 dp, centred at (width
            // - 24 dp, 63 dp), the point drawWind translates to.
            pRect1 = Rect(
                width - ViewHelper.dip2px(context, 45f),
                ViewHelper.dip2px(context, 42f),
                width - ViewHelper.dip2px(context, 3f),
                ViewHelper.dip2px(context, 84f)
            )

            var rect = Rect()

            mTextPaint.getTextBounds(text, 0, text!!.length, rect)

            textWidth = rect.width()

            textHeight = rect.height()

            this.rect = Rect(0, 0, ViewHelper.dip2px(context, 8f),
                ViewHelper.dip2px(context, 20f))

            // The needle's destination is centred on the origin, so after the translation it
            // rotates about its own centre.
            rect1 = Rect(-ViewHelper.dip2px(context, 4f),
                -ViewHelper.dip2px(context, 10f),
                ViewHelper.dip2px(context, 4f),
                ViewHelper.dip2px(context, 10f))

        }



        postInvalidate()
    }


    /**
     * A tap on a marker is reported only when the finger lifts within 10 px of where it went down;
     * all other events go to the default View handling.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {

                downPoint.x = event.x

                downPoint.y = event.y

                // Passing false leaves the parent free to intercept the gesture, for example to
                // scroll.
                parent.requestDisallowInterceptTouchEvent(false)

            }

            MotionEvent.ACTION_UP -> {
                // The distance is measured in pixels. A move of 6 px right and 7 px down is about
                // 9.2, which still counts as a tap.
                if (PointF.length(event.x - downPoint.x, event.y - downPoint.y) < 10f) {

                    mBitmapList.forEach {

                        // The bounds test is strict, so a touch exactly on a marker's edge misses
                        // it; overlapping markers each receive a callback.
                        if (event.x > it.left && event.x < it.right && event.y > it.top && event.y < it.bottom) {

                            mListener?.stationClick(it)
                        }
                    }

                    // Consuming the tap here skips super.onTouchEvent, so the default click
                    // handling does not run for taps.
                    return true
                }
            }
            else -> {

            }
        }

        return super.onTouchEvent(event)
    }
}
