package com.lorvivik.connexoon.ui.external.jazzyviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.Map;

/**
 * ViewPager of the home pages and the commercial slides. It runs the standard slide transition
 * (no transition effect is chosen by its users); the adapters register each page object by
 * position so that a page can be found from its position.
 */
public class JazzyViewPager extends ViewPager {

    /**
     * One object per position; a later put replaces the earlier one, and nothing is removed here.
     */
    private final Map<Integer, Object> mObjs = new HashMap<>();

    public JazzyViewPager(Context context) {
        super(context);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called from the adapter's instantiateItem with the object it returns for the position.
     */
    public void setObjectForPosition(Object obj, int position) {
        // Must be called for every position that should be found.
        mObjs.put(position, obj);
    }
}
