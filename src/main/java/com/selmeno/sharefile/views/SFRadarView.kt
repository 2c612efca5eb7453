/*
 * Draws an animated radar: three concentric rings, a rotating sweep beam, and a background band
 * over the lower half. Colours come from layout attributes in init. onMeasure derives the centre
 * and radii from the width and drops the cached shaders. drawRadar rebuilds the shaders lazily and
 * turns both through one matrix set from mRotate. The animation is a self-reposting loop:
 * updateScan posts mRunnable, which advances mRotate, invalidates and calls updateScan again.
 */
package com.selmeno.sharefile.views

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.SweepGradient
import android.os.Build
import android.util.AttributeSet
import android.view.View
import com.selmeno.sharefile.R

class SFRadarView : View {

    private var mCircleInsideColor: Int = 0
    private var mRadarColor: Int = 0
    private var mBackgroundColor: Int = 0

    private var mCircleCenterX: Float = 0f
    private var mCircleCenterY: Float = 0f
    private var mRadius: Float = 0f
    private var mInsideStrokeWidth: Float = 0f
    private var mOutsideStrokeWidth: Float = 0f

    private var mInsideRadius: Float = 0f

    private lateinit var mPaint: Paint

    private lateinit var mPaintMain: Paint

    private var mCircleShader: Shader? = null    // 圆环着色器

    private var mScanShader: Shader? = null   // 扫描渐变着色器

    private var mMatrix: Matrix? = null    // 变化矩阵

    /**
     * Rotation in degrees applied to both shaders through mMatrix; it starts at 150, and once the
     * runnable runs it cycles through 180 to 389.
     */
    private var mRotate = 150    // 旋转角度

    private val mScanTime = 2    // 扫描间隔时间
    private var mLastTime: Float = 0f  // 记录上次更新时间

    constructor(context: Context?) : super(context) {
        // Property initializers run before these constructor bodies, so mRunnable already exists
        // when init calls updateScan.
        init(context!!, null)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init(context!!, attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context!!, attrs)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(context!!, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?)
    {
        // Colours are read by index 0, 1 and 2, so the attribute order in the SFRadarView
        // styleable decides which is the ring, background and beam colour; missing values fall
        // back to white, transparent and white.
        val ta = context.theme.obtainStyledAttributes(attrs, R.styleable.SFRadarView, 0, 0)
        mCircleInsideColor = ta.getColor(0, Color.WHITE)
        mBackgroundColor = ta.getColor(1, Color.TRANSPARENT)
        mRadarColor = ta.getColor(2, Color.WHITE)
        ta.recycle()

        mPaintMain = Paint()
        mPaintMain.color = mBackgroundColor

        mPaint = Paint()
        mMatrix = Matrix()

        updateScan()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Only the width is used, so the layout is a square of side width: with width 400, 20 px
        // padding on every side and mOutsideStrokeWidth 0, the centre is (200, 200), mRadius is
        // 180 and mInsideRadius is 60.
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        mCircleCenterX = (paddingLeft + width - paddingRight).toFloat() / 2.0f
        mCircleCenterY = (paddingTop + width - paddingBottom).toFloat() / 2.0f
        mRadius = (width - paddingLeft - paddingRight - mOutsideStrokeWidth) / 2.0f
        mInsideRadius = mRadius /3
        // the shaders are built anew around the new centre at the next draw
        mCircleShader = null
        mScanShader = null

        // 无背景色时只显示上半部分
        var height = width
        if (mBackgroundColor == Color.TRANSPARENT) {
            height = height / 2
        }
        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        drawRadar(canvas)
    }

    private fun drawRadar(canvas: Canvas)
    {
        // reset clears the FILL style and scan shader left on the paint by the previous frame
        // before the rings are stroked.
        mPaint.reset()
        mPaint.isAntiAlias = true
        mPaint.style = Paint.Style.STROKE

        // Both shaders share this one matrix, rotating by mRotate degrees around the centre, so
        // they turn together.
        mMatrix!!.setRotate(mRotate.toFloat(), mCircleCenterX, mCircleCenterY)

        // Shaders are built at the first draw after a measure, around its centre, and then only
        // rotated through the matrix.
        if (mCircleShader == null) {
            mCircleShader = SweepGradient(mCircleCenterX, mCircleCenterY, mCircleInsideColor, mCircleInsideColor)
        }
        mCircleShader!!.setLocalMatrix(mMatrix)
        mPaint.shader = mCircleShader

        // 画圆环
        mPaint.strokeWidth = mInsideStrokeWidth
        mPaint.color = mCircleInsideColor

        // The inner rings sit at one third and two thirds of mRadius, for example 60 and 120 when
        // the radius is 180.
        canvas.drawCircle(mCircleCenterX, mCircleCenterY, mInsideRadius, mPaint)
        canvas.drawCircle(mCircleCenterX, mCircleCenterY, mInsideRadius * 2, mPaint)

        // 画最外层圆环
        mPaint.strokeWidth = mOutsideStrokeWidth
        canvas.drawCircle(mCircleCenterX, mCircleCenterY, mRadius, mPaint)

        // 扫描渐变
        if (mScanShader == null) {
            // Five colours spread evenly over the sweep: transparent for the first three quarters,
            // then fading to mRadarColor over the last 90°. The bright edge therefore lies at the
            // start angle, with its tail trailing anticlockwise.
            val scanColors = intArrayOf(Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT, mRadarColor)
            mScanShader = SweepGradient(mCircleCenterX, mCircleCenterY, scanColors, null)
        }
        mScanShader!!.setLocalMatrix(mMatrix)
        mPaint.shader = mScanShader
        mPaint.style = Paint.Style.FILL
        // After rotation the bright edge points mRotate degrees clockwise from 3 o'clock: 180 is 9
        // o'clock, 270 is 12 o'clock and 360 is 3 o'clock, so the 180 to 389 cycle sweeps across
        // the top half.
        canvas.drawCircle(mCircleCenterX, mCircleCenterY, mRadius, mPaint)

        // 背景
        val w = measuredWidth.toFloat()
        val top = w / 2
        // Covers the square's lower half, from y = width/2 to width, with the background colour;
        // when that colour is transparent, the halved measured height leaves this area outside the
        // view.
        canvas.drawRect(0f, top, w, w, mPaintMain)
    }

    internal fun updateScan() {
        val curTime = System.currentTimeMillis().toFloat()
        // Posts only once mScanTime milliseconds have passed since the last post; removeCallbacks
        // drops any pending run first, so repeated calls leave one queued callback.
        if (curTime >= mLastTime + mScanTime) {
            mLastTime = curTime
            removeCallbacks(mRunnable)
            postDelayed(mRunnable, mScanTime.toLong())
        }
    }

    // 每次转动一度，到 390 后回到 180
    private val mRunnable = object : Runnable {
        override fun run() {
            mRotate++
            if (mRotate >= 390) {
                mRotate = 180
            }
            invalidate()
            // Re-posting from inside run keeps the beam turning: each tick schedules the next
            // after mScanTime milliseconds.
            updateScan()
        }
    }
}
