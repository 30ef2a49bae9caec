/*
 * Holds an ambiance's placement data (connexoon type, position and action group id) and five
 * protection modes, and writes them out as JSON text. The JSON constructors ask
 * ActionGroupMetaDataParser for the metadata version. Version 2 stores each protection as a
 * boolean mapped to on or off; other versions store a string that
 * AmbianceProtectionMode.fromString converts. Every protection starts as off, and the getters and
 * setters read and write the fields directly. toJSON appends all eight fields in a fixed order,
 * taking each protection's text from the mode's own toJSON.
 */
package com.lorvivik.connexoon.ambiance;

import com.drarefen.epos.sendable.Sendable;
import com.drarefen.epos.utils.JSONUtils;
import com.lorvivik.connexoon.enums.AmbianceProtectionMode;
import com.lorvivik.connexoon.parser.ActionGroupMetaDataParser;
import com.lorvivik.connexoon.sendable.IMetaData;

import org.json.JSONObject;

public class AmbianceEffect implements Sendable, IMetaData {

    private String appType;

    /**
     * Stays null unless the JSON holds ActionGroupOID or the setter is called; toJSON writes it in
     * either case.
     */
    private String actionGroupOid;

    /**
     * The single-argument JSON constructor sets -1 when Position is absent; the first constructor
     * stores the given value unchanged.
     */
    private int position;


    /**
     * These initializers run before any constructor body, so a null aeObj, or a missing key in
     * version 2, leaves that protection off.
     */
    private AmbianceProtectionMode mProtectionTime = AmbianceProtectionMode.off;
    private AmbianceProtectionMode mProtectionPres = AmbianceProtectionMode.off;
    private AmbianceProtectionMode mProtectionWin = AmbianceProtectionMode.off;
    private AmbianceProtectionMode mProtectionSun = AmbianceProtectionMode.off;
    private AmbianceProtectionMode mProtectionThermic = AmbianceProtectionMode.off;



    /**
     * Leaves actionGroupOid null and every protection off.
     */
    public AmbianceEffect(String appType, int position) {
        this.appType = appType;
        this.position = position;
    }

    /**
     * extension for protections
     * @param aeObj metadata
     * @param isTahomaConnexoonType unused
     */
    public AmbianceEffect(JSONObject aeObj, boolean isTahomaConnexoonType){
        // A null object returns early, leaving appType and actionGroupOid null, position 0 and all
        // protections off. Otherwise this constructor reads only the five protections, never
        // ConnexoonType, ActionGroupOID or Position.
        if (aeObj == null){
            return;
        }

        // The object is turned back into text so the parser can read the version from it.
        int version = ActionGroupMetaDataParser.getMetadataVersion(aeObj.toString());

        if (version == 2) {
            // optBoolean falls back to false for a missing key, so {"timeProtection":true} yields
            // time on and the other four off.
            mProtectionTime = aeObj.optBoolean("timeProtection", false) ? AmbianceProtectionMode.on : AmbianceProtectionMode.off;
            mProtectionPres = aeObj.optBoolean("presenceProtection", false) ? AmbianceProtectionMode.on : AmbianceProtectionMode.off;
            mProtectionWin = aeObj.optBoolean("windowProtection", false) ? AmbianceProtectionMode.on : AmbianceProtectionMode.off;
            mProtectionSun = aeObj.optBoolean("lightProtection", false) ? AmbianceProtectionMode.on : AmbianceProtectionMode.off;
            mProtectionThermic = aeObj.optBoolean("thermicProtection", false) ? AmbianceProtectionMode.on : AmbianceProtectionMode.off;
        }
        else {
            // A missing key is still passed to fromString, which alone decides the resulting mode.
            mProtectionTime = AmbianceProtectionMode.fromString(aeObj.optString("timeProtection"));
            mProtectionPres = AmbianceProtectionMode.fromString(aeObj.optString("presenceProtection"));
            mProtectionWin = AmbianceProtectionMode.fromString(aeObj.optString("windowProtection"));
            mProtectionSun = AmbianceProtectionMode.fromString(aeObj.optString("lightProtection"));
            mProtectionThermic = AmbianceProtectionMode.fromString(aeObj.optString("thermicProtection"));
        }
    }

