/*
 * Stores app settings in one private SharedPreferences file. CryptUtils encodes both the entry
 * name and the value, using a key built from a base key kept in the file. Most getters and setters
 * build an entry name from a constant, the app name, and sometimes a username, installer id or
 * login, then call getCrypte, saveCrypte or removeKey. Flags are kept as text, either "1"/"0" or
 * "true"/"false", and times as decimal milliseconds. getInstance builds the singleton lazily, and
 * clear() discards it so the next call rebuilds it and derives the key again. Every write uses
 * commit(), which blocks until the write finishes.
 */
package com.lorvivik.connexoon.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.ConnexoonServer;
import com.lorvivik.connexoon.config.ConfigManager;
import com.lorvivik.drarefen.encryption.CryptUtils;

import java.util.Calendar;

public class LocalPreferenceManager extends ConnexoonManager {

    public static final String KEY_CONNEXOON_INSTALLER_NAME
            = "in5t41137n4m3";
    public static final String KEY_CONNEXOON_INSTALLER_DETAIL
            = "in5t41137d3t41l";
    public static final String KEY_CONNEXOON_INSTALLER_TELEPHONE
            = "in5t41137t3l3ph0n3";
    public static final String KEY_CONNEXOON_INSTALLER_EMAIL
            = "in5t411373m41l";
    private static final String KEY_CONNEXOON_WEATHER_ALERTS
            = "w34th374l37t5";
    private static final String KEY_GEOFENCE_ACTIVATED
            = "feNCSt@@ctiv*te9";
    public static final String KEY_CONNEXOON_LONGITUDE =
            "longitude";
    public static final String KEY_CONNEXOON_LATITUDE =
            "latitude";

    private static final String KEY_ACTION_GROUP =
            "actionGroup";
    private static final String KEY_LOCATION_NEVER_SHOW =
            "locationPermissionNeverSHow";
    public static final String PREF_USER_LEARNED_DRAWER =
            "navigation_drawer_learned";
    private static final String KEY_SHOW_COMMERCIAL =
            "show_commercial_first_time_connexoon";
    private static final String KEY_SSO_ACTIVE =
            "sso_active";
    private static final String APPRATING_DATE =
            "app_rating_date_tahoma";
    private static final String APP_PREV_BUILDCODE =
            "app_prev_build_tahoma";
    private static final String APP_RATED_ALREADY =
            "app_rated_already_tahoma";
    private static final String GOOGLE_PIN_SHOW =
            "google_pin_next_show_next";
    private static final String KEY_RADIUS = "radius";
    private static final String KEY_GEO_TYPE = "geoType";
    public static final String KEY_LOGIN_REMEMBER = "Login_rememberConx";
    private static final String KEY_USERNAME = "usexxrrcnnaammeeConx";
    public static final String KEY_PASSWORD = "paswxswokqrdConx";
    public static final String KEY_LOGIN = "lqdoqsginConx";
    public static final String KEY_LOGIN_AUTOCONECT = "Login_autoconnectConx";
    public static final String KEY_LOCALE =
            "localLanguage";
    private static final String PREF_FILE =
            "prefConx";
    public static final String KEY_LOCATION_REQUEST_INTERVAL =
            "locationRequestInterval";
    public static final String KEY_RTS_THERMOSTAT_TIP_SHOW =
            "RTSThermostatTipShow";
    public static final String KEY_SERVER_SELECTED =
            "selectedServer";
    private static final String DEVICE_PUSH_UDID =
            "9u5hI0";

    public final static String TAG = LocalPreferenceManager.class.getName();
    private static LocalPreferenceManager sInstance = null;

    /**
     * Replaced in the constructor by the key derived from the stored base key; every encode and
     * decode in this class uses it.
     */
    private String cryptageKey = "";
    private static final String KEY = "keyConx";
    /**
     * Kept only in memory, so it is lost once clear() drops this instance.
     */
    private String waitForNextAfterNull = null;

