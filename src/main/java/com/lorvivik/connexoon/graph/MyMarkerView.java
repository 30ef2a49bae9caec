/*
 * Builds and places the pop-up label a chart shows over a highlighted point. Callers first set the
 * template text, unit, request, color and device. refreshContent then turns the entry's x index
 * into a date label with getModulatedTextForRequest, puts that label in place of the "${when}"
 * placeholder, appends a value formatted for the unit, and sets the result on the TextView. draw
 * centres the view horizontally on the point and keeps it inside the canvas. The request must be
 * set before any refresh, since both the date label and the lux lookup read it.
 */
package com.lorvivik.connexoon.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;
import com.drarefen.epos.device.Device;
import com.drarefen.epos.models.DeviceStateHistoryValue;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.graph.delegate.LuminanceSensorDelegate;
import com.lorvivik.connexoon.utils.SortUtils;

import java.util.Calendar;
import java.util.Collections;

/**
 * Classe pour afficher les "dialogue" passant sur la courbe du graph
 */
public class MyMarkerView extends MarkerView {

    private final static float OFFSET = 60;
    /**
     * The one TextView in the inflated layout; it receives the styled label.
     */
    private TextView tvContent;
    /**
     * Template text holding a "${when}" placeholder, filled in for each highlighted entry.
     */
    private String text = "";
    /**
     * Energy units rewrite this field during refreshContent, so the unit chosen there carries over
     * to the next refresh.
     */
    private String unit = "";
    /**
     * Supplies the period type and start time that map x indexes to dates.
     */
    private TGraphRequest request;
    private float density = 1;
    /**
     * Holds a resolved color once setColor runs; the default is a resource id, not a resolved
     * color.
     */
    private int color_2 = R.color.white;
    /**
     * On day graphs, decides whether x indexes count minutes or hours.
     */
    private Device device = null;
    /**
     * Short month names indexed by Calendar.MONTH, from 0 for January to 11.
     */
    public String[] mMonths = new String[]{
            Connexoon.CONTEXT.getString(R.string.core_common_js_date_month_short_0),
            Connexoon.CONTEXT.getString(R.string.core_common_js_date_month_short_1),
            Connexoon.CONTEXT.getString(R.string.core_common_js_date_month_short_2),
            Connexoon.CONTEXT.getString(R.string.core_common_js_date_month_short_3),
            Connexoon.CONTEXT.getString(R.string.core_common_js_date_month_short_4),
            Connexoon.CONTEXT.getString(R.string.core_common_js_date_month_short_5),
            Connexoon.CONTEXT.getString(R.string.core_common_js_date_month_short_6),
            Connexoon.CONTEXT.getString(R.string.core_common_js_date_month_short_7),
            Connexoon.CONTEXT.getString(R.string.core_common_js_date_month_short_8),
            Connexoon.CONTEXT.getString(R.string.core_common_js_date_month_short_9),
            Connexoon.CONTEXT.getString(R.string.core_common_js_date_month_short_10),
            Connexoon.CONTEXT.getString(R.string.core_common_js_date_month_short_11)
    };

    protected String[] mWeek = new String[]{
            Connexoon.CONTEXT.getString(R.string.core_common_js_date_weekday_short_0),
            Connexoon.CONTEXT.getString(R.string.core_common_js_date_weekday_short_1),
            Connexoon.CONTEXT.getString(R.string.core_common_js_date_weekday_short_2),
            Connexoon.CONTEXT.getString(R.string.core_common_js_date_weekday_short_3),
            Connexoon.CONTEXT.getString(R.string.core_common_js_date_weekday_short_4),
            Connexoon.CONTEXT.getString(R.string.core_common_js_date_weekday_short_5),
            Connexoon.CONTEXT.getString(R.string.core_common_js_date_weekday_short_6),
    };

