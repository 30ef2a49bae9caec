/*
 * Holds a service feature's text, style and integer group. The constructor sets empty strings and
 * zero, and the values are exposed only through getters.
 */
package com.galtalor.android.mss.sdk.model;

public class GaltalorServiceFeature {

    private String text;

    private String style;

    private int group;

    public GaltalorServiceFeature() {
        this.text = "";
        this.style = "";
        this.group = 0;
    }

    public String getText() {
        return text;
    }

    public String getStyle() {
        return style;
    }

    public int getGroup() {
        return group;
    }
}
