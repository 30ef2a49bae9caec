/*
 * Edits or creates one timed day program, a label with a set of device actions and one trigger
 * that fires at a fixed time or at dawn or dusk with an offset, and saves it as a weekly or
 * specific-day calendar rule. setElementTimeCondition is meant to run before the view is built, so
 * that initialize can preload the stored rule's weekdays, actions, label and trigger; without a
 * rule OID the screen starts empty at the current time. Tapping a device either opens a detail
 * dialog whose onSave adds an action or drops that device's actions. Saving registers the fragment
 * as a calendar rule listener, and the created or updated callback closes the screen.
 * mSelectedList, timeInMinutes, calendarRuleOid, isDefaultWeekelyRule and the ACTIVE or INACTIVE
 * tags on the seven day views are shared by these paths.
 */
package com.lorvivik.connexoon_window.fragments.timeprotection;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.listeners.CalendarRuleManagerListener;
import com.drarefen.epos.manager.CalendarRuleManager;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.manager.EPSetupManager;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.ActionGroup;
import com.drarefen.epos.models.CalendarDay;
import com.drarefen.epos.models.CalendarDayActionTrigger;
import com.drarefen.epos.models.CalendarRule;
import com.drarefen.epos.models.CalendarRuleSpecificDay;
import com.drarefen.epos.models.CalendarRuleWeekly;
import com.drarefen.epos.models.DawnDuskTime;
import com.drarefen.epos.utils.StringUtils;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.adapters.IfThenDeviceAdapter;
import com.lorvivik.connexoon.device.interfaces.CDevice;
import com.lorvivik.connexoon.dialog.ConnexoonDialogFragment;
import com.lorvivik.connexoon.dialog.IDeviceDetailDialog;
import com.lorvivik.connexoon.fragments.ConnexoonFragment;
import com.lorvivik.connexoon.fragments.DeviceDetailDialogFragment;
import com.lorvivik.connexoon.ui.custom.datePicker.DialogHandler;
import com.lorvivik.connexoon.utils.AnimationUtils;
import com.lorvivik.connexoon.utils.DateUtils;
import com.lorvivik.connexoon.utils.FragmentUtils;
import com.lorvivik.connexoon.utils.TextValidator;
import com.lorvivik.connexoon_window.R;
import com.lorvivik.connexoon_window.manager.CCalendarManager;
import com.lorvivik.connexoon_window.model.ElementTimeCondition;
import com.lorvivik.drarefen.enums.SteerType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimeProtectionEdit extends ConnexoonFragment implements AdapterView.OnItemClickListener,
		IDeviceDetailDialog.DeviceDialogListener, View.OnClickListener, TimePickerDialog.OnTimeSetListener,
		CalendarRuleManagerListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

	public static final String TAG_HOLIDAY = "HOLIDAY";
	public static final String TAG_WORK_DAY = "WORK_DAY";
	public static final String TAG_DAY_OFF_AT_HOME = "DAY_OFF_AT_HOME";

	private String TAG = TimeProtectionEdit.class.getSimpleName();

	private ListView mList;
	private EditText mInput;

	private IfThenDeviceAdapter mAdapter;

	/**
	 * Day toggles run from mOne (Monday in getDayMask) to mSev (Sunday); each holds its on or off
	 * state as its view tag. mOk is the save button, whose enabled state is kept by
	 * handleOkbutton.
	 */
	private TextView mOne, mTwo, mThr, mFou, mFiv, mSix, mSev, mOk;

	private TextView mTime;

	/**
	 * Actions chosen for the day. The list adapter is built over this list, and the code changes
	 * it in place and then calls notifyAdapter rather than swapping in a new list.
	 */
	private ArrayList<Action> mSelectedList = new ArrayList<Action>();
	private Handler mHandler = new Handler();

	/**
	 * Both drawables are loaded while the fragment is constructed, through the app-wide
	 * Connexoon.CONTEXT, so that context must already exist when the fragment is instantiated.
	 */
	private final Drawable background_def = Connexoon.CONTEXT.getResources().getDrawable(
			R.drawable.round_btn_grey_outlined_pouce);
	private final Drawable background_ora = Connexoon.CONTEXT.getResources().getDrawable(R.drawable.round_btn_orange);

	private final Animation animScale = AnimationUtils.loadAnimation(Connexoon.CONTEXT, R.anim.anim_scale_ifthen);

	/**
	 * Tag values for the day views. They are compared with equals on the boxed tag, so every day
	 * view must get a tag before getDayMask, isAnyDayActive or toggleDaySelection reads it, or
	 * getTag() returns null and the call throws.
	 */
	private final int ACTIVE = 1, INACTIVE = 0;

	private RadioButton mTimerChoice, mDuskChoice, mDawnChoice, mRepeaterChoice;
	private SeekBar mDawnSeekbar, mDuskSeekbar;
	private TextView mDuskText, mDawnText;
	private View mDuskLockContainer, mDawnLockContainer, mTimerLockContainer;
	/**
	 * Base labels made in initialize from the sunrise or sunset string plus the clock time;
	 * setDawnTime and setDuskTime append an offset suffix to them.
	 */
	private String mDuskString, mDawnString;
	private int mAddTimerTime;

	/**
	 * A null OID means OK creates a new rule; otherwise OK updates the rule with this OID.
	 */
	private String calendarRuleOid = null;
	/**
	 * Minutes since midnight for the fixed-time trigger, for example 21:15 is 1275; getTriggers
	 * splits it back into hours and minutes.
	 */
	private int timeInMinutes = 0;
	private int dayMask = 0;
	/**
	 * True when the edited rule is weekly and false for a specific-day rule. It stays true when no
	 * rule or an unknown OID was given.
	 */
	private boolean isDefaultWeekelyRule = true;

	/**
	 * Must run before onActivityCreated, because initialize reads calendarRuleOid and
	 * isDefaultWeekelyRule. A null argument leaves the screen in create mode. If the OID resolves
	 * to no rule, the OID is still kept, so OK takes the update path.
	 */
	public void setElementTimeCondition(ElementTimeCondition etc) {
		if (etc == null) {
			return;
		}

		calendarRuleOid = etc.calendarWeekOid();
		CalendarRule rule = CalendarRuleManager.getInstance().getCalendarRuleByOID(calendarRuleOid);
		if (rule != null) {
			if (rule instanceof CalendarRuleWeekly) {
				isDefaultWeekelyRule = true;
			} else if (rule instanceof CalendarRuleSpecificDay) {
				isDefaultWeekelyRule = false;
			}
		}
	}

	/**
	 * Only inflates the layout, looks up views and wires the back button; listeners and state are
	 * set up in onActivityCreated once the views exist.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_detail_timer_edit, container, false);

		mTime = (TextView) view.findViewById(R.id.time);

		mList = (ListView) view.findViewById(R.id.list);
		mInput = (EditText) view.findViewById(R.id.input);

		mTimerChoice = (RadioButton) view.findViewById(R.id.timer_choice);
		mDuskChoice = (RadioButton) view.findViewById(R.id.dusk_choice);
		mDawnChoice = (RadioButton) view.findViewById(R.id.dawn_choice);
		mRepeaterChoice = (RadioButton) view.findViewById(R.id.repeater);

		mDawnSeekbar = (SeekBar) view.findViewById(R.id.dawn_seekbar);
		mDuskSeekbar = (SeekBar) view.findViewById(R.id.dusk_seekbar);

		mDuskText = (TextView) view.findViewById(R.id.dusk_text);
		mDawnText = (TextView) view.findViewById(R.id.dawn_text);

		mOne = (TextView) view.findViewById(R.id.one);
		mTwo = (TextView) view.findViewById(R.id.two);
		mThr = (TextView) view.findViewById(R.id.three);
		mFou = (TextView) view.findViewById(R.id.four);
		mFiv = (TextView) view.findViewById(R.id.five);
		mSix = (TextView) view.findViewById(R.id.six);
		mSev = (TextView) view.findViewById(R.id.seven);

		mOk = (TextView) view.findViewById(R.id.txt_ok);

		mDuskLockContainer = view.findViewById(R.id.dusk_lock_container);
		mDawnLockContainer = view.findViewById(R.id.dawn_lock_container);
		mTimerLockContainer = view.findViewById(R.id.timer_lock_container);

		View mImbButton = view.findViewById(R.id.imgbtn_back);

		mImbButton.setOnClickListener(mBackClickListener);

		return view;
	}

	/**
	 * The order matters here: the adapter is attached before initialize fills mSelectedList, the
	 * day tags are set before initialize may activate days, and handleOkbutton runs after
	 * initialize has preloaded the actions and label.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mAdapter = new IfThenDeviceAdapter(mSelectedList, R.drawable.sl_icon_pix_orange, -1);

		mAdapter.syncDevicesForTimedProgramming();
		mList.setAdapter(mAdapter);

		notifyAdapter();

		mList.setOnItemClickListener(this);

		mTime.setOnClickListener(this);

		mOne.setOnClickListener(this);
		mTwo.setOnClickListener(this);
		mThr.setOnClickListener(this);
		mFou.setOnClickListener(this);
		mFiv.setOnClickListener(this);
		mSix.setOnClickListener(this);
		mSev.setOnClickListener(this);

		mOk.setOnClickListener(this);

		// Both offset seekbars start disabled; onDawnClick and onDuskClick enable one only while
		// its radio button is checked.
		mDawnSeekbar.setEnabled(false);
		mDuskSeekbar.setEnabled(false);

		// The three trigger radios are kept mutually exclusive by hand. Each setChecked call fires
		// onCheckedChanged, which updates the lock overlays and the seekbar enablement.
		mTimerChoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTimerChoice.setChecked(true);
				mDuskChoice.setChecked(false);
				mDawnChoice.setChecked(false);
			}
		});

		mDuskChoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTimerChoice.setChecked(false);
				mDuskChoice.setChecked(true);
				mDawnChoice.setChecked(false);
			}
		});

		mDawnChoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTimerChoice.setChecked(false);
				mDuskChoice.setChecked(false);
				mDawnChoice.setChecked(true);
			}
		});

		mRepeaterChoice.setOnCheckedChangeListener(this);
		mTimerChoice.setOnCheckedChangeListener(this);
		mDuskChoice.setOnCheckedChangeListener(this);
		mDawnChoice.setOnCheckedChangeListener(this);

		mDawnSeekbar.setOnSeekBarChangeListener(this);
		mDuskSeekbar.setOnSeekBarChangeListener(this);

		// The tags must be set before initialize, since handleDayMask overwrites some of them and
		// getDayMask later reads all seven.
		mOne.setTag(INACTIVE);
		mTwo.setTag(INACTIVE);
		mThr.setTag(INACTIVE);
		mFou.setTag(INACTIVE);
		mFiv.setTag(INACTIVE);
		mSix.setTag(INACTIVE);
		mSev.setTag(INACTIVE);

		// initialize sets the label text before the TextWatcher below is attached, so the explicit
		// handleOkbutton call is what accounts for a preloaded label.
		initialize();

		handleOkbutton();

		mInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Re-evaluates the OK button on every edit of the label.
				handleOkbutton();
			}
		});

		mInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					hideKeyboard(v);
				}
			}
		});
	}

	/**
	 * Builds the sunrise and sunset labels, then, in edit mode, restores the stored rule into the
	 * widgets: weekdays, actions, label and the first trigger's type and time.
	 */
	private void initialize() {

		mDuskString = getResources().getString(R.string.connexoon_sunset);
		mDawnString = getResources().getString(R.string.connexoon_sunrise);

		DawnDuskTime dawnTime = EPSetupManager.getInstance().getDawnTime();
		DawnDuskTime duskTime = EPSetupManager.getInstance().getDuskTime();

		// Falls back to 7:00 for dawn and 20:30 for dusk when the setup manager has no value.
		if (dawnTime == null) {
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, 7);
			calendar.set(Calendar.MINUTE, 0);

			dawnTime = new DawnDuskTime(7, 0, calendar.getTimeInMillis());
		}

		if (duskTime == null) {
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, 20);
			calendar.set(Calendar.MINUTE, 30);

			duskTime = new DawnDuskTime(20, 30, calendar.getTimeInMillis());
		}

		// Pads the minutes only, so dusk 20:5 shows as "20:05" and dawn 7:0 as "7:00", with the
		// hour left unpadded.
		String m = (duskTime.getMinutes() < 10) ? "0" + String.valueOf(duskTime.getMinutes()) : String.valueOf(duskTime
				.getMinutes());
		String n = (dawnTime.getMinutes() < 10) ? "0" + String.valueOf(dawnTime.getMinutes()) : String.valueOf(dawnTime
				.getMinutes());

		mDuskString = mDuskString + " " + duskTime.getHours() + ":" + m;
		mDawnString = mDawnString + " " + dawnTime.getHours() + ":" + n;

		mDuskText.setText(mDuskString);
		mDawnText.setText(mDawnString);

		CalendarDay day = null;
		// Create mode starts at the current time, for example 14:37 gives timeInMinutes 877, with
		// no actions and no days selected.
		if (calendarRuleOid == null) {
			Calendar calendar = Calendar.getInstance();
			int time = calendar.get(Calendar.MINUTE);
			timeInMinutes = calendar.get(Calendar.HOUR_OF_DAY) * 60 + time;
			mTime.setText(DateUtils.getFormattedTimeHourAndMin(calendar.getTimeInMillis()));
			return;
		}

		// For a weekly rule, the day buttons are restored from its parsed mask before its day is
		// read.
		if (isDefaultWeekelyRule) {
			CalendarRuleWeekly rule = CalendarRuleManager.getInstance().getCalendarRuleWeeklyByOID(calendarRuleOid);

			if (rule != null) {
				int dayMask = rule.getParsedDayMask();
				handleDayMask(dayMask);
				day = rule.getLocalCalendarDay();
			}
		} else {
			CalendarRuleSpecificDay rule = (CalendarRuleSpecificDay) CalendarRuleManager.getInstance()
					.getCalendarRuleByOID(calendarRuleOid);

			if (rule == null) {
				return;
			}
			day = rule.getLocalCalendarDay();
		}

		// Reached only when a rule was found or the weekly lookup failed. The list is cleared
		// before the stored actions are copied in, so entries are never duplicated.
		mSelectedList.clear();

		if (day == null) {
			return;
		}

		List<CalendarDayActionTrigger> triggers = day.getListActions();

		// Every trigger's action group is flattened into one selection, but only the first
		// trigger's type and time are restored below.
		for (CalendarDayActionTrigger trigger : triggers) {
			ActionGroup ag = trigger.getLocalActionGroup();
			if (ag != null && ag.getActions() != null) {
				List<Action> actions = ag.getActions();
				mSelectedList.addAll(actions);
			}
		}

		notifyAdapter();
		mInput.setText(day.getLabel());

		if (triggers.size() == 0) {
			mTime.setText("00:00");
		} else {
			// The seekbar is centred so that progress 60 means no offset: a stored dawn offset of
			// -30 gives progress 30, and getTriggers subtracts 60 again on save.
			if (triggers.get(0).getTriggerType() == CalendarDayActionTrigger.TriggerType.DAWN) {

				mTimerChoice.setChecked(false);
				mDawnChoice.setChecked(true);

				mDawnSeekbar.setProgress(triggers.get(0).getDawnOffset() + 60);
				setDawnTime(triggers.get(0).getDawnOffset() + 60);

				mTime.setText("00:00");

			} else if (triggers.get(0).getTriggerType() == CalendarDayActionTrigger.TriggerType.DUSK) {

				mTimerChoice.setChecked(false);
				mDuskChoice.setChecked(true);

				mDuskSeekbar.setProgress(triggers.get(0).getDuskOffset() + 60);
				setDuskTime(triggers.get(0).getDuskOffset() + 60);

				mTime.setText("00:00");
			} else {
				// For a fixed time, for example 6:45, timeInMinutes becomes 405 and the formatted
				// time is shown.
				CalendarDayActionTrigger trigger = triggers.get(0);

				int hours = trigger.getHours();
				int minutes = trigger.getMinutes();

				timeInMinutes = hours * 60 + minutes;

				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.HOUR_OF_DAY, hours);
				calendar.set(Calendar.MINUTE, minutes);

				mTime.setText(DateUtils.getFormattedTimeHourAndMin(calendar.getTimeInMillis()));
			}
		}
		if (!isDefaultWeekelyRule) {
			toggle();
		}
	}

	/**
	 * Tapping a device removes all of that device's actions if any are selected. Otherwise it
	 * opens the detail dialog, whose onSave adds the chosen action.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final Device device = mAdapter.getItem(position);
		final CDevice cdevice = (CDevice) device;

		if (cdevice == null) {
			return;
		}

		if (mSelectedList == null) {
			mSelectedList = new ArrayList<Action>();

			Action firstLoadedAction = cdevice.getCurrentAction();
			if (firstLoadedAction != null) {
				mSelectedList.add(firstLoadedAction);
			}
		}

		boolean delete = false;

		List<Action> deleteActionList = new ArrayList<Action>();

		// Iterates a copy of the selection. Actions for other devices are collected in
		// deleteActionList, which therefore holds what is kept: with [A on dev1, B on dev2]
		// selected, tapping dev1 leaves [B].
		List<Action> actionList = new ArrayList<Action>(mSelectedList);
		for (int i = 0; i < actionList.size(); i++) {
			Action action = actionList.get(i);
			if (action == null) {
				continue;
			}

			if (device.getDeviceUrl().equals(action.getDeviceUrl())) {
				delete = true;
			} else {
				deleteActionList.add(action);
			}
		}

		if (!delete) {
			// A shared static flag keeps a second dialog from opening while one is already
			// showing.
			if (ConnexoonDialogFragment.IS_SHOWING) {
				return;
			}

			final DeviceDetailDialogFragment deviceDetailDialogFragment = new DeviceDetailDialogFragment(
					device.getDeviceUrl(), this, false);
			deviceDetailDialogFragment.showOkButtonOnInit(true, SteerType.SteerTypeCalendarDay);
			deviceDetailDialogFragment.show(getFragmentManager(), DeviceDetailDialogFragment.TAG);
		} else {
			mSelectedList.clear();
			mSelectedList.addAll(deleteActionList);
			notifyAdapter();
			handleOkbutton();
		}
	}

	/**
	 * After refreshing the rows, the ListView height is reset to fit all of its children.
	 */
	private void notifyAdapter() {
		mAdapter.notifyDataSetChanged();
		FragmentUtils.setListViewHeightBasedOnChildren(mList);
	}

	/**
	 * OK is enabled only when at least one action is selected and TextValidator accepts the label.
	 * The isEnabled checks make the scale animation play only when the button goes from disabled
	 * to enabled.
	 */
	private void handleOkbutton() {
		if (mSelectedList == null || mSelectedList.size() == 0 || !TextValidator.isValidString(mInput.getText().toString())) {
			if (mOk.isEnabled()) {
				mOk.setEnabled(false);
			}
		} else {
			if (!mOk.isEnabled()) {
				mOk.setEnabled(true);
				mOk.startAnimation(animScale);
			}
		}
	}

	/**
	 * Appends without checking for an existing action of the same device; onItemClick opens the
	 * dialog only when that device has none selected.
	 */
	private void addAction(Device device, Action action) {
		if (mSelectedList == null) {
			mSelectedList = new ArrayList<Action>();
		}

		mSelectedList.add(action);

		notifyAdapter();
	}

	/**
	 * Dialog callback carrying the action the user picked for a device.
	 */
	@Override
	public void onSave(String deviceURL, Action action) {
		final Device device = DeviceManager.getInstance().getDeviceByUrl(deviceURL);
		addAction(device, action);
		handleOkbutton();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.five:
			toggleDaySelection(mFiv);
			break;

		case R.id.four:
			toggleDaySelection(mFou);
			break;

		case R.id.one:
			toggleDaySelection(mOne);
			break;

		case R.id.seven:
			toggleDaySelection(mSev);
			break;

		case R.id.six:
			toggleDaySelection(mSix);
			break;

		case R.id.three:
			toggleDaySelection(mThr);
			break;

		case R.id.time:
			// The picker is seeded with the current timeInMinutes, and the chosen value comes back
			// through onTimeSet.
			DialogHandler newFragment = new DialogHandler(this, timeInMinutes);
			newFragment.show(getSupport(), "time_picker");
			break;

		case R.id.two:
			toggleDaySelection(mTwo);
			break;

		case R.id.txt_ok:
			String dayTitle = mInput.getText().toString();
			if (!TextValidator.isValidString(dayTitle)) {
				return;
			}

			// Registered before saving so that the rule manager's created or updated callback
			// reaches this fragment and can close the screen.
			CalendarRuleManager.getInstance().registerListener(this);

			// A new day's label must not match any labelled day of a non-deprecated weekly rule.
			// When editing, the check runs only if the stored label is non-empty and the label has
			// changed.
			if (calendarRuleOid == null) {
				if (hasSameName(dayTitle)) {
					mInput.setError(getStringFromRes(R.string.tahoma_common_js_label_rename_alreadyused));
					return;
				}
				createDay();
			} else {

				CalendarRule rule = CalendarRuleManager.getInstance().getCalendarRuleByOID(calendarRuleOid);

				if (rule != null) {
					CalendarDay day = rule.getLocalCalendarDay();

					if (day != null && !StringUtils.isEmpty(day.getLabel()) && !day.getLabel().equals(dayTitle)) {
						if (hasSameName(dayTitle)) {
							mInput.setError(getStringFromRes(R.string.tahoma_common_js_label_rename_alreadyused));
							return;
						}
					}
				}

				updateDay();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Flips a day between active and inactive, plays the scale animation only when activating,
	 * then recomputes the cached dayMask.
	 */
	private void toggleDaySelection(TextView view) {
		if (view.getTag().equals(ACTIVE)) {
			view.setTag(INACTIVE);
			view.setBackgroundDrawable(background_def);
			view.setTextColor(Connexoon.CONTEXT.getResources().getColor(R.color.lorvivik_device_orange));
		} else {
			view.startAnimation(animScale);
			view.setTag(ACTIVE);
			view.setBackgroundDrawable(background_ora);
			view.setTextColor(Connexoon.CONTEXT.getResources().getColor(R.color.white));
		}

		dayMask = getDayMask();
	}

	/**
	 * Stores the picked time as minutes since midnight, for example 21:15 gives 1275, and shows it
	 * formatted.
	 */
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		timeInMinutes = hourOfDay * 60 + minute;

		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);

		mTime.setText(DateUtils.getFormattedTimeHourAndMin(calendar.getTimeInMillis()));
	}

	/**
	 * Always saves a new weekly rule whose local WORK_DAY holds the single trigger. With no
	 * actions selected it returns before any progress dialog appears.
	 */
	private void createDay() {
		final String dayTitle = mInput.getText().toString();

		List<CalendarDayActionTrigger> triggers = getTriggers(dayTitle);
		if (triggers == null) {
			return;
		} else {
			dayMask = getDayMask();
		}
		CalendarDay day = new CalendarDay();
		day.setListActions(triggers);
		day.setLabel(dayTitle);
		day.setType(CalendarDay.DayType.WORK_DAY);
		day.setLocal(true);
		day.setMetadata("com.lorvivik.connexoon.window");

		CalendarRuleManager.getInstance().registerListener(this);

		// The progress dialog is dismissed in onCalendarRuleCreatedEvent once the rule exists.
		Dialog loading = showProgress(getActivity());
		loading.show();

		Calendar calendar = Calendar.getInstance();
		if (dayMask == 0) {
			dayMask = 127;
			CCalendarManager.getInstance().creatWeeklyRule(calendar, null, day.getOid(), dayMask, day);
		} else {
			CCalendarManager.getInstance().creatWeeklyRule(calendar, null, day.getOid(), dayMask, day);
		}
	}

	/**
	 * Chooses one of four save paths from the rule's kind and the computed mask. Weekly rules
	 * always take getDayMask, so an empty selection becomes 127; a specific-day rule keeps mask 0
	 * unless some day is selected.
	 */
	private void updateDay() {
		final String dayTitle = mInput.getText().toString();
		final int dayMask = isDefaultWeekelyRule || isAnyDayActive() ? getDayMask() : 0;

		Calendar calendar = Calendar.getInstance();

		List<CalendarDayActionTrigger> triggers = getTriggers(dayTitle);
		if (triggers == null) {
			return;
		}

		CalendarRule calendarRule = CalendarRuleManager.getInstance().getCalendarRuleByOID(calendarRuleOid);
		if (calendarRule == null) {
			return;
		}

		// The rule's existing local day is relabelled and reused; a new local WORK_DAY is made
		// only when the rule has none.
		CalendarDay day = calendarRule.getLocalCalendarDay();
		if (day == null) {
			day = new CalendarDay();
			day.setListActions(triggers);
			day.setLabel(dayTitle);
			day.setType(CalendarDay.DayType.WORK_DAY);
			day.setLocal(true);
		} else {
			day.setLabel(dayTitle);
			day.setListActions(triggers);
		}

		day.setMetadata("com.lorvivik.connexoon.window");

		CalendarRuleManager.getInstance().registerListener(this);
		final Dialog loading = showProgress(getActivity());

		// Weekly stays weekly: a clone receives the new day and mask and a start date of today,
		// with the month converted to 1-based, and is sent as an update.
		if (isDefaultWeekelyRule && dayMask != 0) {
			// Update the old rule with the new value
			try {
				// Progress is shown only after clone succeeds; a CloneNotSupportedException is
				// printed and nothing is sent.
				CalendarRuleWeekly rule = (CalendarRuleWeekly) calendarRule.clone();
				rule.setLocalCalendarDay(day);
				rule.setParsedDayMask(dayMask);
				loading.show();
				rule.setStartDay(calendar.get(Calendar.DAY_OF_MONTH));
				rule.setStartMonth(calendar.get(Calendar.MONTH) + 1);
				rule.setStartYear(calendar.get(Calendar.YEAR));

				CalendarRuleManager.getInstance().updateCalendarRuleWeekly(rule);
			} catch (CloneNotSupportedException e1) {
				e1.printStackTrace();
			}

		} else if (isDefaultWeekelyRule && dayMask == 0/* Specific */) {
			// Deletes the weekly rule and creates a specific-day rule for today; the month is
			// passed zero-based, as Calendar returns it.
			CalendarRuleManager.getInstance().deleteCalendarRule(calendarRuleOid);

			int day_out_time = calendar.get(Calendar.DAY_OF_MONTH);
			int month_out_time = calendar.get(Calendar.MONTH);
			int year_out_time = calendar.get(Calendar.YEAR);

			loading.show();
			CCalendarManager.getInstance().creatSpecifDay(day_out_time, month_out_time, year_out_time, null, day);
		} else if (!isDefaultWeekelyRule && dayMask != 0) {
			// A specific-day rule with weekdays selected is replaced by a new weekly rule. Its
			// deletion event is ignored, so the create callback closes the screen.
			CalendarRuleManager.getInstance().deleteCalendarRule(calendarRuleOid);
			loading.show();
			CCalendarManager.getInstance().creatWeeklyRule(calendar, null, day.getOid(), dayMask, day);
		} else {
			// A specific-day rule without weekdays stays specific: a clone receives the edited day
			// and is sent as an update.
			try {
				CalendarRuleSpecificDay rule = (CalendarRuleSpecificDay) calendarRule.clone();
				rule.setLocalCalendarDay(day);
				loading.show();
				CalendarRuleManager.getInstance().updateCalendarRuleSpecific(rule);
			} catch (CloneNotSupportedException e1) {
				e1.printStackTrace();
			}
		}

	}

	/**
	 * Returns null when nothing is selected. Otherwise it returns a list with exactly one trigger
	 * whose action group is named after the label and holds every non-null selected action, for
	 * example timeInMinutes 1275 giving hours 21 and minutes 15.
	 */
	private List<CalendarDayActionTrigger> getTriggers(String dayTitle) {
		final List<CalendarDayActionTrigger> triggers;

		if (mSelectedList == null || mSelectedList.size() == 0) {
			return null;
		}

		triggers = new ArrayList<CalendarDayActionTrigger>();

		CalendarDayActionTrigger trigger = new CalendarDayActionTrigger();
		int hours = timeInMinutes / 60;
		int minutes = timeInMinutes % 60;

		trigger.setMinutes(minutes);
		trigger.setHours(hours);

		ActionGroup.Builder builder = new ActionGroup.Builder();

		final String groupLabel = StringUtils.isEmpty(dayTitle) ? "" : dayTitle;
		builder.name(groupLabel);

		List<Action> tempList = new ArrayList<Action>(mSelectedList);

		for (int i = 0; i < tempList.size(); i++) {

			final Action action = tempList.get(i);
			if (action == null) {
				continue;
			}
			builder.addAction(action);
		}

		ActionGroup group = builder.build();

		trigger.setLocalActionGroup(group);

		// Hours and minutes are set even for dawn and dusk triggers. The offset is progress minus
		// 60, so progress 90 stores +30 and progress 45 stores -15.
		if (mDawnChoice.isChecked()) {
			trigger.setTriggerType(CalendarDayActionTrigger.TriggerType.DAWN);
			trigger.setDawnOffset(mDawnSeekbar.getProgress() - 60);
		} else if (mDuskChoice.isChecked()) {
			trigger.setTriggerType(CalendarDayActionTrigger.TriggerType.DUSK);
			trigger.setDuskOffset(mDuskSeekbar.getProgress() - 60);
		} else {
			trigger.setTriggerType(CalendarDayActionTrigger.TriggerType.TIME);
		}

		triggers.add(trigger);
		return triggers;
	}

	/**
	 * Adds the DayMask value of each active day view. It falls back to 127 when no day is active,
	 * so the result is never 0.
	 */
	public int getDayMask() {
		int dayMask = 0;

		if (mOne.getTag().equals(ACTIVE)) {
			dayMask += CalendarRuleWeekly.DayMask.Monday.getValue();
		}

		if (mTwo.getTag().equals(ACTIVE)) {
			dayMask += CalendarRuleWeekly.DayMask.Tuesday.getValue();
		}

		if (mThr.getTag().equals(ACTIVE)) {
			dayMask += CalendarRuleWeekly.DayMask.Wednesday.getValue();
		}

		if (mFou.getTag().equals(ACTIVE)) {
			dayMask += CalendarRuleWeekly.DayMask.Thursday.getValue();
		}

		if (mFiv.getTag().equals(ACTIVE)) {
			dayMask += CalendarRuleWeekly.DayMask.Friday.getValue();
		}

		if (mSix.getTag().equals(ACTIVE)) {
			dayMask += CalendarRuleWeekly.DayMask.Saturday.getValue();
		}

		if (mSev.getTag().equals(ACTIVE)) {
			dayMask += CalendarRuleWeekly.DayMask.Sunday.getValue();
		}

		if (dayMask == 0) {
			dayMask = 127;
		}

		return dayMask;
	}

	/**
	 * Unlike getDayMask, this tells an empty selection apart from one where some day is active.
	 */
	private boolean isAnyDayActive() {
		return mOne.getTag().equals(ACTIVE) || mTwo.getTag().equals(ACTIVE) || mThr.getTag().equals(ACTIVE)
				|| mFou.getTag().equals(ACTIVE) || mFiv.getTag().equals(ACTIVE) || mSix.getTag().equals(ACTIVE)
				|| mSev.getTag().equals(ACTIVE);
	}

	/**
	 * Sets every day view back to inactive, both its tag and its style.
	 */
	private void resetDayMask() {
		mOne.setTag(INACTIVE);
		mTwo.setTag(INACTIVE);
		mThr.setTag(INACTIVE);
		mFou.setTag(INACTIVE);
		mFiv.setTag(INACTIVE);
		mSix.setTag(INACTIVE);
		mSev.setTag(INACTIVE);

		deactivateDay(mOne);
		deactivateDay(mTwo);
		deactivateDay(mThr);
		deactivateDay(mFou);
		deactivateDay(mFiv);
		deactivateDay(mSix);
		deactivateDay(mSev);
	}

	/**
	 * Posts to mHandler, which belongs to the thread that constructed the fragment, so dismissing
	 * the progress dialog and popAll run on that thread.
	 */
	@Override
	public void onCalendarRuleCreatedEvent(String calendarRuleOid) {
		Log.d(TAG, "ruler created");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Dialog progress = getProgressDialog();
				if (progress != null) {
					progress.dismiss();
				}
				popAll(1);
			}
		});
	}

	@Override
	public void onCalendarRuleUpdatedEvent(String calendarRuleOid) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Dialog progress = getProgressDialog();
				if (progress != null) {
					progress.dismiss();
				}
				popAll(1);
			}
		});

	}

	/**
	 * Delete events are ignored on purpose: the paths in updateDay that delete a rule then create
	 * one, and only the create callback should close the screen.
	 */
	@Override
	public void onCalendarRuleDeletedEvent(String calendarRuleOid) {

	}

	@Override
	public void onCalendarRuleEvent() {
		Log.d(TAG, "ruler EVENT");
	}

	@Override
	public void onDestroyView() {
		// Unregisters before the view goes away, so later rule events don't reach views that no
		// longer exist.
		CalendarRuleManager.getInstance().unregisterListener(this);
		super.onDestroyView();
	}

	/**
	 * The parsed list numbers days from 1 for Sunday up to 7 for Saturday and maps them onto the
	 * Monday-first views; for example [2, 6] activates mOne and mFiv. Days are only activated
	 * here, never cleared.
	 */
	private void handleDayMask(int dayMask) {
		List<Integer> dayToMask = CalendarRuleWeekly.DayMask.getDaysListFromParsedMask(dayMask);
		for (Integer day : dayToMask) {
			switch (day) {
			case 1:
				activateDay(mSev);
				break;

			case 2:
				activateDay(mOne);
				break;

			case 3:
				activateDay(mTwo);
				break;

			case 4:
				activateDay(mThr);
				break;

			case 5:
				activateDay(mFou);
				break;

			case 6:
				activateDay(mFiv);
				break;

			case 7:
				activateDay(mSix);
				break;
			}
		}
	}

	/**
	 * Same styling as the active branch of toggleDaySelection, but it does not recompute the
	 * cached dayMask.
	 */
	private void activateDay(TextView view) {
		view.startAnimation(animScale);
		view.setTag(ACTIVE);
		view.setBackgroundDrawable(background_ora);
		view.setTextColor(Connexoon.CONTEXT.getResources().getColor(R.color.white));
	}

	private void deactivateDay(TextView view) {
		view.setTag(INACTIVE);
		view.setBackgroundDrawable(background_def);
		view.setTextColor(Connexoon.CONTEXT.getResources().getColor(R.color.lorvivik_device_orange));
	}

	/**
	 * Returns null for a null action, an empty device URL or an unknown device; otherwise it
	 * returns the device's own name for the action.
	 */
	private static String getLabelForAction(Action action) {
		if (action == null || StringUtils.isEmpty(action.getDeviceUrl())) {
			return null;
		}

		Device device = DeviceManager.getInstance().getDeviceByUrl(action.getDeviceUrl());
		if (device == null) {
			return null;
		}

		CDevice cDevice = (CDevice) device;
		String label = cDevice.getActionName(action, false);
		return label;
	}

	/**
	 * The timer lock overlay is hidden while the timer radio is checked and shown otherwise.
	 */
	public void onTimerClick(boolean enabled) {
		if (enabled) {
			mTimerLockContainer.setVisibility(View.GONE);
		} else {
			mTimerLockContainer.setVisibility(View.VISIBLE);
		}
	}

	public void onDuskClick(boolean enabled) {
		mDuskSeekbar.setEnabled(enabled);

		if (enabled) {
			mDuskLockContainer.setVisibility(View.GONE);
		} else {
			mDuskLockContainer.setVisibility(View.VISIBLE);
		}

	}

	public void onDawnClick(boolean enabled) {

		mDawnSeekbar.setEnabled(enabled);

		if (enabled) {
			mDawnLockContainer.setVisibility(View.GONE);
		} else {
			mDawnLockContainer.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Turns seekbar progress into a signed offset, stores it in mAddTimerTime and appends the
	 * formatted suffix: progress 45 gives -15 and the label ends " - 15min".
	 */
	public void setDuskTime(int progress) {
		progress = progress - 60;
		mAddTimerTime = progress;

		String h = formatTimeForMinutes(progress);

		mDuskText.setText(mDuskString + h);
	}

	public void setDawnTime(int progress) {
		progress = progress - 60;
		mAddTimerTime = progress;

		String h = formatTimeForMinutes(progress);

		mDawnText.setText(mDawnString + h);
	}

	/**
	 * The sign comes from the input, and magnitudes under 60 print as minutes. For example, -15
	 * gives " - 15min", 0 gives " + 0min", and both 60 and 75 give " + 1h".
	 */
	public String formatTimeForMinutes(int minutes) {

		boolean hour = false;

		if (minutes < 0) {
			hour = true;
			minutes *= -1;
		}

		String h = "";
		if (minutes >= 60) {
			minutes -= 60;
			h = "h";
		} else {
			h = "min";
		}

		String p = String.valueOf(minutes);
		if (p.trim().length() < 1) {
			p = "0" + p;
		}
		if (h.equals("h")) {
			// a full hour is always shown as one hour
			return (hour) ? " - 1" + h : " + 1" + h;
		} else {
			return (hour) ? " - " + p + h : " + " + p + h;
		}

	}

	/**
	 * Routes the checked state of each radio to its overlay and seekbar handler; a change on the
	 * repeater calls toggle.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.dawn_choice:
			onDawnClick(isChecked);
			break;
		case R.id.dusk_choice:
			onDuskClick(isChecked);
			break;
		case R.id.timer_choice:
			onTimerClick(isChecked);
			break;
		case R.id.repeater:
			toggle();
			break;
		default:
			break;
		}
	}

	private void toggle() {
	}

	@Override
	public void OnJSWListClicked(String deviceUrl) {

	}

	@Override
	public void onExit(String deviceUrl) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Fires for user drags and also for the setProgress calls in initialize, so the dawn and dusk
	 * labels follow the seekbar either way.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		switch (seekBar.getId()) {
		case R.id.dawn_seekbar:
			setDawnTime(progress);
			break;

		case R.id.dusk_seekbar:
			setDuskTime(progress);
			break;
		}
	}

	/**
	 * Exact, case-sensitive comparison with the labelled days of non-deprecated weekly rules only.
	 * Specific-day rules are not checked, and an empty label never counts as taken.
	 */
	public boolean hasSameName(String label) {
		if (StringUtils.isEmpty(label)) {
			return false;
		}

		List<CalendarRuleWeekly> weeklyRules = CalendarRuleManager.getInstance().getAllCalendarRuleWeekly();
		if (weeklyRules.size() == 0) {
			return false;
		}

		for (CalendarRuleWeekly calendarRuleWeekly : weeklyRules) {
			if (calendarRuleWeekly.isDeprecated()) {
				continue;
			}

			CalendarDay day = calendarRuleWeekly.getLocalCalendarDay();

			if (day == null) {
				continue;
			}

			if (!StringUtils.isEmpty(day.getLabel()) && day.getLabel().equals(label)) {
				return true;
			}
		}

		return false;
	}
}
