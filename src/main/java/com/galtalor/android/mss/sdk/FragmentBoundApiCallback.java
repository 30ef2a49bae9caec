package com.galtalor.android.mss.sdk;

import androidx.fragment.app.Fragment;

import com.galtalor.android.mss.sdk.model.Nullable;

import io.reactivex.SingleObserver;

/**
 * This class extends the {@link ApiCallback} class by binding the callback to a {@link Fragment},
 * whose class name is used as the callback tag.
 *
 * @param <T> The {@link Object} type to use (most likely a {@link java.util.List} or a {@link Object})
 *
 * @see ApiCallback
 */
public abstract class FragmentBoundApiCallback<T> extends ApiCallback<T> implements SingleObserver<T> {

    /**
     * May return null; getTag then falls back to "defaultTag".
     */
    @Nullable public abstract Fragment getFragment();

    @Override
    public String getTag() {
        return getTag(getFragment());
    }

    /**
     * The tag is the fragment's fully qualified class name, so all instances of one fragment class
     * share a tag.
     */
    public static String getTag(@Nullable Fragment fragment) {
        if (fragment != null) {
            return fragment.getClass().getName();
        } else {
            return "defaultTag";
        }
    }
}
