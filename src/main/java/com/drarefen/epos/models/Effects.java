/*
 * Models what a trigger does, built from the server's JSON or in code and written back by toJSON.
 * The JSON constructor maps the type and notification names to enums, builds the nested
 * ActionGroup when present, and reads the e-mail and push id lists only when their keys exist.
 * toJSON writes the same keys and leaves out a null action group or null id list, so an object
 * that is read and then written keeps its shape.
 */
package com.drarefen.epos.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What a trigger does when it fires: run an action group (ActionGroupEffect), or notify (DefaultTriggerEffect: on
 * the dashboard, by e-mail to emailIds, by push to the subscribed phones pushIds).
 * JSON: {"type":"ActionGroupEffect|DefaultTriggerEffect","actionGroup":ActionGroup,
 * "notificationTypes":["EMAIL","PUSH","DASHBOARD"],"emailIds":[..],"pushIds":[..]}.
 */
public class Effects {

    public enum EffectType {
        ActionGroupEffect, DefaultTriggerEffect
    }

    public enum NotificationType {
        EMAIL, PUSH, DASHBOARD
    }

    private final EffectType mType;
    private final ActionGroup mActionGroup;
    /**
     * Starts empty and is never null, because setNotificationType swaps a null list for a new one;
     * addNotificationType and toJSON rely on this.
     */
    private List<NotificationType> mNotificationTypes = new ArrayList<>();
    /**
     * Null means the key was absent and an empty list means it was present with no ids; toJSON
     * writes these two cases differently.
     */
    private List<String> mEmailIds;
    private List<String> mPushIds;

    public Effects(EffectType type) {
        this(type, null);
    }

    public Effects(EffectType type, ActionGroup actionGroup) {
        mType = type;
        mActionGroup = actionGroup;
    }

    public Effects(JSONObject json) {
        // An unknown or missing type falls back to DefaultTriggerEffect.
        EffectType type = EffectType.DefaultTriggerEffect;
        for (EffectType effectType : EffectType.values()) {
            if (effectType.name().equals(json.optString("type"))) {
                type = effectType;
            }
        }
        mType = type;
        JSONObject actionGroup = json.optJSONObject("actionGroup");
        mActionGroup = actionGroup != null ? new ActionGroup(actionGroup) : null;
        JSONArray notificationTypes = json.optJSONArray("notificationTypes");
        if (notificationTypes != null) {
            for (int i = 0; i < notificationTypes.length(); i++) {
                // Names matching no NotificationType are skipped, and a name listed twice is added
                // twice.
                for (NotificationType notificationType : NotificationType.values()) {
                    if (notificationType.name().equals(notificationTypes.optString(i))) {
                        mNotificationTypes.add(notificationType);
                    }
                }
            }
        }
        // has() leaves an absent key as null; a present key whose value is not an array still
        // gives an empty list, since strings accepts null.
        if (json.has("emailIds")) {
            mEmailIds = ConditionGroupEvaluationStatus.strings(json.optJSONArray("emailIds"));
        }
        if (json.has("pushIds")) {
            mPushIds = ConditionGroupEvaluationStatus.strings(json.optJSONArray("pushIds"));
        }
    }

    public EffectType getType() {
        return mType;
    }

    /** The action group the effect runs (held in the trigger). */
    public ActionGroup getLocalActionGroup() {
        return mActionGroup;
    }

    public List<NotificationType> getNotificationType() {
        return mNotificationTypes;
    }

    public void setNotificationType(List<NotificationType> notificationTypes) {
        mNotificationTypes = notificationTypes != null ? notificationTypes : new ArrayList<>();
    }

    public void addNotificationType(NotificationType notificationType) {
        mNotificationTypes.add(notificationType);
    }

    public List<String> getEmailIds() {
        return mEmailIds;
    }

    public void setEmailIds(List<String> emailIds) {
        mEmailIds = emailIds;
    }

    public List<String> getPushIds() {
        return mPushIds;
    }

    public void setPushIds(List<String> pushIds) {
        mPushIds = pushIds;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", mType.name());
            if (mActionGroup != null) {
                json.put("actionGroup", mActionGroup.toJSON());
            }
            JSONArray notificationTypes = new JSONArray();
            for (NotificationType notificationType : mNotificationTypes) {
                notificationTypes.put(notificationType.name());
            }
            // Always written, as an empty array when no notification type is set.
            json.put("notificationTypes", notificationTypes);
            // Id lists are written only when set, so an object read without emailIds or pushIds
            // goes back without them.
            if (mEmailIds != null) {
                json.put("emailIds", new JSONArray(mEmailIds));
            }
            if (mPushIds != null) {
                json.put("pushIds", new JSONArray(mPushIds));
            }
        } catch (JSONException ignored) {
            // put() only throws on a null key or a non-finite number
        }
        return json;
    }
}
