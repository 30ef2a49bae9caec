/*
 * Reads one login's widget configuration from a JSON object and writes it back as a JSON string.
 * Both directions go through the single "widgets" array, with one WidgetConfig per entry, kept in
 * order.
 */
package com.lorvivik.connexoon.widgets;

import com.drarefen.epos.sendable.Sendable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The home-screen widgets' configuration of one login, as kept in its configWidgets.txt: {"widgets": [WidgetConfig…]}.
 */
public class WidgetGroup implements Sendable {
    private static final String TAG_WIDGETS = "widgets";
    private List<WidgetConfig> widgets = new ArrayList<>();

    public WidgetGroup(JSONObject obj) {
        // optJSONArray gives null when the key is absent or is not an array; the loop test then
        // stops at once and the list stays empty.
        JSONArray array = obj.optJSONArray(TAG_WIDGETS);
        for (int i = 0; array != null && i < array.length(); i++) {
            widgets.add(new WidgetConfig(array.optJSONObject(i)));
        }
    }

    @Override
    public String toJSON() {
        JSONObject jsonObject = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            for (WidgetConfig widget : widgets) {
                // Each config's JSON string is parsed back into an object, so the array nests
                // objects rather than quoted strings.
                array.put(new JSONObject(widget.toJSON()));
            }
            jsonObject.put(TAG_WIDGETS, array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
