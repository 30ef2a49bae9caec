/*
 * A help screen fragment that inflates its layout, fills one text view from a string resource with
 * its markers removed, and bolds the marked parts of four other text views. Bolding runs twice,
 * once for each marker spelling, lowercase first.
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
import com.lorvivik.connexoon.fragments.ConnexoonFragment

class ServicesGoogleSignFragment : ConnexoonFragment() {

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_service_google_pin, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		var info = Connexoon.CONTEXT.resources.getString(R.string.service_google_assistant_why_password_info_1)
		// Both marker spellings are deleted here, so this view gets no bold span, and one word is
		// replaced by another.
		info = info
				.replace("{bold}", "")
				.replace("{Bold}", "")
				.replace("TaHoma", "Connexoon")
		view.findViewById<TextView>(R.id.txt_service_know_more_1).text = info
		setDynamicSpanning("{bold}", view.findViewById(R.id.txt_bold_1), view.findViewById(R.id.txt_bold_2), view.findViewById(R.id.txt_bold_3), view.findViewById(R.id.txt_bold_4))
		setDynamicSpanning("{Bold}", view.findViewById(R.id.txt_bold_1), view.findViewById(R.id.txt_bold_2), view.findViewById(R.id.txt_bold_3), view.findViewById(R.id.txt_bold_4))
	}

	/**
	 * Stops at the first view without the marker, so the views after it keep their text unchanged.
	 */
	private fun setDynamicSpanning(stringKey: String, vararg textViews: TextView) {
		for (textView in textViews) {
			var text = textView.text.toString()
			if (!text.contains(stringKey)) {
				return
			} else {
				val first = text.indexOf(stringKey)
				// Gives the bold end after both markers are removed: in "a{bold}bc{bold}d", first
				// is 1 and the last index is 9, so last is 9−6=3, and "abcd" is bolded over "bc".
				val last = text.lastIndexOf(stringKey) - stringKey.length
				text = text.replace(stringKey, "")
				val spannableString = SpannableString(text)
				spannableString.setSpan(StyleSpan(Typeface.BOLD), first, last, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
				textView.text = spannableString
			}
		}
	}
}
