/*
 * Declares an empty singleton object with no members or behaviour.
 */
package com.galtalor.android.mss.sdk.utils

object DataBindingAdapters {
}
