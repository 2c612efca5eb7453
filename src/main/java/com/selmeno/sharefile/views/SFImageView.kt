/*
 * A custom ImageView that can draw two marks over its image: a centered check bitmap while
 * selected, and a numbered badge in the top-right corner. Layout attributes decide whether the
 * view is forced square and whether it is clickable with a ripple background. setUserSelected and
 * setNumberFile update state and request a redraw, and onDraw reads that state. setImageResourceID
 * marks the view selected when its id matches the current one and registers it on UserActivity as
 * the chosen avatar.
 */
package com.selmeno.sharefile.views

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.support.annotation.RequiresApi
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.selmeno.sharefile.R
import com.selmeno.sharefile.activity.UserActivity

class SFImageView : ImageView {
    private lateinit var paint : Paint
    var bitmap: Bitmap? = null
    var resourceIdImg : Int= 0
    var isSelectedUser : Boolean = false
    private var isEqualSize = false
    /**
     * A value of -1 hides the badge; any other value is drawn as text in onDraw.
     */
    private var numberFile = -1


    constructor(context: Context?) : super(context) {
        init()

    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        // The `!!` throws if the view is built with a null attribute set, because the styled
        // attributes are read from it.
        init(attrs!!)

    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs!!)

    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(attrs!!)

    }

    private fun init(){
        paint = Paint()
        paint.isAntiAlias = true
        paint.textSize = 25F
        // This check mark is drawn over the image only while isSelectedUser is true.
        bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.ic_check)
    }

    private fun init(attrs : AttributeSet){
        init()
        val typedArray: TypedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.SFImageView, 0, 0)
        isEqualSize = typedArray.getBoolean(R.styleable.SFImageView_isEqualSize, false)
        val acceptClick = typedArray.getBoolean(R.styleable.SFImageView_acceptClick, true)
        setAcceptClick(acceptClick)
        // Starts an animated drawable given in the layout, so it plays without extra calls.
        if(drawable is AnimationDrawable){
            (drawable as AnimationDrawable).start()
        }


    }


    fun setAcceptClick(acceptClick:Boolean){
        // A view that does not accept clicks also loses the ripple and gets a transparent
        // background.
        isClickable = acceptClick
        if (acceptClick) {
            setBackgroundResource(R.drawable.ripple_select)
        } else {
            setBackgroundColor(Color.TRANSPARENT)
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if(isSelectedUser && bitmap != null){
            // Centers the check mark; for a 100px-wide view and a 40px bitmap, left is (100 - 40)
            // / 2 = 30.
            val bitmapLeft = (width - bitmap!!.width) / 2
            val bitmapTop = (height - bitmap!!.height) / 2
            canvas?.drawBitmap(bitmap, bitmapLeft.toFloat(), bitmapTop.toFloat(), null)
        }

        if(numberFile!= -1)
        {
            val numberString = numberFile.toString()
            val bounds = Rect()
            paint.getTextBounds(numberString, 0, numberString.length, bounds)
            // The radius is half the text width plus 10, with a floor of 20; a 16px-wide number
            // gives 18, which is raised to 20.
            var radius = bounds.width()/2f + 10
            if(radius < 20)
                radius = 20f
            paint.color = context.resources.getColor(R.color.colorAccent)
            // The circle touches the top and right edges, and the text is shifted by half its
            // bounds so it sits near the circle's center.
            canvas?.drawCircle(measuredWidth - radius,radius,radius, paint)
            paint.color = Color.WHITE
            canvas?.drawText(numberString,measuredWidth - radius - bounds.width()/2,radius + bounds.height()/2, paint)
        }
    }

    fun setNumberFile(number : Int){
        this.numberFile = number
        // postInvalidate lets callers on any thread request the redraw.
        postInvalidate()
    }


    fun setUserSelected(status: Boolean) {
        isSelectedUser = status
        this.invalidate()
    }

    /**
     * Stores idSet, and only when it equals currentId shows the check and becomes the activity's
     * selected avatar; a mismatch leaves any earlier selection state unchanged.
     */
    fun setImageResourceID(idSet : Int, currentId : Int, act : UserActivity){
        this.resourceIdImg = idSet
        if(currentId == resourceIdImg){
            this.setUserSelected(true)
            act.imAvatarSelected = this
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // In square mode the height is set to the width spec's size, ignoring the height spec and
        // the image's aspect ratio.
        if (isEqualSize) {
            val widthMeasureSpecNew = View.MeasureSpec.getSize(widthMeasureSpec)
            setMeasuredDimension(widthMeasureSpecNew, widthMeasureSpecNew)
        }
    }
}
