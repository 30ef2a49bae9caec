/*
 * Gives activities a lazy view lookup, where the view is found by id and cast to the requested
 * type on first access.
 */
package com.lorvivik.connexoon.activities

import android.app.Activity
import android.view.View

import androidx.appcompat.app.AppCompatActivity

abstract class AbstractActivity : AppCompatActivity() {

    fun <T : View> Activity.bind(res: Int): Lazy<T> {
        return lazy { findViewById<View>(res) as T }
    }

}
