/*
 * Checks a sensor's history screens against the history that CloudStandIn itself returns. Each
 * test logs in through AppTest, taps a device in the house screen's horizontal device list, and
 * waits with waitFor for the app to load its data. The expected values are not fixed in the test.
 * history() fetches the state's values straight from CloudStandIn's HTTP API with the test user's
 * login and sorts them by date. The tests then recompute minute positions, axis bounds, daily
 * means and formatted rows from those values.
 */
package com.lorvivik.connexoon_window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.drarefen.epos.device.Device;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.fragments.SensorListDialogFragment;
import com.lorvivik.connexoon.ui.external.horizontallistview.HorizontalListView;
import com.lorvivik.connexoon_window.activities.HouseActivity;
import com.lorvivik.connexoon_window.activities.LandscapeActivity;
import com.lorvivik.connexoon_window.fragments.HomeFragment;
import com.lorvivik.standin.cloud.CloudStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** A sensor's history: the temperature graph by day and by week, and a contact sensor's list of changes. */
public class SensorGraphTest extends AppTest {
    /**
     * Compared with Device.getDeviceUrl() by equals in position(), and sent URL-encoded in
     * history()'s path.
     */
    private static final String TEMPERATURE = "io://1234-5678-9012/6631001";
    private static final String KITCHEN_WINDOW_SENSOR = "io://1234-5678-9012/5520117";
    /**
     * One day in milliseconds: 24 * 3600 is int 86400, and times 1000L gives the long 86,400,000.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Test
    public void theTemperatureGraphShowsTheValuesOfTheDay() throws Exception {
        LandscapeActivity graph = openGraph(houseScreen(), TEMPERATURE);
        LineChart chart = graph.findViewById(R.id.graph_line_chart);
        // The chart's data is set once the app's history request returns, so nothing can be read
        // before it.
        waitFor(() -> chart.getData() != null, 20);

        // the stand-in's values of today, each at its minute of the day on an axis of 1440 minutes
        List<JSONObject> today = history(TEMPERATURE, "core:TemperatureState", startOfToday(), startOfToday() + DAY - 1);
        IDataSet<? extends Entry> line = chart.getData().getDataSetByIndex(0);
        // One x slot per minute of the day: 24 * 60 = 1440.
        assertEquals(1440, chart.getData().getXValCount());
        // Entries are matched by index with the date-sorted history, so the app must keep one
        // entry per value in date order.
        assertEquals(today.size(), line.getEntryCount());
        // The bounds start at the extreme floats so the first value sets both. -Float.MAX_VALUE is
        // used because Float.MIN_VALUE is the smallest positive float.
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (int i = 0; i < today.size(); i++) {
            Calendar when = Calendar.getInstance();
            when.setTimeInMillis(today.get(i).getLong("date"));
            float value = (float) today.get(i).getDouble("value");
            // A value taken at 14:35 local time belongs at x index 14 * 60 + 35 = 875.
            assertEquals(when.get(Calendar.HOUR_OF_DAY) * 60 + when.get(Calendar.MINUTE), line.getEntryForIndex(i).getXIndex());
            assertEquals(value, line.getEntryForIndex(i).getVal(), 1e-4);
            min = Math.min(min, value);
            max = Math.max(max, value);
        }

        // the axis: from the whole degrees around them, widened by a tenth of their range (or to 5 degrees)
        int low = (int) Math.floor(min);
        // Whole degrees around the day's values: min 19.3 and max 22.8 give low 19 and high 23.
        int high = (int) Math.ceil(max);
        int range = high - low;
        YAxis axis = chart.getAxisLeft();
        // Makes the axis work out its bounds from the data range with the settings the app gave
        // it.
        axis.calculate(min, max);
        // With range 4 (< 5), (5 - 4) / 2 is 0 in integer math, so the bounds stay 19..23. With
        // min 12.4 and max 24.6, low is 12, high is 25 and range is 13, so 12 - 1.3 truncates to
        // 10 and 25 + 1.3 to 26.
        assertEquals(range < 5 ? low - (5 - range) / 2 : (int) (low - range * 0.1), axis.getAxisMinimum(), 0);
        assertEquals(range < 5 ? high + (5 - range) / 2 : (int) (high + range * 0.1), axis.getAxisMaximum(), 0);
        assertEquals(11, axis.getEntries().length);
        // Locale.US keeps a point as the decimal separator in the expected first label.
        assertEquals(String.format(Locale.US, "%.1f℃", axis.getAxisMinimum()), axis.getFormattedLabel(0));

        // the current measure, and the day's minimum and maximum
        assertEquals("Last measure : 21.50 ℃", text(graph, R.id.graph_last_measure));
        // Formatted with the default locale and two decimals, from the same min and max as the
        // loop.
        assertEquals(String.format("Min %.2f ℃ · Max %.2f ℃", min, max), text(graph, R.id.graph_min_max));
    }

    @Test
    public void aWeekShowsTheDailyMeansInDegreesAndAPeriodWithoutValuesShowsNone() throws Exception {
        LandscapeActivity graph = openGraph(houseScreen(), TEMPERATURE);
        LineChart line = graph.findViewById(R.id.graph_line_chart);
        BarChart bars = graph.findViewById(R.id.graph_bar_chart);
        waitFor(() -> line.getData() != null, 20);

        // the week: 8 days up to today, one bar a day at the mean of its values (stored in °C, drawn in °C)
        graph.findViewById(R.id.graph_btn_week).performClick();
        // The week button loads new data into the bar chart, not the line chart.
        waitFor(() -> bars.getData() != null, 20);
        // Local midnight seven DAYs back, so with today the window holds 8 days.
        long from = startOfToday() - 7 * DAY;
        List<JSONObject> week = history(TEMPERATURE, "core:TemperatureState", from, startOfToday() + DAY - 1);
        IDataSet<? extends Entry> set = bars.getData().getDataSetByIndex(0);
        // x index 0 is the first day (from) and index 7 is today.
        assertEquals(8, bars.getData().getXValCount());
        List<Float> means = new ArrayList<>();
        for (int day = 0; day < 8; day++) {
            Calendar start = Calendar.getInstance();
            start.setTimeInMillis(from);
            // Days are stepped with Calendar.add, not DAY, so each bucket is a calendar day even
            // when a day is not 24 hours long.
            start.add(Calendar.DAY_OF_MONTH, day);
            Calendar end = (Calendar) start.clone();
            end.add(Calendar.DAY_OF_MONTH, 1);
            double sum = 0;
            int count = 0;
            for (JSONObject value : week) {
                // A half-open range [start, end): a value exactly at midnight counts for the day
                // it starts.
                if (value.getLong("date") >= start.getTimeInMillis() && value.getLong("date") < end.getTimeInMillis()) {
                    sum += value.getDouble("value");
                    count++;
                }
            }
            Entry bar = set.getEntryForXIndex(day);
            // A day without values has no bar at all, not a bar at zero.
            if (count == 0) {
                assertNull(bar);
            } else {
                assertEquals(sum / count, bar.getVal(), 1e-3);
                means.add(bar.getVal());
            }
        }
        // The entry count equals the number of days that have values.
        assertEquals(means.size(), set.getEntryCount());
        // In the week view, Min and Max are taken over the daily means, not over the raw values.
        assertEquals(String.format("Min %.2f ℃ · Max %.2f ℃", java.util.Collections.min(means), java.util.Collections.max(means)),
                text(graph, R.id.graph_min_max));

        // last year: no value, no chart
        graph.findViewById(R.id.graph_btn_year).performClick();
        // The year view has 12 x slots, one per month. Waiting for it keeps the week's data from
        // being read as the year's.
        waitFor(() -> bars.getData() != null && bars.getData().getXValCount() == 12, 20);
        graph.findViewById(R.id.graph_btn_previous).performClick();
        // The previous year has no values, so the chart's data is cleared to null instead of drawn
        // empty.
        waitFor(() -> bars.getData() == null, 20);
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1), text(graph, R.id.graph_period));
        assertEquals("", text(graph, R.id.graph_min_max));
        // Next stays enabled because a later period, the current year, exists.
        assertTrue(graph.findViewById(R.id.graph_btn_next).isEnabled());
    }

    @Test
    public void aContactSensorShowsItsChangesNewestFirst() throws Exception {
        HouseActivity house = houseScreen();
        tap(house, KITCHEN_WINDOW_SENSOR);
        // A contact sensor opens SensorListDialogFragment in the house screen, not the graph
        // screen.
        waitFor(() -> house.getSupportFragmentManager().findFragmentByTag(SensorListDialogFragment.TAG) != null, 5);
        DialogFragment fragment = (DialogFragment) house.getSupportFragmentManager().findFragmentByTag(SensorListDialogFragment.TAG);
        Dialog dialog = fragment.getDialog();
        ListView list = dialog.findViewById(R.id.sensor_list);
        long now = System.currentTimeMillis();
        List<JSONObject> changes = history(KITCHEN_WINDOW_SENSOR, "core:ContactState", now - 7 * DAY, now);
        // The list fills asynchronously; its row count must reach the history's size.
        waitFor(() -> list.getAdapter().getCount() == changes.size(), 20);
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        for (int i = 0; i < changes.size(); i++) {
            // Row i shows the i-th change from the end of the date-sorted history, so the newest
            // change comes first.
            JSONObject change = changes.get(changes.size() - 1 - i);
            // Any value other than "closed" is labelled "Open".
            String state = change.getString("value").equals("closed") ? "Closed" : "Open";
            TextView row = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text_list);
            // Dates are formatted with the default locale and time zone, as "dd/MM/yyyy HH:mm -
            // State".
            assertEquals(format.format(new Date(change.getLong("date"))) + " - " + state, row.getText().toString());
        }
        assertEquals("Closed", ((TextView) dialog.findViewById(R.id.sensor_list_state)).getText().toString());
        dialog.findViewById(R.id.sensor_list_close).performClick();
        assertTrue(!dialog.isShowing());
    }

    /** Logs in, gives the first launch's name, and waits for the house's home screen. */
    private HouseActivity houseScreen() {
        return loginPastFirstLaunch();
    }

