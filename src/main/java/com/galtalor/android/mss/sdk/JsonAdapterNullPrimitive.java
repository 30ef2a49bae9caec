/*
 * Moshi adapter that lets JSON null decode into Java primitives. Each method takes the boxed type
 * marked @Nullable and returns 0, 0.0 or false when the value is null, and the unboxed value
 * otherwise.
 */
package com.galtalor.android.mss.sdk;

import com.galtalor.android.mss.sdk.model.Nullable;
import com.squareup.moshi.FromJson;

class JsonAdapterNullPrimitive {
    @FromJson
    public int intFromJson(@Nullable Integer value) {
        return value == null ? 0 : value;
    }

    @FromJson
    public float floatFromJson(@Nullable Float value) {
        return value == null ? 0 : value;
    }

    @FromJson
    public double doubleFromJson(@Nullable Double value) {
        return value == null ? 0 : value;
    }

    @FromJson
    public boolean booleanFromJson(@Nullable Boolean value) {
        return value == null ? false : value;
    }
}
