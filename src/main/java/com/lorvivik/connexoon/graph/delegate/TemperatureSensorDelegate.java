/*
 * Configures temperature charts and turns raw history readings into Celsius values for plotting
 * and for min/max display. The initial axis shows -15..35; handleFinalExceptions later resets it
 * around the data's own minimum and maximum. Readings may arrive in Kelvin, as shown by an item's
 * temperature type or device unit, and each path subtracts 273.15 where it finds Kelvin. History
 * lists come from SensorHistoryValuesManager for "core:TemperatureState", at three granularities:
 * raw values for a day, daily aggregates for week and month, and monthly aggregates for a year.
 */
package com.lorvivik.connexoon.graph.delegate;

import android.text.TextUtils;
import android.util.Log;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.FillFormatter;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.manager.SensorHistoryValuesManager;
import com.drarefen.epos.models.DeviceStateHistoryValue;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.enums.CEnums;
import com.lorvivik.connexoon.graph.FillFormatterTemperature;
import com.lorvivik.connexoon.graph.GraphFragment;
import com.lorvivik.connexoon.graph.ValueFormatterTemperature;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TemperatureSensorDelegate extends GraphDelegate {
	@Override
	public void initChart(BarChart barChart) {
		super.initChart(barChart);
		ValueFormatterTemperature tempFormater = new ValueFormatterTemperature();
		YAxis left = barChart.getAxisLeft();
		left.setLabelCount(4);
		left.resetAxisMinValue();
		left.setAxisMinValue(-15f);
		left.setAxisMaxValue(35f);
		left.setValueFormatter(tempFormater);
		// Forcing 11 labels over -15..35 gives a label every (35 - (-15)) / 10 = 5 degrees.
		left.setLabelCount(11, true);
		left.enableGridDashedLine(10f, 10f, 0f);
		left.setDrawGridLines(true);
	}

	@Override
	public void initChart(LineChart lineChart) {
		super.initChart(lineChart);
		ValueFormatterTemperature tempFormater = new ValueFormatterTemperature();
		final YAxis left = lineChart.getAxisLeft();
		left.setDrawGridLines(true);
		left.resetAxisMinValue();
		left.setLabelCount(11, true);
		left.setAxisMaxValue(35f);
		left.setAxisMinValue(-15f);
		left.setValueFormatter(tempFormater);
		left.enableGridDashedLine(10f, 10f, 0f);
		XAxis xAxis = lineChart.getXAxis();
		xAxis.enableGridDashedLine(10, 10, 0);
		xAxis.setLabelsToSkip(60);
	}

	@Override
	public FillFormatter getFillFormatter() {
		return new FillFormatterTemperature();
	}

	/**
	 * Only the day chart type fills the list; the x index is the minute of the day. A null list
	 * gives a single (0, 0) entry.
	 */
	@Override
	public ArrayList<Entry> getLineYValues(CEnums.ChartType chartType, long numberOfEntries, List<DeviceStateHistoryValue> result, int limit) {
		ArrayList<Entry> y = new ArrayList<Entry>();
		switch (chartType) {
			case day:
				Calendar mCal = Calendar.getInstance();
				int prevHour = 0;
				if (result == null) {
					y.add(new Entry(0, 0));
					return y;
				}
				int count = 0;
				for (DeviceStateHistoryValue item : result) {
					if (TextUtils.isEmpty(item.getStringValue())) {
						continue;
					}
					float val = Float.parseFloat(item.getStringValue());
					mCal.setTimeInMillis(item.getWhen());
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(item.getWhen());
					int time = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
					// A reading earlier in the day than the last kept one marks a wrap past
					// midnight, so later readings are not plotted.
					if (prevHour > time)
						break;
					// For example, 293.15 K becomes 20.0. Each item's own temperature type decides
					// this.
					if (item.getTemperatureType() == EPOSDevicesStates.TemperatureMeasuredType.KELVIN)
						val = val - 273.15f;
					Log.d("GRAPH", "time RAW:" + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) + " " + val);
					y.add(new Entry(val, time));
					if (++count >= limit) {
						break;
					}
					prevHour = time;
				}
				break;
		}
		return y;
	}

	/**
	 * getValueIfInKelvin converts a Celsius item to Kelvin in place, so 20 becomes 293.15 and 20
	 * is returned. Since the item's unit is then Kelvin, a second call on it adds nothing again.
	 */
	@Override
	protected float getCustomizedValue(float mValue, float mChanger, DeviceStateHistoryValue item) {
		return getValueIfInKelvin(item).getValue() - 273.15f;
	}

	// Converts a value given in Celsius to Kelvin, in place
	@Override
	public DeviceStateHistoryValue getValueIfInKelvin(DeviceStateHistoryValue value) {
		if (value == null)
			return null;
		if ("core:TemperatureInCelcius".equals(value.getDeviceUnit())) {
			value.setDeviceUnit("core:TemperatureInKelvin");
			value.setValue(value.getValue() + 273.15f);
		}
		return value;
	}

	/**
	 * Kelvin is judged from the first item only. A bound of exactly 0 is left at 0 rather than
	 * shifted to -273.15.
	 */
	@Override
	public float[] getMaxMin(List<DeviceStateHistoryValue> tList, boolean showYValues) {
		float[] minMax = calculateMinAndMax(tList, req.getRequestType() == GraphFragment.GraphRequestedType.TypeDay);
		if (isKelvin(tList)) {
			minMax[0] = (minMax[0] != 0) ? (minMax[0] - 273.15f) : 0;
			minMax[1] = (minMax[1] != 0) ? (minMax[1] - 273.15f) : 0;
		}
		minMax[0] = roundToTwoDecimal(minMax[0]);
		minMax[1] = roundToTwoDecimal(minMax[1]);
		return minMax;
	}

	/**
	 * Day requests parse the string value, giving 0 when it is empty; aggregated requests use the
	 * numeric value.
	 */
	@Override
	public float getDeviceStateHistoryValue(DeviceStateHistoryValue mItem) {
		if (req.getRequestType() == GraphFragment.GraphRequestedType.TypeDay) {
			float mVal = 0;
			if (!TextUtils.isEmpty(mItem.getStringValue())) {
				mVal = Float.parseFloat(mItem.getStringValue());
			}
			return mVal;
		}
		return mItem.getValue();
	}

	/**
	 * Returns false for a null or empty list.
	 */
	private boolean isKelvin(List<DeviceStateHistoryValue> valList) {
		if (valList != null && valList.size() > 0)
			return valList.get(0).getTemperatureType() == EPOSDevicesStates.TemperatureMeasuredType.KELVIN;
		return false;
	}

	@Override
	public List<DeviceStateHistoryValue> getDayList() {
		return SensorHistoryValuesManager.getInstance().getAllHistoryValues(mSensor.getDeviceUrl(), "core:TemperatureState");
	}

	@Override
	public List<DeviceStateHistoryValue> getWeekAndMonthList() {
		return SensorHistoryValuesManager.getInstance().getDailyListForDevice(mSensor.getDeviceUrl(), "core:TemperatureState");

	}

	@Override
	public List<DeviceStateHistoryValue> getYearList() {
		return SensorHistoryValuesManager.getInstance().getMonthlyListForDevice(mSensor.getDeviceUrl(), "core:TemperatureState");
	}

	@Override
	public String getMarkerTextForDay() {
		return Connexoon.CONTEXT.getString(R.string.vendor_lorvivik_sensors_sensors_js_temperature_instantvalue);
	}

	@Override
	public String getMarkerTextForWeekMonthYear() {
		return Connexoon.CONTEXT.getString(R.string.vendor_lorvivik_sensors_sensors_js_temperature_aggregatedvalue);
	}

	@Override
	public boolean useCustomInDemo() {
		return true;
	}

	/**
	 * Widens the axis to whole degrees around the data's min and max, overriding the fixed -15..35
	 * set in initChart.
	 */
	@Override
	public void handleFinalExceptions(BarLineChartBase mChart, List<DeviceStateHistoryValue> valList) {
		YAxis axisLeft = mChart.getAxisLeft();
		float minMax[] = getMaxMin(valList);
		minMax[0] = (int) Math.floor(minMax[0]);
		minMax[1] = (int) Math.ceil(minMax[1]);
		// For example, 19.2 and 20.6 become 19 and 21, a range of 2.
		int range = (int) (minMax[1] - minMax[0]);
		// Narrow ranges are padded to about 5 degrees using integer halves: a range of 2 adds (5 -
		// 2) / 2 = 1 on each side, giving 18..22.
		if (range < 5) {
			minMax[0] -= (5 - range) / 2;
			minMax[1] += (5 - range) / 2;
		} else {
			// Wider ranges get 10% margin on each side, truncated to int: 10..30 has a range of 20
			// and becomes 8..32.
			minMax[0] = (int) (minMax[0] - range * 0.1);
			minMax[1] = (int) (minMax[1] + range * 0.1);
		}
		float max = minMax[1];
		float min = minMax[0];
		axisLeft.setAxisMinValue(minMax[0]);
		axisLeft.setAxisMaxValue(minMax[1]);
	}

	public boolean isPrime(long n) {
		if (n > 2 && ((n & 1) == 0))
			return false;
		for (int i = 3; i * i <= n; i += 2) {
			if (n % i == 0)
				return false;
		}
		return true;
	}

	private boolean isDivisible(int a, int b) {
		return a % b == 0;
	}

	/**
	 * Both unit getters return the Celsius sign whatever list is given, matching the converted
	 * values.
	 */
	@Override
	public String getLastMeasureUnit(List<DeviceStateHistoryValue> valList) {
		return "℃";
	}
	
	@Override
	public String getUnit(List<DeviceStateHistoryValue> valList) {
		return "℃";
	}
}