    /** Taps the device in the house screen's device list and builds the graph screen it opens. */
    private LandscapeActivity openGraph(HouseActivity house, String deviceUrl) {
        tap(house, deviceUrl);
        // next() returns the activity that the tap started.
        return next(LandscapeActivity.class);
    }

    private static void tap(HouseActivity house, String deviceUrl) {
        // The device list lives in the view of the house screen's current content fragment.
        HorizontalListView list = content(house).getView().findViewById(R.id.list);
        // The adapter may not be loaded yet. position() is called again afterwards because waitFor
        // only reports whether the condition held.
        waitFor(() -> position(list, deviceUrl) >= 0, 10);
        int position = position(list, deviceUrl);
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
    }

    private static int position(HorizontalListView list, String deviceUrl) {
        // Yields -1 both while the adapter is null and when no item matches.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Items that are not Devices are skipped.
            if (item instanceof Device && deviceUrl.equals(((Device) item).getDeviceUrl())) {
                return i;
            }
        }
        return -1;
    }

    private static String text(LandscapeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Midnight of today in the default time zone, the same zone the app's minute positions use.
     */
    private static long startOfToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** The values the stand-in keeps of the device's state between from and to (its own API, as the user). */
    private static List<JSONObject> history(String deviceUrl, String stateName, long from, long to) throws Exception {
        // A base without a trailing slash gets one, so "login" and "setup/..." join onto it.
        String base = CloudStandIn.getBaseUrl().replaceAll("/?$", "/");
        HttpURLConnection login = (HttpURLConnection) new URL(base + "login").openConnection();
        login.setRequestMethod("POST");
        login.setDoOutput(true);
        login.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = login.getOutputStream()) {
            // The form body is URL-encoded with the same USER and PASSWORD the app logs in with.
            out.write(("userId=" + URLEncoder.encode(USER, "UTF-8") + "&userPassword=" + URLEncoder.encode(PASSWORD, "UTF-8"))
                    .getBytes(StandardCharsets.UTF_8));
        }
        // Keeps only the name=value part of the session cookie, before the first ';', and drops
        // its attributes.
        String cookie = login.getHeaderField("Set-Cookie").split(";")[0];
        // The device URL and the state name contain ':' and '/', so they are encoded as single
        // path segments. from and to are epoch milliseconds.
        HttpURLConnection get = (HttpURLConnection) new URL(base + "setup/devices/" + URLEncoder.encode(deviceUrl, "UTF-8")
                + "/states/" + URLEncoder.encode(stateName, "UTF-8") + "/history/" + from + "/" + to).openConnection();
        get.setRequestProperty("Cookie", cookie);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = get.getInputStream()) {
            in.transferTo(body);
        }
        JSONArray array = new JSONArray(body.toString("UTF-8"));
        List<JSONObject> values = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            values.add(array.getJSONObject(i));
        }
        // Sorted by date, oldest first; optLong gives 0 to a value without a date.
        values.sort((a, b) -> Long.compare(a.optLong("date"), b.optLong("date")));
        return values;
    }
}
