/*
 * Reusable screen template made of an illustration, a title, body text, bold text, and primary and
 * secondary buttons. Constructing it with attributes inflates the layout into this view and passes
 * each id...Src attribute to the matching setter. Code can then replace any part with a resource
 * id or a plain string and attach click actions to the two buttons. The setters only fill in or
 * reveal views and never clear or hide them, so a call with an empty value keeps what was there.
 */
package com.lorvivik.ui.template

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import buzz.android.myfox.com.reusablecomponent.R

import kotlinx.android.synthetic.main.illustration_description.view.*

class IllustrationDescription : ConstraintLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, attributeSetId: Int) : super(context, attrs, attributeSetId) {
        init(attrs)
    }

    fun getLayout() = R.layout.illustration_description

    private fun getStyleable() = R.styleable.IllustrationDescription

    private fun initViews(stylesAttributes: TypedArray) {
        // Absent attributes come back as 0, which every resource setter ignores, so unset parts
        // keep what the inflated layout defines.
        setTitle(stylesAttributes.getResourceId(R.styleable.IllustrationDescription_idTitleSrc, 0))
        setImageSrc(stylesAttributes.getResourceId(R.styleable.IllustrationDescription_idImageSrc, 0))
        setText(stylesAttributes.getResourceId(R.styleable.IllustrationDescription_idTextSrc, 0))
        setTextBold(stylesAttributes.getResourceId(R.styleable.IllustrationDescription_idTextBoldSrc, 0))
        setTextBtnPrimary(stylesAttributes.getResourceId(R.styleable.IllustrationDescription_idBtnPrimaryTextSrc, 0))
        setTextBtnSecondary(stylesAttributes.getResourceId(R.styleable.IllustrationDescription_idBtnSecondaryTextSrc, 0))
    }

    fun init(attrs: AttributeSet? = null) {
        // attachToRoot set to true adds the inflated views as children of this layout, which is
        // what lets the synthetic illustrationDescription properties find them; inflation must
        // happen before initViews touches any of them.
        LayoutInflater.from(context).inflate(getLayout(), this, true)

        if (attrs != null) {
            val attrArray = context.obtainStyledAttributes(attrs, getStyleable(), 0, 0)
            initViews(attrArray)
            attrArray.recycle()
        }
    }

    fun setTitle(textSrc: Int?) {
        // null and 0 both mean no resource, and in that case the title is left exactly as it is.
        val safeSrc = textSrc?.takeIf { it != 0 }
        when {
            safeSrc != null -> {
                illustrationDescriptionTitle.visibility = View.VISIBLE
                // Strings are resolved through the application context, so they use the
                // application's resources and configuration rather than those of the view's own
                // context.
                illustrationDescriptionTitle?.text = context.applicationContext.getString(safeSrc)
            }
        }
    }

    fun setTitle(textSrc: String?) {
        when {
            textSrc != null -> {
                illustrationDescriptionTitle.visibility = View.VISIBLE
                illustrationDescriptionTitle?.text = textSrc
            }
        }
    }

    fun setImageSrc(imageRsc: Int?) {
        val safeSrc = imageRsc?.takeIf { it != 0 }
        when {
            safeSrc != null -> {
                // The drawable is loaded through the application context, so theme attributes
                // inside it resolve against the application theme, not the theme of the view's
                // context.
                illustrationDescriptionImg?.setImageDrawable(context.applicationContext.getDrawable(safeSrc))
            }
        }
    }

    // Unlike the title, the body text view's visibility is never changed here, only its text.
    fun setText(textSrc: Int?) {
        val safeSrc = textSrc?.takeIf { it != 0 }
        when {
            safeSrc != null -> {
                illustrationDescriptionText?.text = context.applicationContext.getString(safeSrc)
            }
        }
    }

    fun setText(textSrc: String?) {
        when {
            textSrc != null -> {
                illustrationDescriptionText?.text = textSrc
            }
        }
    }

    fun setTextBold(textSrc: Int?) {
        val safeSrc = textSrc?.takeIf { it != 0 }
        when {
            safeSrc != null -> {
                illustrationDescriptionTextBold.visibility = View.VISIBLE
                illustrationDescriptionTextBold?.text = context.applicationContext.getString(safeSrc)
            }
        }
    }

    fun setTextBold(textSrc: String?) {
        when {
            textSrc != null -> {
                illustrationDescriptionTextBold.visibility = View.VISIBLE
                illustrationDescriptionTextBold?.text = textSrc
            }
        }
    }

    fun setTextBtnPrimary(textSrc: Int?) {
        val safeSrc = textSrc?.takeIf { it != 0 }
        when {
            safeSrc != null -> {
                illustrationDescriptionBtnPrimary?.text = context.applicationContext.getString(safeSrc)
            }
        }
    }

    fun setTextBtnPrimary(textSrc: String?) {
        when {
            textSrc != null -> {
                illustrationDescriptionBtnPrimary?.text = textSrc
            }
        }
    }

    fun setBtnPrimaryListener(action: () -> Unit) {
        // Each call replaces the previous click listener; the clicked View is dropped and the
        // action receives no arguments.
        illustrationDescriptionBtnPrimary?.setOnClickListener { action() }
    }

    fun setTextBtnSecondary(textSrc: Int?) {
        val safeSrc = textSrc?.takeIf { it != 0 }
        when {
            safeSrc != null -> {
                // The secondary button is revealed only when it is given text, from an attribute
                // or from code, while this class never changes the primary button's visibility.
                illustrationDescriptionBtnSecondary.visibility = View.VISIBLE
                illustrationDescriptionBtnSecondary?.text = context.applicationContext.getString(safeSrc)
            }
        }
    }

    fun setTextBtnSecondary(textSrc: String?) {
        when {
            textSrc != null -> {
                illustrationDescriptionBtnSecondary.visibility = View.VISIBLE
                illustrationDescriptionBtnSecondary?.text = textSrc
            }
        }
    }

    fun setBtnSecondaryListener(action: () -> Unit) {
        illustrationDescriptionBtnSecondary?.setOnClickListener { action() }
    }

}
