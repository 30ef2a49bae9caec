package com.lorvivik.connexoon.helper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.drarefen.epos.manager.ActionGroupManager;
import com.drarefen.epos.models.ActionGroup;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.config.ConfigManager;
import com.lorvivik.connexoon.enums.ProtectionMode;
import com.lorvivik.connexoon.parser.ActionGroupMetaDataParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Class provided to get & manage the mapping between scenarios created from iOS and their position.
 */
public class ConnexoonAmbianceHelper {

    /**
     *
     * @param position ActionGroup position
     * @return the scenario found for the position or null if position not available
     */
    public String getScenarioForPosition(int position, boolean existence) {
        // Copies the list so the loop works on a snapshot of the manager's action groups.
        List<ActionGroup> actionGroups = new ArrayList<>(ActionGroupManager.getInstance().getActionGroups().size());
        actionGroups.addAll(ActionGroupManager.getInstance().getActionGroups());
        for (ActionGroup actionGroup : actionGroups) {
            String tag = ActionGroupMetaDataParser.getConnexoonTypeFromMetaData(actionGroup.getMetadata());
            // Only action groups whose metadata tag matches this app's tag are checked. The first
            // non-null OID from getScenario wins.
            if (!TextUtils.isEmpty(tag) && getConnexoonTag().equalsIgnoreCase(tag)) {
                String oid = getScenario(actionGroup, position, existence);
                if (oid != null) {
                    return  oid;
                }
            }
        }
        return null;
    }

    /**
     *
     * @return the tag to identify the scenario from agent for current app type
     */
    protected String getConnexoonTag () {
        return Connexoon.SCENARIO_TAG;
    }

    /**
     *
     * @param position ActionGroup position
     * @return the scenario found for the position or null if position not available
     */
    public String getScenarioForPosition(int position) {

        return getScenarioForPosition(position, true);
    }

    /**
     *
     * @param scenario scenario to be verified if is available
     * @param position the position of scenario
     * @param existence if check also in existence list
     */
    public String getScenario(ActionGroup scenario, int position, boolean existence) {
        return null;
    }

    /**
     * Default implementation, meant to be overridden
     * @param actionGroup the scenario to check
     * @param position the position of scenario
     * @return scenario supported by terrace
     */
    public boolean isSupportedByTerrace(ActionGroup actionGroup, int position) {
        return false;
    }

    /**
     *
     * @param position the fixed position of scenario
     * @return the string resource of the scenario name
     */
    public int getScenarioNameResourceForPosition(int position) {
        return -1;
    }

    /**
     * Finds a scenario named "<Prefix> - <name> - <user>" for positions 1 to 4. Returns null for
     * any other position or when the manager has no action groups.
     */
    public ActionGroup getIosCretedAmbiance(int position, List<ActionGroup> existingScenarios) {
        if (position < 1 || position > 4) {
            return null;
        }
        if (ActionGroupManager.getInstance().getActionGroups() == null) {
            return null;
        }

        String prefixName = "";
        // The unknown type leaves the prefix empty, so every name ending with the user name
        // matches.
        switch (Connexoon.APP_TYPE) {
            case ACCESS:
                prefixName = "Access";
                break;
            case TERRACE:
                prefixName = "Terrace";
                break;
            case WINDOW:
                prefixName = "Window";
                break;
        }
        List<ActionGroup> actionGroups = null;
        String userName = ConfigManager.getInstance().getUserName();

        for (ActionGroup actionGroup : existingScenarios) {
            if (actionGroup.getActionGroupName().startsWith(prefixName) && actionGroup.getActionGroupName().endsWith(userName)) {
                if (actionGroups == null) {
                    actionGroups = new ArrayList<>();
                }
                actionGroups.add(actionGroup);
            }
        }
        int resName = getScenarioNameResourceForPosition(position);
        String language = Locale.getDefault().getLanguage();
        if (actionGroups != null) {
            for (ActionGroup ag : actionGroups) {

                // Removes the prefix and user parts to leave the localized scenario name.
                String scenarioName = ag.getActionGroupName().replace(prefixName + " - ", "").replace(" - " + userName, "");

                // A name that contains the current-language string must also equal it after
                // trimming; otherwise it is checked against each supported language.
                if (scenarioName.contains(Connexoon.CONTEXT.getString(resName))) {
                    if (scenarioName.trim().equalsIgnoreCase(Connexoon.CONTEXT.getString(resName))) {
                        return ag;
                    }
                } else {
                    boolean addScenario = false;
                    for (String localLanguage : Connexoon.LANGUAGE_LOCALS_SUPPORTED) {
                        if (isPresentLocal(resName, scenarioName.trim(), localLanguage))  {
                            addScenario = true;
                            break;
                        }
                    }

                    //load the resources again for the current language
                    isPresentLocal(resName, "fake", language);
                    if (addScenario) {
                        return ag;
                    }
                }
            }
        }
        return null;
    }


    /**
     * Compares scenarioName, ignoring case, with the string for resName in the given locale. An
     * empty locale never matches.
     */
    public boolean isPresentLocal(int resName, String scenarioName, String localLanguage) {

        Resources currentAppResources = Connexoon.CONTEXT.getResources();

        AssetManager currentAssetManager = currentAppResources.getAssets();
        DisplayMetrics currentResourceDisplayMetrics = currentAppResources.getDisplayMetrics();
        Configuration currentConfiguration = new Configuration(currentAppResources.getConfiguration());
        Locale localeLanguage = new Locale(localLanguage);
        currentConfiguration.locale = localeLanguage;
        Resources localeLanguageResource = new Resources(currentAssetManager, currentResourceDisplayMetrics, currentConfiguration);
        String languageName = localeLanguageResource.getString(resName);
        return !TextUtils.isEmpty(localLanguage) && languageName.equalsIgnoreCase(scenarioName);

    }

    public Dialog getAmbianceProtectionDialog(Context context, int text, ProtectionMode mode, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        return null;

    }
}
