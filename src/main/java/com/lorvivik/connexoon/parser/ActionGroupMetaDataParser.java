/*
 * Reads a JSON metadata string. The instance method parse resets and then fills the singleton's
 * protection flags and geofence settings from one string, so every reader of getInstance sees
 * whatever the last parse or setter left. Most static helpers build a fresh JSONObject, read a
 * single key, and often try a camelCase key before its capitalized form. They return a sentinel
 * such as -1, null, "" or false when the input is empty or is not valid JSON. Version checks
 * default to 1, and only versions 2 and 3 are treated as valid.
 */
package com.lorvivik.connexoon.parser;

import android.net.Uri;
import android.text.TextUtils;

import com.lorvivik.connexoon.manager.LocalPreferenceManager;
import com.lorvivik.connexoon.sendable.IMetaData;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionGroupMetaDataParser implements IMetaData
{
  private static ActionGroupMetaDataParser sInstance;

  /**
   * A protection is enabled only by this exact string; the comparison is case-sensitive, so "On"
   * leaves the flag false.
   */
  protected static String ON = "on";
  protected static String OFF = "off";

  private boolean isTimerEnabled = false;
  private boolean isPresenceEnabled = false;
  private boolean isLightEnabled = false;
  private boolean isWindowEnabled = false;
  private boolean isWeatherEnabled = false;
  private boolean isThermicEnabled = false;

  private boolean isGeoFenceEnabled = false;
  private String geoFenceId = "";
  /**
   * Default radius, also used by parse when the "radius" key is absent.
   */
  private int geoFenceRadius = 25;
  private int geoFenceType = 0;

  public static ActionGroupMetaDataParser getInstance()
  {
    if (sInstance == null)
    {
      sInstance = new ActionGroupMetaDataParser();
    }
    return sInstance;
  }

  public void parse(String metaData)
  {
    // clear resets only the seven flags; geoFenceId, radius and type keep their earlier values
    // when metaData is empty or not valid JSON, because the early return and the catch both skip
    // those assignments.
    clear();

    if (metaData == null || TextUtils.isEmpty(metaData))
    {
      return;
    }
    try
    {
      // A malformed string throws here and the exception is swallowed, leaving every flag false
      // from clear.
      JSONObject json = new JSONObject(metaData);

      // optString returns "" for a missing key, so the equals(ON) checks below never see null.
      String timerResult = json.optString("TimeProtection");
      String contactResult = json.optString("ContactProtection");
      String lightResult = json.optString("LightProtection");
      String windowResult = json.optString("WindowProtection");
      String weatherResult = json.optString("WeatherAlert");
      String thermicResult = json.optString("ThermicProtection");
      // geoFencingEnabled is numeric: only 1 enables geofencing, while 0, any other number or a
      // missing key leaves it off.
      int geoFencing = json.optInt("geoFencingEnabled", 0);
      // Unlike the protection keys, a missing geoFenceId yields null rather than "".
      geoFenceId = json.optString("geoFenceId", null);
      geoFenceRadius = json.optInt("radius", 25);
      geoFenceType = json.optInt("geoFence", 0);

      // Each flag turns on only for the exact string "on"; because clear ran first, any other
      // value leaves it false.
      if (timerResult.equals(ON))
      {
        isTimerEnabled = true;
      }

      if (contactResult.equals(ON))
      {
        isPresenceEnabled = true;
      }

      if (lightResult.equals(ON))
      {
        isLightEnabled = true;
      }

      if (windowResult.equals(ON))
      {
        isWindowEnabled = true;
      }

      if (weatherResult.equals(ON))
      {
        isWeatherEnabled = true;
      }

      if (thermicResult.equals(ON))
      {
        isThermicEnabled = true;
      }

      if(geoFencing == 1)
      {
        isGeoFenceEnabled = true;
      }
    } catch (JSONException e)
    {
    }
  }

  public boolean isTimerEnabled()
  {
    return isTimerEnabled;
  }

  /**
   * Setters change the shared singleton's flags until the next parse resets them.
   */
  public void setTimerEnabled(boolean isTimerEnabled)
  {
    this.isTimerEnabled = isTimerEnabled;
  }

  public boolean isPresenceEnabled()
  {
    return isPresenceEnabled;
  }

  public void setPresenceEnabled(boolean isPresenceEnabled)
  {
    this.isPresenceEnabled = isPresenceEnabled;
  }

  public boolean isLightEnabled()
  {
    return isLightEnabled;
  }

  public void setLightEnabled(boolean isLightEnabled)
  {
    this.isLightEnabled = isLightEnabled;
  }

  public boolean isWindowEnabled()
  {
    return isWindowEnabled;
  }

  public boolean isThermicEnabled()
  {
    return isThermicEnabled;
  }

  public void setWindowEnabled(boolean isWindowEnabled)
  {
    this.isWindowEnabled = isWindowEnabled;
  }

  public boolean isWeatherEnabled()
  {
    return isWeatherEnabled;
  }

  public boolean isGeoFenceEnabled()
  {
    return isGeoFenceEnabled;
  }

  public String getGeoFenceId()
  {
    return geoFenceId;
  }

  public int getGeoFenceRadius()
  {
    return geoFenceRadius;
  }

  public int getGeoFenceType()
  {
    return geoFenceType;
  }

  public void setGeoFenceType(int geoFenceType)
  {
    this.geoFenceType = geoFenceType;
  }

  public void setWeatherEnabled(boolean isWeatherEnabled)
  {
    this.isWeatherEnabled = isWeatherEnabled;
  }

  /**
   * Runs at the start of parse so that flags from a previous string do not carry over.
   */
  private void clear()
  {
    isTimerEnabled = false;
    isPresenceEnabled = false;
    isLightEnabled = false;
    isWindowEnabled = false;
    isWeatherEnabled = false;
    isThermicEnabled = false;
    isGeoFenceEnabled = false;
  }

  public static int getPositionFromMetaData(String metaData)
  {
    if (metaData == null || TextUtils.isEmpty(metaData))
    {
      return -1;
    }

    try
    {
      JSONObject json = new JSONObject(metaData);
      // Tries "position" first, then "Position"; for example, {"Position":4} returns 4, and -1
      // means neither key held a number.
      int position = json.optInt("position", -1);
      if (position == -1)
      {
        position = json.optInt("Position", -1);
      }
      return position;
    } catch (JSONException e)
    {
      e.printStackTrace();
      return -1;
    }
  }

  public static long getWhenFromMetaData(String metaData)
  {
    if (metaData == null || TextUtils.isEmpty(metaData))
    {
      return -1;
    }

    try
    {
      JSONObject json = new JSONObject(metaData);
      // optLong returns 0 when "when" is missing or not numeric, so in valid JSON 0 marks an
      // absent key; -1 is kept for empty or unparsable input.
      long result = json.optLong("when");
      if (result == 0)
      {
        result = json.optLong("when");
      }
      return result;
    } catch (JSONException e)
    {
      return -1;
    }
  }

  public static Uri getUriFromMetaData(String metaData)
  {
    if (metaData == null || TextUtils.isEmpty(metaData))
    {
      return null;
    }
    try
    {
      JSONObject json = new JSONObject(metaData);
      String strUri = json.optString("uri");
      if (strUri == null)
      {
        strUri = json.optString("Uri");
      }
      // An absent or empty value returns null rather than an empty Uri.
      if (strUri != null && !TextUtils.isEmpty(strUri))
      {
        return Uri.parse(strUri);
      } else
      {
        return null;
      }
    } catch (JSONException e)
    {
      e.printStackTrace();
      return null;
    }
  }

  public static String getConnexoonTypeFromMetaData(String metaData)
  {
    if (metaData == null || TextUtils.isEmpty(metaData))
    {
      return null;
    }
    try
    {
      JSONObject json = new JSONObject(metaData);
      // Falls back to "ConnexoonType" when "connexoonType" is missing or empty; if both are absent
      // the result is "".
      String connexoonType = json.optString("connexoonType");
      if (TextUtils.isEmpty(connexoonType))
      {
        connexoonType = json.optString("ConnexoonType");
      }
      return connexoonType;
    } catch (JSONException e)
    {
      e.printStackTrace();
      return null;
    }
  }

  public static boolean isImagePreset(String metaData)
  {
    if (metaData == null || TextUtils.isEmpty(metaData))
    {
      return false;
    }
    try
    {
      JSONObject json = new JSONObject(metaData);
      // A true value under either "imagePreset" or "ImagePreset" is enough.
      boolean result = json.optBoolean("imagePreset", false);
      if (!result)
      {
        result = json.optBoolean("ImagePreset", false);
      }
      return result;
    } catch (JSONException e)
    {
      e.printStackTrace();
      return false;
    }
  }

  public static int getImagePresetPosition(String metaData)
  {
    if (metaData == null || TextUtils.isEmpty(metaData))
    {
      return -1;
    }
    try
    {
      JSONObject json = new JSONObject(metaData);
      int result = json.optInt("imagePresetPosition", -1);
      if (result == -1)
      {
        result = json.optInt("ImagePresetPosition", -1);
      }
      return result;
    } catch (JSONException e)
    {
      e.printStackTrace();
      return -1;
    }
  }

  public static String getImageFilename(String metaData)
  {
    if (metaData == null || TextUtils.isEmpty(metaData))
    {
      return null;
    }
    try
    {
      JSONObject json = new JSONObject(metaData);
      // Only the capitalized "FileName" key is read; a missing key returns null.
      return json.optString("FileName", null);
    } catch (JSONException e)
    {
      e.printStackTrace();
      return null;
    }
  }

  public static boolean isGeoFenceEnabled(String metaData)
  {
    if (metaData == null || TextUtils.isEmpty(metaData))
    {
      return false;
    }
    try
    {
      JSONObject json = new JSONObject(metaData);
      // Uses the same rule as parse: only the number 1 counts as enabled.
      int result = json.optInt("geoFencingEnabled", 0);
      return result == 1;
    } catch (JSONException e)
    {
      e.printStackTrace();
      return false;
    }
  }

  public static int getGeoFenceRadius(String metaData)
  {
    if (metaData == null || TextUtils.isEmpty(metaData))
    {
      return -1;
    }
    try
    {
      JSONObject json = new JSONObject(metaData);
      // Unlike parse, which defaults to 25, a missing radius returns -1 here.
      return json.optInt("radius", -1);
    } catch (JSONException e)
    {
      return -1;
    }
  }

  public static int getGeoFenceType(String metaData)
  {
    if (metaData == null || TextUtils.isEmpty(metaData))
    {
      return -1;
    }
    try
    {
      JSONObject json = new JSONObject(metaData);
      // Empty input returns -1, but unparsable JSON and a missing key both return 0, the same
      // value as a stored type 0.
      return json.optInt("geoFence", 0);
    } catch (JSONException e)
    {
      return 0;
    }
  }

  /**
   * Coordinates come from stored preferences for the user, not from metaData; an empty value
   * returns 0.0, and a non-numeric one makes parseDouble throw NumberFormatException.
   */
  public static double getLongitude(String userId)
  {
    String longitude = LocalPreferenceManager.getInstance().getUserLongitude(userId);
    if (TextUtils.isEmpty(longitude))
    {
      return 0.0;
    } else
    {
      return Double.parseDouble(longitude);
    }
  }

  /**
   * Mirrors getLongitude for the stored latitude.
   */
  public static double getLatitude(String userId)
  {
    String latitude = LocalPreferenceManager.getInstance().getUserLatitude(userId);
    if (TextUtils.isEmpty(latitude))
    {
      return 0.0;
    } else
    {
      return Double.parseDouble(latitude);
    }
  }

  public static int getScheduledTime(String metaData)
  {
    if (metaData == null || TextUtils.isEmpty(metaData))
    {
      return -1;
    }
    try
    {
      JSONObject json = new JSONObject(metaData);
      return json.optInt("scheduledTime", -1);
    } catch (JSONException e)
    {
      e.printStackTrace();
      return -1;
    }
  }

  public static String getInternalPosition(String metaData)
  {
    if (metaData == null || TextUtils.isEmpty(metaData))
    {
      return null;
    }
    try
    {
      JSONObject json = new JSONObject(metaData);
      // With a null fallback, optString returns null only when the key is absent, so the
      // capitalized key is tried only in that case.
      String result = json.optString("internalPosition", null);
      if (result == null)
      {
        result = json.optString("InternalPosition", null);
      }
      return result;
    } catch (JSONException e)
    {
      e.printStackTrace();
      return null;
    }
  }

  public static String getInternalId(String metaData)
  {
    if (metaData == null || TextUtils.isEmpty(metaData))
    {
      // Unlike most helpers, empty input and bad JSON return "" rather than null.
      return "";
    }
    try
    {
      JSONObject json = new JSONObject(metaData);
      return json.optString("internalId", "");
    } catch (JSONException e)
    {
      e.printStackTrace();
      return "";
    }
  }

  public static String getGeoFenceId(String metaData)
  {
    if (metaData == null || TextUtils.isEmpty(metaData))
    {
      return null;
    }
    try
    {
      JSONObject json = new JSONObject(metaData);
      return json.optString("geoFenceId", null);
    } catch (JSONException e)
    {
      e.printStackTrace();
      return null;
    }
  }

  public static String getPhoneId(String metaData)
  {
    if (metaData == null || TextUtils.isEmpty(metaData))
    {
      return null;
    }
    try
    {
      JSONObject json = new JSONObject(metaData);
      return json.optString("PhoneId", null);
    } catch (JSONException e)
    {
      e.printStackTrace();
      return null;
    }
  }

  public static String getPresence(String metaData)
  {
    if (metaData == null || TextUtils.isEmpty(metaData))
    {
      return null;
    }
    try
    {
      JSONObject json = new JSONObject(metaData);
      // Reads "contactProtection", then "ContactProtection", the same setting that parse maps to
      // isPresenceEnabled.
      String result = json.optString("contactProtection", null);
      if (result == null)
      {
        result = json.optString("ContactProtection", null);
      }
      return result;
    } catch (JSONException e)
    {
      e.printStackTrace();
      return null;
    }
  }

  public static String getNameFromMeta(String metaData)
  {
    if (metaData == null || TextUtils.isEmpty(metaData))
    {
      return null;
    }
    try
    {
      JSONObject json = new JSONObject(metaData);
      String result = json.optString("name", null);
      if (result == null)
      {
        result = json.optString("Name", null);
      }
      return result;
    } catch (JSONException e)
    {
      e.printStackTrace();
      return null;
    }
  }

  public static boolean isPresenceActivated(String metaData)
  {
    String value = getPresence(metaData);
    if (value == null)
    {
      return false;
    }
    // Follows parse's rule: only the exact string "on" activates presence, and the null returned
    // for missing or bad metadata gives false.
    if (value.equals(ON))
    {
      return true;
    }
    return false;
  }

  public static boolean isValidMetaData(String metaData)
  {
    int version = getMetadataVersion(metaData);
    // Only versions 2 and 3 count as valid; version 1 is also what getMetadataVersion returns for
    // empty, malformed or unversioned metadata.
    return (version == 2) || version == 3;
  }

  public static boolean isMetaDataVersion2(String metaData)
  {
    return getMetadataVersion(metaData) == 2;
  }

  public static boolean isMetaDataVersion3(String metaData)
  {
    return getMetadataVersion(metaData) == 3;
  }

  public static int getMetadataVersion(String metaData)
  {
    if (metaData == null || TextUtils.isEmpty(metaData))
    {
      // Empty input, bad JSON and a missing "metaDataVersion" key all map to 1, so "{}" gives 1
      // and isValidMetaData returns false.
      return 1;
    }
    try
    {
      JSONObject json = new JSONObject(metaData);
      return json.optInt("metaDataVersion", 1);
    } catch (JSONException e)
    {
      return 1;
    }
  }

  public static String getUserIdMetaData(String metaData)
  {
    if (metaData == null || TextUtils.isEmpty(metaData))
    {
      return "";
    }
    try
    {
      JSONObject json = new JSONObject(metaData);
      // A missing userId or bad input yields "", never null.
      return json.optString("userId", "");
    } catch (JSONException e)
    {
      return "";
    }
  }
}
