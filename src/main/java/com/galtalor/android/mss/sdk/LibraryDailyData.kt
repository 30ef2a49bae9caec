package com.galtalor.android.mss.sdk

/**
 * One day of the library: its first and last millisecond.
 */
internal data class LibraryDailyData(val start: Long, val end: Long)
