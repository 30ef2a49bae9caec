/*
 * Decides whether to prompt the user to rate the app, and records the answer in two stores. One is
 * a server-side user preference that holds a JSON RatingModel under a name chosen per app type.
 * The other is local storage holding the previous build, a next-prompt date in seconds and a rated
 * flag. showAppRating consults the server preference first, then the local values.
 * createAndSendRating writes both stores, so later checks see the rating.
 */
package com.lorvivik.connexoon.helper;

import android.text.TextUtils;
import android.util.Log;

import com.drarefen.epos.agent.EPOSAgent;
import com.drarefen.epos.manager.UserPreferencesManager;
import com.drarefen.epos.models.UserPreference;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.manager.LocalPreferenceManager;
import com.lorvivik.connexoon.models.RatingModel;
import com.lorvivik.connexoon.utils.AppUtils;
import com.lorvivik.connexoon.utils.DateUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class AppRatingHelper {

    /**
     * Number of days added to now when scheduling the earliest next prompt.
     */
    private static final int MAX_APP_RATING_TRACK_DATE_INTERVAL = 7;

    /**
     * Set from Connexoon.APP_TYPE at the start of showAppRating and inside createUpdatePreference,
     * then read at once as the preference name.
     */
    private static String PREF_CONNEXOON_ANDROID_RATING;

    public static boolean showAppRating() {

        if (EPOSAgent.isOffLine()) {
            //no app rating in off-line mode
            return false;
        }
        switch (Connexoon.APP_TYPE) {
            case ACCESS:
                PREF_CONNEXOON_ANDROID_RATING = "com.access.rating.data";
                break;
            case TERRACE:
                PREF_CONNEXOON_ANDROID_RATING = "com.terrace.rating.data";
                break;
            case WINDOW:
                PREF_CONNEXOON_ANDROID_RATING = "com.window.rating.data";
                break;
            case unknown:
                PREF_CONNEXOON_ANDROID_RATING = "com.connexoon.io.rating.data";
                break;
        }
        // With no stored server rating, the version checks are skipped and only local state
        // decides.
        UserPreference prefExist = UserPreferencesManager.getInstance().getFirstUserPreferenceByName(PREF_CONNEXOON_ANDROID_RATING);
        if (prefExist != null) {
            // isPreferenceLater is true only when the stored version equals the current build.
            // canByPassLaterForPresentVersion then returns false, so a "LATER" answer suppresses
            // the prompt for the whole build.
            if (isPreferenceLater(prefExist)) {
                //user chose later for the current version
                if (!canByPassLaterForPresentVersion(prefExist)) {
                    return false;
                }
            } else {
                // A positive rating from any version suppresses the prompt for good; an unrated
                // answer suppresses it until the build changes.
                if (isRated(prefExist)) {
                    return false;
                }
                if (!isDifferentVersion(prefExist)) {
                    //version did not change
                    return false;
                }
            }
        }

        final String previousBuild = LocalPreferenceManager.getInstance().getPreviousBuild();
        if (prefExist != null) {
            // getBuildFromPreference returns "" when the value is empty or unparsable, so this
            // match then fails and the checks continue.
            if (getBuildFromPreference(prefExist).equals(AppUtils.INSTANCE.getBuildAppRating())) {
                return false;
            }
            // No previous build recorded: schedule the first prompt
            // MAX_APP_RATING_TRACK_DATE_INTERVAL days ahead, clear the rated flag and do not
            // prompt yet.
            if (TextUtils.isEmpty(previousBuild)) {
                // save next date if no previous build
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_YEAR, MAX_APP_RATING_TRACK_DATE_INTERVAL);
                LocalPreferenceManager.getInstance().setAppRatingDate(AppUtils.INSTANCE.getBuildAppRating(),
                        calendar.getTimeInMillis() / 1000L);
                LocalPreferenceManager.getInstance().setAppIsRated(false);
                return false;
            }
            previousBuild.equalsIgnoreCase(AppUtils.INSTANCE.getBuildAppRating());
        }

        // The same first-run scheduling, for when no server preference exists.
        if (TextUtils.isEmpty(previousBuild)) {
            // save next date if no previous build
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, MAX_APP_RATING_TRACK_DATE_INTERVAL);
            LocalPreferenceManager.getInstance().setAppRatingDate(AppUtils.INSTANCE.getBuildAppRating(), calendar.getTimeInMillis() / 1000L);
            LocalPreferenceManager.getInstance().setAppIsRated(false);
            return false;
        }

        if (LocalPreferenceManager.getInstance().isAppRated()) {
            Log.i("AppRating", "App already rated");
            return false;
        }
        Calendar currentCal = Calendar.getInstance();
        Calendar trackCal = Calendar.getInstance();
        // The date is stored in seconds, so it is scaled back to milliseconds before comparing.
        trackCal.setTimeInMillis((LocalPreferenceManager.getInstance().getAppRatingDate()) * 1000L);
        Log.i("AppRating",  "Show rating - current : " + DateUtils.getFormattedDateWithYear(currentCal.getTimeInMillis())
                + " days from last : " +  DateUtils.getFormattedDateWithYear(trackCal.getTimeInMillis()));
        // Prompts only once now is strictly past the tracked moment. A date saved on day 0 at
        // 10:00 plus 7 days first allows the prompt after day 7 at 10:00.
        return currentCal.getTimeInMillis() > trackCal.getTimeInMillis();
    }


    /**
     *
     * @param pref
     * @return decide if user has selected the later option for the current version
     */
    private static boolean isPreferenceLater(UserPreference pref) {
        // True only when the stored rate is 0 or less, the comment equals "LATER" ignoring case,
        // and the version equals the current build. Empty values and any parse failure, including
        // a non-numeric rate, give false.
        String value = pref.getValue();
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        try {
            RatingModel model = RatingModel.Companion.fromJson(value);
            int rate = Integer.parseInt(model.getRate());

            //if rate is 0 then the user has selected Later
            if (rate <= 0 && !TextUtils.isEmpty(model.getComment()) &&
                    model.getComment().equalsIgnoreCase("LATER") &&
                    model.getVersion().equals(AppUtils.INSTANCE.getBuildAppRating())) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Empty or unparsable values give false, so showAppRating treats them as the same version and
     * does not prompt.
     */
    private static boolean isDifferentVersion(UserPreference pref) {
        String value = pref.getValue();
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        try {
            RatingModel model = RatingModel.Companion.fromJson(value);
            return !model.getVersion().equals(AppUtils.INSTANCE.getBuildAppRating());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }
    /**
     *
     * @param pref
     * @return if is rate
     */
    private static boolean isRated(UserPreference pref) {
        // A stored rate above 0 counts as rated; empty, zero, negative or unparsable rates do not.
        String value = pref.getValue();
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        try {
            RatingModel model = RatingModel.Companion.fromJson(value);
            int rate = Integer.parseInt(model.getRate());

            if (rate > 0) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     *
     * @param pref
     * @return true if the stored rating does not belong to the current version
     */
    private static boolean canByPassLaterForPresentVersion(UserPreference pref) {
        // Empty values or JSON that fails to parse give true, which lets the later checks decide.
        String value = pref.getValue();
        if (TextUtils.isEmpty(value)) {
            return true;
        }
        try {

            RatingModel model = RatingModel.Companion.fromJson(value);

            return !(model.getVersion().equals(AppUtils.INSTANCE.getBuildAppRating()));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     *
     * @param pref the pref object
     * @return the version from preference
     */

    private static String getBuildFromPreference(UserPreference pref) {
        // Returns "" for an empty value or a JSON failure, otherwise the stored version.
        String value = pref.getValue();
        if (TextUtils.isEmpty(value)) {
            return "";
        }

        try {
            RatingModel model = RatingModel.Companion.fromJson(value);
            return model.getVersion();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     *
     * @param rate that user chose
     * @param comment that user can send us
     * @param time rating time in milliseconds
     */
    public static void createAndSendRating(float rate, String comment, final Long time) {
        // The float rate is truncated, so 4.9 is stored as "4". The time is stored in seconds, so
        // 90500 ms becomes "90".
        final RatingModel model = new RatingModel();
        model.setRate((int) rate + "");
        model.setComment(comment);
        model.setDate(((time / 1000L)) + "");
        model.setVersion(AppUtils.INSTANCE.getBuildAppRating());
        model.setPlatform("android");

        createUpdatePreference(model);
        LocalPreferenceManager.getInstance().setAppRatingDate(AppUtils.INSTANCE.getBuildAppRating(), time / 1000L);
        // Once set, showAppRating returns false at its local rated check.
        LocalPreferenceManager.getInstance().setAppIsRated(true);
    }

    private static void createUpdatePreference(RatingModel model) {
        try {
            // Serialises to JSON, URL-encodes it as UTF-8 and writes it to the server preference.
            JSONObject jsonObject = RatingModel.Companion.toJson(model);
            if (jsonObject == null) {
                // A null JSON object writes nothing to either the server or the local store.
                return;
            }
            String value = jsonObject.toString();
            try {
                value = URLEncoder.encode(value, "UTF-8");
                // URLEncoder turns spaces into "+". This swaps them for %20, and the encoded JSON
                // escape "\n" (%5Cn) also becomes %20.
                value = value.replace("+", "%20");
                value = value.replace("%5Cn","%20");
            } catch (UnsupportedEncodingException e) {
                // If encoding fails, the raw JSON string is stored instead.
                e.printStackTrace();
            }
            switch (Connexoon.APP_TYPE) {
                case ACCESS:
                    PREF_CONNEXOON_ANDROID_RATING = "com.access.rating.data";
                    break;
                case TERRACE:
                    PREF_CONNEXOON_ANDROID_RATING = "com.terrace.rating.data";
                    break;
                case WINDOW:
                    PREF_CONNEXOON_ANDROID_RATING = "com.window.rating.data";
                    break;
                case unknown:
                    PREF_CONNEXOON_ANDROID_RATING = "com.connexoon.io.rating.data";
                    break;
            }
            UserPreference prefExist = UserPreferencesManager.getInstance().getFirstUserPreferenceByName(PREF_CONNEXOON_ANDROID_RATING);
            // Updates the first preference with this name by its OID; otherwise it creates one, so
            // repeated ratings overwrite a single record.
            if (prefExist != null) {
                UserPreferencesManager.getInstance().updateUserPreference(prefExist.getOid(), value);
            } else {
                UserPreferencesManager.getInstance().createUserPreference(PREF_CONNEXOON_ANDROID_RATING, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
