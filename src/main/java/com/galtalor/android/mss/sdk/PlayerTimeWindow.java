package com.galtalor.android.mss.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.galtalor.android.mss.sdk.model.GaltalorTimelineEvent;
import com.galtalor.android.mss.sdk.model.GaltalorTimelineSequence;

/**
 * Timestamps used by the GaltalorPlayer display progress and current time.
 * Contains time saved points.
 */
class PlayerTimeWindow implements Parcelable {

    /**
     * 3,600,000 ms; the long literal math stays within int range.
     */
    private static final long ONE_HOUR_MS = 1000 * 60 * 60;

    /**
     * player start time (epoch timestamp)
     */
    private long mStart;
    /**
     * player end time (epoch timestamp)
     */
    private long mEnd;
    /**
     * Saved player position that can be resumed later, -1 if not set.
     */
    private long mSaved = -1;

    PlayerTimeWindow() {
        mStart = 0;
        mEnd = 0;
        mSaved = -1;
    }

    /**
     * Window of at most one hour around the saved position, bounded by the sequence.
     * @param event selected timeline sequence.
     */
    PlayerTimeWindow(GaltalorTimelineSequence event, long savedPosition) {
        // Sequence times are in seconds; scaled to ms here, e.g. 1600000000 s becomes
        // 1600000000000 ms.
        long timelineStartTime = event.getStartTime() * 1000;
        long timelineEndTime = event.getEndTime() * 1000;
        //epoch time to start the player with
        savedPosition = savedPosition > 0 ? savedPosition : timelineStartTime;
        //start time is set 1 hour before saved position and can't be before beginning of current timeline
        mStart = Math.max(timelineStartTime, savedPosition - ONE_HOUR_MS);
        //end time is set 1 hour after epoch time to start with and can't be after end of current timeline
        mEnd = Math.min(timelineEndTime, savedPosition + ONE_HOUR_MS);
        //initial player position is the number of ms between the player time and the
        // current epoch time (saved position converted to position)
        mSaved = savedPosition - mStart;
    }

    /**
     * Window matching the bounds of a timeline event.
     * @param timelineEvent selected timeline event.
     */
    PlayerTimeWindow(GaltalorTimelineEvent timelineEvent) {
        long timelineStartTime = timelineEvent.getStartTime() * 1000;
        long timelineEndTime = timelineEvent.getEndTime() * 1000;
        mStart = timelineStartTime;
        mSaved =  - 1;
        mEnd = timelineEndTime;
    }

    /**
     * Window with a start time only.
     * @param startTime currently supposed receiver start time
     */
    PlayerTimeWindow(long startTime) {
        mStart = startTime;
        mSaved = -1;
        // -1 marks an unknown end, so isTimeSeekable is false for any time at or above mStart.
        mEnd = -1;
    }

    long getSavedPosition() {
        // Unset (-1) is reported as 0 so callers can seek to it directly.
        return mSaved == -1 ? 0 : mSaved;
    }

    /**
     * @return events start
     */
    long getStartTime() {
        return mStart;
    }

    long getEndTime() {
        return mEnd;
    }

    boolean isTimeSeekable(long time) {
        return time >= mStart && time <= mEnd;
    }

    long convertTimeToPosition(long time) {
        return time - mStart;
    }

    void savePosition(long time) {
        mSaved = time;
    }

    private PlayerTimeWindow(Parcel in) {
        // Read order must match writeToParcel: start, saved, end.
        mStart = in.readLong();
        mSaved = in.readLong();
        mEnd = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mStart);
        dest.writeLong(mSaved);
        dest.writeLong(mEnd);
    }

    public static final Creator<PlayerTimeWindow> CREATOR = new Creator<PlayerTimeWindow>() {
        @Override
        public PlayerTimeWindow createFromParcel(Parcel in) {
            return new PlayerTimeWindow(in);
        }

        @Override
        public PlayerTimeWindow[] newArray(int size) {
            return new PlayerTimeWindow[size];
        }
    };

    @Override
    public String toString() {
        return "[" + mStart + " (" + mSaved + ") " + mEnd + "]";
    }
}
