/*
 * Configures bar and line charts of luminance history and plots lux readings on a stretched
 * piecewise scale, so that low light, which varies most, gets most of the axis. Both initChart
 * variants fix the left axis to 0..280000 and add dashed limit lines at band edges of that scale.
 * History lists come from SensorHistoryValuesManager for "core:LuminanceState": raw values for a
 * day, daily aggregates for week and month, and monthly aggregates for a year. Every list passed
 * to the bar or line value builders is kept in the static mBackUpList until clear() resets it to
 * null.
 */
package com.lorvivik.connexoon.graph.delegate;

import android.text.TextUtils;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.drarefen.epos.manager.SensorHistoryValuesManager;
import com.drarefen.epos.models.DeviceStateHistoryValue;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.interfaces.CDevice;
import com.lorvivik.connexoon.enums.CEnums;
import com.lorvivik.connexoon.graph.GraphFragment;
import com.lorvivik.connexoon.graph.TGraphRequest;
import com.lorvivik.connexoon.graph.ValueFormatterLuminance;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LuminanceSensorDelegate extends GraphDelegate {
	/**
	 * Static, so one list is shared by every instance; each getBarDay, getBarYValues and
	 * getLineYValues call overwrites it with its input, and clear() sets it to null.
	 */
	public static List<DeviceStateHistoryValue> mBackUpList;
	/**
	 * Axis values are on the scaled axis, not in lux; the 280000 ceiling matches the top limit
	 * line, where the scale puts 70000 lux.
	 */
	@Override
	public void initChart(BarChart barChart) {
		super.initChart(barChart);
		final YAxis left = barChart.getAxisLeft();
		left.setLabelCount(4);
		left.setDrawLabels(false);
		left.setDrawTopYLabelEntry(false);
		left.setDrawGridLines(false);
		left.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
		left.setSpaceTop(5f);
		left.setAxisMaxValue(280000f);
		left.setAxisMinValue(0);

		left.setGridColor(Connexoon.getColor(Connexoon.CONTEXT, CDevice.LORVIVIK_ORANGE));
		left.enableGridDashedLine(10f, 10, 0);
		// Draws the band lines on the axis before its labels are switched to
		// ValueFormatterLuminance.
		addLimitLines(left);
		barChart.setHighlightEnabled(true);
		ValueFormatterLuminance v = new ValueFormatterLuminance();
		left.setValueFormatter(v);
		XAxis xAxis = barChart.getXAxis();
		xAxis.enableGridDashedLine(10, 10, 0);

	}

	@Override
	public void initChart(LineChart lineChart) {
		super.initChart(lineChart);
		final YAxis left = lineChart.getAxisLeft();
		left.setDrawLabels(false);
		left.setLabelCount(4);
		left.setDrawTopYLabelEntry(false);
		left.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
		left.setSpaceTop(5f);
		left.setAxisMaxValue(280000f);
		left.setDrawGridLines(false);
		left.setAxisMinValue(0);
		left.setGridColor(Connexoon.getColor(Connexoon.CONTEXT, CDevice.LORVIVIK_ORANGE));
		left.enableGridDashedLine(10f, 10, 0);
		addLimitLines(left);
		XAxis xAxis = lineChart.getXAxis();
		xAxis.enableGridDashedLine(10, 10, 0);
		// Day line charts hold one x slot per minute of the day, so showing only every 61st label
		// keeps about one label per hour.
		xAxis.setLabelsToSkip(60);
		xAxis.setAvoidFirstLastClipping(true);
	}

	/**
	 * Adds four dashed orange lines at scaled heights 70000, 140000, 195000 and 280000, with empty
	 * labels and 1-pixel text. The first sits where getModulatedValues puts 400 lux; the last sits
	 * where it puts 70000 lux.
	 */
	private void addLimitLines(YAxis left) {
		LimitLine ll1 = new LimitLine(70000f, "");
		ll1.setLineWidth(1f);
		ll1.enableDashedLine(10f, 10f, 0f);
		ll1.setLineColor(Connexoon.getColorFromRes(CDevice.LORVIVIK_ORANGE));
		ll1.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
		ll1.setTextSize(1f);

		LimitLine ll2 = new LimitLine(140000f, "");
		ll2.setLineWidth(1f);
		ll2.enableDashedLine(10f, 10f, 0f);
		ll2.setLineColor(Connexoon.getColorFromRes(CDevice.LORVIVIK_ORANGE));
		ll2.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
		ll2.setTextSize(1f);

		LimitLine ll3 = new LimitLine(195000f, "");
		ll3.setLineWidth(1f);
		ll3.enableDashedLine(10f, 10f, 0f);
		ll3.setLineColor(Connexoon.getColorFromRes(CDevice.LORVIVIK_ORANGE));
		ll3.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
		ll3.setTextSize(1f);

		LimitLine ll4 = new LimitLine(280000, "");
		ll4.setLineWidth(1f);
		ll4.enableDashedLine(10f, 10f, 0f);
		ll4.setLineColor(Connexoon.getColorFromRes(CDevice.LORVIVIK_ORANGE));
		ll4.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
		ll4.setTextSize(1f);

		left.addLimitLine(ll1);
		left.addLimitLine(ll2);
		left.addLimitLine(ll3);
		left.addLimitLine(ll4);
	}

	/**
	 * Keeps the list in mBackUpList, then leaves the bar building to the parent class.
	 */
	@Override
	public BarData getBarDay(List<DeviceStateHistoryValue> result, TGraphRequest req, BarChart barChart) {
		mBackUpList = result;
		return super.getBarDay(result, req, barChart);
	}

	@Override
	protected ArrayList<BarEntry> getBarYValues(CEnums.ChartType chartType, TGraphRequest req, List<DeviceStateHistoryValue> result) {
		mBackUpList = result;
		return super.getBarYValues(chartType, req, result);
	}

	/**
	 * Only the day chart type is handled; every other type returns an empty list. Each entry's x
	 * index is the minute of the day, from 0 to 1439, and its y is the scaled lux value.
	 */
	@Override
	public ArrayList<Entry> getLineYValues(CEnums.ChartType chartType, long numberOfEntries, List<DeviceStateHistoryValue> result, int limit) {
		mBackUpList = result;
		ArrayList<Entry> y = new ArrayList<Entry>();
		switch (chartType) {
			case day:
				// A null list still yields one entry at (0, 0), so the chart has data to draw.
				if (result == null) {
					y.add(new Entry(0, 0));
					return y;
				}
				Calendar mCal = Calendar.getInstance();
				int prevHour = 0;
				int count = 0;
				for (int i = 0; i < result.size(); i++) {
					DeviceStateHistoryValue item = result.get(i);
					// Readings with no string value are skipped and do not count toward the limit.
					// A non-numeric string makes Float.parseFloat throw.
					if (!TextUtils.isEmpty(item.getStringValue())) {
						mCal.setTimeInMillis(item.getWhen());
						float val = Float.parseFloat(item.getStringValue());
						Calendar cal = Calendar.getInstance();
						cal.setTimeInMillis(item.getWhen());
						// For example, a reading at 13:25 gives 13 * 60 + 25 = 805.
						int time = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
						// A minute earlier than the previous reading means the list has wrapped
						// into another day, so plotting stops there.
						if (prevHour > time)
							break;
						float mValue = getModulatedValues(val);
						y.add(new Entry(mValue, time));
						// Stops after limit entries. The previous minute is only updated once the
						// entry is kept and the limit check has passed.
						if (++count >= limit) {
							break;
						}
						prevHour = time;

					}
				}
				break;
		}
		return y;
	}

	/**
	 * Ignores mValue's partner and the item, and scales mValue alone with the same curve as the
	 * line points.
	 */
	@Override
	protected float getCustomizedValue(float mValue, float mChanger, DeviceStateHistoryValue item) {
		return getMaxForLuminance(mValue);
	}

	// Maps a raw lux value onto the piecewise scale drawn on the graph
	private float getMaxForLuminance(float mMax) {
		return getModulatedValues(mMax);
	}

	@Override
	public float[] getMaxMin(List<DeviceStateHistoryValue> rawList, boolean showYValues) {
		// The custom flag passed on is true only for day requests, because useCustomInDemo always
		// returns true here.
		float[] minMax = calculateMinAndMax(rawList, useCustomInDemo() && req.getRequestType() == GraphFragment.GraphRequestedType.TypeDay);
		minMax[0] = roundToTwoDecimal(minMax[0]);
		minMax[1] = roundToTwoDecimal(minMax[1]);
		return minMax;
	}

	/**
	 * Reads every stored luminance value for the device at its URL.
	 */
	@Override
	public List<DeviceStateHistoryValue> getDayList() {
		return SensorHistoryValuesManager.getInstance().getAllHistoryValues(mSensor.getDeviceUrl(), "core:LuminanceState");
	}

	@Override
	public List<DeviceStateHistoryValue> getWeekAndMonthList() {
		return SensorHistoryValuesManager.getInstance().getDailyListForDevice(mSensor.getDeviceUrl(), "core:LuminanceState");
	}

	@Override
	public List<DeviceStateHistoryValue> getYearList() {
		return SensorHistoryValuesManager.getInstance().getMonthlyListForDevice(mSensor.getDeviceUrl(), "core:LuminanceState");
	}

	@Override
	public String getMarkerTextForDay() {
		return Connexoon.CONTEXT.getString(R.string.vendor_lorvivik_sensors_sensors_js_luminosity_instantvalue);
	}

	@Override
	public float getDeviceStateHistoryValue(DeviceStateHistoryValue mItem) {
		if (req.getRequestType() == GraphFragment.GraphRequestedType.TypeDay) {
			return (Connexoon.isInDemoMode()) ? mItem.getValue() : Float.parseFloat(mItem.getStringValue());
		}
		return (Connexoon.isInDemoMode()) ? mItem.getValue() : Float.parseFloat(mItem.getStringValue());
	}

	@Override
	public String getMarkerTextForWeekMonthYear() {
		return Connexoon.CONTEXT.getString(R.string.vendor_lorvivik_sensors_sensors_js_luminosity_aggregatedvalue);
	}

	@Override
	public boolean useCustomInDemo() {
		return true;
	}

	/**
	 * Drops the shared backup list before the parent class clears its own state.
	 */
	@Override
	public void clear() {
		mBackUpList = null;
		super.clear();
	}

	/**
	 * Shows whole lux with no decimals, for example 1234.6 becomes "1235", formatted with the
	 * default locale.
	 */
	@Override
	public String processMinMaxText(float minMax) {
		return String.format("%.0f", minMax);
	}

	@Override
	public String processLastMeasureText(float lastMeasure) {
		return String.format("%.0f", lastMeasure);
	}

	/**
	 * Four linear bands: up to 400 lux times 175 (0..70000); up to 4000 lux 70000 + (v - 400) *
	 * 19, so 1000 lux becomes 81400; up to 30000 lux 140000 + (v - 4000) * 2, so 30000 becomes
	 * 192000; above that 210000 + v. Zero maps to zero.
	 */
	private float getModulatedValues(float mVal) {
		float valueFinal = 0f;
		if (mVal <= 400) {
			valueFinal = mVal * 175;
		} else {
			float extra = 0f;
			if (mVal <= 4000) {
				extra = 70000f;
				valueFinal = (extra) + (mVal - 400) * 19;
			} else {
				if (mVal <= 30000) {
					extra = 140000f;
					valueFinal = extra + (mVal - 4000) * 2;
				} else {
					extra = 210000f;
					valueFinal = extra + mVal;
				}
			}
		}
		return valueFinal;
	}

	/**
	 * All three unit getters return "lux" whatever list is given.
	 */
	@Override
	public String defaultExceptionUnit() {
		return "lux";
	}

	@Override
	public String getLastMeasureUnit(List<DeviceStateHistoryValue> valList) {
		return "lux";
	}

	@Override
	public boolean isLumScalePresent() {
		return true;
	}
	
	@Override
	public String getUnit(List<DeviceStateHistoryValue> valList) {
		return "lux";
	}

}
