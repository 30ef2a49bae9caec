/*
 * Lets a listener learn that the back key was pressed while this field has the keyboard.
 * onKeyPreIme sees the key before the input method does, calls the listener on release, then hands
 * the event on unchanged.
 */
package com.lorvivik.drarefen.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText that tells its listener when the back key closes the soft keyboard, which a plain
 * EditText keeps to itself.
 */
public class FocusEditText extends AppCompatEditText {

    public interface EditTextImeBackListener {
        void onImeBack(FocusEditText focusEditText);
    }

    private EditTextImeBackListener mOnImeBack;

    public FocusEditText(Context context) {
        super(context);
    }

    public FocusEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
        mOnImeBack = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key release fires, so one press calls the listener once; with no listener set
        // nothing is called.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mOnImeBack != null)
            mOnImeBack.onImeBack(this);
        // The event is still passed to super, so the keyboard closes as usual; the listener cannot
        // consume it.
        return super.onKeyPreIme(keyCode, event);
    }
}
