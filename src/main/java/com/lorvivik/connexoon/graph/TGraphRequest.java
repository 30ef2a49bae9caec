/*
 * Holds the kind of period a graph covers and its start and end times in milliseconds. The marker
 * reads the type and start to turn x indexes into dates, and every field can be changed through
 * its setter.
 */
package com.lorvivik.connexoon.graph;

public class TGraphRequest {

    private GraphFragment.GraphRequestedType requestType;

    /**
     * Passed to Calendar.setTimeInMillis; week, month and year labels count forward from it.
     */
    private long fromCalendar;

    private long toCalendar;

    public TGraphRequest(GraphFragment.GraphRequestedType requestType, long fromCalendar, long toCalendar) {
        this.requestType = requestType;
        this.fromCalendar = fromCalendar;
        this.toCalendar = toCalendar;
    }

    public long getFromCalendar() {
        return fromCalendar;
    }

    public void setFromCalendar(long fromCalendar) {
        this.fromCalendar = fromCalendar;
    }

    public long getToCalendar() {
        return toCalendar;
    }

    public void setToCalendar(long toCalendar) {
        this.toCalendar = toCalendar;
    }

    public GraphFragment.GraphRequestedType getRequestType() {
        return requestType;
    }

    public void setRequestType(GraphFragment.GraphRequestedType requestType) {
        this.requestType = requestType;
    }
}
