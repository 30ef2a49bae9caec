/*
 * Defines the callbacks an analytics backend implements to receive integer event and error codes,
 * optionally tagged with a video provider.
 */
package com.galtalor.android.mss.sdk.analytics

import com.galtalor.android.mss.sdk.model.VideoProvider

interface AnalyticsInterface {
    fun error(event: Int)

    fun event(event: Int)

    fun event(event: Int, provider: VideoProvider)
}
