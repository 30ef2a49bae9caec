/*
 * Declares the calendar requests on the setup's calendar days and rules; each starts one request
 * and returns its id. Single items are addressed by oid or passed as a model, and the rule calls
 * also have forms taking a list of rules or of oids.
 */
package com.drarefen.epos.provider.calendar

import com.drarefen.epos.models.CalendarDay
import com.drarefen.epos.models.CalendarRule

/**
 * The calendar requests (days and rules of the setup's calendar). Each returns the request id.
 */
interface ICalendarRequest {
    fun getCalendarDays(): Int
    fun getCalendarDay(oid: String): Int
    fun createCalendarDay(day: CalendarDay): Int
    fun updateCalendarDay(day: CalendarDay): Int
    fun deleteCalendarDay(oid: String): Int
    fun getCalendarRules(): Int
    fun getCalendarRule(oid: String): Int
    fun createRule(rule: CalendarRule): Int
    fun updateRule(rule: CalendarRule): Int
    fun deleteRule(oid: String): Int
    fun createRules(ruleSet: List<CalendarRule>): Int
    fun updateRules(ruleSet: List<CalendarRule>): Int
    fun deleteRules(oidList: MutableList<String>): Int
}
