/*
 * Holds list transforms for timeline data and lookups over the camera events and sequences that
 * Galtalor.getData() stores per device. filter, merge, sort and purge are RxJava Functions that
 * can be chained on a list. filter, sort and purge edit the given list in place and return it,
 * while merge builds a new list. Every lookup walks the stored lists in stored order, so the
 * before, after and time lookups depend on that order.
 */
package com.galtalor.android.mss.sdk;

import android.text.TextUtils;

import com.galtalor.android.mss.sdk.model.GaltalorDeviceVideo;
import com.galtalor.android.mss.sdk.model.GaltalorTimelineEvent;
import com.galtalor.android.mss.sdk.model.GaltalorTimelineGenericEvent;
import com.galtalor.android.mss.sdk.model.GaltalorTimelineSequence;
import com.galtalor.android.mss.sdk.model.Nullable;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

class TimelineEventsManager {

    private static final String TAG = "TimelineEventsManager";

    /**
     * Drops events whose shouldTimelineDisplayEvent is false, removing through the iterator so the
     * list can be edited while walked. The list must be modifiable.
     */
    static Function<List<GaltalorTimelineEvent>, List<GaltalorTimelineEvent>> filter = list -> {
        int input = list.size();
        Iterator<GaltalorTimelineEvent> it = list.iterator();
        while (it.hasNext()) {
            GaltalorTimelineEvent event = it.next();
            if (!event.shouldTimelineDisplayEvent())
                it.remove();
        }
        GaltalorLog.d(TAG, "filter " + input + " events to " + list.size());
        return list;
    };

    /**
     * Null or empty gives 0. The last element's end time is the latest only when the list is
     * sorted.
     */
    static long getLastEndTime(@Nullable List<? extends GaltalorTimelineGenericEvent> list) {
        if (list == null || list.size() < 1) {
            return 0;
        }
        return list.get(list.size() - 1).getEndTime();
    }

    /**
     * Combines the cached list1 with a new list2, where list2 wins on a matching id. For each new
     * item, the first old item with the same id is removed from the copy, and if it ended later
     * its end time is copied onto the new item, so an entry never shrinks. Example: old A ends at
     * 200 and new A at 150, so new A gets 200 and replaces old A. The result is the remaining old
     * items followed by all of list2, unsorted.
     */
    static <T extends GaltalorTimelineGenericEvent> Function<List<T>, List<T>> merge(List<T> list1) {
        return new Function<List<T>, List<T>>() {
            @Override public List<T> apply(List<T> list2) {
                int listSize = list1.size();
                List<T> newList = new ArrayList<>(list1);
                int dupEvent = 0;
                for (T event1 : list2) {
                    for (T event2 : newList) {
                        if (event2.getId().equals(event1.getId())) {
                            if (event1.getEndTime() < event2.getEndTime()) {
                                event1.setEndTime((int) event2.getEndTime());
                            }
                            // Breaking right after remove matters, since continuing the for-each
                            // over newList after a removal can throw
                            // ConcurrentModificationException.
                            newList.remove(event2);
                            dupEvent++;
                            break;
                        }
                    }
                }
                GaltalorLog.d(TAG, "merge " + listSize + " events (dup: " + dupEvent + ")" +
                        " with new " + list2.size() + " events");
                newList.addAll(list2);
                return newList;
            }
        };
    }

    static <T extends GaltalorTimelineGenericEvent> Function<List<T>, List<T>> sort() {
        return new Function<List<T>, List<T>>() {
            @Override public List<T> apply(List<T> list) {
                GaltalorLog.d(TAG, "sort " + list.size() + " events");
                // Sorts in place in ascending date order. The caller's list itself is reordered.
                Collections.sort(list, GaltalorTimelineEvent.DATE_ASC_COMPARATOR);
                return list;
            }
        };
    }

