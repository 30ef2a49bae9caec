/*
 * Supplies the rows of a partner services list, each showing a title string and a logo from two
 * parallel arrays at the row's position. getCount follows the title array, getView inflates or
 * reuses a row and fills it, and getItem turns a position into a service enum value.
 */
package com.lorvivik.connexoon.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.lorvivik.connexoon.Connexoon
import com.lorvivik.connexoon.ConnexoonCompatabilityHelper
import com.lorvivik.connexoon.R
import com.lorvivik.connexoon.activities.services.ServicesActivity

class PartnerServicesAdapter : BaseAdapter() {

    companion object {

        /**
         * Titles and images are read at the same index, so every title needs a logo at that
         * position.
         */
        private val titles = intArrayOf(
            R.string.service_google_assistant
        )
        private val images = intArrayOf(
            R.drawable.logo_google_assistant
        )
    }

    private val inflator: LayoutInflater = Connexoon.CONTEXT.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int = titles.size

    /**
     * Positions 1 and 2 give other services, while 0 and every other position give
     * GOOGLE_ASSISTANT.
     */
    override fun getItem(position: Int): ServicesActivity.Services = when (position) {
        1 -> ServicesActivity.Services.AMAZON_ALEXA
        2 -> ServicesActivity.Services.IFTTT
        else -> ServicesActivity.Services.GOOGLE_ASSISTANT
    }

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: TViewHolder
        val view: View
        // A new row keeps its view holder in its tag, so a recycled row skips the findViewById
        // lookups.
        if (convertView == null) {
            view = inflator.inflate(R.layout.list_item_partner_services, parent, false)
            holder = TViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as TViewHolder
        }

        holder.title.text = ConnexoonCompatabilityHelper.getCompatibleString(titles[position])
        holder.icon.setImageResource(images[position])

        return view
    }

    private inner class TViewHolder(v: View) {
        val icon: ImageView = v.findViewById<ImageView>(R.id.icon)
        val title: TextView = v.findViewById<TextView>(R.id.text)
    }
}
