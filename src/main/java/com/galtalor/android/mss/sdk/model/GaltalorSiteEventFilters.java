/*
 * Builds the query parameters for an event search: build fixes the limit, chained setters add
 * optional filters, and toMap turns the result into a string map that leaves unset values out. The
 * two date setters snap the given day to its first or last second and store it as a UTC ISO 8601
 * string through Utils, while the start/end bounds and the message type are stored exactly as
 * given.
 */
package com.galtalor.android.mss.sdk.model;

import androidx.annotation.Nullable;

import com.galtalor.android.mss.sdk.Utils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class GaltalorSiteEventFilters {

    private int limit;
    private String date_min;
    private String date_max;
    private String end_before;
    private String start_after;
    private String message_type;
    private int order;

    private GaltalorSiteEventFilters(int limit){
        this.limit = limit;
    }

    public static GaltalorSiteEventFilters build(int limit){
        return new GaltalorSiteEventFilters(limit);
    }

    /**
     * @param date_min Set to 00.00.00 and keeps the day/month/year, and transform it to UTC
     */
    public GaltalorSiteEventFilters setDateMin(Calendar date_min) {
        // The caller's Calendar is changed in place, so a Calendar reused after this call keeps
        // the 00:00:00 time.
        date_min.set(Calendar.SECOND, 0);
        date_min.set(Calendar.MINUTE, 0);
        date_min.set(Calendar.HOUR_OF_DAY, 0);
        this.date_min = Utils.calendarToIso8601(date_min, Utils.FORMAT_UTC);
        return this;
    }

    /**
     * @param date_max Set to 23.59.59 and keeps the day/month/year, and transform it to UTC
     */
    public GaltalorSiteEventFilters setDateMax(Calendar date_max) {
        // As in setDateMin, the passed Calendar itself is moved to 23:59:59.
        date_max.set(Calendar.SECOND, 59);
        date_max.set(Calendar.MINUTE, 59);
        date_max.set(Calendar.HOUR_OF_DAY, 23);
        this.date_max = Utils.calendarToIso8601(date_max, Utils.FORMAT_UTC);
        return this;
    }

    public GaltalorSiteEventFilters setMessageType(String messageType) {
        this.message_type = messageType;
        return this;
    }

    public GaltalorSiteEventFilters setStartAfter(String start_after) {
        this.start_after = start_after;
        return this;
    }

    public GaltalorSiteEventFilters setEndBefore(String end_before) {
        this.end_before = end_before;
        return this;
    }

    public GaltalorSiteEventFilters setOrder(int order) {
        this.order = order;
        return this;
    }

    public Map<String, String> toMap() {
        HashMap<String, String> map = new HashMap();
        // Zero for limit or order means unset, and strings are dropped only when null. Example:
        // build(20).setMessageType("") gives {limit=20, message_type=""}, with no order key.
        putOpt(map, "limit", limit != 0? String.valueOf(limit) : null);
        putOpt(map, "date_min", date_min);
        putOpt(map, "date_max", date_max);
        putOpt(map, "end_before", end_before);
        putOpt(map, "start_after", start_after);
        putOpt(map, "message_type", message_type);
        putOpt(map, "order", order != 0? String.valueOf(order) : null);
        return map;
    }

    private static void putOpt(HashMap<String, String> map, String key, @Nullable String value) {
        if (value != null) {
            map.put(key, value);
        }
    }
}
