/*
 * Holds one site event as read-only data: when it occurred, its message type and key, substitution
 * variables, attached photos, where it came from and the medium it arrived through. Fields start
 * as empty strings, an empty map and list, and a blank origin, so getters return those values
 * until something else fills them. Only hasMedium and getMessageTranslated compute anything; the
 * latter hands the key and variables to the global Galtalor data store to get a filled-in
 * translated string.
 */
package com.galtalor.android.mss.sdk.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.galtalor.android.mss.sdk.Galtalor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GaltalorSiteEvent {

    public static final String EVENT_MEDIUM_MFA = "galtalorAround";
    public static final String EVENT_MEDIUM_LORAWAN = "loraWan";

    private String occurred_at = "";
    private String message_type = "";
    private String message_key = "";

    private Map<String, String> message_vars = new HashMap<>();
    private List<GaltalorSiteEventPhoto> photos = new ArrayList<>();
    private GaltalorSiteEventOrigin origin = new GaltalorSiteEventOrigin();
    private String medium = "";

    public GaltalorSiteEvent(){}
    public GaltalorSiteEvent(String occurredAt){
        this.occurred_at = occurredAt;
    }

    public String getOccurredAt() {
        return occurred_at;
    }

    public String getMessageType() {
        return message_type;
    }

    public String getMessageKey() {
        return message_key;
    }

    public List<GaltalorSiteEventPhoto> getPhotos() {
        return photos;
    }

    @Nullable
    public GaltalorSiteEventOrigin getOrigin() {
        return origin;
    }

    public String getMedium() {
        return medium;
    }

    /**
     * Does the event contain information about its source (MFA, LoraWan)
     * @return true or false
     */
    public boolean hasMedium(){
        // TextUtils.equals is exact and case-sensitive: "loraWan" gives true, while "LoraWan" or
        // the empty default gives false.
        return TextUtils.equals(medium, EVENT_MEDIUM_MFA) || TextUtils.equals(medium, EVENT_MEDIUM_LORAWAN);
    }

    public Map<String,String> getMessageVars() {
        return message_vars;
    }

    /**
     * Looks up the translation of message_key and fills it with message_vars through the global
     * Galtalor data store.
     */
    public String getMessageTranslated() {
        return Galtalor.getData().getStringDictionary(message_key, message_vars);
    }
}
