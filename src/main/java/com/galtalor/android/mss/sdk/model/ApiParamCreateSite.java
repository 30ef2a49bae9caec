/*
 * Site-creation parameters made of nine strings: label, two address lines, zip code, city, region,
 * country, timezone and police phone number. Each is copied as given, with no checks.
 */
package com.galtalor.android.mss.sdk.model;

public class ApiParamCreateSite {
    String
            label,
            address1,
            address2,
            zip_code,
            city,
            region,
            country,
            timezone,
            police_phone_number;

    /**
     * All arguments are positional Strings, so swapping two, such as city and region, still
     * compiles but stores the wrong value.
     */
    public ApiParamCreateSite(String label,
                              String address1,
                              String address2,
                              String zip_code,
                              String city,
                              String region,
                              String country,
                              String timezone,
                              String police_phone_number) {
        this.label = label;
        this.address1 = address1;
        this.address2 = address2;
        this.zip_code = zip_code;
        this.city = city;
        this.region = region;
        this.country = country;
        this.timezone = timezone;
        this.police_phone_number = police_phone_number;
    }
}
