/*
 * Upgrades the stored metadata of the window app's four ambiance scenarios to version 3. init
 * looks up the scenario ids at positions 1 to 4 and passes each one on. For each id, the matching
 * action group is fetched and its metadata read. Only when the parser reports version 2 are the
 * five boolean protection flags replaced by protection-mode values and the version set to 3, after
 * which the group is saved back through the action group manager. Groups at version 3 or any other
 * version are left alone, so running it again changes nothing already migrated.
 */
package com.lorvivik.connexoon.manager;

import android.text.TextUtils;

import com.drarefen.epos.manager.ActionGroupManager;
import com.drarefen.epos.models.ActionGroup;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.enums.AmbianceProtectionMode;
import com.lorvivik.connexoon.parser.ActionGroupMetaDataParser;
import com.lorvivik.connexoon.sendable.IMetaData;

import org.json.JSONObject;

public class AmbianceMetaDataCompat implements IMetaData {

    /**
     * Created on the first getInstance call and reused afterwards; the check-then-assign has no
     * locking.
     */
    private static AmbianceMetaDataCompat sInstance;

    public static AmbianceMetaDataCompat getInstance() {
        if (sInstance == null) sInstance = new AmbianceMetaDataCompat();
        return sInstance;
    }

    //This is our migration for the metadata on our scenarios for Ambiances to Version 3
    public void init() {
        // Runs only for the WINDOW app type; every other type leaves scenario metadata untouched.
        if (Connexoon.APP_TYPE == Connexoon.Type.WINDOW) {
            // An empty or null id for a position is skipped inside setConnexoonAmbianceToVersion3,
            // so unassigned positions are harmless.
            setConnexoonAmbianceToVersion3(Connexoon.AMBIANCE_HELPER.getScenarioForPosition(1));
            setConnexoonAmbianceToVersion3(Connexoon.AMBIANCE_HELPER.getScenarioForPosition(2));
            setConnexoonAmbianceToVersion3(Connexoon.AMBIANCE_HELPER.getScenarioForPosition(3));
            setConnexoonAmbianceToVersion3(Connexoon.AMBIANCE_HELPER.getScenarioForPosition(4));
        }
    }

    private void setConnexoonAmbianceToVersion3(String ambianceId) {
        if (TextUtils.isEmpty(ambianceId)) return;
        ActionGroup actionGroup = ActionGroupManager.getInstance().getActionGroupById(ambianceId);
        // A missing group or empty metadata string ends the method with no change.
        if (actionGroup != null && !TextUtils.isEmpty(actionGroup.getMetadata())) {
            JSONObject jsonObject = null;
            // A parse failure is only logged, and jsonObject stays null.
            try {
                jsonObject = new JSONObject(actionGroup.getMetadata());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The version is read from the raw metadata string by the parser, separately from the
            // JSONObject parsed above.
            int metadataversion = ActionGroupMetaDataParser.getMetadataVersion(actionGroup.getMetadata());
            switch (metadataversion) {
                case 3:
                    //Already a version 3 metadata
                    break;
                case 2:
                    // A missing key counts as false and so maps to off; e.g. metadata holding only
                    // "timeProtection": true gives time on and the other four off.
                    AmbianceProtectionMode timeProtection = jsonObject.optBoolean("timeProtection", false) ?
                            AmbianceProtectionMode.on :
                            AmbianceProtectionMode.off;
                    AmbianceProtectionMode presenceProtection = jsonObject.optBoolean("presenceProtection", false) ?
                            AmbianceProtectionMode.on :
                            AmbianceProtectionMode.off;
                    AmbianceProtectionMode lightProtection = jsonObject.optBoolean("lightProtection", false) ?
                            AmbianceProtectionMode.on :
                            AmbianceProtectionMode.off;
                    AmbianceProtectionMode windowProtection = jsonObject.optBoolean("windowProtection", false) ?
                            AmbianceProtectionMode.on :
                            AmbianceProtectionMode.off;
                    AmbianceProtectionMode thermicProtection = jsonObject.optBoolean("thermicProtection", false) ?
                            AmbianceProtectionMode.on :
                            AmbianceProtectionMode.off;
                    // Each flag is overwritten in place under the same key with its mode's JSON
                    // form. metaDataVersion is stamped as 3 so a later run lands in case 3 and
                    // skips this group.
                    try {
                        jsonObject.put("timeProtection", timeProtection.toJSON());
                        jsonObject.put("presenceProtection", presenceProtection.toJSON());
                        jsonObject.put("windowProtection", windowProtection.toJSON());
                        jsonObject.put("lightProtection", lightProtection.toJSON());
                        jsonObject.put("thermicProtection", thermicProtection.toJSON());
                        jsonObject.put("metaDataVersion", 3);

                        // The builder starts from the existing group and swaps in the rewritten
                        // metadata, keeping the other fields; the manager then stores the new
                        // group.
                        ActionGroup newActionGroup = new ActionGroup.Builder(actionGroup)
                                .metadata(jsonObject.toString()).build();

                        ActionGroupManager.getInstance().updateActionGroup(newActionGroup);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Versions other than 2 and 3 are not migrated.
                default:
                    break;
            }
        }
    }
}
