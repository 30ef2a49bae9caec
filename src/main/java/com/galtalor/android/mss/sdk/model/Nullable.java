package com.galtalor.android.mss.sdk.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation to allow null value for null safe
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Nullable {
}
