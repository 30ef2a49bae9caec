/*
 * Base activity that hides the title bar, logs each creation under the ActivityStack tag with the
 * subclass name, and handles permission results for three request codes. For each code, the first
 * permission and its grant result are passed to PermissionManager.setDenied. A fine-location
 * denial also records in LocalPreferenceManager whether the system will prompt again, then shows a
 * toast. Small helpers attach one listener to many views and build short toasts.
 */
package com.lorvivik.connexoon.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.manager.LocalPreferenceManager;
import com.lorvivik.connexoon.manager.PermissionManager;

public class ConnexoonActivity extends AbstractActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before content is set, so subclasses have to call
        // setContentView after super.onCreate, as AppRatingActivity does.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Log.d("ActivityStack", "OnCreate " + getClass().getSimpleName());
    }

    /**
     * Each view gets the same listener in array order; an empty call does nothing, and a null
     * entry throws NullPointerException.
     */
    public void setOnclick(View.OnClickListener listener, View... views) {
        for (int i = 0; i < views.length; i++) {
            views[i].setOnClickListener(listener);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only index 0 is read, so a request covering several permissions records just the first
        // one.
        if (requestCode == Connexoon.PERMISSION_CALL) {
            // Android passes empty arrays when the permission dialog is interrupted; this check
            // keeps index 0 from being read in that case.
            if (permissions.length > 0 && grantResults.length > 0) {
                PermissionManager.getInstance().setDenied(permissions[0], grantResults[0]);
                int granted = PackageManager.PERMISSION_GRANTED;
                boolean permissionAccepted = grantResults[0] == granted;
            }
        } else if (requestCode == Connexoon.PERMISSION_CAMERA) {
            if (permissions.length > 0 && grantResults.length > 0) {
                PermissionManager.getInstance().setDenied(permissions[0], grantResults[0]);
                int granted = PackageManager.PERMISSION_GRANTED;
                boolean permissionAccepted = grantResults[0] == granted;
            }
        } else if (requestCode == Connexoon.PERMISSION_CODE_FINE_LOCATION) { // requestCode for FINE_LOCATION
            // When the arrays are empty nothing is recorded, and the else branch relies on them
            // being non-empty.
            if (permissions.length == 0 && grantResults.length == 0) {

            } else {
                PermissionManager.getInstance().setDenied(permissions[0], grantResults[0]);
                // A grant only updates PermissionManager above; the preference flag and the toasts
                // apply to denials only.
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
//                    Permission denied and the dialog won't be shown again, launch toast to redirect the user to the Settings menu to change their setting
                    if (!shouldShowRequestPermissionRationale(permissions[0])) {
                        LocalPreferenceManager.getInstance().neverShowForPermission(permissions[0], true);
//                        Toast to warn the user to their settings
                        Toast.makeText(Connexoon.CONTEXT, "Location feature won't work unless you grant the permission by going to your app in the setting and granting permission", Toast.LENGTH_LONG).show();


                    } else {
                        // A denial where a rationale can still be shown stores false, which resets
                        // an earlier true for this permission name.
                        LocalPreferenceManager.getInstance().neverShowForPermission(permissions[0], false);

//                        first deny, Toast notifying that the permission was denied
                        Toast.makeText(Connexoon.CONTEXT, R.string.connexoon_access_location_service_deny, Toast.LENGTH_SHORT).show();

                    }
                }
            }
        }
    }

    /**
     * Returns the toast without showing it, so the caller must call show().
     */
    public Toast getSnackBar(View view, String text) {
        return Toast.makeText(this, text, Toast.LENGTH_SHORT);
    }

    /**
     * Same as the String overload, but the text comes from a string resource id.
     */
    public Toast getSnackBar(View view, int text) {
        return Toast.makeText(this, text, Toast.LENGTH_SHORT);
    }
}
