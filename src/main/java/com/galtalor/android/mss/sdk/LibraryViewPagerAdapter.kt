/*
 * Creates one LibraryDailyFragment for each entry in daysData when the pager asks for a page. Each
 * created fragment is recorded by position, so that refreshItem and setSpinnerVisible can reach it
 * later. Both calls do nothing when the position has no recorded fragment or when that fragment is
 * not added.
 */
package com.galtalor.android.mss.sdk

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import java.util.WeakHashMap

internal class LibraryViewPagerAdapter(fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager) {

    private val pagesCountCvrNotMax = 9
    private val eventFragmentMap = WeakHashMap<Int, LibraryDailyFragment>()

    var daysData = mutableListOf<LibraryDailyData>()

    override fun getItem(position: Int): Fragment {
        // The flag is true only for page 0 when there are fewer than 9 days: with 5 days page 0
        // gets true, and with 9 or more no page does.
        val fragment = LibraryDailyFragment.newInstance(daysData[position].start, daysData[position].end, position == 0 && count < pagesCountCvrNotMax)
        // If the pager creates a fragment again for the same position, the newer fragment replaces
        // the older one in the map.
        eventFragmentMap[position] = fragment

        return fragment
    }

    override fun getCount(): Int {
        return daysData.size
    }

    fun refreshItem(position: Int, data: LibraryDailyData) {
        eventFragmentMap[position]?.let {
            if (it.isAdded) it.refresh(data.start, data.end)
        }
    }

    fun setSpinnerVisible(position: Int, visible: Boolean) {
        eventFragmentMap[position]?.let {
            if (it.isAdded) it.setSpinnerVisible(visible)
        }
    }

}
