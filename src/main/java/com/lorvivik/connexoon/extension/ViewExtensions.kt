/*
 * Shorthands for a view's visibility; invisible keeps its space, gone frees it.
 */
package com.lorvivik.connexoon.extension

import android.view.View

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}
