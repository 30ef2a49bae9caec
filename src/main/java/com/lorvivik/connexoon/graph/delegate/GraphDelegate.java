/*
 * Turns a sensor's history values into MPAndroidChart line and bar data for day, week, month and
 * year views, and supplies chart styling, marker setup, min/max, rounding and unit helpers.
 * setDevice must run first because it fills mSensor, mTDevice, mHistoryDevice and color, which the
 * chart, data and marker methods all read. getLineDay and getBarDay map the request to a ChartType
 * with getChartType, build x-axis labels with getXAxisValues, then build y entries with
 * getLineYValues or getBarYValues and wrap them in a dataset drawn in color. Many public and
 * protected methods return plain defaults (identity values, null, fixed labels) that subclasses of
 * this abstract class can override.
 */
package com.lorvivik.connexoon.graph.delegate;

import android.graphics.Color;
import android.os.Build;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.FillFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.drarefen.epos.device.Sensor;
import com.drarefen.epos.manager.SensorHistoryValuesManager;
import com.drarefen.epos.models.DeviceStateHistoryValue;
import com.drarefen.epos.utils.DateHelper;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.interfaces.CDevice;
import com.lorvivik.connexoon.device.interfaces.IHistoryValue;
import com.lorvivik.connexoon.enums.CEnums;
import com.lorvivik.connexoon.graph.GraphFragment;
import com.lorvivik.connexoon.graph.MyMarkerView;
import com.lorvivik.connexoon.graph.TGraphRequest;
import com.lorvivik.connexoon.graph.ValueFormatterGeneral;
import com.lorvivik.connexoon.utils.SortUtils;

import java.sql.Date;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Holds per-sensor state shared by every method, so one instance serves one sensor at a time;
 * calling marker, list or data methods before setDevice leaves mSensor, mTDevice and
 * mHistoryDevice null.
 */
public abstract class GraphDelegate {

    /* constants */
    public static final String UNIT_W = "w";
    /**
     * UNIT_WH is the fallback that getLastMeasureUnit and getUnit return; getLastMeasureUnit
     * switches to UNIT_KWH or UNIT_MWH when the largest value reaches 1000 or 1000000.
     */
    public static final String UNIT_WH = "wh";
    public static final String UNIT_KWH = "KWh";
    public static final String UNIT_MWH = "MWh";
    public static final String UNIT_LUX = "lux";
    public static final String UNIT_M3 = "m\u00b3";

