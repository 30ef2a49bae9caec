package com.lorvivik.connexoon.utils;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Intents that leave the app: the app's store page, the app's system settings.
 */
public class IntentUtils {

    /** The app's page in the store, in the given language. */
    public static Intent getPlayStoreIntent(String packageName, String language) {
        // The language goes into the query string, so it is encoded there.
        return new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName + "&hl=" + Uri.encode(language)));
    }

    /** The system's settings page of the app (its permissions). */
    public static Intent getIntentToOpenAppSettings(String packageName) {
        // The settings action expects a "package:" URI whose scheme-specific part is the package
        // name.
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
    }
}
