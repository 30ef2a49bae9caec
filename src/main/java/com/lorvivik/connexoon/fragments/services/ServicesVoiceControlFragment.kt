/*
 * Builds the voice-control help page. Every piece of text, the illustration and the visibility of
 * the optional sections are chosen from the shared ServicesActivity.serviceType, with separate
 * branches for Alexa and Google Assistant. Any other type gets the empty string resource or the
 * fallback logo. onViewCreated calls one setter per view, and each setter reads the service type
 * on its own without relying on the others. Two setters turn "${color}" markers in string
 * resources into a blue, bold span: one highlights from a marker to the end, the other from the
 * start up to a marker.
 */
package com.lorvivik.connexoon.fragments.services

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.lorvivik.connexoon.Connexoon
import com.lorvivik.connexoon.R
import com.lorvivik.connexoon.activities.services.ServicesActivity
import com.lorvivik.connexoon.fragments.ConnexoonFragment

class ServicesVoiceControlFragment : ConnexoonFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_service_voice_control, container, false)
    }

    /**
     * The setters share no state, so their order matters only in that each one runs after the view
     * exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setPageTitle(view.findViewById(R.id.txt_service_voice_title))
        setPagePhrase(view.findViewById(R.id.txt_service_voice_phrase))
        setPagePhraseDetail(view.findViewById(R.id.txt_service_voice_phrase_detail))
        setPagePhraseDetail1(view.findViewById(R.id.txt_service_voice_phrase_detail_1))
        setGoogleSpecificDetail(
            view.findViewById(R.id.layout_service_detail_google),
            view.findViewById(R.id.txt_service_voice_phrase_detail_4)
        )
        setIllustration(view.findViewById(R.id.tmg_service_voice_illustration))
        setGoogleSpecificDetail2(view.findViewById(R.id.layout_service_detail_google_2))
        setConclusion(view.findViewById(R.id.txt_service_voice_conclusion))
    }

    /**
     * Both voice services show the same title, so the branches differ only from the else case.
     */
    private fun setPageTitle(textView: TextView) {
        textView.setText(
            when (ServicesActivity.serviceType) {
                ServicesActivity.Services.AMAZON_ALEXA -> {
                    R.string.service_voice_title
                }
                ServicesActivity.Services.GOOGLE_ASSISTANT -> {
                    R.string.service_voice_title
                }
                else -> {
                    R.string.empty
                }
            }
        )
    }

    private fun setPagePhrase(textView: TextView) {
        textView.setText(
            when (ServicesActivity.serviceType) {
                ServicesActivity.Services.AMAZON_ALEXA -> {
                    R.string.tahoma_alexa_tuto_ask_alexa
                }
                ServicesActivity.Services.GOOGLE_ASSISTANT -> {
                    R.string.service_google_voice_phrase
                }
                else -> {
                    R.string.empty
                }
            }
        )
    }

    private fun setPagePhraseDetail(textView: TextView) {
        textView.setText(
            when (ServicesActivity.serviceType) {
                ServicesActivity.Services.AMAZON_ALEXA -> {
                    R.string.service_alexa_voice_phrase_detail
                }
                ServicesActivity.Services.GOOGLE_ASSISTANT -> {
                    R.string.service_google_voice_phrase_detail
                }
                else -> {
                    R.string.empty
                }
            }
        )
    }

    /**
     * This works in two passes. The first setText gives Google its own string and every other type
     * the empty string. For Alexa, the block below then overwrites that empty text with the
     * highlighted string.
     */
    private fun setPagePhraseDetail1(textView: TextView) {
        textView.setText(
            when (ServicesActivity.serviceType) {
                ServicesActivity.Services.GOOGLE_ASSISTANT -> {
                    R.string.service_google_voice_phrase_detail_1_connexoon
                }
                else -> {
                    R.string.empty
                }
            }
        )

        // Only the first marker's index is used, while all markers are removed. The span therefore
        // runs from the first marker to the end of the stripped text. For example, "Say
        // ${color}Alexa" is shown as "Say Alexa" with "Alexa" in blue and bold.
        if (ServicesActivity.serviceType == ServicesActivity.Services.AMAZON_ALEXA) {
            val description = Connexoon.CONTEXT.getString(R.string.service_alexa_voice_phrase_detail_1)
            if (description.contains("\${color}")) {
                val index = description.indexOf("\${color}")
                with(description.replace("\${color}", "")) {
                    val spannable = SpannableString(this)
                    spannable.setSpan(
                        ForegroundColorSpan(ContextCompat.getColor(Connexoon.CONTEXT, R.color.wifi_blue)),
                        index,
                        length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    spannable.setSpan(StyleSpan(Typeface.BOLD), index, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    textView.text = spannable
                }
            } else {
                // A string without a marker is shown as plain text, with no span.
                textView.text = description
            }
        }
    }

    /**
     * For any type other than Google the whole group is hidden and the text view is left
     * untouched.
     */
    private fun setGoogleSpecificDetail(viewGroup: ViewGroup, textView: TextView) {
        if (ServicesActivity.serviceType != ServicesActivity.Services.GOOGLE_ASSISTANT) {
            viewGroup.visibility = View.GONE
            return
        }

        val description = Connexoon.CONTEXT.getString(R.string.service_google_voice_phrase_detail_4_connexoon)
        // Worked example: for "${color}Hey${color} rest", removing the first marker gives
        // "Hey${color} rest", so index = 3. The final text "Hey rest" then gets blue and bold on
        // 0..3, which is "Hey". This only lines up when the first marker sits at the very start of
        // the string.
        if (description.contains("\${color}")) {
            // The highlighted part runs from the start up to the second marker
            val index = description.replaceFirst("\${color}", "").indexOf("\${color}")
            with(description.replace("\${color}", "")) {
                val spannable = SpannableString(this)
                spannable.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(Connexoon.CONTEXT, R.color.wifi_blue)),
                    0,
                    index,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannable.setSpan(StyleSpan(Typeface.BOLD), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                textView.text = spannable
            }
        } else {
            textView.text = description
        }
    }

    /**
     * Alexa and Google each get their own illustration, and any other type shows the large logo
     * instead.
     */
    private fun setIllustration(imageView: ImageView) {
        imageView.setImageResource(
            when (ServicesActivity.serviceType) {
                ServicesActivity.Services.AMAZON_ALEXA -> {
                    R.drawable.img_service_illustrate_2_amazon_alexa
                }
                ServicesActivity.Services.GOOGLE_ASSISTANT -> {
                    R.drawable.img_service_illustrate_2_google_assistant
                }
                else -> {
                    R.drawable.logo_lorvivik_big
                }
            }
        )
    }

    /**
     * This only ever hides the group. For Google, visibility stays at whatever the layout
     * declares.
     */
    private fun setGoogleSpecificDetail2(viewGroup: ViewGroup) {
        if (ServicesActivity.serviceType != ServicesActivity.Services.GOOGLE_ASSISTANT) {
            viewGroup.visibility = View.GONE
        }
    }

    /**
     * Each voice service has its own closing text, and other types get the empty string.
     */
    private fun setConclusion(textView: TextView) {
        textView.setText(
            when (ServicesActivity.serviceType) {
                ServicesActivity.Services.AMAZON_ALEXA -> {
                    R.string.service_alexa_voice_phrase_conclusion
                }
                ServicesActivity.Services.GOOGLE_ASSISTANT -> {
                    R.string.service_google_voice_phrase_conclusion
                }
                else -> {
                    R.string.empty
                }
            }
        )
    }
}
