/*
 * Adapts the library temperature sensor to the app's device interfaces. It renders a tile bitmap
 * whose background picks one of three temperature bands and overlays the rounded reading. It
 * supplies unit, title and measure values for the seek-bar condition screen, and asks the history
 * manager for "core:TemperatureState" samples for graphs. The reading comes from
 * getCurrentTemperatureCelsius, where Float.MAX_VALUE marks a missing value, and the image, title
 * and measure methods each check for it. The CDevice methods return fixed values: the sensor joins
 * no action group or calendar day, offers no control view or current action, and its update does
 * nothing.
 */
package com.lorvivik.connexoon.alldevices;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.View;

import com.drarefen.epos.device.Sensor;
import com.drarefen.epos.device.overkiz.TemperatureSensor;
import com.drarefen.epos.manager.SensorHistoryValuesManager;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.DeviceStateHistoryValue;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.data.CDeviceDataSource;
import com.lorvivik.connexoon.device.data.DSDefault;
import com.lorvivik.connexoon.device.helper.DeviceImageHelper;
import com.lorvivik.connexoon.device.interfaces.CDevice;
import com.lorvivik.connexoon.device.interfaces.CIfThenSeekBarDevice;
import com.lorvivik.connexoon.device.interfaces.DeviceView;
import com.lorvivik.connexoon.device.interfaces.IHistoryValue;
import com.lorvivik.connexoon.graph.TGraphRequest;
import com.lorvivik.connexoon.graph.delegate.GraphDelegate;
import com.lorvivik.connexoon.graph.delegate.TemperatureSensorDelegate;
import com.lorvivik.connexoon.utils.DateUtils;
import com.lorvivik.drarefen.enums.SteerType;

import org.json.JSONObject;

public class CTemperatureSensor extends TemperatureSensor implements CDevice, IHistoryValue, CIfThenSeekBarDevice {
	
	public static final String TAG = CTemperatureSensor.class.getName();

	public CTemperatureSensor(JSONObject deviceJSONStructure) {
		super(deviceJSONStructure);
	}
	
	@Override
	public Bitmap createImageToShow() {
		return createImageToShowForAction(null);
	}

	@Override
	public Bitmap createImageToShowForAction(Action action) {
		// The action is ignored; the image is always built from the sensor's current reading.
		return getImageForTemperatureSensor(this, getCurrentTemperatureCelsius());
	}

	/************************************************************************************************
	 * CIfThenSeekBarDevice Implementation
	 ************************************************************************************************/
	public int getResourceColorId() {
		return LORVIVIK_VIOLET;
	}

	public String getUnit() {
		String unit = "";
		// Only Celsius and Kelvin map to a symbol; any other measured type leaves the unit empty.
		switch(this.getTemperatureMeasuredType()) {
			case CELSIUS:
				unit = "℃";
				break;
			case KELVIN:
				unit = "K";
				break;
		}
		return unit;
	}

	public int getImageDetailResourceId() {
		return R.drawable.button_graph_sensor_temperature;
	}

	public float getCurrentMeasure() {
		float value = getCurrentTemperatureCelsius(); 
		// Both signs of Float.MAX_VALUE are treated as no reading and reported as 0, so the seek
		// bar always gets a finite value.
		if (value == Float.MAX_VALUE || value == -Float.MAX_VALUE) {
			return 0;
		}
		return value;
	};

	
	@Override
	public GraphDelegate getGraphDelegate() {
		return new TemperatureSensorDelegate();
	}

	public CDeviceDataSource getDeviceDataSource() {
		return new DSDefault();
	}
	
