/*
 * Forwards analytics calls to one shared, settable AnalyticsInterface instance; while none is set,
 * every call does nothing and returns null.
 */
package com.galtalor.android.mss.sdk.analytics

import com.galtalor.android.mss.sdk.model.VideoProvider

class AnalyticsProvider {


    companion object {

        /**
         * Must be assigned before events are sent, because calls made while it is null are dropped
         * rather than kept.
         */
        var analyticsInstance: AnalyticsInterface? = null

        @JvmStatic
        fun event(eventId: Int, provider: VideoProvider): Unit? {
            return analyticsInstance?.event(eventId, provider)
        }

        @JvmStatic
        fun event(eventId: Int): Unit? {
            return analyticsInstance?.event(eventId)
        }

        @JvmStatic
        fun error(eventId: Int): Unit? {
            return analyticsInstance?.error(eventId)
        }

    }

}
