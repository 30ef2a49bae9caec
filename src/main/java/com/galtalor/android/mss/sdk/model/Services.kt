/*
 * Holds five independent service flags, such as monitoring and SMS backup, all false until set.
 */
package com.galtalor.android.mss.sdk.model

class Services {
    var monitoring_enabled: Boolean = false
    var on_site_intervention_enabled: Boolean = false
    var backup_sms: Boolean = false
    var lora_enabled: Boolean = false
    var mfa_service_enabled: Boolean = false
}
