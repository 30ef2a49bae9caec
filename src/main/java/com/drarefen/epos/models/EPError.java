package com.drarefen.epos.models;

/**
 * An error of the SDK: a code (the server's errorCode, or the SDK's own) and a description.
 */
public class EPError {
    private final String errorCode;
    private final String description;

    public EPError(String errorCode, String description) {
        this.errorCode = errorCode;
        this.description = description;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Gives code: description; a null part prints as null.
        return errorCode + ": " + description;
    }
}
