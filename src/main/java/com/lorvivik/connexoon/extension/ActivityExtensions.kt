package com.lorvivik.connexoon.extension

import android.app.Activity
import android.content.Intent
import kotlin.reflect.KClass

/** Starts the activity of class [cls]. */
fun Activity.startActivityFromClass(cls: KClass<out Activity>) {
    startActivity(Intent(this, cls.java))
}

/** Starts the activity of class [cls] and finishes this one. */
fun Activity.startActivityFromClassAndFinish(cls: KClass<out Activity>) {
    // The next activity is started before this one finishes.
    startActivityFromClass(cls)
    finish()
}
