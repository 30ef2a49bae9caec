package com.galtalor.android.mss.sdk.model.alarm

import android.util.Log
import com.galtalor.android.mss.sdk.Utils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.annotation.AnnotationRetention

/**
 * Alarm. Contains all minimal information of an alarm.
 * This is the base class for all alarms, either security (alarm, panic, autoprotection) or
 * domestic (smoke, water, fire).
 */
open class GaltalorAlarm : Comparable<GaltalorAlarm> {

    /**
     * Alarm type
     */
    @AlarmType
    protected var alarm_type = ""

    /**
     * Start time
     * TODO Change to date
     */
    private var start_at = ""

    /**
     * End time
     * TODO Change to date
     */
    private var end_at = ""

    @AlarmType
    fun getAlarmType(): String = alarm_type

    /**
     * The value is not checked against the ALARM_ constants.
     */
    fun setAlarmType(@AlarmType alarm_type: String) {
        this.alarm_type = alarm_type
    }

    fun getStartAt(): String = start_at

    fun setStartAt(start_at: String) {
        this.start_at = start_at
    }

    fun getEndAt(): String = end_at

    fun setEndAt(end_at: String) {
        this.end_at = end_at
    }

    /**
     * Check if the alarm is valid:
     * Fire alarm: has a start time
     * Other alarms: start and end time are set and end time is in the future
     * @return valid
     */
    fun isValid(): Boolean {
        return when (alarm_type) {
            // If the fire alarm has a start time it's always valid.
            ALARM_FIRE -> start_at.isNotEmpty()

            else -> {
                if (start_at.isNotEmpty() && end_at.isNotEmpty()) {
                    try {
                        val now = System.currentTimeMillis()
                        val end = Utils.iso8601ToCalendar(end_at)

                        // Only a future end time makes a non-fire alarm valid; an unparsable
                        // end_at falls through to false.
                        return end.timeInMillis > now
                    } catch (e: ParseException) {
                        Log.e(TAG, "Parse exception $e")
                    }
                }
                false
            }
        }
    }

    /**
     * Check if the alarm ended less than 30 minutes ago
     * @return recent
     */
    fun isRecent(): Boolean {
        if (end_at.isNotEmpty()) {
            try {
                val end = Utils.iso8601ToCalendar(end_at)

                // The end time counts as recent for thirty minutes, that is 1,800,000 ms, after it
                // passes. For example, an alarm that ended 10 minutes ago is recent, and one that
                // ended 31 minutes ago is not.
                return end.timeInMillis +
                        TimeUnit.MILLISECONDS.convert(30L, TimeUnit.MINUTES) >
                        System.currentTimeMillis()
            } catch (e: ParseException) {
                Log.e(TAG, "Parse exception $e")
            }
        }

        return false
    }

    val secondsLeft: Int
        get() {
            var left = 0
            try {
                val end = Utils.iso8601ToCalendar(end_at)

                // Integer division truncates toward zero, so 1999 ms left gives 1. An end time
                // that has passed gives a negative count, and an empty or unparsable end_at gives
                // 0.
                left = ((end.timeInMillis - System.currentTimeMillis()) / 1000).toInt()
            } catch (e: ParseException) {
                Log.e(TAG, "Parse exception $e")
            }

            return left
        }

    /**
     * Gets the time the alarm was triggered, according to the given timezone.
     * @param display24h  12 or 24 hour format
     * @param locale      locale for time formatting
     * @param tz          time zone
     * @return time in "HH:mm" or "hh:mm a", "00:00" if no time is provided
     */
    fun getStartTime(display24h: Boolean, locale: Locale, tz: TimeZone): String {
        var time = "00:00"
        // An end time is needed even though only start_at is formatted; without one the result is
        // "00:00".
        if (start_at.isNotEmpty() && end_at.isNotEmpty()) {
            try {
                val start = Utils.iso8601ToCalendar(start_at)
                val dateFormat: SimpleDateFormat = if (display24h) {
                    SimpleDateFormat("HH:mm", locale)
                } else {
                    SimpleDateFormat("hh:mm a", locale)
                }
                // Without this the formatter would use the device's default zone instead of the
                // caller's.
                dateFormat.timeZone = tz
                time = dateFormat.format(start.time)
            } catch (e: ParseException) {
                Log.e(TAG, "Parse exception $e")
            }

        }
        return time
    }

    // Higher timestamp goes first
    override fun compareTo(other: GaltalorAlarm): Int {
        var ret = 0
        try {
            val m1 = Utils.iso8601ToCalendar(start_at)
            val m2 = Utils.iso8601ToCalendar(other.start_at)
            ret = m1.compareTo(m2)
        } catch (e: ParseException) {
            Log.e(TAG, "Parse exception $e")
        }

        // Reverses the ascending comparison so that later start times sort first; a parse failure
        // leaves ret at 0, so such alarms compare as equal.
        return 0 - ret// reverse
    }

    /**
     * Set current time as alarm end time, e.g. when dismissing it
     */
    fun setAlarmEndNow() {
        val now = Calendar.getInstance()
        // Stores the end time in the six-digit fraction and numeric zone format that
        // DATE_TIME_FORMAT defines.
        end_at = Utils.calendarToIso8601(now, DATE_TIME_FORMAT)
    }

    /**
     * Source retention only, so this marks allowed string values for static checks and has no
     * effect at runtime.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class AlarmType

    companion object {

        const val TAG = "GaltalorAlarmTAG"

        const val ALARM_AUTO_PROTECT = "autoProtection"
        const val ALARM_PANIC = "panic"

        // Domestic alarms
        const val ALARM_FIRE = "fire"
        const val ALARM_TRESPASS = "trespass"
        const val ALARM_SMOKE = "smoke" // Domestic, part of groups
        const val ALARM_WATER = "water" // Domestic, part of groups
        /**
         * 180 seconds.
         */
        const val DEFAULT_SIREN_DURATION_S = 180 // 3 minutes

        /**
         * This formatter is shared by every instance, and SimpleDateFormat is not thread-safe.
         */
        private val DATE_TIME_FORMAT = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ", Locale.getDefault())
    }
}
