/*
 * Fills a fixed "know more" layout with logo and texts for one voice-assistant service.
 * onCreateView inflates the layout, then onViewCreated finds each image or text view and passes
 * it, with a slot index, to a private setter. Each setter reads the shared static
 * ServicesActivity.serviceType when it runs and picks a resource id by service, using the arrays
 * below as per-slot lookup tables. The views are filled once per view creation, so a later change
 * to serviceType only shows once the view is created again.
 */
package com.lorvivik.connexoon.fragments.services

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.lorvivik.connexoon.R
import com.lorvivik.connexoon.activities.services.ServicesActivity
import com.lorvivik.connexoon.fragments.ConnexoonFragment

/**
 * Shows the "know more" page for whichever service ServicesActivity.serviceType reports,
 * picking per-service logo and strings; any other service type gets the generic logo and
 * R.string.empty texts.
 */
class ServicesKnowMoreFragment : ConnexoonFragment() {

    /**
     * Index 0 feeds txt_service_know_more_1 and index 1 feeds _2, so each array needs at least two
     * entries or setDetail throws an index error.
     */
    private val detailsAlexa = arrayOf(R.string.service_know_more_text_1_alexa, R.string.service_know_more_text_2_alexa)
    private val detailsGoogle = arrayOf(R.string.service_know_more_text_1_google_connexoon, R.string.service_know_more_text_2_google_connexoon)

    /**
     * One entry per compatible-equipment view, indexes 0 to 3; all four are read for Alexa.
     */
    private val compatibleEquipmentsAlexa = arrayOf(
        R.string.service_know_more_compatible_equipments_text_1_alexa,
        R.string.service_know_more_compatible_equipments_text_2_alexa,
        R.string.service_know_more_compatible_equipments_text_3_alexa,
        R.string.service_know_more_compatible_equipments_text_4_alexa
    )

    /**
     * Only three entries: for Google, slot 3 is hidden before any lookup, so index 3 never reaches
     * this array.
     */
    private val compatibleEquipmentsGoogle = arrayOf(
        R.string.service_know_more_compatible_equipments_text_1_google_connexoon,
        R.string.service_know_more_compatible_equipments_text_2_google_connexoon,
        R.string.service_know_more_compatible_equipments_text_3_google
    )

    /**
     * Indexes 0 and 1 match the two "using" detail views.
     */
    private val usingDetailsAlexa = arrayOf(R.string.service_know_more_using_text_1_alexa, R.string.service_know_more_using_text_2_alexa)
    private val usingDetailsGoogle = arrayOf(R.string.service_know_more_using_text_1_google_connexoon, R.string.service_know_more_using_text_2_google_connexoon)

    /**
     * attachToRoot is false because the fragment framework attaches the returned view to the
     * container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_service_know_more, container, false)
    }

    /**
     * Each view is cast to the type its setter expects, so an id bound to another widget type in
     * the layout throws ClassCastException here; the setters touch only their own view, so their
     * order does not matter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (view.findViewById<View>(R.id.img_service_logo) as AppCompatImageView)
            .apply { setMainLogo(this) }

        (view.findViewById<View>(R.id.txt_service_know_more_1) as TextView)
            .apply { setDetail(0, this) }

        (view.findViewById<View>(R.id.txt_service_know_more_2) as TextView)
            .apply { setDetail(1, this) }

        (view.findViewById<View>(R.id.txt_service_know_more_compatible_1) as TextView)
            .apply { setCompatibleEquipments(0, this) }

        (view.findViewById<View>(R.id.txt_service_know_more_compatible_2) as TextView)
            .apply { setCompatibleEquipments(1, this) }

        (view.findViewById<View>(R.id.txt_service_know_more_compatible_3) as TextView)
            .apply { setCompatibleEquipments(2, this) }

        (view.findViewById<View>(R.id.txt_service_know_more_compatible_4) as TextView)
            .apply { setCompatibleEquipments(3, this) }

        (view.findViewById<View>(R.id.txt_service_know_more_title_using) as TextView)
            .apply { setUsing(this) }

        (view.findViewById<View>(R.id.txt_service_know_more_title_using_1) as TextView)
            .apply { setUsingDetail(0, this) }

        (view.findViewById<View>(R.id.txt_service_know_more_title_using_2) as TextView)
            .apply { setUsingDetail(1, this) }
    }

    /**
     * Any service other than the two known ones falls back to the big generic logo.
     */
    private fun setMainLogo(imageFView: ImageView) {
        val logoId: Int = when (ServicesActivity.serviceType) {
            ServicesActivity.Services.AMAZON_ALEXA -> R.drawable.logo_with_name_amazon_alexa
            ServicesActivity.Services.GOOGLE_ASSISTANT -> R.drawable.logo_with_name_google_assistant
            else -> R.drawable.logo_lorvivik_big
        }
        imageFView.setImageResource(logoId)
    }

    /**
     * With an unknown service type the index is ignored and R.string.empty is shown, so no array
     * is read. For example, AMAZON_ALEXA with index 1 shows service_know_more_text_2_alexa.
     */
    private fun setDetail(index: Int, textView: TextView) {
        val detailId: Int = when (ServicesActivity.serviceType) {
            ServicesActivity.Services.AMAZON_ALEXA -> detailsAlexa[index]
            ServicesActivity.Services.GOOGLE_ASSISTANT -> detailsGoogle[index]
            else -> R.string.empty
        }
        textView.setText(detailId)
    }

    private fun setCompatibleEquipments(index: Int, textView: TextView) {
        // The early return skips setText, so the hidden view keeps whatever text the layout gave
        // it. For example, GOOGLE_ASSISTANT with index 2 shows
        // compatible_equipments_text_3_google, and with index 3 the view is hidden.
        val detailId: Int = if (ServicesActivity.serviceType == ServicesActivity.Services.GOOGLE_ASSISTANT && index == 3) { // Hide last compatible equipment (for Google)
            textView.visibility = View.GONE
            return
        } else {
            when (ServicesActivity.serviceType) {
                ServicesActivity.Services.AMAZON_ALEXA -> compatibleEquipmentsAlexa[index]
                ServicesActivity.Services.GOOGLE_ASSISTANT -> compatibleEquipmentsGoogle[index]
                else -> R.string.empty
            }
        }
        textView.setText(detailId)
    }

    /**
     * The title has a single slot, so no index or array is involved.
     */
    private fun setUsing(textView: TextView) {
        val titleId: Int = when (ServicesActivity.serviceType) {
            ServicesActivity.Services.AMAZON_ALEXA -> R.string.service_know_more_using_title_alexa
            ServicesActivity.Services.GOOGLE_ASSISTANT -> R.string.service_know_more_using_title_google_connexoon
            else -> R.string.empty
        }
        textView.setText(titleId)
    }

    /**
     * Same lookup as setDetail, but over the "using" arrays.
     */
    private fun setUsingDetail(index: Int, textView: TextView) {
        val detailId: Int = when (ServicesActivity.serviceType) {
            ServicesActivity.Services.AMAZON_ALEXA -> usingDetailsAlexa[index]
            ServicesActivity.Services.GOOGLE_ASSISTANT -> usingDetailsGoogle[index]
            else -> R.string.empty
        }
        textView.setText(detailId)
    }

}
