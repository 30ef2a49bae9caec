/*
 * A logging interface with four levels (debug, info, warning, error), each taking a tag and a
 * message. DefaultLogger is a singleton implementation that forwards each level to the matching
 * android.util.Log method.
 */
package com.drarefen.epos.logger

import android.util.Log

/** The SDK's logger. */
interface ILog {
    fun d(tag: String, message: String)
    fun i(tag: String, message: String)
    fun w(tag: String, message: String)
    fun e(tag: String, message: String)
}

/** Logs to Android's log. */
object DefaultLogger : ILog {
    override fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    override fun i(tag: String, message: String) {
        Log.i(tag, message)
    }

    override fun w(tag: String, message: String) {
        Log.w(tag, message)
    }

    override fun e(tag: String, message: String) {
        Log.e(tag, message)
    }
}
