package com.drarefen.epos.models;

/**
 * The application id and API key that a login to a given server carries.
 */
public class EPOvkApi {
    private final String mAppId;
    private final String mApiKey;

    public EPOvkApi(String appId, String apiKey) {
        // Both values are held as given; neither is checked for null or empty.
        mAppId = appId;
        mApiKey = apiKey;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getApiKey() {
        return mApiKey;
    }
}