    /**
     * The superclass inflates the layout, so tvContent can be looked up right after.
     */
    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvContent = (TextView) findViewById(R.id.tvContent);
        density = Connexoon.CONTEXT.getResources().getDisplayMetrics().density;
    }

    /**
     * Must be called before the marker is refreshed, since refreshContent reads all three values.
     */
    public void setTextAndUnit(String t, String u, TGraphRequest r) {
        text = t;
        unit = u;
        request = r;
    }

    /**
     * Resolves the color resource id at once, so later refreshes use the stored color value
     * directly.
     */
    public void setColor(int c) {
        color_2 = Connexoon.getColor(Connexoon.CONTEXT, c);
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    private String getModulatedTextForRequest(int pPeriodPos) {
        String when = "";
        String finalString;
        long s = request.getFromCalendar();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(s);
        int trueMonth = calendar.get(Calendar.MONTH);
        int trueYear = calendar.get(Calendar.YEAR);
        switch (request.getRequestType()) {
            case TypeDay:
                if (DeviceHelper.isAllValueDevice(device)) {
                    // The index counts minutes since midnight, so 605 gives 10 hours and 5
                    // minutes.
                    int numbersHours = pPeriodPos / 60;
                    int numbersMinutes = pPeriodPos % 60;
                    String minFinal = "" + numbersMinutes;
                    // Pads single-digit minutes, so 5 becomes "05" and the label reads "10:05".
                    if (numbersMinutes <= 9) {
                        minFinal = "0" + numbersMinutes;
                    }
                    when = numbersHours + ":" + minFinal;
                    Log.d("VAL", pPeriodPos + "-" + when);
                } else {
                    // Other devices give one point per hour, so index 7 shows "7:00".
                    when = pPeriodPos + ":00";
                }
                break;
            case TypeWeek:
                // Uses its own calendar; adding days can cross into the next month, and the month
                // name follows.
                Calendar weekCalendar = Calendar.getInstance();
                weekCalendar.setTimeInMillis(request.getFromCalendar());
                weekCalendar.add(Calendar.DAY_OF_MONTH, pPeriodPos);
                int actualDay = weekCalendar.get(Calendar.DAY_OF_MONTH);
                int actualMonth = weekCalendar.get(Calendar.MONTH);
                when = actualDay + " " + mMonths[actualMonth];
                break;
            case TypeMonth:
                // Index 0 is the first day, so it shows day 1 of the start month.
                when = (pPeriodPos + 1) + " " + mMonths[trueMonth];
                break;
            case TypeYear:
                // The index picks a month name directly, so it must be 0 to 11; the year comes
                // from the start date.
                when = mMonths[pPeriodPos] + " " + trueYear;
                break;
            // Unknown types leave the label empty, so the placeholder becomes an empty grey tag.
            default:
                break;
        }
        // Html.fromHtml in refreshContent renders this grey font tag.
        when = "<font color='grey'>" + when + "</font>";
        // Replaces every "${when}"; a template without it is returned unchanged.
        finalString = text.replace("${when}", when);
        return finalString;
    }

    @Override
    public void draw(Canvas canvas, float posx, float posy) {
        float offsetX = 0;
        float offsetY = 0;
        // Centres the marker on the point, then clamps it: width 200 at posx 50 gives -50, which
        // becomes 0; on a 1000-wide canvas posx 950 gives 850, which becomes 800.
        offsetX = posx - (getWidth() / 2);
        if (offsetX < 0) {
            offsetX = 0;
        } else {
            if (getWidth() + offsetX > canvas.getWidth()) {
                offsetX = canvas.getWidth() - getWidth();
            }
        }
        offsetY = 0;
        getYOffset(posy);
        // Translates, draws, then undoes the translation so the chart's later drawing is not
        // shifted.
        canvas.translate(offsetX, offsetY);
        draw(canvas);
        canvas.translate(-offsetX, -offsetY);
    }

    // callbacks everytime the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The x index is the period position that getModulatedTextForRequest understands.
        String finalString = getModulatedTextForRequest(e.getXIndex());
        Spanned spannedString = null;
        // Candle entries show their high value with no decimals and leave the unit unchanged.
        if (e instanceof CandleEntry) {
            CandleEntry ce = (CandleEntry) e;
            spannedString = Html.fromHtml(finalString + " : " + Utils.formatNumber(ce.getHigh(), 0, true) + " " + unit);
        } else {
            String value = Utils.formatNumber(e.getVal(), 0, false);
            // Rescales raw energy: 2,500,000 rounds to "3 MWh", 2,500 shows "2.500 KWh" with
            // default-locale separators, and values under 1000 keep the default formatting with
            // "wh".
            if (unit.equals("wh") || unit.equals("KWh") || unit.equals("MWh")) {
                if ((e.getVal() / 1000000.0f) >= 1) {
                    value = "" + Math.round(e.getVal() / 1000000.0f);
                    unit = "MWh";
                } else if ((e.getVal() / 1000.0f) >= 1) {
                    value = String.format("%.3f", (e.getVal() / 1000.0f));
                    unit = "KWh";
                } else {
                    unit = "wh";
                }
            } else if (unit.equals("m³")) {
                // volume keeps the default formatted value
            } else if (unit.contains("lux")) {
                // The shown value is replaced by the stored sample whose time matches the x index;
                // if none matches, or the list is null, the default formatted value stays.
                int xValues = e.getXIndex();
                boolean found = false;
                if (LuminanceSensorDelegate.mBackUpList != null) {
                    // Sorts the shared static list in place by date, so the earliest matching
                    // sample wins.
                    Collections.sort(LuminanceSensorDelegate.mBackUpList, new SortUtils.SortByDeviceStateHistoryValueByDate());
                    Calendar cal = Calendar.getInstance();
                    Calendar originDateCalendar = Calendar.getInstance();
                    for (DeviceStateHistoryValue deviceStateHistoryValue : LuminanceSensorDelegate.mBackUpList) {
                        if (!found) {
                            // Both calendars are reset on each pass, so the add below starts again
                            // from the request start.
                            cal.clear();
                            cal.setTimeInMillis(deviceStateHistoryValue.getWhen());
                            originDateCalendar.setTimeInMillis(request.getFromCalendar());
                            switch (request.getRequestType()) {
                                case TypeDay:
                                    // Matches minutes since midnight, so a 10:05 sample matches
                                    // index 605; this case parses the string value rather than the
                                    // numeric one.
                                    if (((cal.get(Calendar.HOUR_OF_DAY) * 60) + cal.get(Calendar.MINUTE)) == xValues) {
                                        value = "" + Math.round(Float.parseFloat(deviceStateHistoryValue.getStringValue()));
                                        found = true;
                                    }
                                    break;
                                case TypeWeek:
                                case TypeMonth:
                                    // Only the day of month is compared, so a sample from another
                                    // month with the same day also matches.
                                    originDateCalendar.add(Calendar.DAY_OF_MONTH, xValues);
                                    if (cal.get(Calendar.DAY_OF_MONTH) == originDateCalendar.get(Calendar.DAY_OF_MONTH)) {
                                        value = "" + Math.round(deviceStateHistoryValue.getValue());
                                        found = true;
                                    }
                                    break;
                                case TypeYear:
                                    // Only the month field is compared, so a sample from another
                                    // year with the same month also matches.
                                    originDateCalendar.add(Calendar.MONTH, xValues);
                                    if (cal.get(Calendar.MONTH) == originDateCalendar.get(Calendar.MONTH)) {
                                        value = "" + Math.round(deviceStateHistoryValue.getValue());
                                        found = true;
                                    }
                                    break;
                                default:
                                    break;

                            }
                        } else {
                            // Stops scanning once a sample has matched.
                            break;
                        }
                    }
                }
            } else if (unit.equals("℃")) {
                // Rounds to two decimals: 21.456 becomes 2146 / 100.0, which is 21.46.
                String format = "" + Math.round(e.getVal() * 100) / 100D;
                value = format;
            }
            // The whole string goes through Html.fromHtml so the grey date tag renders.
            spannedString = Html.fromHtml(finalString + " : " + value + " " + unit);
        }
        // color_2 is treated as a color value, so setColor should have run first.
        tvContent.setTextColor(color_2);
        tvContent.setText(spannedString);
    }

    /**
     * Reports the marker's full height, upward, as its vertical offset.
     */
    @Override
    public int getYOffset(float ypos) {
        return -getHeight();
    }

    @Override
    public int getXOffset(float xpos) {
        return 0;
    }
}
