/*
 * Base class for the external services screens. Its companion holds a process-wide selected
 * service type and a forceShow flag, both readable from Java as statics. The companion helpers
 * open an installed app through its launch intent, or fall back to that package's Play Store page
 * through an ACTION_VIEW link. Each Services entry carries a package name and routes through the
 * same helper. Subclasses get a lazy view-binding helper and EPOSAgent foreground and background
 * reporting on resume and pause.
 */
package com.lorvivik.connexoon.activities.services

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import android.view.View
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import com.drarefen.epos.agent.EPOSAgent
import kotlin.Lazy

abstract class ServicesActivity : AppCompatActivity() {
    companion object {
        /**
         * A single shared value across all activities, starting as UNKNOWN.
         */
        @JvmStatic
        var serviceType: Services = Services.UNKNOWN

        /**
         * ServicesIntroActivity sets this flag back to false in its onCreate.
         */
        @JvmStatic
        var forceShow: Boolean = false

        /**
         * getApplicationInfo throws NameNotFoundException for a package that is not installed,
         * which maps to false. Any other exception propagates to the caller.
         */
        private fun isAppInstalled(context: Context, packageNameForApp: String): Boolean {
            return try {
                context.packageManager.getApplicationInfo(packageNameForApp, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                Log.e("TaHoma", "App not found")
                false
            }
        }

        fun openExternalAppOrGoToStore(activity: Activity, packageName: String) {
            val launchIntent = if (isAppInstalled(activity, packageName)) {
                activity.packageManager.getLaunchIntentForPackage(
                    packageName
                )
            } else null
            if (launchIntent != null) {
                // getLaunchIntentForPackage can return null for an installed package with no
                // launcher entry; in that case the store page is opened instead.
                activity.startActivity(launchIntent)
            } else {
                openViewLink(
                    "https://play.google.com/store/apps/details?id=$packageName",
                    activity
                )
            }
        }

        /**
         * A null activity is a no-op. If startActivity throws, for example because no app handles
         * the URI, the exception is printed and swallowed.
         */
        fun openViewLink(link: String, activity: Activity?) {
            if (activity == null) return
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The lookup is deferred until the first access, so properties declared with it can be used
     * only after setContentView. A wrong view type fails with ClassCastException at that first
     * access.
     */
    fun <T : View> Activity.bind(@IdRes res: Int): Lazy<T> {
        @Suppress("UNCHECKED_CAST")
        return lazy { findViewById<View>(res) as T }
    }

    override fun onResume() {
        super.onResume()
        EPOSAgent.appIsInForeground()
    }

    override fun onPause() {
        super.onPause()
        EPOSAgent.appIsInBackground()
    }

    enum class Services(private val packageNameForApp: String) {
        GOOGLE_ASSISTANT(("com.google.android.apps.googleassistant")),
        AMAZON_ALEXA(("com.amazon.dee.app")),
        IFTTT(("com.ifttt.ifttt")),
        UNKNOWN("");

        private fun isAppInstalled(context: Context) = try {
            context.packageManager.getApplicationInfo(packageNameForApp, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

        /**
         * A null activity does nothing. Otherwise the entry's package name is passed to the shared
         * open-or-store helper.
         */
        fun openOrGoToStore(activity: Activity?) {
            activity?.also {
                openExternalAppOrGoToStore(it, packageNameForApp)
            }
        }
    }
}