    /**
     * When no base key is stored, the whole file is cleared first and only then is the new base
     * key saved. Clearing first matters, because clearing after the save would delete the new key.
     * The base key is stored under the plain KEY name, not an encoded name.
     */
    public LocalPreferenceManager() {
        SharedPreferences prefs = getPreferences();
        // Generate and store a new base key when none is stored yet
        String baseKey = prefs.getString(KEY, "");
        if (TextUtils.isEmpty(baseKey)) {
            prefs.edit().clear().commit();
            baseKey = CryptUtils.generateBaseKey();
            prefs.edit().putString(KEY, baseKey).commit();
        }

        cryptageKey = CryptUtils.createKey(baseKey);
    }

    public static LocalPreferenceManager getInstance() {
        if (sInstance == null) {
            sInstance = new LocalPreferenceManager();
        }

        return sInstance;
    }

    /**
     * The entry name is encoded with the same key before lookup, so only entries written through
     * saveCrypte can be found here. The method returns null for an empty name and for a missing or
     * empty stored value.
     */
    public String getCrypte(String key) {
        String result = null;

        if (TextUtils.isEmpty(key)) {
            return result;
        }

        SharedPreferences prefs = getPreferences();
        String encodedKey = CryptUtils.encode(cryptageKey, key);
        String cryptResult = prefs.getString(encodedKey, "");

        if (!TextUtils.isEmpty(cryptResult)) {
            result = CryptUtils.decode(cryptageKey, cryptResult);
        }

        return result;
    }

