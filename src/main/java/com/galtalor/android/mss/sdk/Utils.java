package com.galtalor.android.mss.sdk;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.TreeMap;

public class Utils {
    private static final TimeZone TIMEZONE_UTC = TimeZone.getTimeZone("UTC");
    public static final SimpleDateFormat FORMAT_UTC = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ", Locale.getDefault());
    public static final String DEFAULT_NOTIFICATION_CHANNEL_ID = "default";
    public static final String ALARM_NOTIFICATION_CHANNEL_ID = "alarm";
    public static final String ARM_NOTIFICATION_CHANNEL_ID = "arm";
    public static final String DISARM_NOTIFICATION_CHANNEL_ID = "disarm";
    private static final String TAG = "Utils";

    static{
        FORMAT_UTC.setTimeZone(TIMEZONE_UTC);
    }

    /***
     * Add a file to DownloadManager :
     * The file can be accessed from "Download" app to play video/show image etc...
     * @param url : media file
     * @param context
     * @param directory
     * @param filename
     */
    static void downloadManagerAddFile(Uri url, Context context, String directory, String filename)
    {
        // Create folder if not exist
        createDownloadDirectoryIfNecessary(directory);

        // Add file to DownloadManager
        DownloadManager.Request req = new DownloadManager.Request(url);
        req.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, directory + "/" + filename);
        req.allowScanningByMediaScanner();
        req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        dm.enqueue(req);
    }


    /***
     * Returns formatset for video filename
     * In 24 hour mode format is dd-MM-yy HH.mm (ex : 25-06-17 20.37.mp4)
     * Else format is dd-MM-yy hh.mma (ex : 25-06-17 09.37PM.mp4)
     * @param locale
     * @param timeZone
     * @return SimpleDateFormat with relevant format depending on system settings (locale, 24/12h time mode etc...)
     */
    static SimpleDateFormat getDateTimeFilenameFormat(Context context, Locale locale, TimeZone timeZone) {
        SimpleDateFormat fSdf;
        if(android.text.format.DateFormat.is24HourFormat(context)){
            fSdf = new SimpleDateFormat("dd-MM-yy HH.mm", locale);
        }
        else{
            fSdf = new SimpleDateFormat("dd-MM-yy hh.mma", locale);
        }
        fSdf.setTimeZone(timeZone);
        return fSdf;
    }


    /***
     * Create download directory if not already here
     * @param directory
     */
    private static void createDownloadDirectoryIfNecessary(String directory)
    {
        File dirDownload = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + directory);
        if (!dirDownload.exists())
        {
            dirDownload.mkdirs();
        }
    }

    /**
     * Converts this string to a {@code Locale}, using '_' as a separator.
     *
     * <p>This method will throw an exception if the specified string is
     * ill-formed (e.g. "eng" or "DE" or "1", ...).
     *
     * <p>This method takes a simple and informal representation and
     * converts it to a formal {@code Locale} value. Specify lowercase
     * two-letter or three-letter ISO-639 codes for the language, uppercase
     * two-letter ISO-3166 codes for the country (or region), and any string for
     * the variant. Use single underscores to separate these three fields.
     * Omitted fields are specified with the empty string.
     *
     * <p>Underscores are not converted to dashes, so any locales whose language,
     * country or variant subtags themselves contain underscores will not be
     * created by this method.
     *
     * <p>Examples:
     * <ul><li>{@code ""} yields {@code new Locale("", "")}.</li>
     * <li>{@code "en"} yields {@code new Locale("en", "")}.</li>
     * <li>{@code "_US"} yields {@code new Locale("", "US")}.</li>
     * <li>{@code "_GB_WINDOWS"} yields {@code new Locale("", "GB", "WINDOWS")}.</li>
     * <li>{@code "en__POSIX"} yields {@code new Locale("en", "", "POSIX")}.</li>
     * <li>{@code "en_US_WINDOWS"} yields {@code new Locale("en", "US", "WINDOWS")}.</li>
     * </ul>
     *
     * @param localeName string in the format "language_country_variant".
     * @return a {@code Locale} for {@code localeName}, or null if {@code localeName == null}
     * @throws IllegalArgumentException if {@code localeName} is ill-formed.
     * @throws IllegalArgumentException if {@code localeName} is an invalid locale.
     * @see Locale#toString()
     */
    public static Locale toLocale(String localeName) {
        if (localeName == null) {
            return null;
        }
        if (localeName.isEmpty()) {
            return new Locale("", "");
        }
        if (localeName.contains("#")) {
            throw new IllegalArgumentException("Invalid locale format: " + localeName);
        }
        int len = localeName.length();
        if (len < 2) {
            throw new IllegalArgumentException("Invalid locale format: " + localeName);
        }

        if (localeName.charAt(0) == '_') {
            if (len < 3) {
                throw new IllegalArgumentException("Invalid locale format: " + localeName);
            }
            char c1 = localeName.charAt(1);
            char c2 = localeName.charAt(2);
            if (!Character.isUpperCase(c1) || !Character.isUpperCase(c2)) {
                throw new IllegalArgumentException("Invalid locale format: " + localeName);
            }

            if (len == 3) {
                return new Locale("", localeName.substring(1, 3));
            } else {
                if (len < 5) {
                    throw new IllegalArgumentException("Invalid locale format: " + localeName);
                }
                if (localeName.charAt(3) != '_') {
                    throw new IllegalArgumentException("Invalid locale format: " + localeName);
                }
                return new Locale("", localeName.substring(1, 3), localeName.substring(4));
            }
        } else {
            String[] tokens = localeName.split("_", -1);
            switch (tokens.length - 1) {
                case 0:
                    if (!isAllLowerCase(localeName) ||
                            (len != 2 && len != 3)) {
                        throw new IllegalArgumentException("Invalid locale format: " + localeName);
                    }
                    return new Locale(localeName);
                case 1:
                    if (!isAllLowerCase(tokens[0]) || (tokens[0].length() != 2 && tokens[0].length() != 3) ||
                            tokens[1].length() != 2 || !isAllUpperCase(tokens[1])) {
                        throw new IllegalArgumentException("Invalid locale format: " + localeName);
                    }
                    return new Locale(tokens[0], tokens[1]);
                case 2:
                    if (!isAllLowerCase(tokens[0]) || (tokens[0].length() != 2 && tokens[0].length() != 3) ||
                            !((tokens[1].length() == 0) || (tokens[1].length() == 2 && isAllUpperCase(tokens[1]))) ||
                            tokens[2].length() <= 0) {
                        throw new IllegalArgumentException("Invalid locale format: " + localeName);
                    }
                    return new Locale(tokens[0], tokens[1], tokens[2]);
                default:
                    throw new IllegalArgumentException("Invalid locale format: " + localeName);
            }
        }
    }
    private static boolean isAllLowerCase(String s) {
        if (s == null || TextUtils.isEmpty(s)) return false;
        final int N = s.length();
        for (int i = 0; i < N; ++i) {
            if (!Character.isLowerCase(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }
    private static boolean isAllUpperCase(String s) {
        if (s == null || TextUtils.isEmpty(s)) return false;
        final int N = s.length();
        for (int i = 0; i < N; ++i) {
            if (!Character.isUpperCase(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Return the android version : "Android sdkVersion (release)"
     * @return
     */
    static String getAndroidVersion() {
        String release = Build.VERSION.RELEASE;
        int sdkVersion = Build.VERSION.SDK_INT;
        return "Android " + sdkVersion + " (" + release +")";
    }

    /**
     * Return the current app version : "App versionCode (versionName)"
     * @return
     */
    static String getAppVersion(String appName) {
        String versionCode;
        try {
            PackageInfo pInfo = Galtalor.getAppContext().getPackageManager().getPackageInfo(Galtalor.getAppContext().getPackageName(), 0);
            String version = pInfo.versionName;
            versionCode = appName + " " + pInfo.versionCode + " (" + version+")";
        } catch (Exception pe) {
            versionCode = appName + " undefined";
        }
        return versionCode;
    }

    /**
     * Return the current app version name, or an empty string if unavailable
     * @return
     */
    static String getAppShortVersion() {
        String versionName = "";
        try{
            PackageInfo pInfo = Galtalor.getAppContext().getPackageManager().getPackageInfo(Galtalor.getAppContext().getPackageName(), 0);
            if (!TextUtils.isEmpty(pInfo.versionName)) {
                versionName = pInfo.versionName;
            }
        }
        catch(Exception e){
        }
        return versionName;
    }


    /**
     * Return the current device name
     * @return
     */
    static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalizeFirstLetter(model);
        }
        else{
            return capitalizeFirstLetter(manufacturer) + " " + model;
        }
    }

    /**
     * Return a unique identifier for the phone
     * @return
     */
    @SuppressLint("HardwareIds")
    public static String getPhoneId() {
        return Settings.Secure.getString(Galtalor.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Return the complete User-Agent header, with the current app version, device name and Android version
     * @param activityName
     * @return
     */
    public static String getUserAgent(String activityName, String notification) {
        return "Android - " + getAppVersion(activityName) + " - SDK v335 - " + getDeviceName() + " - " + getAndroidVersion() + " - " + getPhoneId() + " - " + notification;
    }
    /**
     * capitalize the first letter
     * @param s
     * @return
     */
    static String capitalizeFirstLetter(String s) {
        if(s != null &&  !TextUtils.isEmpty(s)){
            return s.substring(0, 1).toUpperCase() + s.substring(1);
        }
        else{
            return "";
        }
    }

    /***
     * Get the private non-transient fields and their values of the class passed as parameter using reflection
     * @param object
     * @return field names mapped to their values as strings
     */
    public static TreeMap<String, String> getClassSummary(Class cl, Object object){
        TreeMap summary = new TreeMap();
        for(Field f : cl.getDeclaredFields()){
            if((f.getModifiers() & Modifier.TRANSIENT)==0 &&( f.getModifiers() & Modifier.PRIVATE) !=0){
                try {
                    f.setAccessible(true);
                    f.get(object);
                    summary.put(f.getName(), f.get(object).toString());
                } catch (Exception e) {
                    summary.put(f.getName(), "[error]");
                }
            }
        }
        return summary;
    }

    /**
     * Parse an iso8601 string date to a calendar
     * @param date
     * @return
     */
    public static Calendar iso8601ToCalendar(String date) throws ParseException {
        Calendar calendar= GregorianCalendar.getInstance();
        // FORMAT_UTC reads the fraction as milliseconds, so a six-digit (microsecond) one is cut to three
        String date2=date.replace("Z", "+0000").replaceFirst("(\\.\\d{3})\\d+", "$1");
        calendar.setTime(FORMAT_UTC.parse(date2));
        return calendar;
    }

    /**
     * Format a calendar with the given format, replacing the "+" offset part with "Z"
     * @param date
     * @param format
     * @return
     */
    public static String calendarToIso8601(Calendar date, SimpleDateFormat format){
        String iso8601 = format.format(date.getTime());
        String partialIso8601 = iso8601.substring(0,iso8601.indexOf('+'));
        return partialIso8601+"Z";
    }
    /**
     * Scramble password on login
     * @param password
     * @return
     */
    public static String cypherPassword(String password){
        if(!TextUtils.isEmpty(password)) {
            Random random = new Random();
            int selection = random.nextInt(81);
            char[] pwdInput = password.toCharArray();
            String pwdOutput = "";
            int n = 0;
            int pwLength = pwdInput.length;

            for (char c : pwdInput) {
                int shift = ((n * selection) + (pwLength * pwLength));
                if (c >= 33 && c <= 126) {
                    if (c + shift > 126) {
                        c = (char) ((33 + ((shift - (126 - c)) % 94)));
                    } else {
                        c = (char) (c + shift);
                    }
                }
                pwdOutput += c;
                n++;
            }
            pwdOutput += (char) (33 + selection);
            return pwdOutput;
        }
        else{
            return "";
        }

    }

    public static String convertStringToBase64UTF8(String data) {
        String res = "";
        if (!TextUtils.isEmpty(data)) {
            byte[] values = data.getBytes(StandardCharsets.UTF_8);
            return Base64.encodeToString(values, Base64.DEFAULT);
        }
        return res;
    }
}
