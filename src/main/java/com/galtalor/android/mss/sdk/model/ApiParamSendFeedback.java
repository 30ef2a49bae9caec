/*
 * Feedback parameters: OS, app and phone model strings, the sender in from, and the message text,
 * each stored exactly as passed to the constructor.
 */
package com.galtalor.android.mss.sdk.model;

public class ApiParamSendFeedback {
    String
            os,
            app,
            phone_model,
            from,
            message;

    public ApiParamSendFeedback(String os,
                                String app,
                                String phone_model,
                                String from,
                                String message) {
        this.os = os;
        this.app = app;
        this.phone_model = phone_model;
        this.from = from;
        this.message = message;
    }
}
