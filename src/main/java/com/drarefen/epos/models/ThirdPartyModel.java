package com.drarefen.epos.models;

import org.json.JSONObject;

/**
 * A third-party service (voice assistant...) activated on the setup (GET setup/thirdPartyModels).
 * JSON: {"modelLabel":"Google.smarthome"}.
 */
public class ThirdPartyModel {
    private final String mModelLabel;

    public ThirdPartyModel(JSONObject json) {
        // Without the key the label is null, not an empty string.
        mModelLabel = json.optString("modelLabel", null);
    }

    public String getModelLabel() {
        return mModelLabel;
    }
}
