package com.drarefen.epos.parsers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Base of the JSON answer parsers: {@link #parse} reads the answer into {@link #mResponseObject} or
 * {@link #mResponseArray} (whichever the body is); {@link #hasError()} tells that the body is an error
 * ({"errorCode","error"}). Subclasses call super.parse first and read their data from those fields.
 */
public class JSONDefaultParser {
    protected JSONObject mResponseObject;
    protected JSONArray mResponseArray;
    private boolean mHasError;

    /** Returns false when the body cannot be read or is not a JSON object or array. */
    public boolean parse(InputStream input) {
        // Cleared first, so a failed parse never leaves the previous answer's fields or error flag
        // behind.
        clearHandler();
        if (input == null) {
            return false;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // Reads to the end of the stream. The stream is not closed here.
            while ((read = input.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            // Whitespace is trimmed so the first character decides between object and array.
            String body = new String(bytes.toByteArray(), StandardCharsets.UTF_8).trim();
            if (body.startsWith("{")) {
                mResponseObject = new JSONObject(body);
                // Only an object answer can be an error; an array never sets the flag.
                mHasError = mResponseObject.has("errorCode");
            } else if (body.startsWith("[")) {
                mResponseArray = new JSONArray(body);
            } else {
                // An empty or non-JSON body counts as unreadable, and both fields stay null.
                return false;
            }
            return true;
        } catch (IOException | JSONException e) {
            return false;
        }
    }

    public boolean hasError() {
        return mHasError;
    }

    /** Forgets the last parsed answer. */
    protected void clearHandler() {
        mResponseObject = null;
        mResponseArray = null;
        mHasError = false;
    }
}
