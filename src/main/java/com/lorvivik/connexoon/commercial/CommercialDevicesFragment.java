/*
 * Builds a page of two grids, devices and sensors, each filled with a sample set of items chosen
 * by app type. onCreateView keeps the views. onActivityCreated refills the two field lists,
 * fetches an inflater for the adapters, and hands each list to its own IntroDeviceAdapter, which
 * turns each CommercialDevice's string and drawable ids into a grid cell. When an app type lists
 * no sensors, the sensor grid and the separator before it are hidden.
 */
package com.lorvivik.connexoon.commercial;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;

import java.util.ArrayList;
import java.util.List;

public class CommercialDevicesFragment extends CommercialFragment {
	private ImageView mLogo;
	private TextView mWelcome;
	private GridView mDeviceGrid;
	private GridView mSensorGrid;
	private View mViewSeperator;

	/**
	 * Read by IntroDeviceAdapter.getView, so it has to be set before either grid asks for cells.
	 */
	private LayoutInflater mInflator;

	/**
	 * Kept as fields across calls; each adapter holds the same list object passed to it, not a
	 * copy.
	 */
	private List<CommercialDevice> devices = new ArrayList<CommercialDevice>();
	private List<CommercialDevice> sensors = new ArrayList<CommercialDevice>();

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_intro_devices, container, false);

		mLogo = (ImageView) view.findViewById(R.id.intro_logo);
		mWelcome = (TextView) view.findViewById(R.id.intro_device_title);
		mDeviceGrid = (GridView) view.findViewById(R.id.intro_device_devices);
		mSensorGrid = (GridView) view.findViewById(R.id.intro_device_sensors);
		mViewSeperator = view.findViewById(R.id.view);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Fetched before the adapters are attached below, because cell inflation uses it.
		mInflator = (LayoutInflater) Connexoon.CONTEXT.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Cleared first because onActivityCreated can run again on the same fragment, and the adds
		// below would otherwise append a second copy of every entry.
		devices.clear();
		sensors.clear();

		// ACCESS adds devices only and leaves sensors empty; an app type not listed here adds
		// nothing to either list.
		switch (Connexoon.APP_TYPE){
		case ACCESS:
			devices.add(new CommercialDevice(R.string.core_common_js_uiclasses_gateswinging_0, R.drawable.device_state_discretegatewithpedestrianposition_100));
			devices.add(new CommercialDevice(R.string.core_common_js_uiclasses_gatesliding_0, R.drawable.device_state_slidingdiscretegatewithpedestrianposition_commercial));
			devices.add(new CommercialDevice(R.string.core_common_js_uiclasses_garagedoor_0, R.drawable.device_state_positionablegaragedoor_75));
			devices.add(new CommercialDevice(R.string.core_common_js_uiclasses_garagedoorsliding_0, R.drawable.device_state_positionableslidinggaragedoor_100));
			devices.add(new CommercialDevice(R.string.core_common_js_uiclasses_alarm_0, R.drawable.device_state_statefulalarmcontroller_abc));
			devices.add(new CommercialDevice(R.string.core_common_js_uiclasses_doorlock_0, R.drawable.device_state_doorlock_opendoors_unknown));
			devices.add(new CommercialDevice(R.string.core_common_js_uiclasses_light_0, R.drawable.device_state_statefulonofflight_100));
			devices.add(new CommercialDevice(R.string.core_common_js_uiclasses_onoff_0, R.drawable.device_state_statefulonoff_100));
			devices.add(new CommercialDevice(R.string.core_common_js_uiclasses_huelighting_0, R.drawable.ic_philips_hue));
			break;
		case TERRACE:
			devices.add(new CommercialDevice(R.string.core_common_js_uiclasses_awning_0, R.drawable.device_state_positionablehorizontalawning_75));
			devices.add(new CommercialDevice(R.string.core_common_js_uiclasses_pergola_0, R.drawable.device_state_pergolahorizontalawning_100));
			devices.add(new CommercialDevice(R.string.core_common_js_uiclasses_pergola_0, R.drawable.device_state_positionableandstretchablepergolascreen_75));
			devices.add(new CommercialDevice(R.string.core_common_js_uiclasses_exteriorheatingsystem_0, R.drawable.device_state_dimmerexteriorheating_0));
			devices.add(new CommercialDevice(R.string.core_common_js_uiclasses_light_0, R.drawable.device_state_statefulonofflight_100));
			devices.add(new CommercialDevice(R.string.core_common_js_uiclasses_onoff_0, R.drawable.device_state_statefulonoff_100));
			// The TERRACE sensor grid also carries the lighting entry, which gives it three cells.
			sensors.add(new CommercialDevice(R.string.core_common_js_uiclasses_huelighting_0, R.drawable.ic_philips_hue));
			sensors.add(new CommercialDevice(R.string.config_protocol_io_workflow_js_classes_sensors_sunio, R.drawable.sensor_luminancesensor_50));
			sensors.add(new CommercialDevice(R.string.config_protocol_io_workflow_js_classes_sensors_tempio, R.drawable.sensor_temperaturesensor_75));
			break;
		case WINDOW:
			devices.add(new CommercialDevice(R.string.core_common_js_uiclasses_rollershutter_0, R.drawable.device_state_positionablerollershutter_75));
			devices.add(new CommercialDevice(R.string.core_common_js_uiclasses_exteriorvenetianblind_0, R.drawable.device_state_positionableexteriorvenetianblind_commercial));
			devices.add(new CommercialDevice(R.string.core_common_js_uiclasses_exteriorscreen_0, R.drawable.device_state_positionablescreen_50));
			devices.add(new CommercialDevice(R.string.core_common_js_uiclasses_rollershutter_0, R.drawable.device_state_positionabletiltedrollershutter_75));
			devices.add(new CommercialDevice(R.string.core_common_js_uiclasses_doorlock_0, R.drawable.device_state_doorlock_opendoors_unknown));
			devices.add(new CommercialDevice(R.string.core_common_js_uiclasses_alarm_0, R.drawable.device_state_statefulalarmcontroller_abc));
			devices.add(new CommercialDevice(R.string.core_common_js_uiclasses_light_0, R.drawable.device_state_statefulonofflight_100));
			devices.add(new CommercialDevice(R.string.core_common_js_uiclasses_onoff_0, R.drawable.device_state_statefulonoff_100));
			devices.add(new CommercialDevice(R.string.core_common_js_uiclasses_huelighting_0, R.drawable.ic_philips_hue));
			sensors.add(new CommercialDevice(R.string.config_protocol_io_workflow_js_classes_sensors_sunio, R.drawable.sensor_luminancesensor_50));
			sensors.add(new CommercialDevice(R.string.config_protocol_io_workflow_js_classes_sensors_tempio, R.drawable.sensor_temperaturesensor_75));
			sensors.add(new CommercialDevice(R.string.config_protocol_io_workflow_js_classes_sensors_closure, R.drawable.sensor_contactsensor_0));
			break;
		}

		mLogo.setImageResource(logoRes);

		mWelcome.setTextColor(Connexoon.APP_COLOR);

		mDeviceGrid.setAdapter(new IntroDeviceAdapter(devices));
		// ACCESS reaches here with zero sensors, so both views are hidden; the adapter is still
		// attached below and reports zero items.
		if (sensors.size()==0){
			mViewSeperator.setVisibility(View.GONE);
			mSensorGrid.setVisibility(View.GONE);
		}
		mSensorGrid.setAdapter(new IntroDeviceAdapter(sensors));
	}

	/**
	 * Adapts a list of CommercialDevice for a GridView, using positions as ids and reusing cells
	 * through a view holder.
	 */
	private class IntroDeviceAdapter extends BaseAdapter {

		/**
		 * The constructor replaces this initial empty list with the caller's list.
		 */
		private List<CommercialDevice> adapterDevices = new ArrayList<CommercialDevice>();

		public IntroDeviceAdapter(List<CommercialDevice> adapterDevices) {
			this.adapterDevices = adapterDevices;
		}

		@Override
		public int getCount() {
			return this.adapterDevices.size();
		}

		@Override
		public CommercialDevice getItem(int position) {
			return this.adapterDevices.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids stay stable only while the list is not
			// changed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TViewHolder holder = null;

			// A new cell is inflated and its holder stored as the view tag; a recycled cell
			// already carries its holder, so its child views are not looked up again.
			if (convertView == null) {
				convertView =  mInflator.inflate(R.layout.cell_grid_defalut_commercial, parent, false);
				holder = new TViewHolder(convertView);
				convertView.setTag(holder);

			} else {
				holder = (TViewHolder) convertView.getTag();
			}

			// Binding runs for both new and recycled cells, so every shown field must be set here
			// or a reused cell would keep old data.
			holder.build(position);
			return convertView;
		}

		/**
		 * Caches a cell's icon and title views and fills them from the item at a given position.
		 */
		private class TViewHolder {
			private ImageView mIcon;
			private TextView mTitle;

			public TViewHolder(View convertView) {
				mIcon = (ImageView) convertView.findViewById(R.id.img_grid_default);
				mTitle = (TextView) convertView.findViewById(R.id.txt_grid_default);

			}

			public void build(int position) {
				// getTitle holds a string resource id, which is resolved here through the app-wide
				// context.
				String title = Connexoon.CONTEXT.getString(getItem(position).getTitle());
				// Drops only the first word "io-", then the first remaining word "io". For example, "Sun
				// io-sensor" becomes "Sun sensor", and "Radio light" stays as it is.
				mTitle.setText(title.replaceFirst("\\bio-", "").replaceFirst("\\bio\\b ?", "")); 
				mIcon.setImageResource(getItem(position).getImage()); 
			}
		}
	}

	/**
	 * Pairs a string resource id for the label with a drawable resource id for the icon; both are
	 * set once in the constructor.
	 */
	private class CommercialDevice {

		/**
		 * The -1 defaults are always replaced, since the only constructor assigns both fields.
		 */
		private int title = -1;
		private int image = -1;

		public CommercialDevice(int title, int image) {
			this.title = title;
			this.image = image;
		}

		public int getTitle() {
			return title;
		}

		public int getImage() {
			return image;
		}

	}


}