    public void removeKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        SharedPreferences prefs = getPreferences();
        String encodedKey = CryptUtils.encode(cryptageKey, key);
        // The name is encoded the same way as in saveCrypte, so this removes the entry that
        // saveCrypte wrote for this key.
        prefs.edit().remove(encodedKey).commit();
    }

    public void saveCrypte(String key, String text) {
        // A null text writes nothing. Any other text, empty or not, is encoded and stored.
        if (TextUtils.isEmpty(key) || text == null) {
            return;
        }

        SharedPreferences prefs = getPreferences();
        String encodedKey = CryptUtils.encode(cryptageKey, key);
        String encoded = CryptUtils.encode(cryptageKey, text);
        prefs.edit().putString(encodedKey, encoded).commit();
    }

    @Override
    public void initialize() {

    }

    @Override
    public void clear() {
        // Only drops the singleton; stored entries are kept.
        sInstance = null;
    }

    private SharedPreferences getPreferences() {
        // Reads the application's static CONTEXT, so that has to be set before the first instance
        // is built.
        return Connexoon.CONTEXT.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }
    
    public String getUserName() {
        String userName = getCrypte(KEY_USERNAME + Connexoon.APP_NAME);
        return userName;
    }

    /**
     * Returns null unless ConnexoonServer.isValidVersion2URL accepts the stored value. A stored
     * address containing the matched host is swapped for the first entry of
     * getServerForPosition(0) in the returned value only. The stored entry is left unchanged.
     */
    public String getSelectedServer() {
        String selectedServer = getCrypte(KEY_SERVER_SELECTED + Connexoon.APP_NAME);
        if (ConnexoonServer.isValidVersion2URL(selectedServer)) {
            if (selectedServer.contains("https://www.vendor-cloud.example")) {
                selectedServer = ConnexoonServer.getServerForPosition(0)[0];
            }
            return selectedServer;
        } else {
            return null;
        }
    }

    public void setSelectedServer(String selectedServer) {
        saveCrypte(KEY_SERVER_SELECTED + Connexoon.APP_NAME, selectedServer);
    }

    public void setUserName(String name) {
        saveCrypte(KEY_USERNAME + Connexoon.APP_NAME, name);
    }

    public boolean isGeoFenceActivated() {
        String isActivate = getCrypte(KEY_GEOFENCE_ACTIVATED);
        // Only the stored text "1" counts as on; a missing value or any other text is off.
        if (isActivate == null)
            return false;
        else
            return isActivate.equals("1") ? true : false;
    }

    public void setGeoFenceActivate(boolean activate) {
        getInstance().saveCrypte(KEY_GEOFENCE_ACTIVATED,
                                 activate ? "1" : "0");
    }

    public void setWeatherAlerts(boolean activate) {
        String username = ConfigManager.getInstance().getUserName();
        // The setting is kept per user. A null username is still joined into the name as the text
        // "null".
        getInstance().saveCrypte(KEY_CONNEXOON_WEATHER_ALERTS +
                                 Connexoon.APP_NAME +
                                 username,
                                 activate ? "1" : "0");
    }

    public boolean isWeatherAlertActivated() {
        String username = ConfigManager.getInstance().getUserName();
        String isActivate = getInstance().getCrypte(KEY_CONNEXOON_WEATHER_ALERTS +
                                                    Connexoon.APP_NAME +
                                                    username);
        // The stored text is parsed as an int, where "1" means on and "0" means off. Text that is
        // not a number makes parseInt throw NumberFormatException.
        if (isActivate == null)
            return false;
        else
            return Integer.parseInt(isActivate) == 1 ? true : false;
    }

    public void initWeatherAlert() {
        // Turns the alert on only when the current user has no value yet, so an explicit "0" is
        // kept.
        if (isWeatherAlertNull()) {
            setWeatherAlerts(true);
        }
    }

    public boolean isWeatherAlertNull() {
        String username = ConfigManager.getInstance().getUserName();
        String isActivate = getInstance().getCrypte(KEY_CONNEXOON_WEATHER_ALERTS +
                                                    Connexoon.APP_NAME +
                                                    username);
        return isActivate == null;
    }

    public void setInstallerName(String name, String udid) {
        // Writes nothing unless both the value and udid are non-null, so each installer field is
        // keyed per udid.
        if (name != null && udid != null) {
            getInstance().saveCrypte(KEY_CONNEXOON_INSTALLER_NAME +
                                     Connexoon.APP_NAME +
                                     udid,
                                     name);
        }
    }

    public void setInstallerDetail(String detail, String udid) {
        if (detail != null && udid != null) {
            getInstance().saveCrypte(KEY_CONNEXOON_INSTALLER_DETAIL +
                                     Connexoon.APP_NAME +
                                     udid,
                                     detail);
        }
    }

    public void setInstallerTelephone(String telephone, String udid) {
        if (telephone != null && udid != null) {
            getInstance().saveCrypte(KEY_CONNEXOON_INSTALLER_TELEPHONE +
                                     Connexoon.APP_NAME +
                                     udid,
                                     telephone);
        }
    }

    public void setInstallerEmail(String email, String udid) {
        if (email != null && udid != null) {
            getInstance().saveCrypte(KEY_CONNEXOON_INSTALLER_EMAIL +
                                     Connexoon.APP_NAME +
                                     udid,
                                     email);
        }
    }

    public String getInstallerName(String udid) {
        return getCrypte(KEY_CONNEXOON_INSTALLER_NAME +
                         Connexoon.APP_NAME +
                         udid);
    }

    public String getInstallerDetail(String udid) {
        return getCrypte(KEY_CONNEXOON_INSTALLER_DETAIL +
                         Connexoon.APP_NAME +
                         udid);
    }

    public String getInstallerTelephone(String udid) {
        return getCrypte(KEY_CONNEXOON_INSTALLER_TELEPHONE +
                         Connexoon.APP_NAME +
                         udid);
    }

    public String getInstallerEmail(String udid) {
        return getCrypte(KEY_CONNEXOON_INSTALLER_EMAIL +
                         Connexoon.APP_NAME +
                         udid);
    }

    /**
     * With a null login the UDID is also kept in memory, and it is still saved under a name that
     * ends in "null". Example: after setDeviceUDID("abc", null), calling getDeviceUDID("user1")
     * when nothing is stored for user1 returns "abc".
     */
    public void setDeviceUDID(String deviceUDID, String currentLogin) {
        if (currentLogin == null) {
            waitForNextAfterNull = deviceUDID;
        }
        saveCrypte(DEVICE_PUSH_UDID +
                   Connexoon.APP_NAME +
                   currentLogin,
                   deviceUDID);
    }

    public String getDeviceUDID(String currentLogin) {
        String value = getCrypte(DEVICE_PUSH_UDID + Connexoon.APP_NAME + currentLogin);
        // Falls back to the in-memory value only when nothing is stored for the given login.
        return value == null ? waitForNextAfterNull : value;
    }

    public String getCurrentLogin() {
        // Reads the same entry as getLogin.
        return getInstance().getCrypte(KEY_LOGIN);
    }

    /**
     * Saves the login and the password as two separate encoded entries. A null value is skipped by
     * saveCrypte and leaves the earlier entry in place.
     */
    public void setLogin(String login,
                         String password) {
        this.saveCrypte(KEY_LOGIN,
                        login);
        this.saveCrypte(KEY_PASSWORD,
                        password);
    }
    
    public void resetLoginPref() {
    	// Overwrites both entries with empty text instead of removing them.
    	setLogin("", "");
    }

    public String getLogin() {
        return getInstance().getCrypte(KEY_LOGIN);
    }

    public String getLoginPassword() {
        return getInstance().getCrypte(KEY_PASSWORD);
    }

    public void setUserLatitudeAndLongitude (String username, String latitude, String longitude) {
        // Writes nothing unless the username, latitude and longitude are all non-empty, so the two
        // coordinates are always saved together.
        if (!TextUtils.isEmpty (username) && !TextUtils.isEmpty (latitude) && !TextUtils.isEmpty (longitude)) {
            getInstance().saveCrypte(KEY_CONNEXOON_LATITUDE +
                                             Connexoon.APP_NAME +
                                             username,
                                     latitude);
            getInstance().saveCrypte(KEY_CONNEXOON_LONGITUDE +
                                             Connexoon.APP_NAME +
                                             username,
                                     longitude);
        }
    }

    public String getUserLatitude (String username) {
        return getCrypte(KEY_CONNEXOON_LATITUDE +
                                 Connexoon.APP_NAME +
                                 username);
    }

    public String getUserLongitude (String username) {
        return getCrypte(KEY_CONNEXOON_LONGITUDE +
                                 Connexoon.APP_NAME +
                                 username);
    }

    public boolean isNeverShowForPermission(String provider) {
        String isNeverShow = getCrypte(KEY_LOCATION_NEVER_SHOW +
                                       Connexoon.APP_NAME +
                                       provider);
        // Only the exact text "true" counts. neverShowForPermission stores "true" or "false" from
        // the boolean.
        return !TextUtils.isEmpty(isNeverShow) && isNeverShow.equals("true");
    }

    public void neverShowForPermission(String provider, boolean neverShow) {
        saveCrypte(KEY_LOCATION_NEVER_SHOW +
                   Connexoon.APP_NAME +
                   provider,
                   "" + neverShow);
    }

    public boolean userLearnedNavigation() {
        String userLearned = getCrypte(PREF_USER_LEARNED_DRAWER + Connexoon.APP_NAME);
        // Returns true only after setUserLearnedNavigation has stored "true".
        return !TextUtils.isEmpty(userLearned) && userLearned.equals("true");
    }

    public void setUserLearnedNavigation() {
        saveCrypte(PREF_USER_LEARNED_DRAWER + Connexoon.APP_NAME, "true");
    }

    public boolean showCommercialIfFirst() {
        String val = getCrypte(KEY_SHOW_COMMERCIAL + Connexoon.APP_NAME);
        // Returns true until any value has been saved. setCommercialFirstFalse stores "false",
        // which makes it false from then on.
        return TextUtils.isEmpty(val);
    }

    public void setCommercialFirstFalse() {
        saveCrypte(KEY_SHOW_COMMERCIAL + Connexoon.APP_NAME, "false");
    }

    public boolean isSSOActive(String Version2URL) {
        // Only production and pre-production servers can have SSO. On those servers a missing
        // entry counts as active, and any other server always gives false.
        boolean isSource = ConnexoonServer.isProdServer(Version2URL) || ConnexoonServer.isPreProdServer(Version2URL);
        if (isSource){
            return TextUtils.isEmpty(getCrypte(KEY_SSO_ACTIVE)) || getCrypte(KEY_SSO_ACTIVE).equalsIgnoreCase("true");
        } else{

            return false;
        }

    }

    public void setSSOActive(String Version2URL, boolean isActive) {
        boolean isSource = ConnexoonServer.isProdServer(Version2URL) || ConnexoonServer.isPreProdServer(Version2URL);

        // On those servers, turning SSO on removes the entry so isSSOActive falls back to true.
        // Any other server stores "false" whatever isActive is.
        if (isSource) {
            if (isActive)
                removeKey(KEY_SSO_ACTIVE);
            else
                saveCrypte(KEY_SSO_ACTIVE, "false");
        } else
            saveCrypte(KEY_SSO_ACTIVE, "false");

    }

    public void setAppRatingDate(String buildCode, long timeInMils) {

        // An empty build code removes the stored build, and getPreviousBuild then returns "".
        if (TextUtils.isEmpty(buildCode)) {
            removeKey(APP_PREV_BUILDCODE);
        } else {
            saveCrypte(APP_PREV_BUILDCODE, buildCode + "");
        }

        // A time of 0 removes the entry. Example: setAppRatingDate("12", 0) makes getPreviousBuild
        // return "12" and getAppRatingDate return 0.
        if (timeInMils == 0) {
            removeKey(APPRATING_DATE);
        } else {
            saveCrypte(APPRATING_DATE, timeInMils + "");
        }


    }

    public Long getAppRatingDate() {

        // A missing value gives 0; stored text is parsed as a long.
        if (TextUtils.isEmpty(getCrypte(APPRATING_DATE))) {
            return 0l;
        } else {
            return Long.parseLong(getCrypte(APPRATING_DATE));
        }
    }

    public String getPreviousBuild() {
        if (TextUtils.isEmpty(getCrypte(APP_PREV_BUILDCODE))) {
            return "";
        } else {
            return getCrypte(APP_PREV_BUILDCODE);
        }
    }

    public boolean isAppRated() {
        if (TextUtils.isEmpty(getCrypte(APP_RATED_ALREADY))) {
            return false;
        }
        // Only "1" counts as rated, compared ignoring case; setAppIsRated stores "1" or "0".
        return getCrypte(APP_RATED_ALREADY).equalsIgnoreCase("1") ? true : false;
    }

    public void setAppIsRated(boolean isRated) {
        saveCrypte(APP_RATED_ALREADY, isRated ? "1" : "0");
    }


    public void setShowNextGooglePinAlert(long timeInMills) {
        // A time of zero or less removes the entry, so canShowGoogleSetPinAlert returns true
        // again.
        if (timeInMills <= 0) {
            removeKey(GOOGLE_PIN_SHOW);
        } else {

            saveCrypte(GOOGLE_PIN_SHOW, timeInMills + "");
        }
    }

    /**
     * Returns true when no time is stored or when the current time is past the stored one.
     * Example: with 1000 stored, the method returns false at 1000 and true at 1001.
     */
    public boolean canShowGoogleSetPinAlert() {

        if (TextUtils.isEmpty(getCrypte(GOOGLE_PIN_SHOW))) {
            return true;
        }

        long nextTime = Long.parseLong(getCrypte(GOOGLE_PIN_SHOW));

        if (Calendar.getInstance().getTimeInMillis() <= nextTime) {
            return false;
        }
        return true;
    }
    
    public boolean useMigrationTest() {
        // The entry name is a plain literal but still goes through the same encoding. Only "1"
        // turns the test on, and turning it off removes the entry.
        if (TextUtils.isEmpty(getCrypte("useMigrationTest"))) {
            return false;
        }
        return getCrypte("useMigrationTest").equalsIgnoreCase("1") ? true : false;
    }
    
    public void setUseMigrationTest(boolean isTest) {
        if (isTest) {
            saveCrypte("useMigrationTest", "1");
        } else {
            removeKey("useMigrationTest");
        }
    }
}
