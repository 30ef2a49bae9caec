package com.galtalor.android.mss.sdk.model;

public class GaltalorServiceContact {
    /**
     * The user's identifier
     *
     * @example 85672
     */
    private String user_id = "";
    /**
     * The phone number of the user to call and inform about the alarm
     */
    private String phone = "";
    /**
     * The user's login email. When sent, an admin profile will be created for this contact. Let blank for simple contacts.
     */
    private String email = "";
    /**
     * The user's firstname
     */
    private String first_name = "";
    /**
     * The user's lastname
     */
    private String last_name = "";
    /**
     * Four digits passcode to disarm or stop alarm by keyboard. Let blank for simple contacts and admins.
     */
    private String pass_code = "";
    /**
     * Four digits passcode to call if kidnapped. Let blank for simple contacts and admins.
     */
    private String duress_code = "";


    public String getUserId() {
        return user_id;
    }


    public String getPhone() {
        return phone;
    }


    public String getEmail() {
        return email;
    }


    public String getFirstName() {
        return first_name;
    }


    public String getLastName() {
        return last_name;
    }

    public String getPassCode() {
        return pass_code;
    }

    public String getDuressCode() {
        return duress_code;
    }

    /**
     * Create a contact from a user base.
     *
     * @param userBase the user base
     * @return a valid service contact for this
     */
    public static GaltalorServiceContact createContact(GaltalorUserBase userBase) {
        // pass_code is left at "" and duress_code is set to "", so neither is carried over from
        // the user base.
        GaltalorServiceContact contact = new GaltalorServiceContact();
        contact.phone = userBase.getPhone();
        contact.duress_code = "";
        contact.user_id = userBase.getUserId();
        // The user's username is used as the contact email.
        contact.email = userBase.getUsername();
        contact.first_name = userBase.getFirstname();
        contact.last_name = userBase.getLastname();
        return contact;
    }

    /**
     * All fields empty; this is a simple contact with no admin profile to create.
     */
    public static GaltalorServiceContact createContact() {
        return new GaltalorServiceContact();
    }
}
