/*
 * Server error whose localized message has its %parameter% and %value% placeholders filled from
 * the attached field error data.
 */
package com.galtalor.android.mss.sdk.model;

public class ApiExceptionFieldError extends ApiExceptionServer {
    public static final String MESSAGE = "error.invalid_argument.with_details";

    private ApiExceptionFieldErrorData data = new ApiExceptionFieldErrorData();

    public ApiExceptionFieldErrorData getData() {
        return data;
    }

    @Override
    public String getLocalizedMessage() {
        String raw = super.getLocalizedMessage();
        // The parent message must be non-null, and a null parameter or value makes replace throw.
        return raw.replace("%parameter%", data.getParameter())
                .replace("%value%", data.getValue());
    }
}
