/*
 * Fills a static help page for the service chosen in ServicesActivity. The layout is inflated
 * first, and then onViewCreated fills four description texts and wires one button. Each
 * description is a string resource in which the text between two "${bold}" markers is shown in
 * bold with the markers removed. The button reads the shared ServicesActivity.serviceType when it
 * is clicked and passes the hosting activity to openOrGoToStore.
 */
package com.lorvivik.connexoon.fragments.services

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.lorvivik.connexoon.Connexoon
import com.lorvivik.connexoon.R
import com.lorvivik.connexoon.activities.ConnexoonActivity
import com.lorvivik.connexoon.activities.services.ServicesActivity
import com.lorvivik.connexoon.fragments.ConnexoonFragment

class ServicesUseIftttFragment : ConnexoonFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_service_use_ifttt, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setDescription(0, view.findViewById(R.id.txt_service_use_ifttt_desc_1_1))
        setDescription(1, view.findViewById(R.id.txt_service_use_ifttt_desc_1_2))
        setDescription(2, view.findViewById(R.id.txt_service_use_ifttt_desc_2_1))
        setDescription(3, view.findViewById(R.id.txt_service_use_ifttt_desc_2_2))

        setGoToApp(view.findViewById(R.id.btn_service_use_ifttt_go_to_app))
    }

    /**
     * Positions 0 to 3 map to the four description strings, and any other position falls back to
     * the app name string. Each string needs exactly two "${bold}" markers for the span bounds
     * below to line up.
     */
    private fun setDescription(position: Int, textView: TextView) {
        val description = Connexoon.CONTEXT.getString(when (position) {
            0 -> R.string.service_use_ifttt_description_1_1
            1 -> R.string.service_use_ifttt_description_1_2
            2 -> R.string.service_use_ifttt_description_2_1
            3 -> R.string.service_use_ifttt_description_2_2
            else -> R.string.app_name
        })

        // Worked example: for "a${bold}bc${bold}d" the marker length is 7, indexBold is 1 and
        // indexLastBold is 10. That gives end = 3, so in the stripped text "abcd" the span covers
        // 1..3, which is "bc".
        val indexBold = description.indexOf("\${bold}")
        val indexLastBold = description.lastIndexOf("\${bold}")
        // The first marker is removed before the last one, shifting it by the marker length
        val end = indexLastBold - "\${bold}".length

        val replaceDesc = description.replace("\${bold}", "")
        val spannable = SpannableString(replaceDesc)
        spannable.setSpan(StyleSpan(Typeface.BOLD), indexBold, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = spannable
    }

    /**
     * The service type is read when the button is clicked, not when it is wired. The hosting
     * activity is cast to ConnexoonActivity, so the fragment must be attached to one.
     */
    private fun setGoToApp(view: View) {
        view.setOnClickListener {
            ServicesActivity.serviceType.openOrGoToStore(activity as ConnexoonActivity)
        }
    }
}
