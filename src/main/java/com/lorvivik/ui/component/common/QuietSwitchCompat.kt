/*
 * Switch whose checked state can be changed from code without notifying the app's listener. Every
 * non-null listener is wrapped in a closure that checks bypassListener, and setCheckedSilent
 * raises that flag only while isChecked is being assigned.
 */
package com.lorvivik.ui.component.common

import android.content.Context
import android.util.AttributeSet
import android.widget.CompoundButton

import androidx.appcompat.widget.SwitchCompat

class QuietSwitchCompat : SwitchCompat {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var bypassListener : Boolean = false

    override fun setOnCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener?) {
        when {
            listener == null -> super.setOnCheckedChangeListener(null)
            else -> super.setOnCheckedChangeListener { buttonView, isChecked ->
                when (bypassListener) {
                    false -> listener.onCheckedChanged(buttonView, isChecked)
                    true -> {}
                }
            }
        }
    }

    // Changes the checked state without notifying the listener
    fun setCheckedSilent(checked: Boolean){
        bypassListener = true
        // The listener fires synchronously inside this assignment, so the wrapper sees the flag
        // set and skips the call; resetting the flag afterwards lets user taps notify again.
        isChecked = checked
        bypassListener = false
    }
}
