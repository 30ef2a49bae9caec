/*
 * Carries one flag telling whether unsubscribing from a service takes effect immediately.
 */
package com.galtalor.android.mss.sdk.model

class GaltalorUnsubscribedServiceParam(val immediate_unsubscribe: Boolean)
