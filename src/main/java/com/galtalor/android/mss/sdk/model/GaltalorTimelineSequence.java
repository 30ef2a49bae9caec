/*
 * Timeline section stored as a start time plus a duration. getEndTime adds the two, and setEndTime
 * stores the difference, so start 100 with setEndTime(160) gives duration 60 and end 160. delay
 * appears only in toString.
 */
package com.galtalor.android.mss.sdk.model;

public class GaltalorTimelineSequence extends GaltalorTimelineGenericEvent {
    private String sequence_id = "";
    private int duration = 0;
    private int start_time = 0;
    private int delay = 0;


    @Override
    public String getId() {
        return sequence_id;
    }

    @Override
    public long getStartTime() {
        return start_time;
    }
    @Override
    public long getEndTime() {
        return start_time + duration;
    }

    @Override
    public void setEndTime(int endTime) {
        duration = endTime - start_time;
    }


    @Override
    public String toString() {
        return "GaltalorTimelineSequence "+sequence_id+" / "+delay+" / "+duration+"  / "+start_time;
    }

    @Override
    public int getType() {
        return EVENT_TYPE_SECTION;
    }

}
