package com.lorvivik.connexoon_window;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A row of the watch's scenario list: the scenario's image (R.id.image) and its name (R.id.text).
 */
public class MyItemView extends LinearLayout {

    public MyItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        // With this as the root, the layout's views become this row's children.
        inflate(context, R.layout.graph_watch_item, this);
    }
}
