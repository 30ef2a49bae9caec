package com.lorvivik.connexoon.device.helper;

import androidx.fragment.app.FragmentTransaction;

import com.lorvivik.connexoon.R;

/**
 * The animations of the fragment transactions of the house screen.
 */
public class FragmentAnimationHelper {

    /**
     * The type picks the four animation ids set by setAnimationForType.
     */
    public enum FragmentAnimation {
        /** The new screen slides in from the right, and back out to the right on pop. */
        LEFTRIGHT_RIGHTLEFT
    }

    public static void setAnimationForType(FragmentAnimation type, FragmentTransaction transaction) {
        switch (type) {
            case LEFTRIGHT_RIGHTLEFT:
                // The four ids are, in order: enter, exit, popEnter, popExit. The last two play
                // when the transaction is popped.
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                break;
        }
    }
}
