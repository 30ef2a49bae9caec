/*
 * Picks an optional brand drawable for the login screen and the menu, keeping a marker in
 * LocalPreferenceManager under "brand" plus the app name. The menu check writes or clears that
 * marker from the current gateway, and the login check reads it back; both return -1 when no brand
 * applies.
 */
package com.lorvivik.connexoon.helper;

import android.text.TextUtils;

import com.drarefen.epos.manager.GatewayManager;
import com.drarefen.epos.models.Gateway;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.manager.LocalPreferenceManager;

/**
 *  helper to handle different type of dongle
 */

public class GatewayHelper
{

    /**
     * Reads the marker last written by getSpecialBrandForMenu, so it only returns a drawable after
     * that method has saved one.
     */
    public static int getSpecialBrandForLogin() {
        String type = LocalPreferenceManager.getInstance().getCrypte("brand" +
                                                                             Connexoon.APP_NAME);
        if ((!TextUtils.isEmpty(type)) && (type.equalsIgnoreCase("icon_brand_wisniowski"))) {
            return R.drawable.icon_brand_wisniowski;
        }
        return -1;
    }

    public static int getSpecialBrandForMenu() {
        Gateway gateway = GatewayManager.getInstance().getCurrentGateWay();
        // A gateway with subtype 8 stores the marker; any other gateway, or none, removes it, so
        // login reflects the most recent menu check.
        if ((gateway != null) && (gateway.getSubType() == 8)) {
            LocalPreferenceManager.getInstance().saveCrypte("brand" + Connexoon.APP_NAME, "icon_brand_wisniowski");
            return R.drawable.icon_wisnowski_menu;
        }
        LocalPreferenceManager.getInstance().removeKey("brand" + Connexoon.APP_NAME);
        return -1;
    }

}
