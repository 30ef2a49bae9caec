package com.galtalor.android.mss.sdk.model;

/**
 * Represents a pop-up with a message and ok / cancel button labels
 */
public class GaltalorServicePopUp {

    private String message;

    private String btn_ok;

    private String btn_cancel;

    /**
     * Labels start empty rather than null, so callers can show or test them without null checks.
     */
    public GaltalorServicePopUp() {
        this.message = "";
        this.btn_ok = "";
        this.btn_cancel = "";
    }

    public String getMessage() {
        return message;
    }

    public String getBtnOk() {
        return btn_ok;
    }

    public String getBtnCancel() {
        return btn_cancel;
    }

}
