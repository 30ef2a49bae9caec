/*
 * Charts a sensor's history for one period at a time. onCreateView resolves the sensor and its
 * delegate, wires the buttons, registers with SensorHistoryValuesManager and requests the first
 * period. Every button goes through requestGraph, which stores mOffset and mRequest, hands the
 * request to the delegate and starts the fetch. When the answer arrives, showGraph reads the
 * delegate's list for mRequest's type and fills the chart and the texts. getPeriodText, showGraph
 * and the arrows all read the shared mRequest and mOffset.
 */
package com.lorvivik.connexoon.graph;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarefen.epos.device.Sensor;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.manager.SensorHistoryValuesManager;
import com.drarefen.epos.models.DeviceStateHistoryValue;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.LineChart;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.interfaces.IHistoryValue;
import com.lorvivik.connexoon.enums.CEnums;
import com.lorvivik.connexoon.graph.delegate.GraphDelegate;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The history of a measuring sensor (argument "deviceUrl"; the sensor is an IHistoryValue, whose GraphDelegate
 * builds the charts): its values of a day as a line (each value at its minute), of a week (8 days up to today), a
 * month or a year as bars (the mean of each day or month), with its last measure, the period's minimum and maximum,
 * and arrows to the periods before. The values are fetched for the period shown (IHistoryValue.requestStackedHistoryValues)
 * and drawn when SensorHistoryValuesManager has them.
 * Its GraphRequestedType is CEnums.GraphRequestedType (a member type of the CEnums interface it implements).
 */
public class GraphFragment extends Fragment implements CEnums, SensorHistoryValuesManager.Listener, View.OnClickListener {

    private Sensor mSensor;
    private IHistoryValue mHistoryDevice;
    private GraphDelegate mDelegate;
    private TGraphRequest mRequest;
    /** The period shown: 0 the current one, -1 the one before... */
    private int mOffset = 0;

