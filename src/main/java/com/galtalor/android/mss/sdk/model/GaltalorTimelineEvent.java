/*
 * Models one camera event on the timeline: start and end times as ints, plus an event string that
 * getType maps to a timeline type. getEndTime uses that type to stretch zero-length events to a
 * minimum length, and the base class's includes and display filter rely on the result. Two
 * factories build events that do not come from the server: a closed-shutter span and a provider
 * marker.
 */
package com.galtalor.android.mss.sdk.model;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Event for the timeline page of Galtalor cam
 *
 */
public class GaltalorTimelineEvent extends GaltalorTimelineGenericEvent {


    // Return an empty timeline event to display black shutter
    public static GaltalorTimelineEvent newEmptyShutterClosedEvent(int occured, int end_time) {
        GaltalorTimelineEvent shutterClosed = new GaltalorTimelineEvent();
        // This string makes getType return EVENT_TYPE_SHUTTER_CLOSE, so the event is shown on the
        // timeline. If occured equals end_time, getEndTime adds 30: (100, 100) ends at 130.
        shutterClosed.event = "cameraStatus.shutter.close";
        shutterClosed.occurred_at = occured;
        shutterClosed.end_at = end_time;
        return shutterClosed;
    }

    public static GaltalorTimelineEvent providerEvent(){
        GaltalorTimelineEvent providerEvent = new GaltalorTimelineEvent();
        // All other fields keep their defaults, so the id is empty and getType falls to its
        // default, EVENT_TYPE_SHUTTER_OPEN.
        providerEvent.isProviderEvent = true;
        return providerEvent;
    }


    private String device_id = "";
    private String site_id = "";
    private String camera_id = "";
    private String event = "";
    private String message_type = "";
    private String camera_event_u_u_i_d = "";
    /**
     * occurred_at and end_at share the unit of the minimal durations below, which getEndTime adds
     * to occurred_at.
     */
    private int occurred_at = 0;
    private int end_at = 0;
    private int security_level = 0;

    private boolean has_media = false;



    // this is not a real event and is not coming from the server
    private boolean isProviderEvent = false;

    // event type
    static final String EVENT_TYPE_ALL = "all";
    static final String EVENT_TYPE_SECURITY = "security";
    static final String EVENT_TYPE_DIAGNOSIS = "diagnosis";

    // event media
    static final String EVENT_MEDIA_GIF = "gif";
    public static final String EVENT_MEDIA_SPRITE = "sprite";
    public static final String EVENT_MEDIA_VIDEO = "video";


    private static final int MINIMAL_SMOKE_EVENT_DURATION = 30;
    private static final int MINIMAL_EVENT_DURATION = 10;


    // The const list restrict the annotation check to the public value (unlikes the typedef pattern)
    @Retention(RetentionPolicy.SOURCE)
    @StringDef(value = {EVENT_MEDIA_SPRITE, EVENT_MEDIA_VIDEO, EVENT_MEDIA_GIF })
    public @interface MediaFormat {}
    @Retention(RetentionPolicy.SOURCE)
    @StringDef(value = {EVENT_TYPE_ALL, EVENT_TYPE_SECURITY, EVENT_TYPE_DIAGNOSIS })
    public @interface EventType {}



    @Override
    public String getId() {
        return camera_event_u_u_i_d;
    }

    public boolean isProviderEvent() {return isProviderEvent;}

    @Override
    public long getStartTime() {
        return occurred_at;
    }

    /**
     * @return the end time of the event, extended to a minimal duration when the event has none
     */
    @Override
    public long getEndTime() {
        // Zero-length events get a minimum length by type: a PIR event with occurred_at 500 and
        // end_at 500 ends at 510, and a smoke event at 530. When end_at differs from the start it
        // is returned unchanged. Tag events and any other type always return end_at, even when it
        // equals the start.
        switch (getType()) {
            case EVENT_TYPE_PIR:
            case EVENT_TYPE_PIRMOTION:
                if (end_at == occurred_at) {
                    return occurred_at + MINIMAL_EVENT_DURATION;
                }
                return end_at;
            case EVENT_TYPE_SMOKE:
            case EVENT_TYPE_SECTION:
            case EVENT_TYPE_SHUTTER_CLOSE:
            case EVENT_TYPE_SHUTTER_OPEN:
                if (end_at == occurred_at) {
                    return occurred_at + MINIMAL_SMOKE_EVENT_DURATION;
                }
                return end_at;
            case EVENT_TYPE_TAG:
            default:
                return end_at;
        }
    }

    /**
     * Force modification of end time
     *
     *
     */
    @Override
    public void setEndTime(int endTime) {
        // Stores the value as is; getEndTime may still extend it if it equals the start time.
        end_at = endTime;
    }


    @Override
    public int getType() {

        // Exact, case-sensitive string match. The door and window variants fall through to
        // EVENT_TYPE_TAG. The two privacy events, the empty default and any unknown string all
        // give EVENT_TYPE_SHUTTER_OPEN, which the timeline does not display.
        switch(event){

            case "alarm.trespass.infraredDetection":
                return EVENT_TYPE_PIR;

            case "alarm.trespass.infraredImageDetection":
            case "alarm.trespass.imageHumanDetection":
                return EVENT_TYPE_PIRMOTION;

            case "alarm.domestic.fireDetection":
            case "alarm.smoke":
            case "alarm.smoke.smokeDetection":
                return EVENT_TYPE_SMOKE;

            case "alarm.trespass.externalDoor":
            case "alarm.trespass.externalDoor.shockOnly":
            case "alarm.trespass.externalDoor.openingWithShock":
            case "alarm.trespass.externalDoor.openingWithoutShock":
                
            case "alarm.trespass.internalDoor":
            case "alarm.trespass.internalDoor.shockOnly":
            case "alarm.trespass.internalDoor.openingWithShock":
            case "alarm.trespass.internalDoor.openingWithoutShock":
                
            case "alarm.trespass.other":
            case "alarm.trespass.other.shockOnly":
            case "alarm.trespass.other.openingWithShock":
            case "alarm.trespass.other.openingWithoutShock":
                
            case "alarm.trespass.window":
            case "alarm.trespass.window.shockOnly":
            case "alarm.trespass.window.openingWithShock":
            case "alarm.trespass.window.openingWithoutShock":
                return EVENT_TYPE_TAG;

            case "cameraStatus.shutter.close":
                return EVENT_TYPE_SHUTTER_CLOSE;

            case "privacy.start":
            case "privacy.stop":
            default:
                return EVENT_TYPE_SHUTTER_OPEN;
        }

    }
    public boolean hasMedia() {
        return has_media;
    }


}
