/*
 * Request body listing the authorized profiles, which stays empty unless assigned.
 */
package com.galtalor.android.mss.sdk.model

import com.google.gson.annotations.Expose

class ApiParamProConfig {

    @Expose
    var authorized_profiles : List<GaltalorServiceV2ProConfiguration.Profiles> = ArrayList()

}
