/*
 * Models a subscription plan as mutable fields with defaults, so an empty instance can be created
 * and then filled one field at a time. Each service slot is null when the plan lacks that service.
 * cvr_7 and cvr_30 use the Cvr subtype, and ilo_france uses the Ilo subtype. hasUpsellableServices
 * reads only a subset of these slots.
 */
package com.galtalor.android.mss.sdk.model

@Suppress("PropertyName")
open class GaltalorPlan {
    var plan_id: String = ""
    /**
     * Defaults let a plan be built with no data; lorvivik_protect and EUR apply whenever the source
     * leaves these fields out.
     */
    var plan_name: PlanName = PlanName.lorvivik_protect

    /**
     * A null slot means the service is absent, so readers must null-check before using it.
     */
    var monitoring: GaltalorServiceV2? = null
    var axa_individual: GaltalorServiceV2? = null
    var axa_professional: GaltalorServiceV2? = null
    var internet_backup_lora: GaltalorServiceV2? = null
    var internet_backup_sms: GaltalorServiceV2? = null
    var on_site_intervention: GaltalorServiceV2? = null
    var on_site_intervention_and_monitoring: GaltalorServiceV2? = null
    var hkp_maintenance: GaltalorServiceV2? = null
    var cvr_7: GaltalorServiceV2Cvr? = null
    var cvr_30: GaltalorServiceV2Cvr? = null
    var ilo_france: GaltalorServiceV2Ilo? = null
    var axa_italy: GaltalorServiceV2? = null
    var toon_netherlands: GaltalorServiceV2? = null
    var leroy_merlin: GaltalorServiceV2? = null
    var monitoring_axa_fr: GaltalorServiceV2? = null

    var total_price: Int = 0
    var currency: PlanCurrency = PlanCurrency.EUR
    /**
     * Empty until set, and no date format is enforced.
     */
    var current_term_end_at: String = ""
    var service_version: String = ""
    var payment: Payment? = null

    /**
     * Card details, kept as strings that default to empty.
     */
    class Payment {
        var card_last_4: String = ""
        var card_expires_at: String = ""
    }

    enum class PlanName {
        lorvivik_protect,
        axa_france_individual,
        axa_france_professional,
        leroy_merlin,
        home_keeper,
        ilo,
        axa_italy,
        toon
    }

    enum class PlanCurrency {
        EUR,
        GBP,
        CHF,
        BGN,
        HRK,
        DKK,
        HUF,
        PLN,
        CZK,
        RON,
        SEK,
        NOK,
        ISK,
        USD,
        CAD
    }
}