    /**
     * Twelve localized short month names read from Connexoon.CONTEXT when the instance is built,
     * so that context must already be set; the year branch of getXAxisValues reads index 0 to 11.
     */
    public String[] mMonths = {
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

    /**
     * Seven weekday names indexed by Calendar.DAY_OF_WEEK minus one, so index 0 is the label for
     * Calendar.SUNDAY, whose value is 1.
     */
    protected String[] mWeek = {
            Connexoon.CONTEXT.getString(R.string.core_common_js_date_weekday_short_0),
            Connexoon.CONTEXT.getString(R.string.core_common_js_date_weekday_short_1),
            Connexoon.CONTEXT.getString(R.string.core_common_js_date_weekday_short_2),
            Connexoon.CONTEXT.getString(R.string.core_common_js_date_weekday_short_3),
            Connexoon.CONTEXT.getString(R.string.core_common_js_date_weekday_short_4),
            Connexoon.CONTEXT.getString(R.string.core_common_js_date_weekday_short_5),
            Connexoon.CONTEXT.getString(R.string.core_common_js_date_weekday_short_6),
    };

    /* member variables */
    public Sensor mSensor;
    /**
     * The same object as mSensor, seen through IHistoryValue; it supplies state names, the current
     * measure and modulated values.
     */
    public IHistoryValue mHistoryDevice;
    public TGraphRequest req;
    private CDevice mTDevice;
    /**
     * Resolved once in setDevice from the device's color resource; it is used for the line fill,
     * the bar color and the bar highlight.
     */
    protected int color;

    public void setRequestType(TGraphRequest aRequestType){
        req = aRequestType;
    }

    /**
     * Both casts throw ClassCastException unless the sensor also implements CDevice and
     * IHistoryValue, and they run before color is set.
     */
    public void setDevice(Sensor sensor) {
        mSensor = sensor;
        mTDevice = (CDevice) sensor;
        mHistoryDevice = (IHistoryValue) sensor;
        color = Connexoon.getColorFromRes(mTDevice.getResourceColorId());
    }
    public Sensor getSensor(){
        return mSensor;
    }
    /**
     * Styles a bar chart with a single left axis, no zoom or scaling, no legend and a marker bound
     * to the current sensor; call setDevice first so the marker gets a sensor.
     */
    public void initChart(BarChart chart){
        // On API levels below 18 this chart is drawn without hardware acceleration.
        if (Build.VERSION.SDK_INT < 18) {
            chart.setHardwareAccelerationEnabled(false);
        }
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(true);
        chart.setDescription("");
        chart.setHighlightEnabled(true);
        chart.setMaxVisibleValueCount(33);
        chart.setDrawGridBackground(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.setNoDataText(Connexoon.CONTEXT.getString(R.string.tahoma_view_sensor_view_historyview_js_nodata));
        chart.getAxisRight().setEnabled(false);
        chart.setScaleYEnabled(false);
        chart.setScaleXEnabled(false);
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setAvoidFirstLastClipping(true);
        chart.getAxisRight().setEnabled(false);
        chart.setScaleYEnabled(false);
        chart.setScaleXEnabled(false);
        // Left-axis labels go through ValueFormatterGeneral, with four labels and 15 percent empty
        // space above the highest bar.
        ValueFormatterGeneral formatter = new ValueFormatterGeneral();
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setLabelCount(4);
        leftAxis.setDrawTopYLabelEntry(true);
        leftAxis.setDrawGridLines(false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        leftAxis.setValueFormatter(formatter);
        chart.getAxisRight().setEnabled(false);

        // initMarker later casts the chart's marker to MyMarkerView, so it must stay this class.
        MyMarkerView mv = new MyMarkerView(Connexoon.CONTEXT, R.layout.custom_marker_view);
        mv.setDevice(mSensor);
        chart.setMarkerView(mv);
        chart.setDrawMarkerViews(true);
    }


    /**
     * Styles a line chart like the bar version, except that the x axis draws vertical grid lines,
     * labels keep at least two label widths apart, and highlighting is switched off.
     */
    public void initChart(LineChart chart) {
        if (Build.VERSION.SDK_INT < 18) {
            chart.setHardwareAccelerationEnabled(false);
        }

        chart.setDescription("");
        chart.setDoubleTapToZoomEnabled(false);
        chart.setNoDataText(Connexoon.CONTEXT.getString(R.string.tahoma_view_sensor_view_historyview_js_nodata));
        chart.setDrawGridBackground(false);
        chart.getLegend().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.setScaleYEnabled(false);
        chart.setScaleXEnabled(false);
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(true);
        xAxis.setSpaceBetweenLabels(2);
        xAxis.setAvoidFirstLastClipping(true);
        chart.getAxisRight().setEnabled(false);
        chart.setScaleYEnabled(false);
        chart.setScaleXEnabled(false);
        chart.setHighlightEnabled(false);

        MyMarkerView mv = new MyMarkerView(Connexoon.CONTEXT, R.layout.custom_marker_view);
        mv.setDevice(mSensor);
        chart.setMarkerView(mv);
        chart.setDrawMarkerViews(true);
        Legend l = chart.getLegend();
        l.setEnabled(false);
        ValueFormatterGeneral formatter = new ValueFormatterGeneral();

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        leftAxis.setValueFormatter(formatter);
    }


    /**
     * Returns one label per x index, and the list size sets how many slots the chart has;
     * getLineDay also uses that size to cap the number of points. Any other ChartType gives an
     * empty list.
     */
    protected ArrayList<String> getXAxisValues(CEnums.ChartType aType, long aDate) {
        ArrayList<String> xAxis = new ArrayList<>();
        if (aType == CEnums.ChartType.day) {
            // For all-value devices there is one slot per minute of the day, labelled with its
            // hour: index 0 to 59 gives "0", and index 1439 gives "23".
            if (DeviceHelper.isAllValueDevice(mSensor)) {
                for (int i = 0; i < 1440; i++) {
                    xAxis.add((i / 60) + "");
                }
            } else {
                // Hourly devices get 25 slots, "0" to "24", so a value rounded up to 24 by
                // getLocalisedTime still has a slot.
                for (int i = 0; i < 25; i++) {
                    xAxis.add(i + "");
                }
            }
        } else if (aType == CEnums.ChartType.week) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(aDate);
            // Stepping back one day and then adding a day before each read makes the first label
            // aDate's own weekday. The eighth label repeats it, so Monday gives Mon through Sun
            // and then Mon.
            cal.add(Calendar.DATE, -1);
            int lastDayInt = cal.get(Calendar.DAY_OF_MONTH);
            for (int i = 0; i < 8; i++) {
                cal.add(Calendar.DATE, +1);
                int week = cal.get(Calendar.DAY_OF_WEEK);
                xAxis.add("" + mWeek[week - 1]);
            }

        } else if (aType == CEnums.ChartType.month) {

            //calculate number of days of the current month
            int nbDays = 0;

            int month = 0;
            int year = 2015;

            // When aDate is 0 the calendar is skipped, and month index 0 with year 2015 is passed
            // to DateHelper.
            if (aDate != 0) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(aDate);
                month = cal.get(Calendar.MONTH);
                year = cal.get(Calendar.YEAR);
            }

            nbDays = DateHelper.getMaxNumberOfDayInMonth(month, year);

            for (int i = 0; i < nbDays; i++) {
                xAxis.add((i + 1) + "");
            }

        } else if (aType == CEnums.ChartType.year) {
            // There are exactly twelve months, so i % mMonths.length equals i.
            for (int i = 0; i < 12; i++) {
                xAxis.add(mMonths[i % mMonths.length]);
            }
        }
        return xAxis;
    }
    /**
     * Only the day type yields entries; other types return an empty list. Entry takes the value
     * first and the x index second.
     */
    protected ArrayList<Entry> getLineYValues(CEnums.ChartType aType, long aDate, List<DeviceStateHistoryValue> rawList, int aInitFromCount) {
        ArrayList<Entry> lineYVals = new ArrayList<>();
        if (aType == CEnums.ChartType.day) {
            Calendar calendar = Calendar.getInstance();

            // A null list yields a single zero point at x 0 instead of an empty series.
            if (rawList == null) {
                Entry val = new Entry(0, 0);
                lineYVals.add(val);
                return lineYVals;
            }

            int previousValue = 0;

            int index = 0;
            for (DeviceStateHistoryValue value : rawList) {
                float val = getDeviceStateHistoryValue(value);
                calendar.setTimeInMillis(value.getWhen());
                // The x index is the minute of the day for all-value devices, so 14:30 gives 870;
                // otherwise it is the hour from getLocalisedTime.
                int timeString = DeviceHelper.isAllValueDevice(mSensor)
                        ? calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)
                        : getLocalisedTime(value.getWhen());
                // rawList must be in ascending time order. The first value whose x index is below
                // the previous one, such as a wrap past midnight, ends the series, while equal
                // indexes are kept.
                if (previousValue > timeString) {
                    break;
                }
                previousValue = timeString;
                Entry point = new Entry(val, timeString);
                lineYVals.add(point);
                index++;
                // aInitFromCount is the x-axis size, so the series never has more points than
                // there are label slots, for example 25 for hourly devices.
                if (index >= aInitFromCount) {
                    break;
                }
            }
        }

        return lineYVals;
    }

