/*
 * Small shared UI and lookup helpers. It builds a readable device model name, creates two simple
 * yes/no dialogs, and filters widget action groups down to those tagged for a given user. The
 * group filter reads metadata through ActionGroupMetaDataParser and treats version 2 or 3 metadata
 * differently from older metadata.
 */
package com.lorvivik.connexoon.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.config.ConfigManager;
import com.lorvivik.connexoon.parser.ActionGroupMetaDataParser;
import com.lorvivik.connexoon.widgets.WidgetConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Its a class which contains functions that are used at multiple places
 */
public class GeneralHelper {

    /**
     * The manufacturer is dropped when the model already starts with it, using a case-sensitive
     * check. Otherwise the result is the capitalized manufacturer followed by the model as it is.
     */
    public static String getDeviceModelName()
    {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases the first letter after the start or after whitespace. Non-letters do not reset
     * the flag, so "a 2b" becomes "A 2B". Empty or null input is returned unchanged.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        String phrase = "";
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }
        return phrase;
    }

    /**
     * Returns the dialog unshown, so the caller must show it. Yes opens the system location
     * settings and No only dismisses. A null activity gives null.
     */
    public static AlertDialog getEnableGPSDialog(int res, final Activity activity) {
        if (activity == null) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Connexoon");
        builder.setMessage(res);
        builder.setPositiveButton(R.string.config_common_js_yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                });
        builder.setNegativeButton(R.string.config_common_js_no, null);
        return builder.create();
    }

    /**
     * Shows the dialog at once. Only OK runs the given listener; No just dismisses.
     */
    public static void showLocationWarningDialog(
            Context context, DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Connexoon");
        String text = "Make sure you are near your door and update location";
        builder.setMessage(text);
        builder.setNegativeButton(R.string.config_common_js_no, null);
        builder.setPositiveButton(R.string.config_common_js_ok, clickListener);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * return the action group of connexoon
     * @param groups list of groups
     * @return the Connexoon action groups of the current user
     */
    public static List<WidgetConfig> getGroup(List<WidgetConfig> groups) {
        // Uses the user name from ConfigManager as the user id for the filter below.
        String userId = ConfigManager.getInstance().getUserName();
        return getGroup(groups,userId);
    }
    /**
     * Null groups give null, and an empty list gives an empty list. Version 2 or 3 metadata must
     * match the type, compared ignoring case, and the user id from the metadata, compared exactly.
     * Older metadata needs an exact type match and a label ending in " - " plus the user id.
     */
    public static List<WidgetConfig> getGroup(List<WidgetConfig> groups, String userId) {
        if (groups == null) {
            return null;
        }
        List<WidgetConfig> configGroups = new ArrayList<WidgetConfig>();
        for (WidgetConfig group : groups) {
            String metaData = group.getMetaData();
            String type = ActionGroupMetaDataParser.getConnexoonTypeFromMetaData(metaData);
            if (ActionGroupMetaDataParser.isMetaDataVersion2(metaData)||ActionGroupMetaDataParser.isMetaDataVersion3(metaData)) {
                // New version of Action Group metadata
                String metaDataUserId = ActionGroupMetaDataParser.getUserIdMetaData(metaData);
                if (!TextUtils.isEmpty(metaData)&&"ConnexoonT".equalsIgnoreCase(type)&&userId != null
                        &&!TextUtils.isEmpty(metaDataUserId)&&!TextUtils.isEmpty(metaDataUserId)
                        &&userId.equals(metaDataUserId)) {

                    configGroups.add(group);
                }
            } else {
                // Old version of Action Group metadata
                if (type != null && type.equals("ConnexoonT")) {
                    if (group.getLabel().endsWith(" - " + userId)) {
                        configGroups.add(group);
                    }
                }
            }
        }
        return configGroups;
    }
}
