/*
 * Carries a setup's location as eight strings, built either empty and filled through the latitude
 * and longitude setters, or read from a JSON object. toJSON writes each field back under the key
 * it was read from, and EPAccountRequest.updateLocation sends that object as the PUT body of
 * setup/location.
 */
package com.drarefen.epos.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where the setup is. JSON: {"latitude":"48.85","longitude":"2.35","address","city","postalCode","country",
 * "countryCode","timezone"} (latitude and longitude as strings; the country's name, e.g. "France", and its code "FR").
 */
public class UserLocation {
    private String mLatitude;
    private String mLongitude;
    private String mAddress;
    private String mCity;
    private String mPostalCode;
    private String mCountry;
    private String mCountryCode;
    private String mTimezone;

    /**
     * Leaves every field null, so toJSON of a location with only latitude and longitude set holds
     * just those two keys.
     */
    public UserLocation() {
    }

    public UserLocation(JSONObject json) {
        // A missing key gives null; a number is kept as its text, so 48.85 becomes "48.85".
        mLatitude = json.optString("latitude", null);
        mLongitude = json.optString("longitude", null);
        mAddress = json.optString("address", null);
        mCity = json.optString("city", null);
        mPostalCode = json.optString("postalCode", null);
        mCountry = json.optString("country", null);
        mCountryCode = json.optString("countryCode", null);
        mTimezone = json.optString("timezone", null);
    }

    public String getLatitude() {
        return mLatitude;
    }

    public void setLatitude(String latitude) {
        mLatitude = latitude;
    }

    public String getLongitude() {
        return mLongitude;
    }

    public void setLongitude(String longitude) {
        mLongitude = longitude;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getCity() {
        return mCity;
    }

    public String getPostalCode() {
        return mPostalCode;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            // In org.json, putting a null value removes the key, so null fields are left out of
            // the body instead of being sent as JSON null.
            json.put("latitude", mLatitude);
            json.put("longitude", mLongitude);
            json.put("address", mAddress);
            json.put("city", mCity);
            json.put("postalCode", mPostalCode);
            json.put("country", mCountry);
            json.put("countryCode", mCountryCode);
            json.put("timezone", mTimezone);
        } catch (JSONException ignored) {
            // put() only throws on a null key
        }
        return json;
    }
}
