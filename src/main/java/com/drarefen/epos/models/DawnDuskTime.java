package com.drarefen.epos.models;

/**
 * Today's dawn or dusk time at the setup (setup/dawnTime, setup/duskTime): hours and minutes of the local day, and
 * the same instant in ms.
 */
public class DawnDuskTime {
    private final int mHours;
    private final int mMinutes;
    private final long mTimeMillis;

    /**
     * Hours and minutes are taken as given; nothing checks that they match timeMillis.
     */
    public DawnDuskTime(int hours, int minutes, long timeMillis) {
        mHours = hours;
        mMinutes = minutes;
        mTimeMillis = timeMillis;
    }

    public int getHours() {
        return mHours;
    }

    public int getMinutes() {
        return mMinutes;
    }

    public long getTimeMillis() {
        return mTimeMillis;
    }
}
