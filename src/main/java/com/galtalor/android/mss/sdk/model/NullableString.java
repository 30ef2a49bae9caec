/*
 * Moshi qualifier annotation, retained at runtime so JSON adapters can see it.
 */
package com.galtalor.android.mss.sdk.model;

import com.squareup.moshi.JsonQualifier;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@JsonQualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface NullableString {
}
