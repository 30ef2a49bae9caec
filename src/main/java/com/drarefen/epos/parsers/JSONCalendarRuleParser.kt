/*
 * Sorts a calendar rule response into three typed lists, one per rule kind, once the base parser
 * succeeds with no error reported. The response may be a bare array, an object holding a
 * calendarRuleList array, or a single rule object. All three shapes are first reduced to one
 * array, whose elements are then checked for each rule kind in a fixed order.
 */
package com.drarefen.epos.parsers

import com.drarefen.epos.models.CalendarRuleDaily
import com.drarefen.epos.models.CalendarRuleSpecificDay
import com.drarefen.epos.models.CalendarRuleWeekly

import java.io.InputStream

import org.json.JSONArray

/**
 * JSON Calendar rule parser
 *
 */
class JSONCalendarRuleParser : JSONDefaultParser() {

    /**
     * Return parsed result of parse
     */
    val parsedCalendarWeeklyRule: ArrayList<CalendarRuleWeekly> = ArrayList()
    val parsedCalendarSpecificDayRule: ArrayList<CalendarRuleSpecificDay> = ArrayList()
    val parsedCalendarDailyRule: ArrayList<CalendarRuleDaily> = ArrayList()

    override fun parse(input: InputStream?): Boolean {
        if (!super.parse(input)) {
            return false
        }

        if (hasError()) {
            return true
        }

        // When mResponseObject is null the top-level array is used, and an object without
        // calendarRuleList is wrapped in a one-element array so the loop below serves it too.
        val responseToParse =
                if (mResponseObject == null) {
                    mResponseArray
                } else if (mResponseObject!!.has("calendarRuleList")) {
                    mResponseObject!!.optJSONArray("calendarRuleList")
                } else {
                    val arrayResponse = JSONArray()
                    arrayResponse.put(mResponseObject)
                    arrayResponse
                }

        // Having no array to read, as when calendarRuleList is not an array, still counts as
        // success with all three lists empty.
        if (responseToParse == null) {
            return true
        }

        val count = responseToParse.length()
        if (count > 0) {

            // Keys are tried as weekly, then specific-day, then daily, and only the first match is
            // kept: an element holding both weeklyCalendarRule and dailyCalendarRule lands only in
            // the weekly list, and one with none of the three keys is skipped.
            for (i in 0 until count) {
                val weeklyCalendarRule = responseToParse.optJSONObject(i)
                        .optJSONObject("weeklyCalendarRule")
                if (weeklyCalendarRule != null) {
                    val item = CalendarRuleWeekly(weeklyCalendarRule)
                    parsedCalendarWeeklyRule.add(item)
                } else {
                    val specificDay = responseToParse.optJSONObject(i)
                            .optJSONObject("specificDayCalendarRule")
                    if (specificDay != null) {
                        val item = CalendarRuleSpecificDay(specificDay)
                        parsedCalendarSpecificDayRule.add(item)
                    } else {
                        val dailyCalendarRule = responseToParse.optJSONObject(i)
                                .optJSONObject("dailyCalendarRule")
                        if (dailyCalendarRule != null) {
                            val item = CalendarRuleDaily(dailyCalendarRule)
                            parsedCalendarDailyRule.add(item)
                        }
                    }
                }
            }
        }

        return true
    }

    companion object {

        val TAG = JSONCalendarRuleParser::class.java.simpleName
    }
}
