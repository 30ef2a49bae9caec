/*
 * Holds one visibility value per overlay, each starting as View.GONE, plus a date-and-time flag
 * for the status text. VideoFragment fills it in and applies it.
 */
package com.galtalor.android.mss.sdk

import android.view.View

class ViewVideoFragmentState {

    var liveTextShowDatetime = false
    var privacyView = View.GONE
    var offlineView = View.GONE
    var progressView = View.GONE
    var shutterView = View.GONE
    var noEventView = View.GONE
    var errorVideoView = View.GONE
    var showControlsView = View.GONE
    var statusTextView = View.GONE
    var recInProgressView = View.GONE
    var userKickView = View.GONE
}
