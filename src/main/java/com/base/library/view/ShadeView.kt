package com.base.library.view

import android.animation.ArgbEvaluator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.base.library.utils.DisplayUtil

/**
 * Title-bar button over a picture (android:src is its icon). At the top of the page the icon is
 * white on a dark round background bgMaxWidth wide; as the title turns opaque the background
 * shrinks and fades out and the icon turns dark.
 */
class ShadeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val defaultImageView = ImageView(context)
    var bgMaxWidth = DisplayUtil.dp2px(32f)
    private val bg = View(context).apply {
        background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.parseColor("#66000000"))
        }
    }

    init {
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.src))
        defaultImageView.setImageDrawable(a.getDrawable(0))
        a.recycle()
        addView(bg, LayoutParams(bgMaxWidth, bgMaxWidth, Gravity.CENTER))
        addView(defaultImageView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        setAlpha(0, 255, bgMaxWidth, bgMaxWidth)
    }

    /**
     * colorAlpha 0..255 turns the icon from white to dark, widthAlpha 0..255 is the background's
     * opacity and w, h its size.
     */
    fun setAlpha(colorAlpha: Int, widthAlpha: Int, w: Int, h: Int) {
        defaultImageView.setColorFilter(ArgbEvaluator().evaluate(colorAlpha / 255f, Color.WHITE, Color.parseColor("#333333")) as Int)
        bg.background.alpha = widthAlpha
        bg.layoutParams = (bg.layoutParams as LayoutParams).apply {
            width = w
            height = h
        }
    }
}
