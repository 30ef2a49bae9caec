/*
 * Marker annotation kept at run time, so reflection can find it.
 */
package com.galtalor.android.mss.sdk.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface IgnoreCaseString {}
