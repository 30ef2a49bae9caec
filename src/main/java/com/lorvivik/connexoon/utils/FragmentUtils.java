package com.lorvivik.connexoon.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Layout helpers for the screens' fragments.
 */
public class FragmentUtils {

    /**
     * Gives a list inside a scrolling screen the height of all its rows and dividers, so that it shows every row
     * (a list has no height of its own there).
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        // With no adapter, the list keeps its current height.
        if (adapter == null) {
            return;
        }
        // The padding is taken off because the rows are laid out inside it.
        int innerWidth = listView.getWidth() - listView.getPaddingLeft() - listView.getPaddingRight();
        // Before the first layout the width is unknown (0): rows are then measured unbounded.
        int width = View.MeasureSpec.makeMeasureSpec(Math.max(innerWidth, 0),
                innerWidth > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // No convertView is passed, so each row is a new view and none is recycled.
            View row = adapter.getView(i, null, listView);
            // A row with no layout params is measured as the list would lay it out: full width,
            // wrapping its content.
            if (row.getLayoutParams() == null) {
                row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // An unbounded height makes each row report its whole natural height.
            row.measure(width, View.MeasureSpec.UNSPECIFIED);
            height += row.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // n rows have n - 1 dividers. For example, 3 rows of 48 px with 1 px dividers give 146 px.
        // An empty adapter gives 0.
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }
}
