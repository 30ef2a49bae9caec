/*
 * Answers questions about the gateway. These cover which box types the current gateway's feature
 * list enables, whether it counts as compatible, whether a given gateway has type 34 and subtype
 * 12, and how critical its pending update is. Each method reads the gateway manager's state at the
 * moment it is called, and nothing is cached between calls.
 */
package com.lorvivik.connexoon.manager;

import com.drarefen.epos.manager.GatewayManager;
import com.drarefen.epos.models.Feature;
import com.drarefen.epos.models.Gateway;

import java.util.ArrayList;
import java.util.List;

public class FeaturesManagerConnexoonManager {
    /**
     * Compared by exact, case-sensitive equality against feature names in getCompatibleApps.
     */
    public static final String CONNEXOON_ACCESS = "connexoon-access";
    public static final String CONNEXOON_TERRACE = "connexoon-terrace";
    public static final String CONNEXOON_WINDOW = "connexoon-window";

    private static FeaturesManagerConnexoonManager sInstance;

    public static FeaturesManagerConnexoonManager getInstance() {
        if (sInstance == null) sInstance = new FeaturesManagerConnexoonManager();
        return sInstance;
    }

    public enum ConnexoonBoxType {
        ConnexoonBoxTypeAccess,
        ConnexoonBoxTypeTerrace,
        ConnexoonBoxTypeWindow,
    }

    /**
     * Returns an empty list when there is no current gateway or no feature list. Each matching
     * feature adds one entry, so duplicates are kept, and unrecognised names are ignored.
     */
    private List<ConnexoonBoxType> getCompatibleApps() {
        List<ConnexoonBoxType> list = new ArrayList<>();
        if (GatewayManager.getInstance().getCurrentGateWay() == null) return list;

        List<Feature> features = GatewayManager.getInstance().getFeatures();

        if (features == null) return list;
        for (Feature feature : features) {

            if (feature.getName().equals(FeaturesManagerConnexoonManager.CONNEXOON_ACCESS)) {
                list.add(ConnexoonBoxType.ConnexoonBoxTypeAccess);
            } else if (feature.getName().equals(FeaturesManagerConnexoonManager.CONNEXOON_TERRACE)) {
                list.add(ConnexoonBoxType.ConnexoonBoxTypeTerrace);
            } else if (feature.getName().equals(FeaturesManagerConnexoonManager.CONNEXOON_WINDOW)) {
                list.add(ConnexoonBoxType.ConnexoonBoxTypeWindow);
            }
        }

        return list;
    }

    /**
     * True only for a current gateway of type 34 whose subtype is not 12. For example, type 34
     * with subtype 5 gives true, 34 with 12 gives false, and no gateway gives false.
     */
    public boolean isGatewayCompatibleWithApp(ConnexoonBoxType typeApp) {
        Gateway gateway = GatewayManager.getInstance().getCurrentGateWay();
        if (gateway == null) return false;

        return gateway.getType() == 34 && gateway.getSubType() != 12;
    }

    /**
     * Checks the gateway passed in rather than the current one, and is true exactly when type is
     * 34 and subtype is 12.
     */
    public boolean IsGatewaySoProfen(Gateway gateway) {
        if (gateway == null) return false;

        return gateway.getType() == 34 && gateway.getSubType() == 12;
    }

    /**
     * Falls back to UNKNOWN when no gateway is current.
     */
    public Gateway.UpdateCriticityLevel getGatewayCriticityLevel() {
        Gateway gateway = GatewayManager.getInstance().getCurrentGateWay();
        return gateway != null
                ? gateway.getUpdateCriticityLevel()
                : Gateway.UpdateCriticityLevel.UNKNOWN;
    }
}
