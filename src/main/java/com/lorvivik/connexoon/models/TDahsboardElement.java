package com.lorvivik.connexoon.models;

import androidx.annotation.DrawableRes;

import java.util.List;

/**
 * One group of the dashboard's history list: a day header, or an execution with its state icon and one child
 * line a command.
 */
public class TDahsboardElement {
    private final String mLabel;
    private final int mLeftResource;
    private final boolean mIsSmart;
    private final boolean mIsCalendar;
    private final List<String> mChildren;
    private final boolean mIsHeader;
    private List<Integer> mColors;

    public TDahsboardElement(String title, boolean isHeader) {
        // A header has no icon (-1) and no children.
        this(title, -1, false, false, null, isHeader);
    }

    public TDahsboardElement(String text, @DrawableRes int leftResource, boolean isSmart, boolean isCalendar,
                             List<String> children, boolean isHeader) {
        mLabel = text;
        mLeftResource = leftResource;
        mIsSmart = isSmart;
        mIsCalendar = isCalendar;
        // Kept as given, not copied.
        mChildren = children;
        mIsHeader = isHeader;
    }

    public String getLabel() {
        return mLabel;
    }

    /** The state icon, -1 for none. */
    public int getLeftResource() {
        return mLeftResource;
    }

    /**
     * Null for a row made by the header constructor.
     */
    public List<String> getChildren() {
        return mChildren;
    }

    public boolean isHeader() {
        return mIsHeader;
    }

    /** The colour of each child line, in the children's order. */
    public void setColor(List<Integer> colors) {
        // One colour per child, in the same order. Null until this is called.
        mColors = colors;
    }
}
