/*
 * Holds shared state for a startup flow: init stores the type and listener, startProcess then
 * moves the status to IN_PROGRESS, and stopProcess moves it to FINISHED; subclasses override these
 * steps.
 */
package com.lorvivik.connexoon.models

import com.lorvivik.connexoon.interfaces.StartUpListener

abstract class AbstractStartup {
    enum class StartUpType {
        LORVIVIK_THERMOSTAT,LORVIVIK_PROTECT,SONOS,GOOGLE_PIN
    }

    protected var status = Status.NOT_INITIALIZED
    protected var listener : StartUpListener? = null
    /**
     * Reading this before init throws UninitializedPropertyAccessException, because a lateinit
     * property has no default value.
     */
    protected lateinit var startUpType : StartUpType

    open fun init(type: StartUpType, listener: StartUpListener) {
        this.startUpType = type
        this.listener = listener
    }

    open fun startProcess() {
        if (listener == null) {
            throw RuntimeException("listener cannot be null. Make sure you called init first")
        }
        status = Status.IN_PROGRESS
    }

    open fun stopProcess() {
        status = Status.FINISHED
    }

    open fun clear() {

    }

    enum class Status {
        NOT_INITIALIZED,
        IN_PROGRESS,
        FINISHED
    }
}
