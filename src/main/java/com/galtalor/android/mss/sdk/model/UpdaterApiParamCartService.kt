/*
 * Updater for ApiParamCartService built on UpdaterWithJavaReflection; each cart service field
 * starts null, and the two cvr fields use ApiParamCvrCartService instead.
 */
package com.galtalor.android.mss.sdk.model

import com.galtalor.android.mss.sdk.UpdaterWithJavaReflection

class UpdaterApiParamCartService : UpdaterWithJavaReflection<ApiParamCartService>(ApiParamCartService::class.java) {

    var on_site_intervention: ApiParamCartService? = null
    var on_site_intervention_and_monitoring: ApiParamCartService? = null
    var monitoring: ApiParamCartService? = null
    var monitoring_axa_fr: ApiParamCartService? = null
    var cvr_7: ApiParamCvrCartService? = null
    var cvr_30: ApiParamCvrCartService? = null
    var internet_backup_sms: ApiParamCartService? = null
    var internet_backup_lora: ApiParamCartService? = null
}
