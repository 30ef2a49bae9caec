/*
 * Builds version strings for display from the installed package's version name and version code.
 * Each getter asks the package manager again through the shared application context. If the lookup
 * fails, the name falls back to an empty string and the code to 0. The composite properties only
 * join these values, so build repeats the name: with name 2.1, code 42 and resource text P, build
 * is "P : 2.1(42)" and versionNameAndBuild is "2.1 (P : 2.1(42))".
 */
package com.lorvivik.connexoon.utils

import android.content.pm.PackageManager
import android.util.Log
import com.lorvivik.connexoon.Connexoon
import com.lorvivik.connexoon.R

/**
 * Utils allowing to display Application information
 */
object AppUtils {
    /**
     * Return the version name and the build version
     */
    val versionNameAndBuild: String
        get() = versionName + " (" + build + ")"
    /**
     * Unlike versionNameAndBuild, there is no space before the parenthesis, so name 2.1 with code
     * 42 gives "2.1(42)".
     */
    val buildAppRating: String
        get() = versionName + "(" + versionCode + ")"

    val build: String
        get() = Connexoon.CONTEXT.getString(R.string.tahoma_view_dashboard_dashboard_js_source_mobile) +
                " : " + versionName + "(" + versionCode + ")"

    val versionName: String
        get() {
            // Stays empty when the package name cannot be resolved, so callers still get a string.
            var version = ""
            try {
                version = Connexoon.CONTEXT.packageManager.getPackageInfo(Connexoon.CONTEXT.packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                Log.d("Build", "Name not found")
            }

            return version
        }

    val versionCode: Int
        get() {
            // Stays 0 when the lookup fails, which gives text such as "2.1(0)".
            var version = 0
            try {
                version = Connexoon.CONTEXT.packageManager.getPackageInfo(Connexoon.CONTEXT.packageName, 0).versionCode
            } catch (e: PackageManager.NameNotFoundException) {
                Log.d("Build", "Name not found")
            }

            return version
        }
}
