/*
 * Cell with a title, a subtitle, a right icon and a chevron, following the same pattern as
 * IconTitleCell but without a left icon. initViews feeds each XML attribute to a setter that finds
 * its child by id and delegates to a ConstraintLayoutCell helper. Only the three title setters are
 * public, so the subtitle, icon, tint and visibility settings are fixed from XML at inflation.
 */
package com.lorvivik.ui.component.cell.title

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.widget.TextView
import buzz.android.myfox.com.reusablecomponent.R
import com.lorvivik.ui.component.cell.ConstraintLayoutCell
import com.lorvivik.ui.component.common.TintableImageView

class TitleCell
    : ConstraintLayoutCell {

    // STATE

    override val layout: Int get() = R.layout.title_cell
    // Read by the base init through obtainStyledAttributes; the TitleCell_* indexes below point
    // into this array.
    override val styleable: IntArray
        get() = R.styleable.TitleCell

    // INIT

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, attributeSetId: Int)
            : super(context, attrs, attributeSetId)

    // If the visibility attributes are omitted, the subtitle, right icon and chevron stay GONE.
    // Absent text and icon ids (0) and absent colours (null) leave the layout's values in place.
    override fun initViews(stylesAttributes: TypedArray) {
        setTitle(stylesAttributes.getResourceId(R.styleable.TitleCell_tcTitleSrc, 0))
        setTitleBold(stylesAttributes.getBoolean(R.styleable.TitleCell_tcIsTitleBold, false))
        setSubtitle(stylesAttributes.getResourceId(R.styleable.TitleCell_tcSubtitleSrc, 0))
        setSubtitleColor(stylesAttributes.getColorStateList(R.styleable.TitleCell_tcSubtitleColor))
        setSubtitleVisible(stylesAttributes.getBoolean(R.styleable.TitleCell_tcSubtitleVisibility, false))
        setIconRight(stylesAttributes.getResourceId(R.styleable.TitleCell_tcIconRightSrc, 0))
        setIconRightVisible(stylesAttributes.getBoolean(R.styleable.TitleCell_tcIsIconRightVisible, false))
        setIconRightTint(stylesAttributes.getColorStateList(R.styleable.TitleCell_tcIconRightTint))
        setChevronVisible(stylesAttributes.getBoolean(R.styleable.TitleCell_tcIsChevronVisible, false))
    }

    // UTILITIES

    fun setTitle(titleSrc: Int?) {
        // An id of 0 or null leaves the title text unchanged.
        setTextRsc(titleSrc, findViewById<TextView>(R.id.tcTitle))
    }

    fun setTitle(title: String?) {
        setTextRsc(title, findViewById<TextView>(R.id.tcTitle))
    }

    // Setting a SpannableStringBuilder as the text keeps its spans, so styled runs carry over into
    // the title.
    fun setTitle(spannableStringBuilder: SpannableStringBuilder?) {
        setTextRsc(spannableStringBuilder, findViewById<TextView>(R.id.tcTitle))
    }

    private fun setTitleBold(isTitleBold: Boolean) {
        setTextBold(isTitleBold, findViewById<TextView>(R.id.tcTitle))
    }

    private fun setSubtitle(subtitleSrc: Int?) {
        setTextRsc(subtitleSrc, findViewById<TextView>(R.id.tcSubtitle))
    }

    private fun setSubtitleColor(colorState: ColorStateList?) {
        setTextColor(colorState, findViewById<TextView>(R.id.tcSubtitle))
    }

    // Because this is private, subtitle visibility is decided at inflation; null would also mean
    // GONE.
    private fun setSubtitleVisible(visible: Boolean?) {
        setViewVisible(visible, findViewById<TextView>(R.id.tcSubtitle))
    }

    private fun setIconRight(iconRightSrc: Int?) {
        setImageSrc(iconRightSrc, findViewById<TintableImageView>(R.id.tcIconRight))
    }

    private fun setIconRightTint(tint: ColorStateList?) {
        setTintableImageTint(tint, findViewById<TintableImageView>(R.id.tcIconRight))
    }

    private fun setIconRightVisible(visible: Boolean?) {
        setViewVisible(visible, findViewById<TintableImageView>(R.id.tcIconRight))
    }

    private fun setChevronVisible(visible: Boolean) {
        setViewVisible(visible, findViewById<TintableImageView>(R.id.tcChevron))
    }
}
