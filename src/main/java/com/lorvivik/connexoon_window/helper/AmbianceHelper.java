/*
 * Specializes the shared ambiance helper for the window app. It matches action groups to a
 * scenario slot and to the current user, maps slot positions 1 to 4 to window-specific names, and
 * builds the protection-mode choice dialog. getScenario reads position and owner from the group
 * metadata through ActionGroupMetaDataParser. Positions outside 1 to 4 fall back to the parent
 * class, and protection modes with no listed title fall back to a generic error string.
 */
package com.lorvivik.connexoon_window.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.widget.TextView;

import com.drarefen.epos.models.ActionGroup;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.config.ConfigManager;
import com.lorvivik.connexoon.enums.ProtectionMode;
import com.lorvivik.connexoon.helper.ConnexoonAmbianceHelper;
import com.lorvivik.connexoon.parser.ActionGroupMetaDataParser;
import com.lorvivik.connexoon_window.ConnexoonW;
import com.lorvivik.connexoon_window.R;

public class AmbianceHelper extends ConnexoonAmbianceHelper
{
    @Override
    public String getScenario(ActionGroup actionGroup, int position, boolean getScenarioOID)
    {
        final String metaData = actionGroup.getMetadata();
        // A group can match only when its metadata position equals the requested slot; the
        // getScenarioOID flag does not change the result, which is always the group OID or null.
        if (ActionGroupMetaDataParser.getPositionFromMetaData(metaData) == position)
        {
            String userName = ConfigManager.getInstance().getUserName();
            // Version 2 and 3 metadata carry the user id, so ownership is checked against it;
            // older groups are matched by a " - <user name>" suffix on the group name instead.
            if (ActionGroupMetaDataParser.isMetaDataVersion2(metaData) || ActionGroupMetaDataParser.isMetaDataVersion3(metaData))
            {
                // A null user name never matches in this branch, so the method returns null.
                if (userName != null && ActionGroupMetaDataParser.getUserIdMetaData(metaData).equals(userName))
                {
                    return actionGroup.getActionGroupOID();
                }
            }
            else if (actionGroup.getActionGroupName().endsWith(" - " + userName))
            {
                return actionGroup.getActionGroupOID();
            }
            return null;
        }
        return null;
    }

    @Override
    protected String getConnexoonTag()
    {
        return ConnexoonW.TAG;
    }

    @Override
    public int getScenarioNameResourceForPosition(int position)
    {
        // Every position outside 1 to 4 goes to the parent here, so the return after the switch is
        // only the fallback Java needs because the switch has no default.
        if (position < 1 || position > 4) return super.getScenarioNameResourceForPosition(position);
        switch (position)
        {
            case 1:
                return R.string.connexoon_window_ambiance_home;
            case 2:
                return R.string.connexoon_window_ambiance_out;
            case 3:
                return R.string.connexoon_window_ambiance_holidays;
            case 4:
                return R.string.connexoon_window_ambiance_pause;

        }
        return super.getScenarioNameResourceForPosition(position);
    }

    @Override
    public Dialog getAmbianceProtectionDialog(Context context, int checkedItem, final ProtectionMode uiClass, DialogInterface.OnClickListener clickListener, DialogInterface.OnClickListener clickListener1)
    {
        // The items are on, off and unmanaged, in that order, so checkedItem 0, 1 or 2 preselects
        // them. clickListener receives item taps and clickListener1 receives the OK button.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        TextView title = new TextView(context);
        title.setText(getTitle(uiClass));
        title.setTypeface(title.getTypeface(), Typeface.BOLD);
        // Converts 10 dp to pixels for the title padding, so a density of 2.0 gives 20 px on each
        // side.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        title.setPadding(padding, padding, padding, padding);
        builder.setCustomTitle(title);

        final String[] array = {Connexoon.CONTEXT.getString(R.string.connexoon_advancedactions_on), Connexoon.CONTEXT.getString(R.string.connexoon_advancedactions_off), Connexoon.CONTEXT.getString(R.string.connexoon_advancedactions_unmanaged)};
        builder.setSingleChoiceItems(array, checkedItem, clickListener);
        builder.setPositiveButton(R.string.config_common_js_ok, clickListener1);
        AlertDialog alertDialog = builder.create();
        return alertDialog;
    }

    /**
     * Maps a protection mode to its title string resource; any mode not listed in the switch gets
     * R.string.error.
     */
    private int getTitle(ProtectionMode uiClass)
    {
        switch (uiClass)
        {
            case TimedProgrammation:
                return R.string.connexoon_configure_timedprogramming;
            case SimulationPresence:
                return R.string.connexoon_configure_presencesimulator;
            case ThermicProtection:
                return R.string.connexoon_protection_thermic;
            case LightProtection:
                return R.string.connexoon_protection_sun;
            case WindowProtection:
                return R.string.connexoon_protection_contact;
        }
        return R.string.error;
    }

}
