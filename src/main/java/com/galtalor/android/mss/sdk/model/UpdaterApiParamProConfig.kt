/*
 * Updater for ApiParamProConfig holding only the authorized profiles list, taken from the
 * constructor argument.
 */
package com.galtalor.android.mss.sdk.model

import com.galtalor.android.mss.sdk.UpdaterWithJavaReflection

class UpdaterApiParamProConfig(profiles: ArrayList<String>)
    : UpdaterWithJavaReflection<ApiParamProConfig>(ApiParamProConfig::class.java) {

    var authorized_profiles: List<String>? = profiles
}
