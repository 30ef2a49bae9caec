/*
 * Wraps a File, and only code in this package can construct it.
 */
package com.galtalor.android.mss.sdk.model;

import java.io.File;

public class ApiParamVideoPpt {

    File file;

    ApiParamVideoPpt(File file) {
        this.file = file;
    }
}
