/*
 * Caches a String-to-String dictionary as a serialized map in the app's private files directory,
 * with one file per locale, and reloads it while it is under a day old. PUT_LOCALE and
 * PUT_CREATION_DATE are Rx mapping steps that stamp the map with its locale and the current time,
 * and SAVE_TO_FILE_CACHE is a consumer that writes it to disk. loadDictionaryFromCache later reads
 * the file, checks the stamp through isObsolete and installs the map in Galtalor's data. The stamp
 * lives inside the map itself, so a file saved without PUT_CREATION_DATE is always treated as
 * obsolete.
 */
package com.galtalor.android.mss.sdk;

import android.content.Context;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Provides methods to manage dictionary file cache.
 */
public class FileCacheDictionary {

    private static final String TAG = "DictionaryManager";
    private static final String DEFAULT_LOCALE = "en_US";

    static final String DICT_ID = "app";
    /**
     * Map key under which PUT_LOCALE stores the locale; it shares the map with the dictionary
     * entries.
     */
    static final String DICT_LOCALE = "dic_locale";

    /**
     * getDeviceLocale matches these on their first two characters only, and a later match
     * overwrites an earlier one, so for a language such as fr, which has both forms, the short
     * code is chosen.
     */
    private static final String[] AVAILABLE_LOCALES = new String[]{"fr_FR", "fr", "en_US", "en", "de_DE", "de",
            "it_IT", "it", "nl_NL", "nl", "es_ES", "es", "pt_PT", "pt", "pl_PL", "pl", "cs_CZ", "cz", "se_SE", "se",
            "da_DK", "da"};

    public static final String LEGAL_DOC_TYPE_PREFIX = "gdpr.document.";

    private static final String DICT_UPDATE_DATE = "dic_update_date";
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale
            .getDefault());
    /**
     * One day in milliseconds, 86,400,000, which fits in an int; isObsolete subtracts it from the
     * current time.
     */
    private static final int DELAY_CACHE_1_DAY = 1000 * 60 * 60 * 24;
    /**
     * Writes the current time into the dictionary itself under DICT_UPDATE_DATE and returns the
     * same map, so the map passed in must be modifiable.
     */
    static Function<Map<String, String>, Map<String, String>> PUT_CREATION_DATE = dict -> {
        dict.put(DICT_UPDATE_DATE, DATE_FORMAT.format(new Date()));
        return dict;
    };


    /**
     * Returns true only when the locale's file exists, deserializes and holds a stamp newer than
     * one day. A null map from loadFromCache counts as obsolete, so read failures also end in
     * false and leave the data's dictionary untouched.
     */
    static boolean loadDictionaryFromCache(String deviceLocale) {
        if (cacheExists(deviceLocale)) {
            HashMap<String, String> dictionary = loadFromCache(deviceLocale);
            if (!isObsolete(dictionary)) {
                GaltalorLog.d(TAG, "Loaded dictionary from file cache.");
                Galtalor.getData().setDictionary(dictionary);
                return true;
            }
        }
        GaltalorLog.d(TAG, "Dictionary file cache not valid.");
        return false;
    }

    /**
     * Removes only the file for the current device locale; files saved under other locales stay on
     * disk.
     */
    public static void deleteCache() {
        if (cacheExists(getDeviceLocale())) {
            new File(Galtalor.getAppContext().getFilesDir(), filename(getDeviceLocale())).delete();
        }
    }

    /**
     * Example: with a French default locale, lang is fr; fr_FR matches first, then fr overwrites
     * it, so the result is fr, while cs yields cs_CZ. A language absent from the list keeps en_US.
     */
    static String getDeviceLocale() {
        String lang = Locale.getDefault().getLanguage();
        String locale = DEFAULT_LOCALE;
        for (String currentLocale : AVAILABLE_LOCALES) {
            if (lang.equalsIgnoreCase(currentLocale.substring(0, 2))) {
                locale = currentLocale;
            }
        }
        return locale;
    }

    /**
     * For locale fr this gives dic_app_fr.map, so each locale has its own cache file.
     */
    private static String filename(String deviceLocale) {
        return "dic_" + DICT_ID + "_" + deviceLocale + ".map";
    }

    private static boolean cacheExists(String deviceLocale) {
        return new File(Galtalor.getAppContext().getFilesDir(), FileCacheDictionary.filename(deviceLocale)).exists();
    }

    /**
     * Returns null when the file cannot be opened, read or deserialized; the cast is unchecked, so
     * the stored object is taken to be a String map.
     */
    private static HashMap<String, String> loadFromCache(String deviceLocale) {
        String filename = filename(deviceLocale);
        HashMap<String, String> dictionary = null;
        try {
            ObjectInputStream input = new ObjectInputStream(Galtalor.getAppContext().openFileInput(filename));
            dictionary = (HashMap<String, String>) input.readObject();
            input.close();
        } catch (IOException | ClassNotFoundException e) {
            GaltalorLog.e(TAG, "Unable to parse dictionary cache file " + filename, e);
        }
        return dictionary;
    }

    /**
     * Also true for a null map, a missing stamp or an unparsable one. Example: a map stamped 10:00
     * yesterday and checked at 11:00 today gives a refDate of 11:00 yesterday; the stamp is not
     * after it, so the map is obsolete.
     */
    private static boolean isObsolete(Map<String, String> dic) {

        if (dic != null) {
            String dateStr = dic.get(DICT_UPDATE_DATE);
            if (dateStr != null) {
                try {
                    Date updateDate = DATE_FORMAT.parse(dateStr);
                    Date refDate = new Date();
                    refDate.setTime(refDate.getTime() - DELAY_CACHE_1_DAY);
                    if (updateDate.after(refDate)) {
                        return false;
                    }
                } catch (ParseException e) {
                    GaltalorLog.e(TAG, "Unable to parse dictionary cache datetime.", e);
                }
            }
        }
        return true;
    }

    /**
     * MODE_PRIVATE replaces any earlier file with the same name; write errors are logged and
     * dropped, so the caller never learns of them.
     */
    private static void saveToCache(String deviceLocale, Map<String, String> dictionaryMap) {
        String filename = filename(deviceLocale);
        try {
            FileOutputStream largeFos = Galtalor.getAppContext().openFileOutput(filename, Context.MODE_PRIVATE);
            ObjectOutput out = new ObjectOutputStream(largeFos);
            out.writeObject(dictionaryMap);
            out.close();
            largeFos.close();
        } catch (IOException e) {
            GaltalorLog.e(TAG, "Error during dictionary save in file for cache " + filename, e);
        }
    }

    /**
     * Wraps saveToCache as an Rx Consumer bound to one locale, run as a side effect on the emitted
     * map.
     */
    static Consumer<Map<String, String>> SAVE_TO_FILE_CACHE(String deviceLocale) {
        return dictionaryMap -> saveToCache(deviceLocale, dictionaryMap);
    }

    /**
     * Like PUT_CREATION_DATE, this changes the given map in place, adding the locale under
     * DICT_LOCALE.
     */
    static Function<Map<String, String>, Map<String, String>> PUT_LOCALE(String locale) {
        return dict -> {
            dict.put(DICT_LOCALE, locale);
            return dict;
        };
    }
}
