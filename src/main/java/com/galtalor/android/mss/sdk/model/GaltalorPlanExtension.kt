/*
 * Decides whether a plan still has a service the user could add: a slot counts when it is present,
 * not selected and inactive. The cvr pair is judged as one when both slots exist; otherwise each
 * cvr slot is tested alone.
 */
package com.galtalor.android.mss.sdk.model

/**
 * In the joint case only cvr_7's status is read: cvr_7 inactive and unselected, with cvr_30
 * unselected, gives true whatever cvr_30's status is. Slots such as axa_individual or
 * hkp_maintenance never affect the result.
 */
fun GaltalorPlan.hasUpsellableServices() =
    // cvr services: when both are present, only the combined check applies
    (if (cvr_7 != null && cvr_30 != null)
        (cvr_7?.status == GaltalorServiceV2.Status.inactive && cvr_7?.selected == false && cvr_30?.selected == false)
    else
        ((cvr_30 != null && cvr_30?.selected == false && cvr_30?.status == GaltalorServiceV2.Status.inactive)
                || (cvr_7 != null && cvr_7?.selected == false && cvr_7?.status == GaltalorServiceV2.Status.inactive)))

            // other services
            || (monitoring != null && !monitoring!!.selected && monitoring?.status == GaltalorServiceV2.Status.inactive)
            || (monitoring_axa_fr != null && !monitoring_axa_fr!!.selected && monitoring_axa_fr?.status == GaltalorServiceV2.Status.inactive)
            || (on_site_intervention != null && !on_site_intervention!!.selected && on_site_intervention?.status == GaltalorServiceV2.Status.inactive)
            || (on_site_intervention_and_monitoring != null && !on_site_intervention_and_monitoring!!.selected && on_site_intervention_and_monitoring?.status == GaltalorServiceV2.Status.inactive)
            || (internet_backup_lora != null && !internet_backup_lora!!.selected && internet_backup_lora?.status == GaltalorServiceV2.Status.inactive)
            || (internet_backup_sms != null && !internet_backup_sms!!.selected && internet_backup_sms?.status == GaltalorServiceV2.Status.inactive)
