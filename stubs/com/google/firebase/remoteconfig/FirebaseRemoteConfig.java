// Stand-in for Firebase Remote Config (firebase-config, not served by any registry): only the members this app
// calls, and setDefaultsAsync(Map), with which tests set a value. It serves the in-app defaults (an XML <defaultsMap>
// resource); with no config server here, a fetch activates nothing new.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig sInstance;

    private final FirebaseApp mApp;
    private final Map<String, String> mDefaults = new ConcurrentHashMap<>();

    private FirebaseRemoteConfig(FirebaseApp app) {
        mApp = app;
    }

    /** The instance of the default FirebaseApp, which must be initialised first. */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig(FirebaseApp.getInstance());
        }
        return sInstance;
    }

    /** The settings only throttle fetches from the server, and there is none here. */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /** Reads <defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap> from res/xml. */
    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> defaults = new ConcurrentHashMap<>();
        try (XmlResourceParser parser = mApp.getApplicationContext().getResources().getXml(resourceId)) {
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null && value != null) {
                        defaults.put(key, value);
                        key = value = null;
                    }
                    tag = null;
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    value = parser.getText();
                }
            }
        } catch (XmlPullParserException | IOException e) {
            return Tasks.forException(e);
        }
        mDefaults.clear();
        mDefaults.putAll(defaults);
        return Tasks.forResult(null);
    }

    /** Defaults from a map, as Firebase's setDefaultsAsync(Map): each value as its string. */
    public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        mDefaults.clear();
        // A byte[] value is stored as String.valueOf renders it here; Firebase decodes it as text.
        defaults.forEach((key, value) -> mDefaults.put(key, String.valueOf(value)));
        return Tasks.forResult(null);
    }

    /** No config server: nothing new is fetched, so nothing is activated (false, as when no new values came). */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    /** The active value: the default of that key, or "" for an unknown key. */
    public String getString(String key) {
        String value = mDefaults.get(key);
        return value != null ? value : "";
    }
}