	/**
	 * @param currentTemperature can be Float.MAX_VALUE if there is no value
	 */
	public static Bitmap getImageForTemperatureSensor(Sensor sensor, float currentTemperature) {
		String resourceName = DeviceImageHelper.getDeviceDefaultResourceName(sensor);
		
		//charger une image plus ou moins froide en fonction de la temperature
		int topValue = 25;
		// The band is chosen on the truncated reading: 5.9 becomes 5 and keeps 25, 18.7 becomes 18
		// and picks 50, and 30.2 picks 100. The suffix then selects a resource such as name_50.
		if((int) currentTemperature > 25) {
			topValue = 100;
		} else if((int) currentTemperature > 10) {
			topValue = 50;
		}
		
		// A missing reading or a dead sensor skips drawing and returns the opaque _disabled
		// variant, so the band computed above only matters in the drawing branch.
		if(currentTemperature != Float.MAX_VALUE && !sensor.isSensorDead()) {
			Bitmap bitmap = DeviceImageHelper.getBitmapForResourceId(DeviceImageHelper.getIdentifierForResourceName(resourceName + "_" + topValue));
			// The decoded bitmap is copied as mutable so the Canvas below can draw on it.
			bitmap = bitmap.copy(DeviceImageHelper.BITMAP_CONFIG, true);
			
			// Text size and left margin are scaled by screen density, so a size of 12 becomes 24
			// px at density 2.
			float scale = Connexoon.CONTEXT.getResources().getDisplayMetrics().density;
	
			TextPaint paint = new TextPaint();
			paint.setTextSize(12 * scale);
			paint.setColor(Color.WHITE);
			paint.setTypeface(Typeface.SANS_SERIF);
			
			Canvas canvas = new Canvas(bitmap);
			DeviceImageHelper.checkDeadSensor(canvas, sensor);
			
			// The reading is rounded to a whole degree, so 21.6 draws "22°". It is placed 4 dp
			// from the left edge and one text height below the vertical middle.
			canvas.drawText(Math.round(currentTemperature) + "°", 4 * scale, bitmap.getHeight()/2 + paint.getTextSize(), paint);
			return bitmap;
		} else {
			resourceName += "_disabled";
			return DeviceImageHelper.getOpaqueImage(resourceName);
		}
	}
	
	public String getTitle() {
		String title = Connexoon.CONTEXT.getString(R.string.connexoon_currenttemperature);
		if(this.getCurrentTemperatureCelsius() != Float.MAX_VALUE) {
			// The value is shown with two decimals in DateUtils.locale, so 21.456 becomes "21.46
			// ℃"; without a reading only the label is returned.
			title = title + " " + String.format(DateUtils.locale, "%.2f", this.getCurrentTemperatureCelsius()) + " ℃";
		}
		return title;
	}
	
	public String getStateNameInstant() {
		return getStateName();
	}
	

	/****************************************************************************************
	 * 								Interface IHistoryValue
	 ****************************************************************************************/
	@Override
	public void requestStackedHistoryValues(long startTimestamp, long endTimestamp) {
		// This uses the same state name that getStateName returns, so the fetched history matches
		// the state the sensor reports.
		SensorHistoryValuesManager.getInstance().startGetAllHistoryValues(this.getDeviceUrl(), startTimestamp, endTimestamp, "core:TemperatureState");
	}



	/****************************************************************************************
	 * 							  CDevice Implementation
	 ****************************************************************************************/	
	public boolean isInActionGroup() {
		return false;
	}
	
	public boolean isInCalendarDay() {
		return false;
	}
	
	public boolean isActionPresentForSteerType(Action action, SteerType steer_type) {
		return true;
	}	

	public int getWarningTextId() {
		return -1;
	}
	
	public Action getCurrentAction() {
		return null;
	}
	
	public View getControlViewForAction(Context ctx, Action action, SteerType steer_type) {
		return null;
	}

	public String getActionName(Action action, boolean withUserName) {
		return null;
	}

	public DeviceStateHistoryValue getModulatedValue(DeviceStateHistoryValue value, TGraphRequest graphRequest) {
		// Temperature samples are passed to the graph unchanged, whatever the request.
		return value;
	}

	public void update(DeviceView userInterface) {
	}

	@Override
	public String getStateName() {
		return "core:TemperatureState";
	}
}
