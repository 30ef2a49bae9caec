package com.galtalor.android.mss.sdk.model;

import com.galtalor.android.mss.sdk.Galtalor;
import com.galtalor.android.mss.sdk.R;

/**
 * Needs the application context from Galtalor to be available whenever the message is read.
 */
public class ApiExceptionNetwork extends ApiException {

    @Override
    public String getMessage() {
        return Galtalor.getAppContext().getString(R.string.api_error_network);
    }
}
