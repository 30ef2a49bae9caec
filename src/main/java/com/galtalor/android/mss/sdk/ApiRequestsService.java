/*
 * Declares an empty public class with no fields or methods.
 */
package com.galtalor.android.mss.sdk;

public class ApiRequestsService {
}