    /**
     * Removes items whose end time, in epoch seconds, is before now minus the video's CVR timeline
     * span in days. Example: a span of 7 gives a cutoff 604800 seconds before now, so an item that
     * ended 8 days ago is dropped.
     */
    static <T extends GaltalorTimelineGenericEvent> Function<List<T>, List<T>> purge(final GaltalorDeviceVideo video) {
        return new Function<List<T>, List<T>>() {
            @Override public List<T> apply(List<T> list) {
                int listSize = list.size();
                long minTimeStampSec =
                        TimeUnit.SECONDS.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS) -
                        TimeUnit.SECONDS.convert(video.getCvrTimelineSpan(), TimeUnit.DAYS);
                Iterator<T> it = list.iterator();
                while (it.hasNext()) {
                    T event = it.next();
                    if (event.getEndTime() < minTimeStampSec) {
                        it.remove();
                    }
                }
                GaltalorLog.d(TAG, "purge " + listSize + " events to " + list.size());
                return list;
            }
        };
    }

    // API

    static boolean hasZeroEvents(GaltalorDeviceVideo video) {
        // True only when the device has neither events nor sequences. size is called on both
        // lists, so both must be non-null.
        List<GaltalorTimelineEvent>  cameraEvents =
                Galtalor.getData().getCameraEvents(video.getDeviceId());
        List<GaltalorTimelineSequence> cameraSequences =
                Galtalor.getData().getCameraSequences(video.getDeviceId());
        return (cameraEvents.size() == 0 && cameraSequences.size() == 0);
    }

    // EVENTS

    // from Timeline Event ID
    @Nullable
    static GaltalorTimelineEvent getEventById(GaltalorDeviceVideo video, String eventId) {
        // TextUtils.equals lets a null eventId match an event with a null id.
        List<GaltalorTimelineEvent>  cameraEvents =
                Galtalor.getData().getCameraEvents(video.getDeviceId());
        for (GaltalorTimelineEvent evt : cameraEvents) {
            if (TextUtils.equals(evt.getId(), eventId)) {
                return evt;
            }
        }
        return null;
    }

    // from timestamp (epoch milliseconds)
    @Nullable
    static GaltalorTimelineEvent getEventByTime(GaltalorDeviceVideo video, long timestamp) {
        // The millisecond timestamp is truncated to whole seconds, and the first event whose start
        // and end bound it inclusively wins. Example: 1500 ms becomes 1 s, which matches an event
        // from 1 to 3.
        long sec = TimeUnit.SECONDS.convert(timestamp, TimeUnit.MILLISECONDS);
        List<GaltalorTimelineEvent>  cameraEvents =
                Galtalor.getData().getCameraEvents(video.getDeviceId());
        for (GaltalorTimelineEvent evt : cameraEvents) {
            if (evt.getStartTime() <= sec && evt.getEndTime() >= sec) {
                return evt;
            }
        }
        return null;
    }

    // from Timeline Event Object
    @Nullable
    static GaltalorTimelineEvent getEventAfter(GaltalorDeviceVideo video, GaltalorTimelineEvent event) {
        // Returns the item after the first id match. Null when the event is last or absent.
        boolean isNext = false;
        List<GaltalorTimelineEvent>  cameraEvents =
                Galtalor.getData().getCameraEvents(video.getDeviceId());
        for (GaltalorTimelineEvent ev : cameraEvents) {
            if (isNext) {
                return ev;
            }
            if (ev.getId().equals(event.getId())) {
                isNext = true;
            }
        }
        return null;
    }

    // from Timeline Event Object
    @Nullable
    static GaltalorTimelineEvent getEventBefore(GaltalorDeviceVideo video, GaltalorTimelineEvent event) {
        // Returns the item just before the match, so null both when the event is first and when it
        // is absent.
        GaltalorTimelineEvent previous = null;
        List<GaltalorTimelineEvent>  cameraEvents =
                Galtalor.getData().getCameraEvents(video.getDeviceId());
        for (GaltalorTimelineEvent ev : cameraEvents) {
            if (ev.getId().equals(event.getId())) {
                return previous;
            }
            previous = ev;
        }
        return null;
    }

    // SEQUENCES

    @Nullable
    static GaltalorTimelineSequence getSequenceById(GaltalorDeviceVideo video, String sequenceId) {
        List<GaltalorTimelineSequence>  cameraSequences =
                Galtalor.getData().getCameraSequences(video.getDeviceId());
        for (GaltalorTimelineSequence sequence : cameraSequences) {
            if (TextUtils.equals(sequence.getId(), sequenceId)) {
                return sequence;
            }
        }
        return null;
    }

    @Nullable
    static GaltalorTimelineSequence getSequenceByTime(GaltalorDeviceVideo video, long timestamp) {
        // Unlike getEventByTime, both bounds are exclusive, so a sequence starting or ending
        // exactly at that second does not match.
        long sec = TimeUnit.SECONDS.convert(timestamp, TimeUnit.MILLISECONDS);
        List<GaltalorTimelineSequence>  cameraSequences =
                Galtalor.getData().getCameraSequences(video.getDeviceId());
        for (GaltalorTimelineSequence sequence : cameraSequences) {
            if (sequence.getStartTime() < sec && sequence.getEndTime() > sec) {
                return sequence;
            }
        }
        return null;
    }


    @Nullable
    static GaltalorTimelineSequence getSequenceAfter(GaltalorDeviceVideo video, GaltalorTimelineSequence sequence) {
        // Returns the sequence after the first id match, or null when it is last or absent.
        boolean isNext = false;
        List<GaltalorTimelineSequence>  cameraSequences =
                Galtalor.getData().getCameraSequences(video.getDeviceId());
        for (GaltalorTimelineSequence curr : cameraSequences) {
            if (isNext) {
                return curr;
            }
            if (curr.getId().equals(sequence.getId())) {
                isNext = true;
            }
        }
        return null;
    }

    static List<GaltalorTimelineEvent> getEventsBetween(@Nullable GaltalorDeviceVideo video,
                                                     long from,
                                                     long until) {
        // from and until are epoch milliseconds divided by 1000 to compare with start times in
        // seconds. Both bounds are exclusive, and only events with media are kept. A null video
        // gives an empty list.
        ArrayList<GaltalorTimelineEvent> result = new ArrayList<>();
        if (video != null) {
            for (GaltalorTimelineEvent event : Galtalor.getData().getCameraEvents(video.getDeviceId())) {
                if (event.getStartTime() > (from / 1_000) && event.getStartTime() < (until / 1_000) && event.hasMedia()) {
                    result.add(event);
                }
            }
            // Reverses stored order, so the result is newest first when the stored list is
            // ascending.
            Collections.reverse(result);
        }
        return result;
    }
}
