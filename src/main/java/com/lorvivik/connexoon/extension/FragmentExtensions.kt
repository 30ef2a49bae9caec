package com.lorvivik.connexoon.extension

import androidx.fragment.app.FragmentTransaction
import com.lorvivik.connexoon.R

/** The next screen slides in from the right; going back slides it out to the right. */
fun FragmentTransaction.slideFragment() {
    // Keep these four the same as FragmentAnimationHelper's LEFTRIGHT_RIGHTLEFT.
    setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
}
