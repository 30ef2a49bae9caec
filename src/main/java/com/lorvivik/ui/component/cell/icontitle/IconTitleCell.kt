/*
 * Cell with a left icon, a title, a subtitle, a right icon and a chevron, built on
 * ConstraintLayoutCell. initViews maps each XML attribute to a setter, and each setter finds its
 * child by id and hands it to a base-class helper. Public setters allow changes after inflation.
 * The bold, right-icon-tint and chevron setters are private, so those are set only from XML.
 */
package com.lorvivik.ui.component.cell.icontitle

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.widget.TextView
import buzz.android.myfox.com.reusablecomponent.R
import com.lorvivik.ui.component.cell.ConstraintLayoutCell
import com.lorvivik.ui.component.common.TintableImageView

class IconTitleCell
    : ConstraintLayoutCell {

    // STATE

    override val layout: Int get() = R.layout.icon_title_cell
    // Read by obtainStyledAttributes in the base init; the IconTitleCell_* indexes below point
    // into this array.
    override val styleable: IntArray
        get() = R.styleable.IconTitleCell

    // INIT

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, attributeSetId: Int)
            : super(context, attrs, attributeSetId)

    // Absent attributes fall back to defaults: resource ids of 0 and null colour lists are skipped
    // by the helpers. The false visibility defaults hide the subtitle, right icon and chevron
    // unless the XML turns them on.
    override fun initViews(stylesAttributes: TypedArray) {
        setIconLeft(stylesAttributes.getResourceId(R.styleable.IconTitleCell_itcIconLeftSrc, 0))
        setTitle(stylesAttributes.getResourceId(R.styleable.IconTitleCell_itcTitleSrc, 0))
        setTitleBold(stylesAttributes.getBoolean(R.styleable.IconTitleCell_itcIsTitleBold, false))
        setSubtitle(stylesAttributes.getResourceId(R.styleable.IconTitleCell_itcSubtitleSrc, 0))
        setSubtitleColor(stylesAttributes.getColorStateList(R.styleable.IconTitleCell_itcSubtitleColor))
        setSubtitleVisible(stylesAttributes.getBoolean(R.styleable.IconTitleCell_itcSubtitleVisibility, false))
        setIconRight(stylesAttributes.getResourceId(R.styleable.IconTitleCell_itcIconRightSrc, 0))
        setIconRightVisible(stylesAttributes.getBoolean(R.styleable.IconTitleCell_itcIsIconRightVisible, false))
        setIconRightTint(stylesAttributes.getColorStateList(R.styleable.IconTitleCell_itcIconRightTint))
        setChevronVisible(stylesAttributes.getBoolean(R.styleable.IconTitleCell_itcIsChevronVisible, false))
    }

    // UTILITIES

    fun setIconLeft(iconLeftSrc: Int?) {
        // findViewById runs on every call; if the layout has no view with this id, the result is
        // null and nothing changes.
        setImageSrc(iconLeftSrc, findViewById<TintableImageView>(R.id.itcIconLeft))
    }

    fun setTitle(titleSrc: Int?) {
        setTextRsc(titleSrc, findViewById<TextView>(R.id.itcTitle))
    }

    fun setTitle(title: String?) {
        setTextRsc(title, findViewById<TextView>(R.id.itcTitle))
    }

    fun setTitle(spannableStringBuilder: SpannableStringBuilder?) {
        setTextRsc(spannableStringBuilder, findViewById<TextView>(R.id.itcTitle))
    }

    // Reachable only from initViews, and false does not undo bold that is already applied.
    private fun setTitleBold(isTitleBold: Boolean) {
        setTextBold(isTitleBold, findViewById<TextView>(R.id.itcTitle))
    }

    fun setSubtitle(subtitleSrc: Int?) {
        setTextRsc(subtitleSrc, findViewById<TextView>(R.id.itcSubtitle))
    }

    fun setSubtitle(subtitle: String?) {
        setTextRsc(subtitle, findViewById<TextView>(R.id.itcSubtitle))
    }

    fun setSubtitleColor(colorState: ColorStateList?) {
        setTextColor(colorState, findViewById<TextView>(R.id.itcSubtitle))
    }

    // Takes a colour resource id and resolves it through the context, whereas the overload above
    // takes a ready-made ColorStateList.
    fun setSubtitleColor(colorRsc: Int?) {
        setTextColor(colorRsc, findViewById<TextView>(R.id.itcSubtitle))
    }

    // Null or false hides the subtitle with GONE.
    fun setSubtitleVisible(visible: Boolean?) {
        setViewVisible(visible, findViewById<TextView>(R.id.itcSubtitle))
    }

    fun setIconRight(iconRightSrc: Int?) {
        setImageSrc(iconRightSrc, findViewById<TintableImageView>(R.id.itcIconRight))
    }

    private fun setIconRightTint(tint: ColorStateList?) {
        setTintableImageTint(tint, findViewById<TintableImageView>(R.id.itcIconRight))
    }

    fun setIconRightVisible(visible: Boolean?) {
        setViewVisible(visible, findViewById<TintableImageView>(R.id.itcIconRight))
    }

    private fun setChevronVisible(visible: Boolean) {
        setViewVisible(visible, findViewById<TintableImageView>(R.id.itcChevron))
    }
}
