package com.lorvivik.connexoon.helper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.manager.LocalPreferenceManager;
import com.lorvivik.connexoon.utils.IntentUtils;

/**
 * Helper class to simplify cases where check and start a runtime permission is not enough
 */
public class DialogHelper {

    /**
     * Yes/no dialog with the app title. Choosing no only dismisses it.
     */
    private static AlertDialog getCommonPermissionDialog(final Activity activity, int request, DialogInterface.OnClickListener okListener) {
        String message = Connexoon.CONTEXT.getString(request);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.connexoon_dialog_title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.config_common_js_yes, okListener);
        builder.setNegativeButton(R.string.config_common_js_no, null);
        return builder.create();
    }

    /**
     *
     * @param request need message to display before permission popup
     * @param activity that call method
     * @return dialog asking for permission
     */
    public static AlertDialog getEnableGPSDialog(int request, final Activity activity) {
        if (activity == null) {
            return null;
        }
        return getCommonPermissionDialog(activity, request, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });

    }

    /**
     *
     * @param request need message to display before permission popup
     * @param activity that call method
     * @return dialog asking for permission
     */
    public static AlertDialog getEnableLocationDialog(int request, final Activity activity) {
        if (activity == null) {
            return null;
        }
        return DialogHelper.getCommonPermissionDialog(activity, request, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (LocalPreferenceManager.getInstance().isNeverShowForPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    activity.startActivity(IntentUtils.getIntentToOpenAppSettings(Connexoon.CONTEXT.getPackageName()));
                } else {
                    activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},  Connexoon.PERMISSION_CODE_FINE_LOCATION);
                }
            }
        });

    }
}
