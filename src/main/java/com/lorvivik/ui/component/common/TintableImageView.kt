/*
 * Image view that recolours its drawable from a ColorStateList, read from the tivTint attribute or
 * passed to setColorFilter. The list is kept in colorTint, and each drawable state change picks
 * the colour for the current state again, so a stateful list follows pressed, selected and similar
 * states.
 */
package com.lorvivik.ui.component.common

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import buzz.android.myfox.com.reusablecomponent.R

class TintableImageView : AppCompatImageView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context, attrs, defStyle)
    }


    private var colorTint: ColorStateList? = null

    private fun init(context: Context, attrs: AttributeSet, defStyle: Int) {
        context.obtainStyledAttributes(attrs, R.styleable.TintableImageView, defStyle, 0)
            .apply {
                colorTint = getColorStateList(R.styleable.TintableImageView_tivTint)
                recycle()
            }
        updateTintColor()
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        colorTint?.let {
            if (it.isStateful) {
                updateTintColor()
            }
        }
    }

    fun setColorFilter(tint: ColorStateList) {
        colorTint = tint
        // If no entry in the list matches the current drawable state, the fallback is 0, which is
        // fully transparent.
        val textColor = tint.getColorForState(drawableState, 0)
        super.setColorFilter(textColor)
    }

    private fun updateTintColor() {
        val color = colorTint?.getColorForState(drawableState, 0)
        // This calls the int overload inherited from ImageView, not the ColorStateList overload
        // above, so colorTint is left unchanged.
        color?.let { setColorFilter(it) }
    }
}
