/*
 * Fills the first step of a guide for linking a voice or automation service, choosing every title,
 * logo, button and instruction list from the static ServicesActivity.serviceType. onViewCreated
 * finds each view and passes it to one setter, and each setter reads serviceType again and either
 * fills the view, hides it or leaves it alone. Instruction lists are built at run time by adding
 * one TextView per string resource to a LinearLayout. Strings may carry paired ${bold},
 * ${bold1}/${bold2} or ${color} markers, which the spanning helpers strip and turn into bold or
 * bold blue ranges.
 */
package com.lorvivik.connexoon.fragments.services

import android.app.Activity
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.lorvivik.connexoon.Connexoon
import com.lorvivik.connexoon.R
import com.lorvivik.connexoon.activities.TaHomaWebViewClient
import com.lorvivik.connexoon.activities.services.ServicesActivity
import com.lorvivik.connexoon.fragments.ConnexoonFragment

class ServicesStepOneFragment : ConnexoonFragment() {

    /**
     * String resource ids for the Alexa step 1 list, each shown in order as its own TextView and
     * run through setDynamicSpanning, so an entry may hold bold markers.
     */
    private val step1Alexa = arrayOf(
        R.string.service_intro_step_1_step_1_1_alexa,
        R.string.service_intro_step_1_step_1_2_alexa,
        R.string.service_intro_step_1_step_1_3_alexa,
        R.string.service_intro_step_1_step_1_4_alexa
    )

    /**
     * Five Google entries, shown only when serviceType is GOOGLE_ASSISTANT.
     */
    private val step1Google = arrayOf(
        R.string.service_intro_step_1_step_1_1_google_connexoon,
        R.string.service_intro_step_1_step_1_2_google_connexoon,
        R.string.service_intro_step_1_step_1_3_google_connexoon,
        R.string.service_intro_step_1_step_1_4_google_connexoon,
        R.string.service_intro_step_1_step_1_5_google_connexoon
    )
    /**
     * IFTTT step 1 entries, built the same way as the Alexa and Google lists.
     */
    private val step1Ifttt = arrayOf(
        R.string.service_create_ifttt_text_1,
        R.string.service_create_ifttt_text_2,
        R.string.service_create_ifttt_text_3,
    )


    /**
     * Alexa step 2 entries, used by setStep2Description when serviceType is AMAZON_ALEXA.
     */
    private val step2Alexa = arrayOf(
        R.string.service_intro_step_1_step_2_1_alexa,
        R.string.service_intro_step_1_step_2_2_alexa,
        R.string.service_intro_step_1_step_1_3_alexa,
        R.string.service_intro_step_1_step_2_4_alexa
    )

    /**
     * Step 2 entries used by setStep2Description for every type other than Google and Alexa.
     */
    private val step2Ifttt = arrayOf(
        R.string.service_create_ifttt_text_4,
        R.string.service_create_ifttt_text_5,
        R.string.service_create_ifttt_text_6
    )


    /**
     * Alexa step 3 entries, added after the two fixed lines that open step 3.
     */
    private val step3Alexa = arrayOf(
        R.string.service_intro_step_1_step_3_1_alexa,
        R.string.service_intro_step_1_step_3_2_alexa
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_service_step_one, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every setter reads ServicesActivity.serviceType only here, so it must be set before this
        // view is created, and a later change is not shown until the view is created again.
        setPageTitle(view.findViewById(R.id.txt_service_step_1_title))
        setDescription(view.findViewById(R.id.txt_service_step_1_description))
        setIllustratorLogo(
            view.findViewById(R.id.txt_service_step_1_logo),
            view.findViewById(R.id.txt_service_step_1_logo_name),
            view.findViewById(R.id.btn_service_step_1_go_to_app)
        )
        setInApp(view.findViewById(R.id.txt_service_step_1_in_app))
        setStep1Title(view.findViewById(R.id.txt_service_step_1_step_1_title))
        setSetp1Description(view.findViewById(R.id.lv_service_step_1_step_1_desc))
        setStep1GoogleExtra(
            view.findViewById(R.id.txt_service_step_1_step_1_google_details),
            view.findViewById(R.id.btn_service_step_1_google_compatabilities),
        )
        // For IFTTT and Amazon
        setStep2Layout(view.findViewById(R.id.txt_service_step_1_step_2))
        setStep2Title(view.findViewById(R.id.txt_service_step_1_step_2_title))
        setStep2Description(view.findViewById(R.id.lv_service_step_1_step_2_desc))
        // for Amazon ONLY
        setStep3Layout(view.findViewById(R.id.txt_service_step_1_step_3))
        setStep3Title(view.findViewById(R.id.txt_service_step_1_step_3_title))
        setStep3Description(view.findViewById(R.id.lv_service_step_1_step_3_desc))
    }