    /**
     * Reads the raw numeric value; getLineYValues and calculateMinAndMax (when useValue is true)
     * call it, so an override changes both plotted values and min/max.
     */
    public float getDeviceStateHistoryValue(DeviceStateHistoryValue aValue) {
        return aValue.getValue();
    }

    /**
     * Builds a filled line series without circles or value labels. The fill alpha is 220 out of
     * 255, and the fill formatter comes from getFillFormatter.
     */
    public LineData getLineDay(List<DeviceStateHistoryValue> rawList, TGraphRequest aRequest, LineChart chart) {
        CEnums.ChartType thisChart = getChartType(aRequest);

        ArrayList<String> xAxis = getXAxisValues(thisChart, aRequest.getFromCalendar());
        ArrayList<Entry> area = getLineYValues(thisChart, aRequest.getFromCalendar(), rawList, xAxis.size());

        LineDataSet setComp2 = new LineDataSet(area, "Day");
        setComp2.setLineWidth(1f);
        setComp2.setFillColor(color);
        setComp2.setFillAlpha(220);
        setComp2.setDrawCircles(false);
        setComp2.setDrawFilled(true);
        setComp2.setFillFormatter(getFillFormatter());

        LineData data = new LineData(xAxis, setComp2);
        data.setValueTextSize(9);
        data.setDrawValues(false);

        return data;
    }

