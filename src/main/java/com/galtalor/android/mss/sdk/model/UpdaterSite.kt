/*
 * Collects optional site fields for a GaltalorSite update through chained setters, and every field
 * stays null until its setter runs. Each setter stores its argument and returns the same instance,
 * so calls such as setName(n).setCity(c) chain in any order, and a later call to the same setter
 * overwrites the earlier value. The Boolean setters take nullable arguments, so passing null
 * clears a value set earlier. The String, Double, Int and diagnosis setters take non-null values
 * and cannot reset their fields.
 */
package com.galtalor.android.mss.sdk.model

import com.galtalor.android.mss.sdk.UpdaterWithJavaReflection

/**
 * Fluent builder of site fields; each setter returns this so calls chain. Field names are the
 * snake_case keys read reflectively for GaltalorSite, so renaming a field changes what is sent.
 */
class UpdaterSite: UpdaterWithJavaReflection<GaltalorSite>(GaltalorSite::class.java) {

    /**
     * latitude and longitude are nullable doubles starting at null, like the other fields,
     * so they hold a value only once set.
     */
    private var latitude: Double? = null
    private var longitude: Double? = null
    private var name: String? = null
    private var timezone: String? = null
    private var country: String? = null
    /**
     * region and city are the only fields marked IgnoreCaseString.
     */
    @IgnoreCaseString
    private var region: String? = null
    private var police_phone_number: String? = null
    private var address1: String? = null
    private var address2: String? = null
    @IgnoreCaseString
    private var city: String? = null
    private var complement: String? = null
    /**
     * exit_delay has no setter under its own name; setCountdown writes it.
     */
    private var exit_delay: Int? = null
    private var presence_enabled: Boolean? = null
    private var shutter_automatic_enabled: Boolean? = null
    private var outdoor_shutter_automatic_enabled: Boolean? = null
    private var display_kid_presence: Boolean? = null
    private var display_guest_presence: Boolean? = null
    private var mfa_enabled: Boolean? = null
    private var zip_code: String? = null
    private var label: String? = null
    private var crosstreet: String? = null
    /**
     * diagnosis is the one nested object field, and setDiagnosis sets it whole.
     */
    private var diagnosis: GaltalorDiagnosis? = null

    /**
     * Each setter only assigns and returns this, with no check on its argument.
     */
    fun setLabel(label: String): UpdaterSite{
        this.label = label
        return this
    }

    fun setName(name: String): UpdaterSite{
        this.name = name
        return this
    }

    fun setTimezone(timezone: String): UpdaterSite{
        this.timezone = timezone
        return this
    }

    fun setAddress1(address1: String): UpdaterSite{
        this.address1 = address1
        return this
    }

    fun setAddress2(address2: String): UpdaterSite{
        this.address2 = address2
        return this
    }

    fun setZipCode(zip_code: String): UpdaterSite{
        this.zip_code = zip_code
        return this
    }

    fun setCity(city: String): UpdaterSite{
        this.city = city
        return this
    }

    fun setRegion(region: String): UpdaterSite{
        this.region = region
        return this
    }

    fun setCountry(country: String): UpdaterSite{
        this.country = country
        return this
    }

    fun setPolicePhoneNumber(police_phone_number: String): UpdaterSite{
        this.police_phone_number = police_phone_number
        return this
    }

    fun setCrosstreet(crosstreet: String): UpdaterSite{
        this.crosstreet = crosstreet
        return this
    }

    fun setComplement(complement: String): UpdaterSite{
        this.complement = complement
        return this
    }

    /**
     * The argument is nullable, so passing null returns presence_enabled to unset after an earlier
     * call.
     */
    fun setPresenceEnabled(presence_enabled: Boolean?): UpdaterSite{
        this.presence_enabled = presence_enabled
        return this
    }

    fun setShutterAutomaticEnabled(shutter_automatic_enabled: Boolean?): UpdaterSite{
        this.shutter_automatic_enabled = shutter_automatic_enabled
        return this
    }

    fun setOutdoorShutterAutomaticEnabled(outdoor_shutter_automatic_enabled: Boolean?): UpdaterSite{
        this.outdoor_shutter_automatic_enabled = outdoor_shutter_automatic_enabled
        return this
    }

    fun setDisplayKidPresence(display_kid_presence: Boolean?): UpdaterSite{
        this.display_kid_presence = display_kid_presence
        return this
    }

    fun setMfaEnabled(mfa_enabled: Boolean?): UpdaterSite{
        this.mfa_enabled = mfa_enabled
        return this
    }

    /**
     * Latitude and longitude have separate setters, so one may be set without the other.
     */
    fun setLatitude(latitude: Double): UpdaterSite{
        this.latitude = latitude
        return this
    }

    fun setLongitude(longitude: Double): UpdaterSite{
        this.longitude = longitude
        return this
    }

    fun setDisplayGuestPresence(display_guest_presence: Boolean?): UpdaterSite{
        this.display_guest_presence = display_guest_presence
        return this
    }

    fun setDiagnosis(diagnosis: GaltalorDiagnosis): UpdaterSite{
        this.diagnosis = diagnosis
        return this
    }

    /**
     * The countdown argument lands in exit_delay, the name used as the key; for example,
     * setCountdown(30) sets exit_delay to 30.
     */
    fun setCountdown(countdown: Int): UpdaterSite{
        this.exit_delay = countdown
        return this
    }
}
