/*
 * Cell that shows a title, an optional subtitle and a right-hand switch, set up from
 * TitleSwitchCell XML attributes in initViews and then driven from code. The subtitle collapses
 * when no resource is given, and setSwitchChecked changes the switch through setCheckedSilent,
 * which bypasses the listener registered with setSwitchOnCheckedChangedListener.
 */
package com.lorvivik.ui.component.cell.titleswitch

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.widget.CompoundButton

import buzz.android.myfox.com.reusablecomponent.R

import com.lorvivik.ui.component.cell.ConstraintLayoutCell

import kotlinx.android.synthetic.main.title_switch_cell.view.*

class TitleSwitchCell : ConstraintLayoutCell {

    constructor(context: Context)
            : super(context)

    constructor(context: Context, attrs: AttributeSet?)
            : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, attributeSetId: Int)
            : super(context, attrs, attributeSetId)

    override val styleable get() = R.styleable.TitleSwitchCell
    override val layout get() = R.layout.title_switch_cell

    override fun initViews(stylesAttributes: TypedArray) {
        setTextRsc(stylesAttributes.getResourceId(R.styleable.TitleSwitchCell_tscTitleSrc, 0), tscTitle)
        setSubtitle(stylesAttributes.getResourceId(R.styleable.TitleSwitchCell_tscSubtitleSrc, 0))
        tscSwitchRight.apply {
            // getColorStateList returns null when the tscSwitchRightTint attribute is not set, so
            // the switch background then gets no tint list.
            backgroundTintList = stylesAttributes.getColorStateList(R.styleable.TitleSwitchCell_tscSwitchRightTint)
        }
    }

    fun setSwitchOnCheckedChangedListener(listener: CompoundButton.OnCheckedChangeListener) {
        tscSwitchRight.setOnCheckedChangeListener(listener)
    }

    fun setSwitchChecked(isChecked: Boolean) {
        tscSwitchRight.setCheckedSilent(isChecked)
    }

    private fun setSubtitle(subtitleSrc: Int?){
        // 0 is what getResourceId returns for a missing attribute, so null and 0 both mean no
        // subtitle, and the view is set to GONE so it takes no space.
        val safeSrc = subtitleSrc?.takeIf { it != 0 }
        when {
            safeSrc != null -> {
                tscSubtitle?.visibility = View.VISIBLE
                setTextRsc(subtitleSrc, tscSubtitle)
            }
            else -> tscSubtitle?.visibility = View.GONE
        }
    }
}
