/*
 * Wraps a single email flag, false unless given, for an unsubscribe result.
 */
package com.galtalor.android.mss.sdk.model

class LorvivikUnsubscribedImmediatelyEmail(val email: Boolean = false)