    private fun setPageTitle(textView: TextView) {
        // A null or unlisted serviceType falls through to R.string.empty.
        textView.setText(
            when (ServicesActivity.serviceType) {
                ServicesActivity.Services.AMAZON_ALEXA -> R.string.service_intro_step_1_alexa
                ServicesActivity.Services.GOOGLE_ASSISTANT -> R.string.service_intro_step_1_google_connexoon
                ServicesActivity.Services.IFTTT -> R.string.service_intro_step_1_ifttt
                else -> R.string.empty
            }
        )
    }

    private fun setDescription(textView: TextView) {
        textView.setText(
            when (ServicesActivity.serviceType) {
                ServicesActivity.Services.AMAZON_ALEXA -> R.string.service_intro_step_1_description_alexa
                ServicesActivity.Services.IFTTT -> R.string.service_intro_step_1_description_ifttt
                else -> R.string.empty
            }
        )

        // For Google the when above yields the empty string, and this replaces it with the two
        // description strings joined by a space and newline, with "TaHoma" replaced by "Connexoon"
        // in each.
        if (ServicesActivity.serviceType == ServicesActivity.Services.GOOGLE_ASSISTANT) {
            textView.setText(
                "${
                    getString(R.string.service_intro_step_1_description_google_1).replace(
                        "TaHoma",
                        "Connexoon"
                    )
                } \n${
                    getString(R.string.service_intro_step_1_description_google_2).replace(
                        "TaHoma",
                        "Connexoon"
                    )
                }"
            )
        }
    }

    private fun setIllustratorLogo(logo: ImageView, logoName: ImageView, btn: Button) {
        // When the type matches none of the listed services, both images fall back to the large
        // Lorvivik logo.
        logo.setImageResource(
            when (ServicesActivity.serviceType) {
                ServicesActivity.Services.AMAZON_ALEXA -> R.drawable.logo_amazon_alexa
                ServicesActivity.Services.GOOGLE_ASSISTANT -> R.drawable.logo_google_assistant
                ServicesActivity.Services.IFTTT -> R.drawable.logo_ifttt
                else -> R.drawable.logo_lorvivik_big
            }
        )
        logoName.setImageResource(
            when (ServicesActivity.serviceType) {
                ServicesActivity.Services.AMAZON_ALEXA -> R.drawable.logo_alexa_name
                ServicesActivity.Services.GOOGLE_ASSISTANT -> R.drawable.logo_google_assistant_name
                ServicesActivity.Services.IFTTT -> R.drawable.logo_ifttt_name
                else -> R.drawable.logo_lorvivik_big
            }
        )
        // Only IFTTT gets its own button label; every other type, null included, uses the generic
        // open-application text.
        btn.setText(
            when (ServicesActivity.serviceType) {
                ServicesActivity.Services.IFTTT -> R.string.service_use_ifttt_go_to_app
                else -> R.string.service_open_application
            }
        )

        btn.setOnClickListener {
            // The safe call makes a tap do nothing while serviceType is null.
            ServicesActivity.serviceType?.openOrGoToStore(activity as Activity)
        }
    }

    private fun setInApp(textView: TextView) {
        textView.setText(
            when (ServicesActivity.serviceType) {
                ServicesActivity.Services.AMAZON_ALEXA -> R.string.service_intro_in_app_alexa
                ServicesActivity.Services.GOOGLE_ASSISTANT -> R.string.service_intro_in_app_google
                ServicesActivity.Services.IFTTT -> R.string.service_use_ifttt_description_title
                else -> R.string.empty
            }
        )
    }

    private fun setStep1Title(textView: TextView) {
        // For Google the title string is loaded and has "TaHoma" replaced by "Connexoon", then the
        // method returns before the resource-id lookup below.
        if (ServicesActivity.serviceType == ServicesActivity.Services.GOOGLE_ASSISTANT) {
            textView.setText(
                resources.getString(R.string.service_intro_step_1_step_1_title_google).replace(
                    "TaHoma",
                    "Connexoon"
                )
            )
            return
        }
        textView.setText(
            when (ServicesActivity.serviceType) {
                ServicesActivity.Services.AMAZON_ALEXA -> R.string.service_intro_step_1_step_1_title_alexa
                ServicesActivity.Services.GOOGLE_ASSISTANT -> R.string.service_intro_step_1_step_1_title_google
                ServicesActivity.Services.IFTTT -> R.string.service_intro_step_1_step_1_title_ifttt
                else -> R.string.empty
            }
        )
    }

    private fun setStep1GoogleExtra(textView: TextView, button: Button) {
        // The detail text and the compatibility button are hidden for every type but Google. The
        // click listener below is still attached either way.
        if (ServicesActivity.serviceType != ServicesActivity.Services.GOOGLE_ASSISTANT) {
            textView.visibility = View.GONE
            button.visibility = View.GONE
        }
        button.setOnClickListener {
            // If the fragment is no longer attached, activity is null and the tap opens nothing.
            // Otherwise the web view screen is started with the application context and a fixed
            // URL.
            activity?.let {
                it.startActivity(
                    TaHomaWebViewClient.newIntent(
                        context = it.applicationContext,
                        url = "https://service.vendor.example/fr_v4/file.cfm/?contentID=432792"
                    )
                )
            }
        }
    }

    private fun setSetp1Description(layout: LinearLayout) {
        // The when picks the list for the current type. A null or unlisted type yields null, so
        // the safe-call forEach adds nothing and the layout stays empty.
        when (ServicesActivity.serviceType) {
            ServicesActivity.Services.AMAZON_ALEXA -> step1Alexa
            ServicesActivity.Services.GOOGLE_ASSISTANT -> step1Google
            ServicesActivity.Services.IFTTT -> step1Ifttt
            else -> null
        }?.forEach {
            layout.addView(
                TextView(activity).apply {
                    // textSize is in scaled pixels, while the 10F extra line spacing and the 10
                    // bottom margin are raw pixels.
                    textSize = 13F
                    setLineSpacing(10F, 1F)
                    setLayoutBottomMargin(this, 10)
                    setDynamicSpanning(
                        this,
                        Connexoon.CONTEXT.getString(it)
                    )
                }
            )
        }
    }

    private fun setStep2Layout(layout: ViewGroup) {
        // Google has no step 2, so its whole container is hidden. The title and description
        // setters below also return early for Google.
        if (ServicesActivity.serviceType == ServicesActivity.Services.GOOGLE_ASSISTANT) {
            layout.visibility = View.GONE
        }
    }

    private fun setStep2Title(textView: TextView) {
        // For Google the title view keeps whatever text the layout gave it. It is hidden anyway by
        // setStep2Layout.
        if (ServicesActivity.serviceType == ServicesActivity.Services.GOOGLE_ASSISTANT) {
            return
        }
        textView.setText(
            when (ServicesActivity.serviceType) {
                ServicesActivity.Services.AMAZON_ALEXA -> R.string.service_intro_step_1_step_2_title_alexa
                ServicesActivity.Services.IFTTT -> R.string.service_intro_step_1_step_2_title_ifttt
                else -> R.string.empty
            }
        )
    }

    private fun setStep2Description(layout: LinearLayout) {
        if (ServicesActivity.serviceType == ServicesActivity.Services.GOOGLE_ASSISTANT) {
            return
        }
        // Only AMAZON_ALEXA takes the first branch. Every other type that reaches here, IFTTT and
        // null included, gets the step2Ifttt list.
        if (ServicesActivity.serviceType == ServicesActivity.Services.AMAZON_ALEXA) {
            for (element in step2Alexa) {
                layout.addView(
                    TextView(activity).apply {
                        textSize = 13F
                        setLineSpacing(10F, 1F)
                        setLayoutBottomMargin(this, 10)
                        setDynamicSpanning(
                            this,
                            Connexoon.CONTEXT.getString(element)
                        )
                    }
                )
            }
        } else {
            for (element in step2Ifttt) {
                layout.addView(
                    TextView(activity).apply {
                        textSize = 13F
                        setLineSpacing(10F, 1F)
                        setLayoutBottomMargin(this, 10)
                        setDynamicSpanning(
                            this,
                            Connexoon.CONTEXT.getString(element)
                        )
                    }
                )
            }
        }
    }

    private fun setStep3Layout(layout: ViewGroup) {
        // Step 3 is hidden for Google and IFTTT, so any other value, null included, keeps it
        // visible.
        if (ServicesActivity.serviceType == ServicesActivity.Services.GOOGLE_ASSISTANT || ServicesActivity.serviceType == ServicesActivity.Services.IFTTT) {
            layout.visibility = View.GONE
        }
    }

    private fun setStep3Title(textView: TextView) {
        if (ServicesActivity.serviceType == ServicesActivity.Services.GOOGLE_ASSISTANT || ServicesActivity.serviceType == ServicesActivity.Services.IFTTT) {
            return
        }
        // Only reached when serviceType is neither Google nor IFTTT, so step 3 always carries the
        // Alexa title.
        textView.setText(R.string.service_intro_step_1_step_3_title_alexa)
    }

    private fun setStep3Description(layout: LinearLayout) {
        if (ServicesActivity.serviceType == ServicesActivity.Services.GOOGLE_ASSISTANT || ServicesActivity.serviceType == ServicesActivity.Services.IFTTT) {
            return
        }

        // The first step 3 line is set straight from a resource, with no marker parsing.
        layout.addView(
            TextView(activity).apply {
                textSize = 13F
                setText(R.string.service_intro_step_1_step_3_0_alexa)
                setLineSpacing(10F, 1F)
                setLayoutBottomMargin(this, 10)
            }
        )

        // The second line goes through the blue-colour helper and gets a 30-pixel bottom margin,
        // setting it apart from the list that follows.
        layout.addView(
            TextView(activity).apply {
                textSize = 13F
                setLayoutBottomMargin(this, 30)
                setDynamicSpanningBlueColor(
                    this,
                    Connexoon.CONTEXT.getString(R.string.service_intro_step_1_step_3_0_1_alexa)
                )
            }
        )

        // The remaining step 3 lines get neither extra line spacing nor a bottom margin.
        for (element in step3Alexa) {
            layout.addView(
                TextView(activity).apply {
                    textSize = 13F
                    setDynamicSpanning(
                        this,
                        Connexoon.CONTEXT.getString(element)
                    )
                }
            )
        }
    }

    /**
     * Replaces the view's layout params with new LinearLayout params that wrap content in both
     * directions and have only a bottom margin, given in raw pixels. It is called before addView,
     * so any earlier params on the view are lost.
     */
    private fun setLayoutBottomMargin(view: View, marginInPixels: Int) {
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        params.setMargins(
            0,
            0,
            0,
            marginInPixels
        )

        // addView(child) keeps a child's existing layout params, so the margin set here survives
        // when the view is added to its LinearLayout.
        view.layoutParams = params
    }

    @Suppress("SameParameterValue")
    private fun setDynamicSpanning(textView: TextView, stringValue: String) {
        val spannable: Spannable
        val startIndex: Int
        val endIndex: Int
        // Strings with ${bold1} go to setDynamicSpanningBolds for two bold ranges. Strings with
        // ${bold} get one bold range, and any other string is shown as plain text. The backslash
        // makes each "${" a literal dollar sign, not a Kotlin template.
        when {
            stringValue.contains("\${bold1}") -> {
                setDynamicSpanningBolds(textView, stringValue)
                return
            }

            stringValue.contains("\${bold}") -> {
                startIndex = stringValue.indexOf("\${bold}")
                // ${bold} is 7 characters, so subtracting 7 moves the closing marker's index to
                // its place after the opening marker is removed. For "a ${bold}xy${bold} b", start
                // is 2 and lastIndexOf is 11, so end is 4. In the stripped "a xy b", the range 2
                // to 4 covers "xy". The arithmetic matches a string with exactly one opening and
                // one closing marker.
                endIndex = stringValue.lastIndexOf("\${bold}") - 7
                spannable = SpannableString(stringValue.replace("\${bold}", ""))
                spannable.setSpan(
                    StyleSpan(Typeface.BOLD),
                    startIndex,
                    endIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                textView.text = spannable
                return
            }

            else -> textView.text = stringValue
        }
    }

    private fun setDynamicSpanningBolds(textView: TextView, stringValue: String) {
        val spannable: Spannable
        val startIndex: Int = stringValue.indexOf("\${bold1}")
        // ${bold1} is 8 characters, so the first range's end is found the same way as in
        // setDynamicSpanning, using offsets in the original string.
        val endIndex: Int = stringValue.lastIndexOf("\${bold1}") - 8
        val withoutBold1 = stringValue.replace("\${bold1}", "")
        // Second marker positions are taken after the first markers are removed
        val startIndex2: Int = withoutBold1.indexOf("\${bold2}")
        // The second pair is measured in withoutBold1, so subtracting 8 for one ${bold2} marker
        // gives its end in the final stripped text.
        val endIndex2: Int = withoutBold1.lastIndexOf("\${bold2}") - 8
        spannable = SpannableString(withoutBold1.replace("\${bold2}", ""))
        // The first range's offsets, taken from the original string, still match the final text
        // only if both ${bold1} markers come before any ${bold2} marker. Otherwise removing
        // ${bold2} would shift them.
        spannable.setSpan(
            StyleSpan(Typeface.BOLD),
            startIndex,
            endIndex,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            StyleSpan(Typeface.BOLD),
            startIndex2,
            endIndex2,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        textView.text = spannable
    }

    private fun setDynamicSpanningBlueColor(textView: TextView, stringValue: String) {
        val spannable: Spannable
        val startIndex: Int
        val endIndex: Int
        when {
            stringValue.contains("\${color}") -> {
                startIndex = stringValue.indexOf("\${color}")
                // ${color} is also 8 characters. For "${color}ab${color}", start is 0 and
                // lastIndexOf is 10, so end is 2, which covers "ab" in the stripped text.
                endIndex = stringValue.lastIndexOf("\${color}") - 8
                spannable = SpannableString(stringValue.replace("\${color}", ""))
                spannable.setSpan(
                    StyleSpan(Typeface.BOLD),
                    startIndex,
                    endIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // The same range gets both a bold style and the wifi_blue foreground colour, read
                // through Connexoon.CONTEXT. A string without ${color} is shown as plain text.
                spannable.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            Connexoon.CONTEXT,
                            R.color.wifi_blue
                        )
                    ),
                    startIndex,
                    endIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                textView.text = spannable
                return
            }

            else -> textView.text = stringValue
        }
    }
}
