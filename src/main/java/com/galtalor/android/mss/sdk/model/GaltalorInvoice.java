package com.galtalor.android.mss.sdk.model;

import com.galtalor.android.mss.sdk.Utils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Comparator;

/**
 * Invoice model.
 * This represent a single invoice model for the current user.
 */
public class GaltalorInvoice {

    private String invoice_id = "";
    private String paid_on = "";
    private int sub_total = 0;
    private int tax = 0;
    private boolean tax_inclusive = false;
    private int amount = 0;
    private String currency = "";
    private String invoice_url = "";

    /**
     * Sorts invoices by payment date, most recent first
     */
    public static final Comparator<GaltalorInvoice> ANTE_CHRONOLOGICAL_BY_SITE_COMPARATOR = new Comparator<GaltalorInvoice>() {
        @Override
        public int compare(GaltalorInvoice invoice1, GaltalorInvoice invoice2) {
            try {
                Calendar cal1 = Utils.iso8601ToCalendar(invoice1.paid_on);
                Calendar cal2 = Utils.iso8601ToCalendar(invoice2.paid_on);
                // Arguments are swapped (cal2 against cal1) so later payments sort first.
                return cal2.compareTo(cal1);
            } catch (ParseException e) {
                // An unparsable paid_on makes the pair compare as equal, which can leave the sort
                // order inconsistent rather than throwing.
                e.printStackTrace();
            }
            return 0;
        }
    };

    /**
     * The invoice's identifier
     */
    public String getInvoiceId() {
        return this.invoice_id;
    }

    /**
     * The payment date of the invoice, as an ISO 8601 string
     */
    public String getPaidOn() {
        return this.paid_on;
    }

    /**
     * Invoiced account total amount without tax
     */
    public int getSubTotal() {
        return this.sub_total;
    }

    /**
     * Tax amount added on the invoiced account total amount
     */
    public int getTax() {
        return this.tax;
    }

    /**
     * Whether the tax needs to be added to the total or has already been paid
     */
    public boolean isTaxInclusive() {
        return this.tax_inclusive;
    }

    /**
     * Total with tax invoice amount
     */
    public int getAmount() {
        return this.amount;
    }

    /**
     * The currency in which the prices of the invoice are expressed
     */
    public String getCurrency() {
        return this.currency;
    }

    /**
     * The invoice's download URL
     */
    public String getInvoiceUrl() {
        return this.invoice_url;
    }

}
