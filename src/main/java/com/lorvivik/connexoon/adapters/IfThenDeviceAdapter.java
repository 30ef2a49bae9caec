/*
 * Backs a grid in which the user picks devices for an if-then rule. Each device cell shows the
 * device's image and label. A cell whose device URL matches an action in the shared selection list
 * is drawn at full opacity with the selected marker; the rest are drawn at half opacity. The
 * chosen constructor loads the device list from LocalDeviceManager, and the list can later be
 * replaced or narrowed. When the adapter is built with a listener and havePush set, two extra rows
 * follow the devices: an alerts title and a row of email and push checkboxes, whose toggled state
 * is kept here and reported to the listener.
 */
package com.lorvivik.connexoon.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarefen.epos.agent.EPOSAgent;
import com.drarefen.epos.device.Device;
import com.drarefen.epos.manager.AccountManager;
import com.drarefen.epos.models.Action;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.config.ConfigManager;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.interfaces.CDevice;
import com.lorvivik.connexoon.fragments.ConnexoonWindowIfThenFragment;
import com.lorvivik.connexoon.manager.LocalDeviceManager;
import com.lorvivik.connexoon.manager.LocalPreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class IfThenDeviceAdapter extends BaseAdapter {
	/**
	 * Marker drawn on selected cells when hasImage is true, decoded from the resource id given to
	 * the constructors that take one.
	 */
	private Bitmap mSelected = null;

	private Bitmap mNotSelected = null;

	/**
	 * The caller's action list, held by reference and not copied. A device counts as selected when
	 * any non-null action in it has the same device URL.
	 */
	private List<Action> mSelectedList = new ArrayList<Action>();

	private List<Device> mDevices = new ArrayList<Device>();

	private boolean hasImage = false;

	/**
	 * True only for the listener constructor with havePush set; it adds the alert title and
	 * checkbox rows after the devices.
	 */
	private boolean showEffects = false;

	/**
	 * Device count marking where the extra rows begin. The constructors and setAllDevices set it,
	 * but the two sync methods do not, so after syncing it can exceed mDevices.size().
	 */
	private int size = 0;

	private IfThenAdapterListener mListener = null;

	/**
	 * Current email alert choice, toggled by the checkbox row and read back through
	 * isAlertEmailSelected.
	 */
	private boolean emailAlert = false;

	/**
	 * Current push alert choice, toggled by the checkbox row and read back through
	 * isPushAlertSelected.
	 */
	private boolean pushAlert = false;

	/**
	 * Gate for the email click handler. setAlertEfects recomputes it as whether the account has at
	 * least one email address; it stays false until that method runs.
	 */
	private boolean enableEmail = false;

	/**
	 * Layout inflater
	 */
	private LayoutInflater mInflator;

	/**
	 * Passed to LocalDeviceManager.getDevices as the third argument; the four-argument constructor
	 * also passes its negation as the fifth.
	 */
	private boolean withStandarReceptor = true;

	/**
	 * Loads every device from getAllDevices(false) and decodes no marker bitmaps, so selected
	 * cells only change opacity. A null device list leaves the adapter empty.
	 */
	public IfThenDeviceAdapter(List<Action> l) {
		mSelectedList = l;

		mInflator = (LayoutInflater) Connexoon.CONTEXT.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		List<Device> devices = LocalDeviceManager.getAllDevices(false);
		if (devices != null) {
			mDevices.clear();
			mDevices.addAll(devices);
			size = mDevices.size();
		}

		hasImage = false;
	}

	/**
	 * Decodes both marker bitmaps and loads devices through the four-flag getDevices variant; the
	 * extra rows stay off.
	 */
	public IfThenDeviceAdapter(List<Action> l, int selectedId, int notSelected) {
		mSelected = BitmapFactory.decodeResource(Connexoon.CONTEXT.getResources(), selectedId);
		mNotSelected = BitmapFactory.decodeResource(Connexoon.CONTEXT.getResources(), notSelected);

		mSelectedList = l;

		hasImage = true;
		mInflator = (LayoutInflater) Connexoon.CONTEXT.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		showEffects = false;
		mDevices.clear();

		mDevices.addAll(LocalDeviceManager.getDevices(false, false, true, false));
		size = mDevices.size();
	}

	public IfThenDeviceAdapter(List<Action> l, int selectedId, int notSelected, boolean selectDestinationReceptor) {
		mSelected = BitmapFactory.decodeResource(Connexoon.CONTEXT.getResources(), selectedId);
		mNotSelected = BitmapFactory.decodeResource(Connexoon.CONTEXT.getResources(), notSelected);

		mSelectedList = l;

		hasImage = true;
		mInflator = (LayoutInflater) Connexoon.CONTEXT.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		showEffects = false;
		withStandarReceptor = selectDestinationReceptor;
		mDevices.clear();
		mDevices.addAll(LocalDeviceManager
				.getDevices(false, false, withStandarReceptor, false,
						!withStandarReceptor, false));
		size = mDevices.size();
	}

	/**
	 * The only constructor that sets a listener and can enable the extra rows. It resets both
	 * alert choices to false and, through setAlertEfects, computes enableEmail, which the email
	 * click handler depends on.
	 */
	public IfThenDeviceAdapter(List<Action> l,
							   int selectedId,
							   int notSelected,
							   boolean havePush,
							   IfThenAdapterListener listener) {
		mSelected = BitmapFactory.decodeResource(Connexoon.CONTEXT.getResources(), selectedId);
		mNotSelected = BitmapFactory.decodeResource(Connexoon.CONTEXT.getResources(), notSelected);

		mSelectedList = l;

		hasImage = true;
		mListener = listener;
		mInflator = (LayoutInflater) Connexoon.CONTEXT.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		showEffects = havePush;
		mDevices.clear();

		mDevices.addAll(LocalDeviceManager.getDevices(false, false,
				true, false, false, false));
		size = mDevices.size();

		setAlertEfects(false, false);
	}

	/**
	 * Here havePush does not enable the extra rows; it becomes withStandarReceptor and is passed
	 * as the third getDevices argument.
	 */
	public IfThenDeviceAdapter(List<Action> l,
							   int selectedId,
							   int notSelected,
							   boolean havePush,
							   boolean excludeCamera,
							   boolean includeHidden) {
		mSelected = BitmapFactory.decodeResource(Connexoon.CONTEXT.getResources(), selectedId);
		mNotSelected = BitmapFactory.decodeResource(Connexoon.CONTEXT.getResources(), notSelected);

		mSelectedList = l;

		hasImage = true;
		mInflator = (LayoutInflater) Connexoon.CONTEXT.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		showEffects = false;
		withStandarReceptor = havePush;
		mDevices.clear();
		mDevices.addAll(LocalDeviceManager.getDevices(false, false,
				withStandarReceptor, false, excludeCamera, includeHidden));
		size = mDevices.size();
	}

	/**
	 * @return the allDevices
	 */
	public List<Device> getAllDevices() {
		return mDevices;
	}

	/**
	 * @param allDevices List<Device>
	 */
	public void setAllDevices(final List<Device> allDevices) {
		// Clearing first means a null argument leaves an empty adapter; size is then resynced. The
		// grid only redraws after notifyDataSetChanged.
		this.mDevices.clear();
		if (allDevices != null) {
			this.mDevices.addAll(allDevices);
		}
		this.size = mDevices.size();
	}

	public IfThenDeviceAdapter(List<Action> l, int selectedId, int notSelected, boolean havePush, boolean excludeCamera) {
		// Delegates with includeHidden set to true.
		this(l, selectedId, notSelected, havePush, excludeCamera, true);
	}

	/**
	 * @brief update mDevices to take only device actionable
	 */
	public void syncDevicesForActionGroup() {
		// Keeps only CDevice entries that report isInActionGroup, in their existing order, and
		// drops other Device types. size is left unchanged.
		List<Device> actionGroupDevices = new ArrayList<Device>(mDevices.size());
		for (Device d : mDevices) {

			if (d instanceof CDevice) {
				CDevice cd = (CDevice) d;
				if (cd.isInActionGroup()) {
					actionGroupDevices.add(d);
				}
			}
		}

		mDevices.clear();
		mDevices.addAll(actionGroupDevices);
	}

	/**
	 * @brief update mDevices to take only devices usable in timed programming
	 */
	public void syncDevicesForTimedProgramming() {
		// Same filtering as syncDevicesForActionGroup, using isInCalendarDay instead.
		List<Device> calendarDevices = new ArrayList<Device>(mDevices.size());
		for (Device d : mDevices) {

			if (d instanceof CDevice) {
				CDevice cd = (CDevice) d;
				if (cd.isInCalendarDay()) {
					calendarDevices.add(d);
				}
			}
		}

		mDevices.clear();
		mDevices.addAll(calendarDevices);
	}

	public boolean isAlertEmailSelected() {
		return emailAlert;
	}

	public boolean isPushAlertSelected() {
		return pushAlert;
	}

	public interface IfThenAdapterListener {
		void onTestClicked();

		void onAlertMailClicked(boolean isSelected);

		void onPushClicked(boolean isSelected);
	}

	public void setAlertEfects(boolean email, boolean push) {
		emailAlert = email;
		pushAlert = push;

		// Email toggling is enabled only when the account has at least one address.
		enableEmail = AccountManager.getInstance().getEmails().size() > 0;

	}

	private void notifyTestClicked() {
		if (mListener != null) {
			mListener.onTestClicked();
		}
	}

	private void notifyAlertClicked(boolean selected) {
		if (mListener != null) {
			mListener.onAlertMailClicked(selected);
		}
	}

	private void notifyPushClicked(boolean selected) {
		if (mListener != null) {
			mListener.onPushClicked(selected);
		}
	}


	@Override
	public int getCount() {
		// With the extra rows, the count is based on size rather than the list. For example, 5
		// devices give 7 rows: 0 to 4 are devices, 5 is the alerts title and 6 holds the
		// checkboxes.
		if (showEffects) {
			return size + 2;
		} else if (mDevices == null) {
			return 0;
		}

		return mDevices.size();
	}

	@Override
	public Device getItem(int position) {
		// Positions past the device list, such as the extra rows, yield null instead of throwing.
		if (mDevices != null && mDevices.size() != 0 && position < mDevices.size()) {
			return mDevices.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ViewHolder pattern. Reuse view if already exists.
		TViewHolder viewHolder;
		// A new cell is inflated only for a null convertView when devices exist. Extra rows are
		// built in the branch below.
		if (convertView == null && size != 0 && position < size) {
			convertView = mInflator.inflate(R.layout.cell_grid_ifthen, parent, false);
			viewHolder = new TViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			// Reached when convertView was supplied or the position lies past the devices. Rows at
			// size and beyond are inflated fresh on every call and returned without a holder tag.
			if (position == size) {
				View conv = mInflator.inflate(R.layout.list_item_ifthen_effect_title, parent, false);
				TextView tt = (TextView) conv.findViewById(R.id.ifthen_effect_title);
				tt.setText(R.string.tahoma_view_program_program_js_alerts_title);
				return conv;
			} else if (position == size + 1) {
				View conv = mInflator.inflate(R.layout.list_item_ifthen_effect_buttons, parent, false);
				final CheckBox email = (CheckBox) conv.findViewById(R.id.email);
				final CheckBox push = (CheckBox) conv.findViewById(R.id.push);

				// Terrace builds swap in green checkbox drawables.
				if (Connexoon.APP_TYPE == Connexoon.Type.TERRACE) {
					email.setButtonDrawable(R.drawable.checkbox_mail_green);
					push.setButtonDrawable(R.drawable.checkbox_push_green);
				}
				email.setChecked(emailAlert);
				setActive(emailAlert, email);
				push.setChecked(pushAlert);
				setActive(pushAlert, push);

				// Push is enabled only when a registration id exists for this user's device UDID,
				// or when the agent is offline.
				push.setEnabled(ConnexoonWindowIfThenFragment.getCurrentDeviceRegistrationId(LocalPreferenceManager.getInstance().getDeviceUDID(ConfigManager.getInstance().getUserName())) != null || EPOSAgent.isOffLine());
				// Email is enabled only when the account has at least one address, or when the
				// agent is offline.
				email.setEnabled(AccountManager.getInstance().getEmails().size() != 0 || EPOSAgent.isOffLine());

				email.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Email toggles only when setAlertEfects has set enableEmail; otherwise
						// the click leaves emailAlert and the listener untouched. Push has no such
						// gate.
						if (enableEmail) {
							emailAlert = !emailAlert;
							setActive(emailAlert, email);
							notifyAlertClicked(emailAlert);
						}
					}
				});

				push.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pushAlert = !pushAlert;
						setActive(pushAlert, push);
						notifyPushClicked(pushAlert);
					}
				});
				return conv;

			} else if (position == size + 2) {
				View conv = mInflator.inflate(R.layout.list_item_ifthen_effect_title, parent, false);
				TextView tt = (TextView) conv.findViewById(R.id.ifthen_effect_title);
				tt.setText(R.string.config_common_js_test);
				return conv;
			} else if (position == size + 3) {
				View conv = mInflator.inflate(R.layout.list_item_ifthen_effect_testbutton, parent, false);
				Button b = (Button) conv.findViewById(R.id.button_test);
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						notifyTestClicked();
					}
				});

				return conv;
			}
			// With extra rows present, a recycled view may be one of those rows and carry no
			// TViewHolder tag, so device cells are always inflated fresh. Without them, the
			// recycled view's tag is reused.
			if (!showEffects) {
				viewHolder = (TViewHolder) convertView.getTag();
			} else {
				convertView = mInflator.inflate(R.layout.cell_grid_ifthen, parent, false);
				viewHolder = new TViewHolder(convertView);
				convertView.setTag(viewHolder);
			}
		}

		// Fill the viewHolder
		Device item = getItem(position);

		// Unknown or non-CDevice items get a neutral cell: empty title, placeholder icon, full
		// opacity and no marker.
		if (item == null || !(item instanceof CDevice)) {
			viewHolder.mTitle.setText("");
			viewHolder.mIcon.setImageResource(R.drawable.device_unknown);
			viewHolder.mMain.setAlpha(1.0f);
			viewHolder.mSelector.setImageBitmap(null);
			return convertView;
		}

		CDevice cDevice = (CDevice) item;
		Action fakeAction = null;

		Bitmap b = null;
		// We select action from the current Device
		for (Action a : mSelectedList) {
			// The first action for this device URL supplies an action-specific image.
			if (a != null && a.getDeviceUrl().equals(item.getDeviceUrl())) {
				fakeAction = a;
				// We create the Bitmap for the specified action and device
				b = cDevice.createImageToShowForAction(fakeAction);
				break;
			}
		}

		// Bitmap for adapter
		if (b == null) {
			// With no matching action, or a null action image, the device's default image is used;
			// if that is null too, the placeholder is shown.
			b = cDevice.createImageToShow();
		}

		if (b == null) {
			viewHolder.mIcon.setImageResource(R.drawable.device_unknown);
		} else {
			viewHolder.mIcon.setImageBitmap(b);
		}

		DeviceHelper.handleHueExceptions(item, viewHolder.mSpecialImg);

		// Title
		viewHolder.mTitle.setText(item.getLabel());
		viewHolder.mTitle.setTextColor(Color.BLACK);

		// Resets recycled state first; no marker and half opacity mean unselected.
		viewHolder.mSelector.setImageBitmap(null);

		viewHolder.mMain.setAlpha(0.5f);

		// A matching action marks the cell selected: full opacity, plus the marker when hasImage
		// is true.
		for (Action a : mSelectedList) {
			if (a != null && a.getDeviceUrl().equals(item.getDeviceUrl())) {
				if (hasImage) {
					viewHolder.mSelector.setImageBitmap(mSelected);
				} else {
					viewHolder.mSelector.setImageBitmap(null);
				}

				viewHolder.mMain.setAlpha(1.0f);
				break;
			}
		}
		return convertView;
	}

	private void setActive(boolean active, CheckBox c) {
		// Checked choices use the app colour and unchecked ones a fixed colour; only the text
		// colour changes.
		int color = active ? Connexoon.APP_COLOR : Color.parseColor("#9998AA");

		c.setTextColor(color);
	}


	/**
	 * Holder to keep views references for performance
	 */
	private class TViewHolder {
		/**
		 * circle background
		 */
		private RelativeLayout mMain;
		/**
		 * Image view
		 */
		private ImageView mIcon;

		/**
		 * Title textview
		 */
		private TextView mTitle;

		/**
		 * Selection indicator
		 */
		private ImageView mSelector;

		/**
		 * Special img
		 */
		private ImageView mSpecialImg;

		/**
		 * Constructor
		 */
		public TViewHolder(View convertView) {
			mIcon = (ImageView) convertView.findViewById(R.id.img_grid_default);
			mTitle = (TextView) convertView.findViewById(R.id.txt_grid_default);
			mSpecialImg = (ImageView) convertView.findViewById(R.id.img_grid_default_special);
			mMain = (RelativeLayout) convertView.findViewById(R.id.main);
			mSelector = (ImageView) convertView.findViewById(R.id.selector);
		}
	}

	public List<Action> getActions() {
		return mSelectedList;
	}

	public boolean isPositionValidForDevice(int position) {
		// True for device rows; the extra rows start at size.
		return position < size;
	}
}