    /**
     * extension to get protections
     * @param aeObj metadata
     */
    public AmbianceEffect(JSONObject aeObj){
        // There is no null check here, unlike the two-argument constructor, so a null aeObj throws
        // NullPointerException. ConnexoonType falls back to optString's default, while
        // ActionGroupOID falls back to null explicitly.
        appType = aeObj.optString("ConnexoonType");

        actionGroupOid = aeObj.optString("ActionGroupOID", null);
        // If value cannot be found return -1
        position = aeObj.optInt("Position", -1);
        // Version detection and the mapping below match the two-argument constructor, so both read
        // the same five lowercase keys.
        int version = ActionGroupMetaDataParser.getMetadataVersion(aeObj.toString());

        if (version == 2) {
            mProtectionTime = aeObj.optBoolean("timeProtection", false) ? AmbianceProtectionMode.on : AmbianceProtectionMode.off;
            mProtectionPres = aeObj.optBoolean("presenceProtection", false) ? AmbianceProtectionMode.on : AmbianceProtectionMode.off;
            mProtectionWin = aeObj.optBoolean("windowProtection", false) ? AmbianceProtectionMode.on : AmbianceProtectionMode.off;
            mProtectionSun = aeObj.optBoolean("lightProtection", false) ? AmbianceProtectionMode.on : AmbianceProtectionMode.off;
            // In version 2 this reads "thermicProtection" in lowercase, like the other keys and
            // the non-version-2 branch.
            mProtectionThermic = aeObj.optBoolean("thermicProtection", false) ? AmbianceProtectionMode.on : AmbianceProtectionMode.off;
        }
        else {
            mProtectionTime = AmbianceProtectionMode.fromString(aeObj.optString("timeProtection"));
            mProtectionPres = AmbianceProtectionMode.fromString(aeObj.optString("presenceProtection"));
            mProtectionWin = AmbianceProtectionMode.fromString(aeObj.optString("windowProtection"));
            mProtectionSun = AmbianceProtectionMode.fromString(aeObj.optString("lightProtection"));
            mProtectionThermic = AmbianceProtectionMode.fromString(aeObj.optString("thermicProtection"));
        }
    }

    public AmbianceProtectionMode getProtectionTime() {
        return mProtectionTime;
    }

    public AmbianceProtectionMode getProtectionPres() {
        return mProtectionPres;
    }

    public AmbianceProtectionMode getProtectionSun() {
        return mProtectionSun;
    }

    public AmbianceProtectionMode getProtectionWin() {
        return mProtectionWin;
    }

    /**
     * Returns the thermic field; the getter says Tempe while the setter says Thermic.
     */
    public AmbianceProtectionMode getProtectionTempe() {
        return mProtectionThermic;
    }

    public void setProtectionTime(AmbianceProtectionMode protectionTime) {
        mProtectionTime = protectionTime;
    }

    public void setProtectionPres(AmbianceProtectionMode protectionPres) {
        mProtectionPres = protectionPres;
    }

    public void setProtectionWin(AmbianceProtectionMode protectionWin) {
        mProtectionWin = protectionWin;
    }

    public void setProtectionSun(AmbianceProtectionMode protectionSun) {
        mProtectionSun = protectionSun;
    }

    public void setProtectionThermic(AmbianceProtectionMode mProtectionThermic) {
        this.mProtectionThermic = mProtectionThermic;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getActionGroupOid() {
        return actionGroupOid;
    }

    public void setActionGroupOid(String actionGroupOid) {
        this.actionGroupOid = actionGroupOid;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Built by string concatenation; keys start with capitals ("TimeProtection"), while both JSON
     * constructors read lowercase keys. The last parameter
     * passes false, presumably to drop the trailing separator.
     */
    @Override
    public String toJSON() {
        // Fields are appended in a fixed order: ConnexoonType, Position and ActionGroupOID, then
        // Time, Presence, Light, Window and Thermic protection.
        String result = "{";
        result += JSONUtils.formatParam("ConnexoonType", appType, true);
        result += JSONUtils.formatParam("Position", position, true);
        result += JSONUtils.formatParam("ActionGroupOID", actionGroupOid, true);

        // Each protection's value comes from AmbianceProtectionMode.toJSON, so that enum sets how
        // a mode appears in the output.
        result += JSONUtils.formatParam("TimeProtection", mProtectionTime.toJSON(), true);
        result += JSONUtils.formatParam("PresenceProtection", mProtectionPres.toJSON(), true);
        result += JSONUtils.formatParam("LightProtection", mProtectionSun.toJSON(), true);
        result += JSONUtils.formatParam("WindowProtection", mProtectionWin.toJSON(), true);
        result += JSONUtils.formatParam("ThermicProtection", mProtectionThermic.toJSON(), false);
        result += "}";
        return result;
    }
}