    public FillFormatter getFillFormatter() {
        return null;
    }

    /**
     * Returns null for a null list before any axis is touched; otherwise it sets x-label skipping
     * per period and may trim the list before building bars.
     */
    public BarData getBarDay(List<DeviceStateHistoryValue> rawList, TGraphRequest aRequest, BarChart chart) {
        CEnums.ChartType thisChart = getChartType(aRequest);

        if (rawList == null) {
            return null;
        }

        switch (aRequest.getRequestType()) {
            case TypeWeek:
                // A week chart has 8 slots, so longer lists keep only their first 8 values, each
                // passed through getValueIfInKelvin. Shorter lists are used as is and skip that
                // call.
                if (rawList.size() > 8) {
                    List<DeviceStateHistoryValue> subrawList = new ArrayList<>();
                    for (int i = 0; i < 8; i++) {
                        subrawList.add(getValueIfInKelvin(rawList.get(i)));
                    }
                    rawList = subrawList;
                }
                chart.getXAxis().setLabelsToSkip(0);
                break;
            case TypeMonth:
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(aRequest.getFromCalendar());
                // setLabelsToSkip(n) shows every (n+1)th label: 31 days show days 1, 4, 7 and so
                // on, 30 days show every day, 28 days show every third day, and the remaining case
                // of 29 days shows every seventh day.
                int nbDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                if (nbDays == 31) {
                    chart.getXAxis().setLabelsToSkip(2);
                } else if (nbDays == 30) {
                    chart.getXAxis().setLabelsToSkip(0);
                } else if (nbDays == 28) {
                    chart.getXAxis().setLabelsToSkip(2);
                } else { //Febuary
                    chart.getXAxis().setLabelsToSkip(6);
                }
                // Only lists with at least nbDays values are cut to the first nbDays. In every
                // case where no cut happens, getBarYValues receives the caller's own list and
                // rewrites its contents.
                if (rawList.size() >= nbDays) {
                    List<DeviceStateHistoryValue> subrawList = new ArrayList<>();
                    for (int i = 0; i < nbDays; i++) {
                        subrawList.add(getValueIfInKelvin(rawList.get(i)));
                    }
                    rawList = subrawList;
                }
                break;
            default:
                chart.getXAxis().setLabelsToSkip(0);
                break;
        }


        ArrayList<String> xAxis = getXAxisValues(thisChart, aRequest.getFromCalendar());
        ArrayList<BarEntry> area = getBarYValues(thisChart, aRequest, rawList);

        BarDataSet setComp1 = new BarDataSet(area, "bar");
        // Leaves 35 percent of each slot as space between bars.
        setComp1.setBarSpacePercent(35f);
        setComp1.setDrawValues(false);
        setComp1.setColor(color);
        setComp1.setBarShadowColor(Color.GRAY);

        setComp1.setHighLightColor(color);

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(setComp1);

        BarData data = new BarData(xAxis, dataSets);
        data.setValueTextSize(10);

        return data;

    }

    /**
     * Returns the value unchanged. getBarYValues passes the largest value in the list so an
     * override can scale against it.
     */
    protected float getCustomizedValue(float aValue, float aMax, DeviceStateHistoryValue daValue) {
        return aValue;
    }

    /**
     * Returns its argument, or null for null; getBarDay applies it only to values kept when a week
     * or month list is trimmed.
     */
    public DeviceStateHistoryValue getValueIfInKelvin(DeviceStateHistoryValue aValue) {
        if (aValue == null) {
            return null;
        }
        return aValue;
    }

    /**
     * Changes the value in place and returns it. A kwh value gets the lowercased unit string and
     * is multiplied by 1000, so 2.5 becomes 2500. Passing the same object through twice would
     * scale it twice.
     */
    public DeviceStateHistoryValue getUnitFlatterned(DeviceStateHistoryValue aValue) {
        if (aValue == null) {
            return null;
        }
        DeviceStateHistoryValue.ConsumtionUnitType unitType = aValue.getConsumtionType();
        String str = "core:ElectricalEnergyInWh";
        if (unitType.equals(DeviceStateHistoryValue.ConsumtionUnitType.kwh)) {
            aValue.setDeviceUnit(str.toLowerCase());
            aValue.setValue(aValue.getValue() * 1000);
        }
        return aValue;
    }

