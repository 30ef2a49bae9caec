/*
 * Base for timeline items. Subclasses supply the id, type and start/end times, and the base uses
 * them for overlap tests, the display filter and sorting by start time.
 */
package com.galtalor.android.mss.sdk.model;

import java.util.Comparator;

public abstract class GaltalorTimelineGenericEvent {

    public static final int EVENT_TYPE_PIR = 1;
    public static final int EVENT_TYPE_PIRMOTION = 2;
    public static final int EVENT_TYPE_SMOKE = 3;
    public static final int EVENT_TYPE_TAG = 4;
    public static final int EVENT_TYPE_SECTION = 5;
    public static final int EVENT_TYPE_SHUTTER_CLOSE = 6;
    public static final int EVENT_TYPE_SHUTTER_OPEN = 7;

    public boolean includes(long fromTime, long toTime) {
        // Inclusive overlap test for [fromTime, toTime]. For an event spanning 100–130, the ranges
        // 120–200, 50–100 and 90–140 match through the first, second and third clause.
        return (fromTime >= getStartTime() && fromTime <= this.getEndTime()) ||
                (toTime >= getStartTime() && toTime <= this.getEndTime()) ||
                (fromTime <= getStartTime() && toTime >= this.getEndTime());
    }

    public abstract long getStartTime();

    public abstract long getEndTime();

    public abstract int getType();

    public abstract void setEndTime(int endTime);

    public abstract String getId();

    /**
     * Filter what is sent to the timeline
     * @return true if the event should be displayed on the timeline
     */
    public boolean shouldTimelineDisplayEvent() {
        int type = getType();
        // Sections and open-shutter events are left out.
        return type == EVENT_TYPE_PIR || type == EVENT_TYPE_PIRMOTION || type == EVENT_TYPE_SMOKE || type == EVENT_TYPE_TAG || type == EVENT_TYPE_SHUTTER_CLOSE;
    }

    public static final Comparator<GaltalorTimelineGenericEvent> DATE_ASC_COMPARATOR =
            (e1, e2) -> Long.compare(e1.getStartTime(), e2.getStartTime());
}
