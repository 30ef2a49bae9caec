/*
 * Pairs a String, in first, with a GaltalorItems of invoices, in second, using the androidx Pair
 * fields.
 */
package com.galtalor.android.mss.sdk.model;

import androidx.core.util.Pair;

public class GaltalorSiteInvoices extends Pair<String, GaltalorItems<GaltalorInvoice>> {

    public GaltalorSiteInvoices(String first, GaltalorItems<GaltalorInvoice> second) {
        super(first, second);
    }
}