    private LineChart mLineChart;
    private BarChart mBarChart;
    private View mProgress;
    private TextView mPeriod;
    private TextView mLastMeasure;
    private TextView mMinMax;
    private Button mNext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.graph_fragment, container, false);
        // The argument must name a Sensor that also implements IHistoryValue, because both casts
        // depend on it.
        mSensor = (Sensor) DeviceManager.getInstance().getDeviceByUrl(getArguments().getString("deviceUrl"));
        mHistoryDevice = (IHistoryValue) mSensor;
        mDelegate = mHistoryDevice.getGraphDelegate();
        // The delegate gets the device before its charts are set up or any request is made.
        mDelegate.setDevice(mSensor);

        mLineChart = (LineChart) view.findViewById(R.id.graph_line_chart);
        mBarChart = (BarChart) view.findViewById(R.id.graph_bar_chart);
        mProgress = view.findViewById(R.id.graph_progress);
        mPeriod = (TextView) view.findViewById(R.id.graph_period);
        mLastMeasure = (TextView) view.findViewById(R.id.graph_last_measure);
        mMinMax = (TextView) view.findViewById(R.id.graph_min_max);
        mNext = (Button) view.findViewById(R.id.graph_btn_next);
        ((ImageView) view.findViewById(R.id.graph_device_image)).setImageResource(mHistoryDevice.getImageDetailResourceId());
        ((TextView) view.findViewById(R.id.graph_device_name)).setText(mSensor.getLabel());
        // The delegate decides whether the luminosity scale and the day button exist. Without a
        // day button, the first period shown is a week.
        view.findViewById(R.id.graph_lum_scale).setVisibility(mDelegate.isLumScalePresent() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.graph_btn_day).setVisibility(mDelegate.isDayButtonPresent() ? View.VISIBLE : View.GONE);
        for (int id : new int[]{R.id.graph_btn_day, R.id.graph_btn_week, R.id.graph_btn_month, R.id.graph_btn_year,
                R.id.graph_btn_previous, R.id.graph_btn_next}) {
            view.findViewById(id).setOnClickListener(this);
        }
        // Both charts are set up once here. showGraph only switches which of the two is visible.
        mDelegate.initChart(mLineChart);
        mDelegate.initChart(mBarChart);

        // Registering before the first request means its answer cannot be missed.
        SensorHistoryValuesManager.getInstance().registerListener(this);
        requestGraph(mDelegate.isDayButtonPresent() ? GraphRequestedType.TypeDay : GraphRequestedType.TypeWeek, 0);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The listener is dropped and the delegate cleared together with the views they feed.
        SensorHistoryValuesManager.getInstance().unregisterListener(this);
        mDelegate.clear();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.graph_btn_day) {
            requestGraph(GraphRequestedType.TypeDay, 0);
        } else if (id == R.id.graph_btn_week) {
            requestGraph(GraphRequestedType.TypeWeek, 0);
        } else if (id == R.id.graph_btn_month) {
            requestGraph(GraphRequestedType.TypeMonth, 0);
        } else if (id == R.id.graph_btn_year) {
            requestGraph(GraphRequestedType.TypeYear, 0);
        } else if (id == R.id.graph_btn_previous) {
            // The arrows keep the shown type and move the offset by one period.
            requestGraph(mRequest.getRequestType(), mOffset - 1);
        } else if (id == R.id.graph_btn_next) {
            requestGraph(mRequest.getRequestType(), mOffset + 1);
        }
    }

    /** Asks for the values of the period of this type, offset periods from the current one. */
    private void requestGraph(GraphRequestedType type, int offset) {
        // These two fields are the state that getPeriodText, showGraph and the arrows read later.
        mOffset = offset;
        mRequest = getRequest(type, offset);
        mDelegate.setRequestType(mRequest);
        mPeriod.setText(getPeriodText());
        // Next is enabled only for past periods. An offset of -1 enables it, 0 disables it, so the
        // user can never move past the current period.
        mNext.setEnabled(offset < 0);
        // The progress view stays visible until showGraph hides it.
        mProgress.setVisibility(View.VISIBLE);
        mHistoryDevice.requestStackedHistoryValues(mRequest.getFromCalendar(), mRequest.getToCalendar());
    }

    /**
     * The period from its first to its last millisecond: a day, 8 days up to today (the week's 8 labels), a month or
     * a year.
     */
    private static TGraphRequest getRequest(GraphRequestedType type, int offset) {
        Calendar from = Calendar.getInstance();
        // The period starts from today's midnight.
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        from.set(Calendar.MILLISECOND, 0);
        // the period's length: count of field
        int field = Calendar.DAY_OF_MONTH;
        int count = 1;
        switch (type) {
            case TypeDay:
                from.add(Calendar.DAY_OF_MONTH, offset);
                break;
            case TypeWeek:
                // Example for offset 0: from is moved back 7 days and count becomes 8, so the
                // period runs from midnight 7 days ago to the end of today.
                from.add(Calendar.DAY_OF_MONTH, 7 * offset - 7);
                count = 8;
                break;
            case TypeMonth:
                // Day 1 is set before the month is added so that the day cannot spill over. For
                // example, on 31 March with offset -1, from becomes 1 March, then 1 February, and
                // the period ends 1 ms before 1 March.
                from.set(Calendar.DAY_OF_MONTH, 1);
                from.add(Calendar.MONTH, offset);
                field = Calendar.MONTH;
                break;
            case TypeYear:
                // Day 1 of the year is 1 January, so the period covers a whole calendar year.
                from.set(Calendar.DAY_OF_YEAR, 1);
                from.add(Calendar.YEAR, offset);
                field = Calendar.YEAR;
                break;
        }
        // The end is counted from a copy, so that from keeps the start of the period.
        Calendar to = (Calendar) from.clone();
        to.add(field, count);
        // Subtracting 1 ms gives the last millisecond of the period, which keeps the next period's
        // midnight out of it.
        return new TGraphRequest(type, from.getTimeInMillis(), to.getTimeInMillis() - 1);
    }

    private String getPeriodText() {
        Locale locale = getResources().getConfiguration().locale;
        long from = mRequest.getFromCalendar();
        long to = mRequest.getToCalendar();
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        switch (mRequest.getRequestType()) {
            case TypeDay:
                // The current day reads "today"; any other day shows its date.
                return mOffset == 0 ? getString(R.string.tahoma_view_sensor_view_historyview_js_today) : dateFormat.format(from);
            case TypeWeek:
                return dateFormat.format(from) + " - " + dateFormat.format(to);
            case TypeMonth:
                // A month or a year is named by its pattern in the user's locale.
                return new SimpleDateFormat("MMMM yyyy", locale).format(from);
            default:
                return new SimpleDateFormat("yyyy", locale).format(from);
        }
    }

    @Override
    public void onHistoryValuesReceived(String deviceUrl, String stateName) {
        // A detached fragment ignores late answers, and answers for other sensors are skipped.
        if (getActivity() == null || !mSensor.getDeviceUrl().equals(deviceUrl)) {
            return;
        }
        showGraph();
    }

    /** Draws the period's values: a line for a day, bars else; their texts. */
    private void showGraph() {
        mProgress.setVisibility(View.GONE);
        // A day is drawn as a line. A year uses the delegate's year list, while a week and a month
        // share one list.
        boolean day = mRequest.getRequestType() == GraphRequestedType.TypeDay;
        List<DeviceStateHistoryValue> values;
        if (day) {
            values = mDelegate.getDayList();
        } else if (mRequest.getRequestType() == GraphRequestedType.TypeYear) {
            values = mDelegate.getYearList();
        } else {
            values = mDelegate.getWeekAndMonthList();
        }
        BarLineChartBase chart = day ? mLineChart : mBarChart;
        mLineChart.setVisibility(day ? View.VISIBLE : View.GONE);
        mBarChart.setVisibility(day ? View.GONE : View.VISIBLE);

        // The last measure is written before the empty check, so its text appears even for a
        // period with no values.
        float[] lastMeasure = mDelegate.getLastMeasuredValue(values);
        mLastMeasure.setText(mDelegate.getFirstLabel(mRequest) + " : " + mDelegate.processLastMeasureText(lastMeasure[0])
                + " " + mDelegate.getLastMeasureUnit(values));
        if (values.isEmpty()) {
            // Clearing the data stops the previous period's values from staying on the chart.
            chart.setData(null);
            mMinMax.setText("");
            return;
        }
        String unit = mDelegate.getUnit(values);
        // the data first: the min and max sort the list
        if (day) {
            // The day line gets its data and its marker from the delegate, built for this request.
            mLineChart.setData(mDelegate.getLineDay(values, mRequest, mLineChart));
            mDelegate.initMarkerView(mLineChart, mRequest, unit);
        } else {
            mBarChart.setData(mDelegate.getBarDay(values, mRequest, mBarChart));
            mDelegate.initMarkerView(mBarChart, mRequest, unit);
        }
        // This runs after the data and the marker are set, with the chart that is showing.
        mDelegate.handleFinalExceptions(chart, values);
        // The two values fill graph_min_max in array order, followed by the unit.
        float[] minMax = mDelegate.getMaxMin(values);
        mMinMax.setText(getString(R.string.graph_min_max, mDelegate.processLastMeasureText(minMax[0]),
                mDelegate.processLastMeasureText(minMax[1]), unit));
    }
}
