/*
 * Base class for cells that are configured from XML. Each constructor inflates the subclass layout
 * into the cell and, when attributes are given, passes the subclass styleable array to initViews
 * and then recycles it. An action set through setCellListener runs from dispatchTouchEvent
 * whenever a gesture anywhere in the cell ends as a tap, and a flag stops the view's own click
 * path from running it a second time. The helper methods write values into child views and do
 * nothing when the value or the view is null.
 */
package com.lorvivik.ui.component.cell

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.lorvivik.ui.component.common.TintableImageView
import kotlin.math.abs

abstract class ConstraintLayoutCell : ConstraintLayout {

    // STATE

    abstract val layout: Int

    /**
     * @property styleable: styleable used to declare custom properties
     */
    protected abstract val styleable: IntArray

    /**
     * @property initViews:
     * -> called to use state after it is read at init
     * -> [stylesAttributes] : Array of attributes used by the component
     */
    protected abstract fun initViews(stylesAttributes: TypedArray)

    /**
     * Wrapper built by setCellListener. It stays null until then, which turns off the tap handling
     * in dispatchTouchEvent.
     */
    private var cellListener: OnClickListener? = null

    /**
     * Distance in pixels that a finger may drift and still count as a tap. For example, with a
     * slop of 8, a down at x=100 followed by a move to x=109 differs by 9 and cancels the tap.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var isTap = false
    /**
     * True only between a tap-fired action and the posted reset, so the listener wrapper ignores
     * the normal click for that same gesture.
     */
    private var skipTouchClick = false

    // INIT

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, attributeSetId: Int)
            : super(context, attrs, attributeSetId) {
        init(attrs)
    }

    fun init(attrs: AttributeSet? = null) {
        LayoutInflater.from(context)
            .inflate(layout, this, true)

        // The cell does not claim touches itself until a listener is set, because
        // setOnClickListener makes it clickable again.
        isClickable = false

        // The one-argument constructor passes no attributes, so initViews is skipped and the
        // layout keeps its inflated defaults.
        attrs?.let {
            val array = context.obtainStyledAttributes(it, styleable, 0, 0)

            initViews(array)

            // The array is recycled straight after initViews, so subclasses must read every value
            // there and must not keep the array.
            array.recycle()
        }
    }

    // events management

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Fires for every tap ending in ACTION_UP passing through this cell, including touches that
        // land on child views, before the children handle the event.
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                isTap = true
            }
            MotionEvent.ACTION_MOVE -> if (abs(event.x - downX) > touchSlop || abs(event.y - downY) > touchSlop) isTap = false
            MotionEvent.ACTION_CANCEL -> isTap = false
        }
        // The action runs here first, and super still dispatches the UP event so children and the
        // view's own click handling receive it.
        if (event.action == MotionEvent.ACTION_UP && isTap && cellListener != null) {
            cellListener?.onClick(this)
            skipTouchClick = true
            val handled = super.dispatchTouchEvent(event)
            // The reset is posted rather than done at once, so work queued during the dispatch
            // above still finds the flag set.
            post { skipTouchClick = false }
            return handled
        }
        return super.dispatchTouchEvent(event)
    }

    open fun setCellListener(action: () -> Unit) {
        cellListener = OnClickListener {
            if (!skipTouchClick) {
                action()
            }
        }

        setOnClickListener(cellListener)
    }

    // utilities

    open fun setTextRsc(textRsc: String?, textView: TextView?) {
        if (textRsc != null && textView != null) {
            textView.text = textRsc
        }
    }

    open fun setTextRsc(spannableStringBuilder: SpannableStringBuilder?, textView: TextView?) {
        if (spannableStringBuilder != null && textView != null) {
            textView.text = spannableStringBuilder
        }
    }

    open fun setTextRsc(textRsc: Int?, textView: TextView?) {
        // Zero is treated as "no resource", which matches the 0 default that subclasses pass to
        // getResourceId.
        textRsc?.takeIf { it != 0 }?.let {
            textView?.text = context.getString(textRsc)
        }
    }

    open fun setImageSrc(imageRsc: Int?, imageView: ImageView?) {
        imageRsc?.takeIf { it != 0 }?.let {
            imageView?.setImageDrawable(context.getDrawable(imageRsc))
        }
    }

    open fun setTintableImageTint(tint: ColorStateList?, tintableImageView: TintableImageView?) {
        if (tint != null && tintableImageView != null) {
            tintableImageView.setColorFilter(tint)
        }
    }

    /**
     * This only ever applies bold; passing false leaves the current typeface unchanged.
     */
    open fun setTextBold(isBold: Boolean, textView: TextView?) {
        if (isBold) {
            textView?.setTypeface(null, Typeface.BOLD)
        }
    }

    open fun setTextColor(colorState: ColorStateList?, textView: TextView?) {
        if (colorState != null && textView != null) {
            textView.setTextColor(colorState)
        }
    }

    open fun setTextColor(colorRsc: Int?, textView: TextView?) {
        colorRsc?.let {
            textView?.setTextColor(ContextCompat.getColor(context, colorRsc))
        }
    }

    open fun setViewVisible(visible: Boolean?, view: View?) {
        view?.let {
            // Null counts as hidden, and GONE also removes the view from the layout.
            it.visibility = if (visible == true) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }
}
