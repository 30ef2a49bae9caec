/*
 * Answers runtime-permission checks for an Activity and remembers, per permission, whether it was
 * denied, storing the value through LocalPreferenceManager under the permission name followed by
 * the IS_DENIED suffix.
 */
package com.lorvivik.connexoon.manager;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.lorvivik.connexoon.Connexoon;

public class PermissionManager
{
  private static PermissionManager sInstance;

  private static final String IS_DENIED = ":isDenied:" + Connexoon.APP_NAME;

  public static PermissionManager getInstance()
  {
    if (sInstance == null)
    {
      sInstance = new PermissionManager();
    }
    return sInstance;
  }

  public boolean isPermissionPresent(Activity activity, String permission)
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
    {
      // Any state other than PERMISSION_DENIED counts as present.
      return activity.checkSelfPermission(permission) != PackageManager.PERMISSION_DENIED;
    } else
    {
      // Before API 23, permissions are granted at install time, so they are treated as present.
      return true;
    }
  }

  public boolean shouldHandle(Activity activity, String permission)
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
    {
      return activity.shouldShowRequestPermissionRationale(permission);
    } else
    {
      return true;
    }
  }

  public void setDenied(String permission, int value)
  {
    // The int is stored as its decimal string, e.g. PERMISSION_DENIED (-1) becomes "-1", which
    // isDenied parses back.
    LocalPreferenceManager.getInstance().saveCrypte(permission + IS_DENIED, value + "");
  }

  public boolean isDenied(String permission)
  {
    String value = LocalPreferenceManager.getInstance().getCrypte(permission + IS_DENIED);
    // A permission with nothing stored has never been recorded and reads as not denied; a
    // non-numeric stored value makes parseInt throw NumberFormatException.
    if (TextUtils.isEmpty(value))
    {
      return false;
    }
    Integer valueAsInteger = Integer.parseInt(value);
    return valueAsInteger == PackageManager.PERMISSION_DENIED;
  }
}
