package com.galtalor.android.mss.sdk

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import com.galtalor.android.mss.sdk.model.GaltalorDeviceVideo

import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * The event library of the camera: one page per day of its timeline span, the oldest first, opened
 * on the day of the last element.
 */
class LibraryFragment : BottomSheetDialogFragment() {

    /**
     * Told when the library closes.
     */
    interface LibraryListener {
        fun onLibraryDismissed()
    }

    companion object {
        private const val ARG_HEIGHT = "height"
        private const val ARG_LAST_ELEMENT = "last_element"

        /**
         * @param containerControlsHeight height of the player's controls, that the library covers
         * @param lastElementTimestamp time (ms) of the element whose day opens first
         */
        fun newInstance(containerControlsHeight: Int, lastElementTimestamp: Long): LibraryFragment {
            val fragment = LibraryFragment()
            fragment.arguments = Bundle().apply {
                putInt(ARG_HEIGHT, containerControlsHeight)
                putLong(ARG_LAST_ELEMENT, lastElementTimestamp)
            }
            return fragment
        }
    }

    private var listener: LibraryListener? = null
    private var adapter: LibraryViewPagerAdapter? = null

    fun setListener(listener: LibraryListener?) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.galtalor_sdk_fragment_library, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This is 0 when there are no arguments, so the view keeps no minimum height.
        val height = arguments?.getInt(ARG_HEIGHT) ?: 0
        // At least as high as the controls it opens over.
        view.minimumHeight = height

        // Without a host, manager or camera, the device's time zone and the minimum span are used.
        val camera = (activity as GaltalorCameraPlayerHost?)?.manager?.playerConfiguration?.cameraDevice
        val timeZone = camera?.timezone ?: TimeZone.getDefault()
        val days = days(camera?.cvrTimelineSpan ?: GaltalorDeviceVideo.CVR_MIN_LENGTH_DAYS, timeZone)

        val pagerAdapter = LibraryViewPagerAdapter(childFragmentManager)
        // The pager works on its own copy of the day list.
        pagerAdapter.daysData = days.toMutableList()
        adapter = pagerAdapter

        val dayText = view.findViewById<TextView>(R.id.galtalor_sdk_library_day)
        val dateFormat = DateFormat.getDateInstance(DateFormat.FULL)
        dateFormat.timeZone = timeZone

        val viewPager = view.findViewById<ViewPager>(R.id.galtalor_sdk_library_pager)
        viewPager.adapter = pagerAdapter
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // The heading names the page's first millisecond, formatted in the camera's time
                // zone.
                dayText.text = dateFormat.format(Date(days[position].start))
                refreshPage(position)
            }
        })
        // getLong gives 0 for a missing key, so the current time applies only when there are no
        // arguments at all.
        val lastElement = arguments?.getLong(ARG_LAST_ELEMENT) ?: System.currentTimeMillis()
        // A time outside every day, such as one older than the span, opens the last page, which is
        // today.
        val opening = days.indexOfFirst { lastElement in it.start..it.end }.let { if (it < 0) days.size - 1 else it }
        viewPager.currentItem = opening
        dayText.text = dateFormat.format(Date(days[opening].start))
        // The pages exist once the pager has laid them out.
        view.post { refresh() }
    }

    /**
     * Shows the events loaded since, on the pages created.
     */
    fun refresh() {
        // Before onViewCreated there is no adapter and nothing to refresh.
        val pagerAdapter = adapter ?: return
        for (position in 0 until pagerAdapter.count) {
            refreshPage(position)
        }
    }

    /**
     * Reloads one page from its day and hides that page's spinner.
     */
    private fun refreshPage(position: Int) {
        val pagerAdapter = adapter ?: return
        pagerAdapter.refreshItem(position, pagerAdapter.daysData[position])
        pagerAdapter.setSpinnerVisible(position, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The listener is told after the dialog has been dismissed.
        listener?.onLibraryDismissed()
    }

    /**
     * The days of the span up to today, the oldest first.
     */
    private fun days(span: Int, timeZone: TimeZone): List<LibraryDailyData> {
        val calendar = Calendar.getInstance(timeZone)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        // With span 3 and today the 10th, this moves back to midnight of the 8th, giving the 8th,
        // 9th and 10th.
        calendar.add(Calendar.DAY_OF_MONTH, 1 - span)
        val days = mutableListOf<LibraryDailyData>()
        for (i in 0 until span) {
            val start = calendar.timeInMillis
            calendar.add(Calendar.DAY_OF_MONTH, 1)
            // The end is one millisecond before the next midnight, so days never overlap and a
            // daylight-saving day keeps its real length.
            days.add(LibraryDailyData(start, calendar.timeInMillis - 1))
        }
        return days
    }
}
