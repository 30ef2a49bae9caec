/*
 * Groups the cops, sotel and axa partner services of a site, and derives emergency call data from
 * the axa entry.
 */
package com.galtalor.android.mss.sdk.model;

import androidx.annotation.Nullable;

public class GaltalorPartnerService {
    private GaltalorServiceCopsSotel cops = new GaltalorServiceCopsSotel();

    private GaltalorServiceCopsSotel sotel = new GaltalorServiceCopsSotel();

    private GaltalorServiceAxa axa = new GaltalorServiceAxa();

    @Nullable
    public GaltalorServiceCopsSotel getCops() {
        return this.cops;
    }

    @Nullable
    public GaltalorServiceCopsSotel getSotel() {
        return this.sotel;
    }

    @Nullable
    public GaltalorServiceAxa getAxa() {
        return this.axa;
    }

    @Nullable
    public GaltalorEmergencyData extractAxaEmergencyData() {
        // Stays null unless the checks below pass.
        GaltalorEmergencyData emergencyData = null;
        if (getAxa() != null) {

            String clientNumber = getAxa().getData().getClientNumber();
            String emergencyPhone = getAxa().getData().getEmergencyPhone();
            // All three must hold: both strings are non-empty and the status is not "waiting"
            // (GaltalorService.STATE_WAITING); for example, an empty client number gives null even
            // when the phone is set.
            if (!clientNumber.isEmpty() && !emergencyPhone.isEmpty() && !"waiting".equals(getAxa().getStatus())) {
                emergencyData = new GaltalorEmergencyData(emergencyPhone, clientNumber);
            }
        }
        return emergencyData;
    }
}
