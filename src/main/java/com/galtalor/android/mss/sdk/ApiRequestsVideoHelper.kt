package com.galtalor.android.mss.sdk

import com.galtalor.android.mss.sdk.model.GaltalorDeviceVideo
import com.galtalor.android.mss.sdk.model.GaltalorTimelineEvent
import com.galtalor.android.mss.sdk.model.GaltalorTimelineSequence

import io.reactivex.Observable
import io.reactivex.Single

import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Loads the timeline of a camera day by day. Without the whole period, the day of the timestamp and
 * the day before are loaded; with it, every day of the camera's timeline span up to today.
 */
object ApiRequestsVideoHelper {

    /**
     * A synchronized set, as callers change it through alreadyLoadedEventsDays outside that
     * getter's lock.
     */
    private val loadedDays: MutableCollection<Date> = Collections.synchronizedSet(HashSet<Date>())
    private var loadedDaysData: GaltalorData? = null

    /**
     * Start (local midnight) of each day whose events have been loaded into the cached data; a new
     * session (new cached data) has loaded none.
     */
    val alreadyLoadedEventsDays: MutableCollection<Date>
        get() = synchronized(this) {
            // Compared by identity: another data object means a new session, so the days loaded
            // for the old one are forgotten.
            if (loadedDaysData !== Galtalor.getData()) {
                loadedDays.clear()
                loadedDaysData = Galtalor.getData()
            }
            // The live set is handed out, not a copy, so changes made through it, as by
            // removeLoadedDays, apply to the cache.
            loadedDays
        }

    /**
     * The events of the camera after loading the days; days already loaded (but today) are not
     * asked again.
     */
    fun events(cameraDevice: GaltalorDeviceVideo, timestamp: Long, isIvrAvailableForPeriod: Boolean): Single<List<GaltalorTimelineEvent>> {
        // One request after the other, so each merges into the events stored by the one before.
        return Observable.fromIterable(days(cameraDevice, timestamp, isIvrAvailableForPeriod))
                .concatMapSingle { dayStart -> Galtalor.getApi().video.events(cameraDevice, dayStart.time, endOfDay(dayStart)) }
                .lastOrError()
    }

    /**
     * The recorded sequences of the camera over the same days as [events], in one request.
     */
    fun sequences(cameraDevice: GaltalorDeviceVideo, timestamp: Long, isIvrAvailableForPeriod: Boolean): Single<List<GaltalorTimelineSequence>> {
        val days = days(cameraDevice, timestamp, isIvrAvailableForPeriod)
        // The video API takes seconds.
        val start = TimeUnit.MILLISECONDS.toSeconds(days.first().time)
        // Capped at now, so the window never ends in the future; toSeconds truncates, so the end
        // is the last whole second.
        val end = TimeUnit.MILLISECONDS.toSeconds(Math.min(endOfDay(days.last()), System.currentTimeMillis()))
        return Galtalor.getApi().endpointsVideo.cameraSequences(cameraDevice.siteId, cameraDevice.deviceId, start, end)
                .compose(Galtalor.getApi().handleRetrofitResponse())
    }

    /**
     * Forgets the days loaded around this position, so the next load asks for them again.
     */
    fun removeLoadedDays(currentPosition: Long) {
        // This day and the day before, the same two days that a load around this position asks
        // for.
        val dayStart = startOfDay(currentPosition)
        alreadyLoadedEventsDays.remove(dayStart)
        alreadyLoadedEventsDays.remove(previousDay(dayStart))
    }

    /**
     * Day starts in ascending order; never in the future.
     */
    private fun days(cameraDevice: GaltalorDeviceVideo, timestamp: Long, wholePeriod: Boolean): List<Date> {
        val today = startOfDay(System.currentTimeMillis())
        val days = mutableListOf<Date>()
        if (wholePeriod) {
            var day = today
            // The last cvrTimelineSpan days up to today, oldest first since each is put in front:
            // a span of 3 gives the day before yesterday, yesterday and today. A span of 0 or less
            // gives no days, on which sequences throws and events fails with
            // NoSuchElementException.
            for (i in 0 until cameraDevice.cvrTimelineSpan) {
                days.add(0, day)
                day = previousDay(day)
            }
        } else {
            // A future timestamp is taken as now, so the two days never go past today.
            val dayStart = startOfDay(Math.min(timestamp, System.currentTimeMillis()))
            days.add(previousDay(dayStart))
            days.add(dayStart)
        }
        return days
    }

    private fun startOfDay(time: Long): Date {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = time
        // Local midnight of the default time zone; days are stepped with Calendar, not by 86400000
        // ms, as a daylight saving day is not 24 hours long.
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.time
    }

    private fun previousDay(dayStart: Date): Date {
        val calendar = Calendar.getInstance()
        calendar.time = dayStart
        calendar.add(Calendar.DAY_OF_MONTH, -1)
        return calendar.time
    }

    /**
     * Last millisecond of the day.
     */
    private fun endOfDay(dayStart: Date): Long {
        val calendar = Calendar.getInstance()
        calendar.time = dayStart
        calendar.add(Calendar.DAY_OF_MONTH, 1)
        // Start of the next day minus 1 ms: for a 24-hour day starting at 0 this gives 86399999.
        return calendar.timeInMillis - 1
    }
}