    /**
     * A null list yields one zero bar at x 0. Otherwise the list must be modifiable: every value
     * is unit-flattened in place, then replaced by mHistoryDevice's modulated value, and rawList
     * ends up holding those modulated values.
     */
    protected ArrayList<BarEntry> getBarYValues(CEnums.ChartType aType, TGraphRequest aRequest, List<DeviceStateHistoryValue> rawList) {
        ArrayList<BarEntry> yVals1 = new ArrayList<>();
        long aDate = aRequest.getFromCalendar();

        if (rawList == null) {
            BarEntry val = new BarEntry(0, 0);
            yVals1.add(val);
            return yVals1;
        }

        List<DeviceStateHistoryValue> newList = new ArrayList<>();
        for (DeviceStateHistoryValue value : rawList) {
            getUnitFlatterned(value);
        }
        for (DeviceStateHistoryValue value : rawList) {
            newList.add(mHistoryDevice.getModulatedValue(value, aRequest));
        }
        rawList.clear();
        rawList.addAll(newList);


        // Starting at 0 means max is never negative, even when every value is below zero.
        float max = 0f;
        if (rawList != null) {
            for (DeviceStateHistoryValue value : rawList) {
                max = Math.max(max, value.getValue());
            }
        }

        if (aType == CEnums.ChartType.week) {
            // Keys values by day of month, so a later value for the same day replaces an earlier
            // one. The loop below then looks up the 8 days from aDate; starting on the 30th of a
            // 31-day month, it reads days 30, 31, 1 and so on for x 0 to 7.
            HashMap<Integer, Float> map = new HashMap();
            for (DeviceStateHistoryValue value : rawList) {
                float val = value.getValue();
                int timeStampLabel = value.getDayOfMonthFromWhen();
                val = getCustomizedValue(val, max, value);
                map.put(timeStampLabel, val);
            }

            if (map.size() > 0) {
                for (int i = 0; i < 8; i++) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(aDate);
                    cal.add(Calendar.DATE, i);

                    int day = cal.get(Calendar.DAY_OF_MONTH);
                    Float entry = map.get(day);
                    // Days without data get no entry, leaving a gap instead of a zero bar.
                    if (entry != null) {
                        yVals1.add(new BarEntry(map.get(day), i));
                    }
                }
            }

        } else if (aType == CEnums.ChartType.month) {
            for (DeviceStateHistoryValue value : rawList) {
                float val = value.getValue();
                int timeStampLabel = value.getDayOfMonthFromWhen();
                val = getCustomizedValue(val, max, value);
                // Day of month is 1-based, so day 1 lands on x 0, matching label "1".
                yVals1.add(new BarEntry(val, timeStampLabel - 1));
            }

        } else if (aType == CEnums.ChartType.year) {
            for (DeviceStateHistoryValue value : rawList) {
                float val = value.getValue();
                // getMonthFromWhen is used directly as the x index, so its numbering must match
                // mMonths, where index 0 is the first month.
                int timeStampLabel = value.getMonthFromWhen();
                val = getCustomizedValue(val, max, value);
                yVals1.add(new BarEntry(val, timeStampLabel));
            }

        }
        return yVals1;

    }

    /**
     * A null request and any type other than day, week, month or year both give others, which
     * makes getXAxisValues and getBarYValues produce empty lists.
     */
    protected CEnums.ChartType getChartType(TGraphRequest aRequest) {
        if (aRequest == null) {
            return CEnums.ChartType.others;
        }
        GraphFragment.GraphRequestedType requestType = aRequest.getRequestType();
        if (requestType == GraphFragment.GraphRequestedType.TypeDay) {
            return CEnums.ChartType.day;
        } else if (requestType == GraphFragment.GraphRequestedType.TypeWeek) {
            return CEnums.ChartType.week;
        } else if (requestType == GraphFragment.GraphRequestedType.TypeMonth) {
            return CEnums.ChartType.month;
        } else if (requestType == GraphFragment.GraphRequestedType.TypeYear) {
            return CEnums.ChartType.year;
        } else {
            return CEnums.ChartType.others;
        }
    }

    /**
     * Returns the hour, 0 to 23, formatted with "HH" in the configured locale and parsed back. A
     * minute of 59 rounds up, so 13:59 gives 14 and 23:59 gives 24, the last day-axis slot.
     */
    protected int getLocalisedTime(long when) {
        Locale loc = Connexoon.CONTEXT.getResources().getConfiguration().locale;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(when);

        Date date = new Date(when);
        SimpleDateFormat format2 = new SimpleDateFormat("HH", loc);
        String time = format2.format(date);
        int res = 0;
        if (c.get(Calendar.MINUTE) > 58) {
            res = Integer.parseInt(time) + 1;
        } else {
            res = Integer.parseInt(time);
        }
        return res;
    }

    /**
     * Does nothing by default; it receives the finished chart and list so subclasses can adjust
     * them.
     */
    public void handleFinalExceptions(BarLineChartBase aBarChart, List<DeviceStateHistoryValue> rawList) {
    }

    public String getFirstLabel(TGraphRequest aRequest) {
        return Connexoon.CONTEXT.getString(R.string.tahoma_view_sensor_view_historyview_js_lastmeasure);
    }

    /**
     * Ignores the list and puts the device's current measure, rounded to two decimals, in both
     * slots.
     */
    public float[] getLastMeasuredValue(List<DeviceStateHistoryValue> rawList) {
        float valForFirst = mHistoryDevice.getCurrentMeasure();
        valForFirst = roundToTwoDecimal(valForFirst);
        return new float[]{valForFirst, valForFirst};
    }

    public float[] getMaxMin(List<DeviceStateHistoryValue> rawList) {
        return getMaxMin(rawList, false);
    }

    /**
     * After the swap, the result is always ordered low then high. A single value of -3 first comes
     * back as 0 and -3, and is swapped to -3 and 0.
     */
    public float[] getMaxMin(List<DeviceStateHistoryValue> rawList, boolean aUseValue) {
        float[] res = new float[2];

        float[] result = calculateMinAndMax(rawList, aUseValue);
        res[0] = result[0];
        res[1] = result[1];

        if (result[0] > result[1]) {//sort should have already handle this
            //switch
            result[0] = res[1];
            result[1] = res[0];
        }

        return result;
    }

    protected float roundToTwoDecimal(float aValue) {
        // The English locale gives a '.' decimal separator, which Float.parseFloat needs. The
        // pattern has no grouping, so 12345.678 formats as "12345.68", and 3.14159 becomes 3.14.
        DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("en", "UK"));
        df.applyPattern("###.##");

        return Float.parseFloat(df.format(aValue));
    }

    /**
     * Sorts rawList in place with the chosen comparator, then takes the first and last elements.
     * Null or empty gives 0 and 0, and a single value v gives 0 and v.
     */
    protected float[] calculateMinAndMax(List<DeviceStateHistoryValue> rawList, boolean useValue) {
        float[] result = new float[2];
        if (rawList == null) {
            result[0] = 0;
            result[1] = 0;
            return result;
        }
        Collections.sort(rawList, useValue ? new SortUtils.SortByDeviceStateHistoryValueStringValueByDate() : new SortUtils.SortByDeviceStateHistoryValue());
        if (rawList.size() > 0) {
            if (rawList.size() > 1) {
                DeviceStateHistoryValue firstValue = rawList.get(0);
                result[0] = useValue ? getDeviceStateHistoryValue(firstValue) : firstValue.getValue();
                result[1] = useValue ? getDeviceStateHistoryValue(rawList.get(rawList.size() - 1)) : rawList.get(rawList.size() - 1).getValue();
            } else {
                result[0] = 0;
                DeviceStateHistoryValue firstValue = rawList.get(0);
                result[1] = useValue ? getDeviceStateHistoryValue(firstValue) : firstValue.getValue();
            }
        }
        return result;
    }

    public boolean useCustomInDemo() {
        return true;
    }

    /**
     * Only the first element's consumption type is checked, and only kwh or wh can leave the
     * default. For those, a largest value of 2500 gives KWh and 3200000 gives MWh; lower values
     * stay Wh.
     */
    public String getLastMeasureUnit(List<DeviceStateHistoryValue> rawList) {
        String iUnitForDisplay = UNIT_WH;
        if ((null != rawList) && (rawList.size() >= 1)) {
            float max = 0f;
            for (DeviceStateHistoryValue value : rawList) {
                max = Math.max(max, value.getValue());
            }
            if (rawList.get(0).getConsumtionType() != DeviceStateHistoryValue.ConsumtionUnitType.unknown) {
                switch (rawList.get(0).getConsumtionType()) {
                    case kwh:
                    case wh:
                        if (max / 1000f >= 1) {
                            iUnitForDisplay = UNIT_KWH;
                        }
                        if (max / 1000000f >= 1) {
                            iUnitForDisplay = UNIT_MWH;
                        }
                        break;
                }
            }
        }
        return iUnitForDisplay;
    }

    /**
     * In the shown code this returns UNIT_WH for every input, because the switch has only a
     * default case.
     */
    public String getUnit(List<DeviceStateHistoryValue> rawList) {
        String iUnitForDisplay = UNIT_WH;
        if ((null != rawList) && (rawList.size() >= 1)) {
            float max = 0f;
            for (DeviceStateHistoryValue value : rawList) {
                max = Math.max(max, value.getValue());
            }
            if (rawList.get(0).getConsumtionType() != DeviceStateHistoryValue.ConsumtionUnitType.unknown) {
                switch (rawList.get(0).getConsumtionType()) {
                    default:
                        break;
                }
            }
        }
        return iUnitForDisplay;
    }

    /**
     * The day list uses the instant state name; the week, month and year lists below use
     * getStateName. All three need mSensor and mHistoryDevice from setDevice.
     */
    public List<DeviceStateHistoryValue> getDayList() {
        return SensorHistoryValuesManager.getInstance().getHourlyListForDeviceNoCumulate(mSensor.getDeviceUrl(), mHistoryDevice.getStateNameInstant());
    }

    public List<DeviceStateHistoryValue> getWeekAndMonthList() {
        return SensorHistoryValuesManager.getInstance().getDailyListForDeviceNoCumulate(mSensor.getDeviceUrl(), mHistoryDevice.getStateName());
    }
    public List<DeviceStateHistoryValue> getYearList() {
        return SensorHistoryValuesManager.getInstance().getMonthlyListForDeviceNoCumulate(mSensor.getDeviceUrl(), mHistoryDevice.getStateName());
    }
    /**
     * Uses the default locale, so 12.34 gives "12.3" in a locale whose decimal separator is '.'.
     */
    public String processMinMaxText(float aVal) {
        return String.format("%.1f", aVal);
    }

    public String processLastMeasureText(float aVal) {
        return String.format("%.2f", aVal);
    }

    public String getMarkerTextForDay() {
        return Connexoon.CONTEXT.getString(R.string.vendor_lorvivik_sensors_sensors_js_consumption_instantvalue);
    }

    public String getMarkerTextForWeekMonthYear() {
        return Connexoon.CONTEXT.getString(R.string.vendor_lorvivik_sensors_sensors_js_consumption_aggregatedvalue);
    }

    /**
     * Does nothing when the chart has no marker; initChart installs one.
     */
    public void initMarkerView(LineChart aChart, TGraphRequest aRequest, String aUnit) {


        MarkerView marker = aChart.getMarkerView();
        if (marker == null) {
            return;
        }
        initMarker(marker, aRequest, aUnit);
    }

    public void initMarkerView(BarChart aChart, TGraphRequest aRequest, String aUnit) {
        MarkerView marker = aChart.getMarkerView();
        if (marker == null) {
            return;
        }
        initMarker(marker, aRequest, aUnit);
    }

    /**
     * Day requests use the instant-value caption and week, month and year requests use the
     * aggregated caption, both colored from the device's resource id. Other request types leave
     * the marker unchanged.
     */
    protected void initMarker(MarkerView marker, TGraphRequest aRequest, String aUnit) {
        MyMarkerView mv = (MyMarkerView) marker;
        switch (aRequest.getRequestType()) {
            case TypeDay:
                mv.setTextAndUnit(getMarkerTextForDay(), aUnit, aRequest);
                mv.setColor(mTDevice.getResourceColorId());
                break;
            case TypeWeek:
            case TypeMonth:
            case TypeYear:
                mv.setTextAndUnit(getMarkerTextForWeekMonthYear(), aUnit, aRequest);
                mv.setColor(mTDevice.getResourceColorId());
                break;
        }
    }

    public boolean isDayButtonPresent() {
        return true;
    }

    public void clear() {
    }

    /**
     * Returns null by default, meaning no unit is supplied.
     */
    public String defaultExceptionUnit() {
        return null;
    }
    public boolean isLumScalePresent(){
        return false;
    }
}
