/*
 * Holds, in one interface, string constants named as JSON keys for metadata, plus two value
 * strings; with no methods, classes use it only by naming or implementing these constants.
 */
package com.lorvivik.connexoon.sendable;

/**
 * Interface fields are implicitly public, static and final, so the modifiers on each constant add
 * nothing, and an implementing class reaches every constant by its simple name.
 */
public interface IMetaData 
{
	public final static String JSON_FILE_NAME = "FileName";
	/**
	 * Most keys come in pairs: the _V2 constant has a lower-case first letter and the other a
	 * capital, and since string comparison is case-sensitive, one spelling never matches the
	 * other.
	 */
	public final static String JSON_TIME_V2 = "timeProtection";
	public final static String JSON_TIME = "TimeProtection";
	public final static String JSON_THERMIC_V2 = "thermicProtection";
	public final static String JSON_THERMIC = "ThermicProtection";
	public final static String JSON_PRESENCE_V2 = "presenceProtection";
	public final static String JSON_PRESENCE = "PresenceProtection";
	public final static String JSON_LIGHT_V2 = "lightProtection";
	public final static String JSON_LIGHT = "LightProtection";
	public final static String JSON_CONTACT_V2 = "contactProtection";
	public final static String JSON_CONTACT = "ContactProtection";
	/**
	 * Some keys have one spelling only: WeatherAlert and AmbianceEffects are capitalized, while
	 * the geofence, user, version and device keys below start lower-case without a V2 suffix.
	 */
	public final static String JSON_WEATHER_ALERT = "WeatherAlert";
	public final static String JSON_WINDOW_V2 = "windowProtection";
	public final static String JSON_WINDOW = "WindowProtection";
	public final static String JSON_POSITION_V2 = "position";
	public final static String JSON_POSITION = "Position";
	public final static String JSON_INTERNAL_POSITION_V2 = "internalPosition";
	public final static String JSON_INTERNAL_POSITION = "InternalPosition";
	public final static String JSON_GEOFENCE_TYPE = "geoFence";
	public final static String JSON_GEOFENCE_ENABLED = "geoFencingEnabled";
	public final static String JSON_GEOFENCE_RADIUS = "radius";
	public final static String JSON_INTERNAL_ID_V2 = "internalId";
	public final static String JSON_IMAGE_PRESETS_V2 = "imagePreset";
	public final static String JSON_IMAGE_PRESETS = "ImagePreset";
	public final static String JSON_AMBIANCE_EFFECTS = "AmbianceEffects";
	public final static String JSON_USER_ID = "userId";
	public final static String JSON_NAME = "Name";
	public final static String JSON_NAME_V2 = "name";
	public final static String JSON_METADATA_VERSION = "metaDataVersion";
	public final static String JSON_DEVICE_TYPE = "deviceType";
	public final static String JSON_USERNAME = "UserName";
	public final static String JSON_USERNAME_V2 = "userName";
	public final static String JSON_PHONE_ID = "PhoneId";
	public final static String JSON_TYPE = "ConnexoonType";
	public final static String JSON_TYPE_V2 = "connexoonType";
	public final static String JSON_URI = "Uri";
	public final static String JSON_URI_V2 = "uri";
	public final static String JSON_WHEN = "When";
	public final static String JSON_WHEN_V2 = "when";
	public final static String JSON_OID = "ActionGroupOID";
	public final static String JSON_SCENARIO_TIME = "scheduledTime";

	/**
	 * These two are values, not keys.
	 */
	public final static String JSON_VALUE_UP = "up";
    public final static String JSON_VALUE_DOWN = "down";
    /**
     * Although placed beside the values, geoFenceId is a key with no capitalized variant.
     */
    public final static String JSON_GEOFENCE_ID = "geoFenceId";
	public final static String JSON_PRESETS_POSITION_V2 = "imagePresetPosition";
	public final static String JSON_PRESETS_POSITION = "ImagePresetPosition";

}
