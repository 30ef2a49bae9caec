/*
 * Models a stored secret, either built by the app for sending or read from the server's JSON, and
 * writes it back with toJSON. The built form has no oid, while the JSON form keeps the one the
 * server gave. Only the secret value can change after construction, through setSecretValue.
 */
package com.drarefen.epos.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A secret (e.g. the PIN of a voice assistant service) stored for a target of the setup (setup/secrets).
 * JSON (names chosen from the constructor's values): {"oid","label","userId","scope":"Google.smarthome",
 * "targetType":"SETUP","targetId","type":"PIN_CODE","value"}.
 */
public class Secret {

    public enum SecretTargetType {
        SETUP
    }

    private final String mOid;
    private final String mLabel;
    private final String mUserId;
    private final String mScope;
    private final SecretTargetType mTargetType;
    private final String mTargetId;
    private final String mType;
    private String mSecretValue;

    public Secret(String label, String userId, String scope, SecretTargetType targetType, String targetId, String type,
                  String secretValue) {
        // A new secret has no oid yet. toJSON then leaves "oid" out, because org.json's put
        // removes a key whose value is null.
        mOid = null;
        mLabel = label;
        mUserId = userId;
        mScope = scope;
        mTargetType = targetType;
        mTargetId = targetId;
        mType = type;
        mSecretValue = secretValue;
    }

    public Secret(JSONObject json) {
        mOid = json.optString("oid", null);
        mLabel = json.optString("label", null);
        mUserId = json.optString("userId", null);
        mScope = json.optString("scope", null);
        SecretTargetType targetType = null;
        // Exact, case-sensitive name match: "SETUP" gives SETUP, while "setup", a missing field or
        // any other text leaves the target type null.
        for (SecretTargetType type : SecretTargetType.values()) {
            if (type.name().equals(json.optString("targetType"))) {
                targetType = type;
            }
        }
        mTargetType = targetType;
        mTargetId = json.optString("targetId", null);
        mType = json.optString("type", null);
        // A missing "value" gives null, which toJSON then leaves out.
        mSecretValue = json.optString("value", null);
    }

    public String getOid() {
        return mOid;
    }

    public String getScope() {
        return mScope;
    }

    public SecretTargetType getTargetType() {
        return mTargetType;
    }

    public String getSecretValue() {
        return mSecretValue;
    }

    public void setSecretValue(String secretValue) {
        mSecretValue = secretValue;
    }

    /**
     * Any null field, such as a missing label or an unknown target type, is left out of the result
     * rather than written as JSON null.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("oid", mOid);
            json.put("label", mLabel);
            json.put("userId", mUserId);
            json.put("scope", mScope);
            json.put("targetType", mTargetType != null ? mTargetType.name() : null);
            json.put("targetId", mTargetId);
            json.put("type", mType);
            json.put("value", mSecretValue);
        } catch (JSONException ignored) {
            // put() only throws on a null key
        }
        return json;
    }
}
