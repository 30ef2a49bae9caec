/*
 * Maps calendar day and rule operations onto REST calls under setup/calendar, and each method
 * returns the Int from send(). Reads are plain builders with only a URL. Writes go through private
 * helpers that return an unsent builder set up with a method, a JSON content type, a path and a
 * body. The caller picks POST to create or PUT to update, then calls send(). Deletes of a single
 * item use the DELETE method with the oid in the path. Bulk rule deletion works differently and
 * posts a list of oids.
 */
package com.drarefen.epos.provider.calendar

import com.drarefen.epos.models.CalendarDay
import com.drarefen.epos.models.CalendarRule
import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder
import org.json.JSONArray
import org.json.JSONObject

object CalendarRequestOnline : ICalendarRequest {

    override fun getCalendarDays(): Int {
        return EPRequestBuilder
            .create()
            .setUrl("setup", "calendar", "days")
            .send()
    }

    override fun getCalendarDay(oid: String): Int {
        return EPRequestBuilder
            .create()
            .setUrl("setup", "calendar", "days", oid)
            .send()
    }

    /**
     * Create and update share one helper and one collection path with no oid, so only the HTTP
     * method tells them apart.
     */
    override fun createCalendarDay(day: CalendarDay): Int {
        return createCalendarDayRequest(EPRequest.Method.post, day).send()
    }

    override fun updateCalendarDay(day: CalendarDay): Int {
        return createCalendarDayRequest(EPRequest.Method.put, day).send()
    }

    /**
     * Post data is set to null on purpose, which sends a DELETE with an explicit empty body.
     */
    override fun deleteCalendarDay(oid: String): Int {
        return EPRequestBuilder
            .create()
            .setMethod(EPRequest.Method.delete)
            .setUrl("setup", "calendar", "days", oid)
            .setPostData(null as String?)
            .send()
    }

    override fun getCalendarRules(): Int {
        return EPRequestBuilder
            .create()
            .setUrl("setup", "calendar", "rules")
            .send()
    }

    override fun getCalendarRule(oid: String): Int {
        return EPRequestBuilder
            .create()
            .setUrl("setup", "calendar", "rules", oid)
            .send()
    }

    override fun createRule(rule: CalendarRule): Int {
        return createRuleRequest(EPRequest.Method.post, rule).send()
    }

    override fun updateRule(rule: CalendarRule): Int {
        return createRuleRequest(EPRequest.Method.put, rule).send()
    }

    override fun deleteRule(oid: String): Int {
        return EPRequestBuilder
            .create()
            .setMethod(EPRequest.Method.delete)
            .setUrl("setup", "calendar", "rules", oid)
            .setPostData(null as String?)
            .send()
    }

    /**
     * Bulk create and bulk update send every rule in one request to the ruleSet path rather than
     * one request per rule.
     */
    override fun createRules(ruleSet: List<CalendarRule>): Int {
        return createRulesRequest(EPRequest.Method.post, ruleSet).send()
    }

    override fun updateRules(ruleSet: List<CalendarRule>): Int {
        return createRulesRequest(EPRequest.Method.put, ruleSet).send()
    }

    /**
     * Bulk delete is a POST to ruleSet/_delete, not a DELETE. Its body is a JSON array of oids,
     * for example ["a","b"], and an empty list sends [].
     */
    override fun deleteRules(oidList: MutableList<String>): Int {
        val json = JSONArray()

        for (oid in oidList) {
            json.put(oid)
        }

        return EPRequestBuilder
            .create()
            .setMethod(EPRequest.Method.post)
            .addHeader("Content-Type", "application/json; charset=UTF-8")
            .setUrl("setup", "calendar", "ruleSet", "_delete")
            .setPostData(json)
            .send()
    }

    /**
     * The builder is returned without being sent, so the two public callers can choose POST or PUT
     * and then send it.
     */
    private fun createCalendarDayRequest(
        method: EPRequest.Method,
        day: CalendarDay
    ): EPRequestBuilder {
        val request = EPRequestBuilder.create()
            .setMethod(method)
            .addHeader("Content-Type", "application/json; charset=UTF-8")
            .setUrl("setup", "calendar", "days")
            .setPostData(day.toJSON())

        return request
    }

    private fun createRuleRequest(method: EPRequest.Method, rule: CalendarRule): EPRequestBuilder {
        val request = EPRequestBuilder.create()
            .setMethod(method)
            .addHeader("Content-Type", "application/json; charset=UTF-8")
            .setUrl("setup", "calendar", "rules")
            .setPostData(rule.toJSON())

        return request
    }

    /**
     * The parameter holds rules despite its name. The array it builds is the body for both bulk
     * create and bulk update.
     */
    private fun createRulesRequest(
        method: EPRequest.Method,
        oidList: List<CalendarRule>
    ): EPRequestBuilder {
        val json = JSONArray()

        for (rule in oidList) {
            // Each rule's toJSON output is wrapped as a JSONObject, so the array holds nested
            // objects rather than strings.
            json.put(JSONObject(rule.toJSON()))
        }

        val request = EPRequestBuilder.create()
            .setMethod(method)
            .addHeader("Content-Type", "application/json; charset=UTF-8")
            .setUrl("setup", "calendar", "ruleSet")
            .setPostData(json)

        return request
    }
}
