/*
 * Provides the shared screen for building or editing a trigger that fires on a device state. The
 * trigger combines a condition (an open/close choice plus an optional threshold slider), a weekly
 * time window, a list of device actions, and email or push alerts. setValue must run before
 * onActivityCreated, because the view setup reads the chosen device or trigger to pick create or
 * edit mode and restore saved values. Pressing OK runs synchTrigger, which turns the view state
 * plus the subclass hooks (operator, state name, values) into a SetupTrigger and sends it through
 * SetupTriggerManager. The manager's created/updated callbacks then dismiss the progress dialog
 * and pop the screen.
 */
package com.lorvivik.connexoon.fragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.overkiz.LuminanceSensor;
import com.drarefen.epos.listeners.GatewayManagerListener;
import com.drarefen.epos.listeners.SetupTriggerListener;
import com.drarefen.epos.manager.AccountManager;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.manager.GatewayManager;
import com.drarefen.epos.manager.NotificationManager;
import com.drarefen.epos.manager.SetupTriggerManager;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.ActionGroup;
import com.drarefen.epos.models.CalendarRuleWeekly.DayMask;
import com.drarefen.epos.models.Effects;
import com.drarefen.epos.models.Effects.EffectType;
import com.drarefen.epos.models.Effects.NotificationType;
import com.drarefen.epos.models.PushSubscribedDevice;
import com.drarefen.epos.models.ScheduleWeekHours;
import com.drarefen.epos.models.SchedulingIntervals;
import com.drarefen.epos.models.SetupTrigger;
import com.drarefen.epos.models.StaticDeviceStateCondition;
import com.drarefen.epos.models.StaticDeviceStateCondition.Operator;
import com.drarefen.epos.models.StaticDeviceStateCondition.RootCondition;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.adapters.IfThenDeviceAdapter;
import com.lorvivik.connexoon.config.ConfigManager;
import com.lorvivik.connexoon.device.interfaces.CDevice;
import com.lorvivik.connexoon.device.interfaces.CIfThenSeekBarDevice;
import com.lorvivik.connexoon.dialog.ConnexoonDialogFragment;
import com.lorvivik.connexoon.dialog.IDeviceDetailDialog;
import com.lorvivik.connexoon.manager.LocalDeviceManager;
import com.lorvivik.connexoon.manager.LocalPreferenceManager;
import com.lorvivik.connexoon.ui.custom.datePicker.DialogHandler;
import com.lorvivik.connexoon.utils.AnimationUtils;
import com.lorvivik.connexoon.utils.DateUtils;
import com.lorvivik.connexoon.utils.TextValidator;
import com.lorvivik.drarefen.enums.SteerType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * Abstract base for one trigger screen. Subclasses supply the condition details (operator, state,
 * values, root type, slider positions) and may override the protected hooks to filter devices,
 * actions or the final trigger before it is sent.
 */
public abstract class ConnexoonWindowIfThenFragment extends ConnexoonFragment implements View.OnClickListener, AdapterView.OnItemClickListener, TimePickerDialog.OnTimeSetListener,
    IDeviceDetailDialog.DeviceDialogListener, SetupTriggerListener, GatewayManagerListener, IfThenDeviceAdapter.IfThenAdapterListener {
    /**
     * Operator names compared against the saved condition's operator text. Only OPERATOR_EQUALS is
     * tested here, case-insensitively, in initForTrigger.
     */
    protected static final String OPERATOR_EQUALS = "EQUALS";
    protected static final String OPERATOR_GREATER_THAN = "GREATER_THAN";
    protected static final String OPERATOR_LOWER_THAN = "LOWER_THAN";

    /** Unique log identifier */
    public static final String TAG = ConnexoonWindowIfThenFragment.class.getSimpleName();

    /**
     * Set by setValue; when false, onActivityCreated hides the slider and its value text and
     * installs no slider listener.
     */
    private boolean showSeekBar = true;

    /**
     * Tag values stored on the day labels and the two condition images. The tags are boxed
     * Integers, so checks use getTag().equals(ACTIVE) and a null tag counts as not active.
     */
    private static int ACTIVE = 1;
    private static int INACTIVE = 0;

    /**
     * Loaded once, at class initialisation, from the application context and shared by every
     * instance. background_def marks an unselected day; the coloured ones are chosen per app type
     * for selected days.
     */
    private static final Drawable background_def = Connexoon.CONTEXT.getResources().getDrawable(R.drawable.round_btn_grey_outlined_pouce);
    private static final Drawable background_red = Connexoon.CONTEXT.getResources().getDrawable(R.drawable.round_ifthen_btn_red);
    private static final Drawable background_gre = Connexoon.CONTEXT.getResources().getDrawable(R.drawable.round_ifthen_btn_green);
    private static final Drawable background_ora = Connexoon.CONTEXT.getResources().getDrawable(R.drawable.round_ifthen_btn_orange);

    // Bindings
    private ListView mList;
    private IfThenDeviceAdapter mAdapter;
    private EditText mInput;

    private SeekBar mSeekBar;
    private ImageView mImage1;
    private ImageView mImage2;
    /**
     * Routes the next onTimeSet result: true sends it to the start time, false to the stop time.
     * The "from" and "to" clicks set it before opening their picker.
     */
    private boolean firstSent = false;

    private TextView mOne;
    private TextView mTwo;
    private TextView mThr;
    private TextView mFou;
    private TextView mFiv;
    private TextView mSix;
    private TextView mSev;
    private TextView mFrom;
    private TextView mTo;
    private TextView mOk;
    private TextView mIfText;
    private TextView mTitle;
    private TextView mUnit;

    /**
     * Time window in minutes since midnight, 0..1439. The defaults cover the whole day, 00:00 to
     * 23:59.
     */
    private int fromTime = 0;
    private int toTime = 1439;
    private TextView fade_text;

    private String deviceUnit;

    /**
     * Static, so setSeekBarType changes the thumb icon for every later instance. It only takes
     * effect if set before onActivityCreated applies it.
     */
    protected static int SeekBarDrawable = R.drawable.icon_slider_sun;
    protected static int LEFT_ON = R.drawable.sl_button_condition_contact_open_on;
    protected static int LEFT_OFF = R.drawable.sl_button_condition_contact_open_off;
    protected static int RIGHT_ON = R.drawable.sl_button_condition_contact_close_on;
    protected static int RIGHT_OFF = R.drawable.sl_button_condition_contact_close_off;
    /**
     * A single shared scale animation, played on the OK button when it becomes enabled and on a
     * day label when it is selected.
     */
    public static final Animation animScale = AnimationUtils.loadAnimation(Connexoon.CONTEXT, R.anim.anim_scale_ifthen);
    private RelativeLayout mAgirSurLayout;
    private RelativeLayout mTitleLayout;

    /**
     * Progress dialog shown while a create or update request is pending. It is dismissed by the
     * trigger callbacks or by a gateway sync failure.
     */
    private Dialog progressDialo;



    /** Activation delay for trigger sensibility */
    private static final long ACTIVATION_DELAY = 480L;

    /**
     * Background for selected days, chosen from the static drawables by app type in
     * onActivityCreated. It stays null for an app type not handled there.
     */
    private Drawable activeBackground = null;

    /** Reference to the trigger updated */
    private SetupTrigger trigger = null;

    /**
     * Actions that form the trigger's action group, at most one per device through onItemClick. It
     * is handed to the adapter, and each change is followed by notifyDataSetChanged.
     */
    private ArrayList<Action> mSelectedList= new ArrayList<Action>();

    /**
     * Created with the fragment, so it posts to the looper of the constructing thread. Manager
     * callbacks use it to touch views there.
     */
    private Handler mhandler = new Handler();

    /**
     * Prepares create mode for a given device: keeps its URL for the condition and clears any
     * trigger. Call this before onActivityCreated.
     */
    public void setValue(boolean b,Device device) {
                showSeekBar = b;
                this.device = device;
                if (this.device != null)
                    deviceUrl = device.getDeviceUrl();
                trigger = null;
    }

    /**
     * Prepares edit mode. The trigger is replaced by the manager's instance with the same oid,
     * then the condition's device URL and device are taken from it. The trigger must be non-null,
     * because its condition block is read unconditionally.
     */
    public void setValue(boolean b,SetupTrigger trigger) {
        showSeekBar = b;
        if (trigger != null) {
            trigger = SetupTriggerManager.getInstance().getIfThenTriggerByOid(trigger.getOid());
        }
        this.trigger = trigger;
        StaticDeviceStateCondition cond = trigger.getConditionBlock();
        deviceUrl = cond.getDeviceUrl();
        device = DeviceManager.getInstance().getDeviceByUrl(deviceUrl);
    }

    private String deviceUrl;
    private Device device;

    /**
     * Row icons handed to the adapter; TERRACE swaps the selected icon to green before the adapter
     * is built. -1 is passed for the not-selected icon.
     */
    protected int mSelectedBitmapResource = R.drawable.sl_icon_pix_orange;
    protected int mNotSelectedBitmapResource = -1;

    /*********************************************************************/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate layout
         View view = inflater.inflate(R.layout.fragment_window_ifthen, container, false);

        // Binds every view used later. All listeners and state are set up in onActivityCreated,
        // which runs after this.
        mList = (ListView) view.findViewById(R.id.list_ifthen);
        mInput = (EditText) view.findViewById(R.id.input);
        mOne = (TextView) view.findViewById(R.id.one);
        mTwo =  (TextView) view.findViewById(R.id.two);
        mThr = (TextView) view.findViewById(R.id.three);
        mFou = (TextView) view.findViewById(R.id.four);
        mFiv = (TextView) view.findViewById(R.id.five);
        mSix =  (TextView) view.findViewById(R.id.six);
        mSev =  (TextView) view.findViewById(R.id.seven);
        mFrom = (TextView) view.findViewById(R.id.from);
        mTo =  (TextView) view.findViewById(R.id.to);
        mOk =  (TextView) view.findViewById(R.id.txt_ok);
        mIfText = (TextView) view.findViewById(R.id.if_text);
        mTitle = (TextView) view.findViewById(R.id.title);
        fade_text = (TextView) view.findViewById(R.id.value);
        mImage1 =  (ImageView) view.findViewById(R.id.image1);
        mImage2 =  (ImageView) view.findViewById(R.id.image2);
        mAgirSurLayout = (RelativeLayout) view.findViewById(R.id.agirsur);
        mTitleLayout = (RelativeLayout) view.findViewById(R.id.title_layout_ifthen);
        mSeekBar =  (SeekBar) view.findViewById(R.id.seekbar);

        // Title configuration
        view.findViewById(R.id.imgbtn_back).setOnClickListener(mBackClickListener);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Wires listeners, applies app-type colours, reads alert flags from an edited trigger,
        // builds the device list, sets up the slider, resets days and images, restores an edited
        // trigger, and finally evaluates the OK button. Day tags must be set before
        // initForTrigger, because it only ever activates days.
        super.onActivityCreated(savedInstanceState);

        // Init title color
        mTitleLayout.setBackgroundColor(Connexoon.APP_COLOR);

        // Alert flags for the adapter. Email is set when any default effect lists EMAIL. Push is
        // set only when this phone's push registration id is among the effect's push ids. The
        // inner loop stops once both are true.
        boolean hasEmailEffect, hasPushEffect;

        mOne.setOnClickListener(this);
        mTwo.setOnClickListener(this);
        mThr.setOnClickListener(this);
        mFou.setOnClickListener(this);
        mFiv.setOnClickListener(this);
        mSix.setOnClickListener(this);
        mSev.setOnClickListener(this);
        mFrom.setOnClickListener(this);
        mTo.setOnClickListener(this);
        mOk.setOnClickListener(this);
        mImage1.setOnClickListener(this);
        mImage2.setOnClickListener(this);

        // With steps, slider positions are step indices 0..n-1 (for example 5 steps give max 4);
        // without steps, positions run 0..100.
        if (getSeekBarSteps() != null && getSeekBarSteps().length > 0) {
            mSeekBar.setMax(getSeekBarSteps().length - 1);
        }
        else {
            mSeekBar.setMax(100);
        }

        // Correct drawable for the app
        switch (Connexoon.APP_TYPE) {
            case ACCESS: {
                activeBackground = background_red;
                mSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_yellow));
                break;
            }
            case WINDOW: {
                activeBackground = background_ora;
                mSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_yellow));
                break;
            }
            case TERRACE: {
                activeBackground = background_gre;
                mSelectedBitmapResource = R.drawable.sl_icon_pix_green;
                mSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_green));
                fade_text.setTextColor(getResources().getColor(R.color.lorvivik_device_green));
                mIfText.setTextColor(getResources().getColor(R.color.lorvivik_device_green));
                break;
            }
        }

        if (trigger != null){
            final List<Effects> effects = trigger.getEffects();
            if (effects != null) {
                hasEmailEffect = false;
                hasPushEffect = false;
                for (Effects ef : effects) {
                    if(ef.getType() == Effects.EffectType.DefaultTriggerEffect) {
                        for(Effects.NotificationType notype:ef.getNotificationType()){
                            if(hasEmailEffect && hasPushEffect) {
                                break;
                            }
                            if(notype == Effects.NotificationType.EMAIL){
                                hasEmailEffect = true;
                            } else if(notype == Effects.NotificationType.PUSH){
                                hasPushEffect = isCurrentDeviceAlreadyPresent(ef.getPushIds());
                            }
                        }
                    }
                }
            } else {
                hasEmailEffect = false;
                hasPushEffect = false;
            }
        } else {
            hasEmailEffect = false;
            hasPushEffect = false;
        }

        // mAgirSurLayout is hidden when LocalDeviceManager.getDevices(false,false) returns no
        // devices.
        if(LocalDeviceManager.getDevices(false,false).size() == 0){
            mAgirSurLayout.setVisibility(View.GONE);
        }

        // Registered here and unregistered in onDestroyView, so gateway sync failures can close
        // the progress dialog.
        GatewayManager.getInstance().registerListener(this);

        mAdapter = new IfThenDeviceAdapter(mSelectedList, mSelectedBitmapResource, mNotSelectedBitmapResource, true, this);

        // Only the WINDOW app type filters the adapter's devices, through the
        // checkIfDeviceIsSupported hook.
        if (Connexoon.APP_TYPE == Connexoon.Type.WINDOW){
            mAdapter.setAllDevices(checkIfDeviceIsSupported(mAdapter.getAllDevices()));
        }

        mAdapter.setAlertEfects(hasEmailEffect, hasPushEffect);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);

        if (!showSeekBar) {
            mSeekBar.setVisibility(View.GONE);
            fade_text.setVisibility(View.GONE);
        }
        else {
            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // With steps, the step list is sorted first, so index 0 is the smallest step.
                    // The value at the current position is snapped to the nearest step and the
                    // slider is moved to it. The text is only rewritten when the value is above
                    // the smallest step. Example: steps {10, 20, 50} at progress 2 give value 50;
                    // the nearest step is 50, the position stays 2, and the text becomes "50 "
                    // plus the unit.
                    int seekBarValue = 0;
                    // Use the steps if defined
                    if (getSeekBarSteps() != null && getSeekBarSteps().length > 0) {
                        Arrays.sort(getSeekBarSteps());

                        seekBarValue = getSeekBarSteps()[0];

                        int value = getValueForPosition(progress);
                        if (value > seekBarValue) {
                            // Find nearest step value
                            int nearestValue = Integer.MAX_VALUE;
                            for (int s : getSeekBarSteps()) {
                                if (Math.abs(s - value) <= Math.abs(nearestValue - value)) {
                                    nearestValue = s;
                                }
                            }

                            // Display choosed value
                            mSeekBar.setProgress(getPositionForValue(nearestValue));

                            // Add unit
                            if(deviceUnit == null){
                                deviceUnit = "";
                            }
                            fade_text.setText(String.valueOf(nearestValue) + " " + deviceUnit);
                        }
                    }

                    // Call method
                    onSeekChanged(seekBar, progress, fromUser);

                }
            });
        }

        // Applies the icon chosen by setSeekBarType, then renders the initial value text by
        // passing fromUser as true.
        mSeekBar.setThumb(Connexoon.CONTEXT.getResources().getDrawable(SeekBarDrawable));
        onSeekChanged(mSeekBar, mSeekBar.getProgress(), true);

        // Set the title according Window Rule
        if (device != null && device instanceof CIfThenSeekBarDevice){
            CIfThenSeekBarDevice d = (CIfThenSeekBarDevice) device;
            String title = d.getTitle();
            mTitle.setText(title);
        }

        // Every day starts unselected. getDayMask and toggleDaySelection rely on these tags being
        // non-null.
        mOne.setTag(INACTIVE);
        mTwo.setTag(INACTIVE);
        mThr.setTag(INACTIVE);
        mFou.setTag(INACTIVE);
        mFiv.setTag(INACTIVE);
        mSix.setTag(INACTIVE);
        mSev.setTag(INACTIVE);

        mOne.setTextColor(Connexoon.APP_COLOR);
        mTwo.setTextColor(Connexoon.APP_COLOR);
        mThr.setTextColor(Connexoon.APP_COLOR);
        mFou.setTextColor(Connexoon.APP_COLOR);
        mFiv.setTextColor(Connexoon.APP_COLOR);
        mSix.setTextColor(Connexoon.APP_COLOR);
        mSev.setTextColor(Connexoon.APP_COLOR);

        // Both images start off with no tag. handleOkbutton treats that as neither selected, so OK
        // stays disabled until one is chosen.
        mImage1.setImageResource(LEFT_OFF);
        mImage2.setImageResource(RIGHT_OFF);

        /**
         * If trigger exists then initialize the screen with the triggers
         * parameters.
         */
        if (trigger != null) {
            initForTrigger();
        }

        // Evaluated once after any restore, then again after every edit of the name.
        handleOkbutton();
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                handleOkbutton();
            }
        });

        // Hides the soft keyboard when the name field loses focus.
        mInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus){
                    hideKeyboard(v);
                }
            }
        });
    }

    /**
     * Set the unit according the device.
     *
     * @param unit
     */
    public void setUnit(String unit) {
        deviceUnit = unit;
        if(mUnit != null && unit != null) {
            mUnit.setText(unit);
        }
    }

    /**
     * Method use to check the unique label for the trigger
     */
    private boolean isValidName(String label) {

        if (TextUtils.isEmpty(label)){
            return true;
        }

        List<SetupTrigger> setupTriggers = SetupTriggerManager.getInstance().getAllIfThenTriggers();
        if (setupTriggers == null){
            return true;
        }

        String metaData = Connexoon.getApplicationTagForTrigger();
        for (SetupTrigger trig : setupTriggers) {
            String tag = trig.getMetaData();
            if (!TextUtils.isEmpty(tag) && tag.equalsIgnoreCase(metaData)) {
                String l = trig.getLabel();
                if (!TextUtils.isEmpty(l)) {
                    if (l.equals(label)) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Guards against double taps on OK. synchTrigger resets it on a name clash, a rejected sync or
     * an unchanged update, and onDestroyView resets it as well.
     */
    private boolean clicked = false;

    @Override
    public void onClick(View v) {
        // Dispatches clicks: OK, the seven day labels, the start/stop time pickers and the two
        // condition images.
        switch (v.getId()) {
            case R.id.txt_ok:
                if(!clicked){
                    clicked = true;
                    synchTrigger();
                }
                break;
            case R.id.one:
                // Monday

                toggleDaySelection(mOne);
                break;
            case R.id.two:
                // Tuesday

                toggleDaySelection(mTwo);
                break;
            case R.id.three:
                // Wednesday

                toggleDaySelection(mThr);
                break;
            case R.id.four:
                // Thursday
                toggleDaySelection(mFou);
                break;
            case R.id.five:
                // Friday
                toggleDaySelection(mFiv);
                break;
            case R.id.six:
                // Saturday
                toggleDaySelection(mSix);
                break;
            case R.id.seven:
                // Sunday
                toggleDaySelection(mSev);
                break;
            case R.id.from:
                // Start
                DialogHandler mFragment = new DialogHandler(this, fromTime);
                mFragment.show(getSupport(), "first");
                firstSent = true;
                break;
            case R.id.to:
                // Stop
                DialogHandler mFragment1 = new DialogHandler(this, toTime);
                mFragment1.show(getSupport(), "second");
                firstSent = false;
                break;
            case R.id.image1:
                onImageSelected(0);
                break;
            case R.id.image2:
                onImageSelected(1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // test for scenario or any uknown device adapter value

        if(!mAdapter.isPositionValidForDevice(position)){
            return;
        }

        Device device = mAdapter.getItem(position);
        if (device == null || !isValidDeviceForSelectedState(device.getDeviceUrl())) {
            return;
        }

        CDevice cDevice = (CDevice) device;

        // Do we have action list.
        if (mSelectedList == null) {
            mSelectedList = new ArrayList<Action>();
            Action action = cDevice.getCurrentAction();
            if (action != null) {
                mSelectedList.add(action);
            }
        }

        // Check if device is already selected.
        // If selected (not null) then keep all actions except selected device's
        // action
        boolean isInList = false;
        // Collects the actions of every other device, so that the list can be rebuilt without this
        // device's actions.
        List<Action> currentList = new ArrayList<Action>();
        for (Action ac : mSelectedList) {
            if (device.getDeviceUrl().equals(ac.getDeviceUrl())) {
                isInList = true;
            }
            else {
                currentList.add(ac);
            }
        }

        // If the device is on he list it's already selected, then remove it !
        if (isInList) {
            mSelectedList.clear();
            mSelectedList.addAll(currentList);

            // Refresh list
            mAdapter.notifyDataSetChanged();
            handleOkbutton();
        }
        // Else show the dialog to the user to select the desired action
        else {
            // No second dialog is opened while one is already showing.
            if (ConnexoonDialogFragment.IS_SHOWING) {
                return;
            }

            // Opens the device's detail dialog with its OK button shown and the if-then steer
            // type. It reports back through onSave and onExit.
            DeviceDetailDialogFragment dialog = new DeviceDetailDialogFragment(device.getDeviceUrl(), this, false);
            dialog.showOkButtonOnInit(true,SteerType.SteerTypeIfThenTrigger);
            dialog.show(getFragmentManager(), DeviceDetailDialogFragment.TAG);
        }
    }

    @Override
    public void onSave(String deviceUrl, Action action) {
            // Ensure the action is valid.
            if (!isValidActionToSave(action)) {
                return;
            }

            // Retrieve actions
            Device device = DeviceManager.getInstance().getDeviceByUrl(deviceUrl);
            addAction(device, action);
            handleOkbutton();

    }

    @Override
    public void onExit(String deviceUrl) {
        handleOkbutton();
    }

    @Override
    public void onTestClicked() {
    }

    /**
     * Type of seekbar
     */
    public enum SeekBarType {
        Luminance, Temperature,normal
    }

    /**
     * Set the seekbar type
     *
     * @param type
     */
    public void setSeekBarType(SeekBarType type) {
        if (type == SeekBarType.Luminance) {
            SeekBarDrawable = R.drawable.icon_slider_sun;
        }
        else if (type == SeekBarType.Temperature) {
            SeekBarDrawable = (Connexoon.APP_TYPE == Connexoon.Type.TERRACE) ? R.drawable.icon_slider_temperature_green : R.drawable.icon_slider_temperature_orange;
        }
    }

    public abstract long getActivationDelay();

    /**
     * Return start end stop for condition
     * @return
     */
    public abstract String getOperator();

    /**
     * Root condition type passed to the new StaticDeviceStateCondition.
     */
    public abstract RootCondition getRootConditionType();

    /**
     * Return the possible value for the device
     * @return
     */
    public abstract List<String> getSelectedValue();

    /**
     * Device state name the condition watches.
     */
    public abstract String getStateName();

    /**
     * Passed to the condition's isTypeString, which marks whether the values are strings.
     */
    public abstract boolean isSelectedValueTypeString();

    /**
     * Maps saved condition values back to a slider position when an existing trigger is loaded.
     */
    public abstract  int getSeekbarPositionForValues(List<String> values);

    /**
     * For operators other than EQUALS, maps the saved operator to 0 (open image selected) or any
     * other value (close image).
     */
    public abstract int getpositionForOperator(String value);

    /**
     * Method use to return the diffrent seekbar max and min value
     */

    protected int getSeekBarMax() {
        return 100;
    }

    protected int getSeekBarMin() {
        return 0;
    }

    /**
     * Null means the slider maps linearly between getSeekBarMin and getSeekBarMax. A non-empty
     * array means each position is one step.
     */
    protected int[] getSeekBarSteps() {
        return null;
    }

    /**
     * Default reaction to slider movement: shows the value at the new position, but only for
     * user-initiated changes.
     */
    protected void onSeekChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            setSeekText(String.valueOf(getValueForPosition(progress)), progress, seekBar.getMax());
        }
    }

    /**
     * Writes the value followed by a space and the unit, with a null unit treated as empty.
     * Example: "35" with unit "%" gives "35 %". The default ignores progress and max.
     */
    protected void setSeekText(String text, int progress, int max) {
        // Add unit
        if(deviceUnit == null){
            deviceUnit = "";
        }
        fade_text.setText(text + " " + deviceUnit);
    }

    /**
     * With steps, and a position inside the array, the step at that index is returned. Otherwise
     * the position is scaled linearly. Example: slider max 100, range 10..40, position 50 gives
     * round(0.5 * 30) + 10 = 25.
     */
    public int getValueForPosition(int position) {
        int progress = 0;
        if (getSeekBarSteps() != null && getSeekBarSteps().length > 0 && position < getSeekBarSteps().length) {
            progress = getSeekBarSteps()[position];
        }
        else {
            progress = Math.round((position * 1.0f / mSeekBar.getMax()) * (getSeekBarMax() - getSeekBarMin()));
            progress += getSeekBarMin();
        }
        return progress;
    }

    /**
     * Inverse of getValueForPosition. With steps it returns the index of the first equal step, or
     * the array length if none matches. Otherwise it scales linearly. Example: value 25, range
     * 10..40, slider max 100 gives round(15 / 30 * 100) = 50.
     */
    public int getPositionForValue(int value) {
        int progress = 0;
        if (getSeekBarSteps() != null) {
            int pos = 0;
            for (int s : getSeekBarSteps()) {
                if (s == value) {
                    break;
                }
                pos++;
            }
            progress = pos;
        }
        else {
            progress = Math.round(((value - getSeekBarMin()) * 1.0f / (getSeekBarMax() - getSeekBarMin())) * mSeekBar.getMax());
        }
        return progress;
    }

    /**
     * method use to retrieve slected position (first/Second)
     */

    public int getSelectedPosition(){
        if(mImage1 == null){
            return 0;
        }

        String tg = "";

        if(mImage1.getTag() != null){
            tg = mImage1.getTag().toString();
        }else{
            tg = INACTIVE + "";
        }

        if (TextUtils.isEmpty(tg)) {
            return -1;
        } else {
            final boolean isOneSelected = (Integer.parseInt(tg) == ACTIVE);
            if(isOneSelected){
                return 0;
            } else {
                return 1;
            }
        }
    }

    /*********************************************************************/
    /** CONTROL FRAGMENT ZONE **/
    /*********************************************************************/
    public int getSeekBarValue() {
        return mSeekBar.getProgress();
    }

    public SeekBar getSeekBar() {
        return mSeekBar;
    }

    /**
     * Adds the DayMask value of each selected day. When no day is selected, the result is AllDays'
     * value instead of zero, because the fallback is reached only when Sunday is off and nothing
     * else was added.
     */
    public int getDayMask() {
        int m = 0;
        if (mOne.getTag().equals(ACTIVE)) {
            m += DayMask.Monday.getValue();
        }
        if (mTwo.getTag().equals(ACTIVE)) {
            m += DayMask.Tuesday.getValue();
        }
        if (mThr.getTag().equals(ACTIVE)) {
            m += DayMask.Wednesday.getValue();
        }
        if (mFou.getTag().equals(ACTIVE)) {
            m += DayMask.Thursday.getValue();
        }
        if (mFiv.getTag().equals(ACTIVE)) {
            m += DayMask.Friday.getValue();
        }
        if (mSix.getTag().equals(ACTIVE)) {
            m += DayMask.Saturday.getValue();
        }
        if (mSev.getTag().equals(ACTIVE)) {
            m += DayMask.Sunday.getValue();
        }
        else{
            if(m == 0){
                m+= DayMask.AllDays.getValue();
            }
        }
        return m;
    }

    /**
     * Selects the first image and clears the second, in both icon and tag, then re-evaluates OK,
     * because one of the two images must be active.
     */
    public void setOpen() {
        // Set view
        mImage1.setImageResource(LEFT_ON);
        mImage2.setImageResource(RIGHT_OFF);

        // Save state
        mImage1.setTag(ACTIVE);
        mImage2.setTag(INACTIVE);

        handleOkbutton();
    }

    /**
     * Mirror of setOpen: selects the second image and clears the first.
     */
    public void setClose() {
        // Set view
        mImage1.setImageResource(LEFT_OFF);
        mImage2.setImageResource(RIGHT_ON);

        // Save state
        mImage1.setTag(INACTIVE);
        mImage2.setTag(ACTIVE);

        handleOkbutton();
    }

    /**
     * Sets the window to 00:00–23:59 by calling onTimeSet twice, with firstSent switched so the
     * first call sets the start and the second the stop.
     */
    private void setDefaultTime() {
        firstSent = true;
        onTimeSet(null, 0, 0);
        firstSent = false;
        onTimeSet(null, 23, 59);
    }

    /**
     * Restores an edited trigger into the view: name, open/close choice, slider position, first
     * time interval with its days, and the actions and alert flags taken from its effects.
     */
    private void initForTrigger() {

        StaticDeviceStateCondition conditionBlock = trigger.getConditionBlock();

        // Name
        mInput.append(trigger.getLabel());

        // Window opened/Closed
       String operator= conditionBlock.getOperator().toString();
        // EQUALS uses getPositionEqualsOperator on the saved values (0 by default); other
        // operators use the subclass mapping. Position 0 selects open, anything else close.
        int pos=-1;
        if(operator.equalsIgnoreCase(OPERATOR_EQUALS)){
            pos=getPositionEqualsOperator( conditionBlock.getValues());
        } else{
           pos=getpositionForOperator(operator);
        }
        if (pos == 0) {
            setOpen();
        } else {
            setClose();
        }

        // Sensitivity bar
        int bar=getSeekbarPositionForValues(conditionBlock.getValues());
        // onSeekChanged runs with fromUser true so the value text matches the restored position
        // even without user input.
        mSeekBar.setProgress(bar);
        onSeekChanged(mSeekBar, mSeekBar.getProgress(), true);

        // Intervals
        final List<SchedulingIntervals> intervals = trigger.getIntervals();
        // Only the first interval is read. Start is set before stop, so a stop earlier than the
        // start resets the start to 00:00. Example: start 1200, stop 360 becomes 00:00–06:00.
        if (intervals != null && intervals.size() != 0) {
            SchedulingIntervals sc = intervals.get(0);
            if (sc != null) {
                ScheduleWeekHours hours = sc.getWeekHours();
                setStartMintues(hours.getStartMinutes());
                setStopMinutes(hours.getStopMinutes());
                handleDayMask(hours.getDayMask());
            }
        } else {
            setDefaultTime();
        }

        // IfThenAction
        mSelectedList.clear();

        boolean isEmailEffect = false;
        boolean isPushEffect = false;

        final List<Effects> effects = trigger.getEffects();
        if (effects != null && effects.size() != 0) {
            for (Effects ef : effects) {
                if (ef.getType() == Effects.EffectType.ActionGroupEffect) {
                    ActionGroup actionGroup = ef.getLocalActionGroup();
                    if (actionGroup != null) {
                        mSelectedList.addAll(actionGroup.getActions());
                    }
                } else {
                    /**
                     * Else the effects has type
                     * Effects.EffectType.DefaultTriggerEffect. This type has
                     * notifications like EMAIL and PUSH notifications.
                     */
                    final List<String> emailIds = ef.getEmailIds();
                    isEmailEffect = (emailIds != null && emailIds.size() > 0);
                    final List<String> pushids = ef.getPushIds();
                    isPushEffect = (pushids != null && pushids.size() > 0);
                    if (isPushEffect) {
                        isPushEffect = isCurrentDeviceAlreadyPresent(pushids);
                    }
                }
            }
        }

        // The adapter's alert flags are only refreshed when at least one action was restored;
        // otherwise the flags computed in onActivityCreated remain.
        if (mSelectedList.size() != 0) {
            mAdapter.setAlertEfects(isEmailEffect, isPushEffect);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * True when any effect other than an action group lists a PUSH notification type. A null
     * effect list gives false.
     */
    private static boolean isPushTriggerPresent(List<Effects> effects){

        if (effects==null){
            return false;
        }

        for (Effects ef : effects) {
            if (ef.getType() == Effects.EffectType.ActionGroupEffect) {
                continue;
            }else{
                List<NotificationType> list=ef.getNotificationType();
                for(NotificationType notype:list){
                    if(notype==NotificationType.PUSH){
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /**
     * Finds this phone's push registration by the UDID stored for the configured user name, then
     * checks whether its OId appears in pushids, ignoring case. Empty or null ids, or no
     * registration, give false.
     */
    private boolean isCurrentDeviceAlreadyPresent(List<String> pushids) {
        if (pushids == null || pushids.size() == 0) {
            return false;
        }
        LocalPreferenceManager mgr = LocalPreferenceManager.getInstance();
        String udid = mgr.getDeviceUDID(ConfigManager.getInstance().getUserName());
        PushSubscribedDevice device = getCurrentDeviceRegistrationId(udid);
        if (device != null) {
            for (String id : pushids) {
                if (id.equalsIgnoreCase(device.getOId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     *
     * @param udid
     * @return
     */
  public static PushSubscribedDevice getCurrentDeviceRegistrationId(String udid) {
        NotificationManager notificationManager = NotificationManager.getInstance();
        ArrayList<PushSubscribedDevice> list = notificationManager.getSubscribedDevices();
        if (list != null) {
            for (PushSubscribedDevice device : list) {
                if (device.getUdid().equals(udid)) {
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first effect of any type with a non-empty push id list, or null. The caller
     * checks isPushTriggerPresent first, which also ensures the list is non-null.
     */
    private static Effects getPushTriggerPresent(List<Effects> effects) {
        for (Effects ef : effects) {
                if ((ef.getPushIds() != null) && (ef.getPushIds().size() != 0)) {
                    return ef;
                }
        }
        return null;
    }

    /**
     *
     * @param d
     *            : the device
     * @param a
     *            : the if/then action.
     */
    private void addAction(Device d, Action a) {

        if (mSelectedList == null) {
            mSelectedList = new ArrayList<Action>();
        }

        mSelectedList.add(a);

        // Update list
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Enable/Disable the ok button according to the values of the view
     */
    private void handleOkbutton() {

        final boolean isOneInactive = ((mImage1.getTag()==null) || (mImage1.getTag().equals(INACTIVE)));
        final boolean isTwoInactive = ((mImage2.getTag()==null) || (mImage2.getTag().equals(INACTIVE)));

        boolean isValid = (mSelectedList != null)
                && (mSelectedList.size() != 0) || mAdapter.isAlertEmailSelected()
                || mAdapter.isPushAlertSelected();

        isValid = isValid && (TextValidator.isValidString(mInput.getText().toString()));
        isValid = isValid && !(isOneInactive && isTwoInactive);

        // The early returns mean the scale animation plays only on a change from disabled to
        // enabled, not on every keystroke.
        if (isValid) {
            if (mOk.isEnabled()) {
                return;
            }

            mOk.setEnabled(true);
            mOk.startAnimation(animScale);
        }
        else {
            if (!mOk.isEnabled()) {
                return;
            }

            mOk.setEnabled(false);

        }
    }

    /*********************************************************************/
    /** DAY MANAGEMENT FUNCTION **/
    /*********************************************************************/
    private void onImageSelected(int idx) {
        if (idx == 0) {
            setOpen();
        }
        else {
            setClose();
        }
    }

    /**
     * Toggles a day by its tag. Only selecting a day plays the scale animation.
     */
    private void toggleDaySelection(TextView v) {
        if (v.getTag().equals(ACTIVE)) {
            deactivateDay(v);
        }
        else {
            // Button animation
            v.startAnimation(animScale);

            activateDay(v);
        }
    }

    /**
     * Marks a day selected, with the app-type background and white text; deactivateDay restores
     * the outline and the app colour.
     */
    private void activateDay(TextView v) {
        v.setTag(ACTIVE);
        v.setBackgroundDrawable(activeBackground);
        v.setTextColor(Connexoon.CONTEXT.getResources().getColor(R.color.white));
    }

    private void deactivateDay(TextView v) {
        v.setTag(INACTIVE);
        v.setBackgroundDrawable(background_def);
        v.setTextColor(Connexoon.APP_COLOR);
    }

    /**
     * Stores the start time. The Calendar is used only to format today's h:m for display. If the
     * start now lies after the stop, the stop is moved to 23:59, which cannot trigger a further
     * correction. Example: stop 480, new start 600 gives a stop of 1439.
     */
    private void setStartMintues(int minutes) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, (minutes / 60));
        cal.set(Calendar.MINUTE, (minutes % 60));

        fromTime = minutes;

        String stringTime = DateUtils.getFormattedTimeHourAndMin(cal.getTimeInMillis());
        mFrom.setText(stringTime);

        if (fromTime > toTime) {
            setStopMinutes(1439);
        }
    }

    /**
     * Stores the stop time. If it now lies before the start, the start is reset to 00:00. Since
     * the stop is at least 0, the correction ends there. Equal start and stop are kept.
     */
    private void setStopMinutes(int minutes) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, (minutes / 60));
        cal.set(Calendar.MINUTE, (minutes % 60));

        toTime = minutes;

        String stringTime = DateUtils.getFormattedTimeHourAndMin(cal.getTimeInMillis());
        mTo.setText(stringTime);

        if (fromTime > toTime) {
            setStartMintues(0);
        }
    }

    /*********************************************************************/
    /** LIST MANAGEMENT **/
    /*********************************************************************/
    protected boolean isValidActionToSave(Action action) {
        return action != null;
    }

    /**
     * Hook used by onItemClick to refuse a device; the default accepts every URL.
     */
    protected boolean isValidDeviceForSelectedState(String deviceUrl) {
        return true;
    }

    protected ArrayList<Action> getSelectedList() {
        return mSelectedList;
    }

    /**
     * Removes each given action from the list by equals (the first matching occurrence each time),
     * then refreshes the rows and OK.
     */
    protected void removeActionsFromSelectedList(List<Action> actions) {

        if (mSelectedList == null) {
            return;
        }

        for (Action action : actions) {
            if (mSelectedList.contains(action)) {
                mSelectedList.remove(action);
            }
        }

        mAdapter.notifyDataSetChanged();
        handleOkbutton();
    }

        /**
         * Validates the view, builds the condition, effects and time interval, then either creates
         * a new trigger or updates the edited one in place. Every early return after the name
         * check resets clicked so OK can be pressed again.
         */
        private void synchTrigger() {

        final boolean isValid = (mSelectedList != null)
                && (mSelectedList.size() != 0) || mAdapter.isAlertEmailSelected()
                || mAdapter.isPushAlertSelected();

        /** Something does not work out **/
        if (!isValid) {
            return;
        }

            // Retrieve input name.
            String triggerName = mInput.getText().toString();
            if (!TextValidator.isValidString(triggerName)) {
                return;
            }

        // The name is checked for uniqueness when creating, or when editing only if the label
        // changed, so keeping the old name never clashes with the trigger itself.
        if (trigger == null) {
            // check if conflit with existing name.
            if (!isValidName(mInput.getText().toString())) {
                mInput.setError(getStringFromRes(R.string.tahoma_common_js_label_rename_alreadyused));
                clicked = false;
                return;
            }
        } else {
            // not same as old name.
            if (!trigger.getLabel().equals(mInput.getText().toString())) {
                if (!isValidName(mInput.getText().toString())) {
                    mInput.setError(getStringFromRes(R.string.tahoma_common_js_label_rename_alreadyused));
                    clicked = false;
                    return;
                }
            }
        }

        // condition block
        List<String> value = getSelectedValue();
        boolean isString = isSelectedValueTypeString();
        String op = getOperator();
        String state = getStateName();
        RootCondition rc = getRootConditionType();
        Operator operator = Operator.fromString(op);
        StaticDeviceStateCondition sdsc = new StaticDeviceStateCondition(rc, deviceUrl, value, operator, state);
        sdsc.isTypeString(isString);
            // Only a LuminanceSensor device gets ACTIVATION_DELAY on the condition.
            if (device!=null && device instanceof LuminanceSensor) {
                sdsc.setActivationDelay(ACTIVATION_DELAY);
            }

            // Handle effects in the case of schedluer defined or not
            List<Effects> effects = new ArrayList<Effects>();

            // Action effects
            if (mSelectedList != null && mSelectedList.size() != 0) {

                ActionGroup actionGroup;

                ActionGroup.Builder builder = new ActionGroup.Builder();
                // All selected actions go into one action group, named from the trigger name, in
                // list order. Its effect is added only when at least one action was iterated.
                builder.name(Connexoon.getScenarioNameWithAppName(triggerName));

                // Condition to start/stop effects listing
                boolean saveEffects = false;

                List<Action> mActionList;

                // Iterate on list of action
                for (Iterator<Action> it = mSelectedList.iterator(); it.hasNext(); ) {

                    // Take an action
                    Action watchedAction = it.next();

                    // Get the associated list
                    mActionList = Arrays.asList(watchedAction);

                    // Nothing to do
                    if (mActionList == null) {
                        continue;
                    }

                    // Else we initialize the action group builder to generate
                    // our effects
                    for (Action ac : mActionList) {
                        builder.addAction(ac);
                    }
                    saveEffects = true;

                }

                // Generate effects
                actionGroup = builder.build();
                if (saveEffects) {
                    effects.add(new Effects(EffectType.ActionGroupEffect, actionGroup));
                }
            }

            // Default effect : Dashboard
            Effects defaultTrigger = new Effects(EffectType.DefaultTriggerEffect);

            boolean isEmail = mAdapter.isAlertEmailSelected();
            boolean isPush = mAdapter.isPushAlertSelected();

            boolean addDefaultEffect = false;

            // If alert is not selected and not already selected don't add effect
            if (isEmail || isPush || (trigger != null && isPushTriggerPresent(trigger.getEffects()))) {
                // Add Dashboard notification
                defaultTrigger.addNotificationType(NotificationType.DASHBOARD);

                // Add Email notification
                if (isEmail) {
                    // EMAIL is added only when the account has at least one address; all of them
                    // become the effect's email ids.
                    List<String> emails = AccountManager.getInstance().getEmails();
                    if (emails.size() != 0) {
                        defaultTrigger.addNotificationType(NotificationType.EMAIL);
                        defaultTrigger.setEmailIds(emails);
                        addDefaultEffect = true;
                    }
                }

                // Add push notification if it has seleted else push will not be
                // show on trigger else check in existing push list of trigger
                // entry we have current devices entry
                if (isPush) {
                    // Get the list of the subscribed device id
                    ArrayList<PushSubscribedDevice> subscribedDevices = NotificationManager.getInstance().getSubscribedDevices();
                    if (subscribedDevices != null) {

                        LocalPreferenceManager mgr = LocalPreferenceManager.getInstance();
                        String udid = mgr.getDeviceUDID(ConfigManager.getInstance().getUserName());
                        List<String> pushids = new ArrayList<String>();
                        boolean isChangeRequiredOnList = true;

                        // The edited trigger's push ids are kept, so other phones stay subscribed.
                        // If this phone's id is already among them, nothing more is added;
                        // otherwise the OId of each subscribed device with this phone's UDID is
                        // appended.
                        if (trigger != null && isPushTriggerPresent(trigger.getEffects())) {
                            Effects eff = getPushTriggerPresent(trigger.getEffects()); // take the entry for push notification
                            if (eff != null) {
                                pushids.addAll(eff.getPushIds());

                                isChangeRequiredOnList = !(isCurrentDeviceAlreadyPresent(pushids) == true);
                            }
                        }


                        // if push not present then take first time case
                        if (isChangeRequiredOnList) {
                            for (PushSubscribedDevice device : subscribedDevices) {
                                if (device.getUdid().equals(udid)) {
                                    pushids.add(device.getOId());
                                }
                            }
                        }

                        // add notification type if any pushid is present in object
                        if (pushids.size() != 0) {
                            defaultTrigger.addNotificationType(NotificationType.PUSH);
                            defaultTrigger.setPushIds(pushids);
                            addDefaultEffect = true;
                        }
                    }
                } else {
                    // remove if push removed
                    // Now it will be the case that feathure updation we will have push list entry so we have to filter out remove that.
                    if (trigger != null && isPushTriggerPresent(trigger.getEffects())) {
                        Effects eff = getPushTriggerPresent(trigger.getEffects()); // take the entry for push notification
                        if (eff != null) {
                            List<String> pushids = eff.getPushIds();

                            if (pushids.size() != 0) {
                                LocalPreferenceManager mgr = LocalPreferenceManager.getInstance();
                                String udid = mgr.getDeviceUDID(ConfigManager.getInstance().getUserName());
                                PushSubscribedDevice device = getCurrentDeviceRegistrationId(udid);
                                if (device != null) {
                                    pushids.remove(device.getOId());    // remove if current device is present in list
                                }

                                if (pushids.size() != 0) {

                                    defaultTrigger.addNotificationType(NotificationType.PUSH);
                                    defaultTrigger.setPushIds(pushids);
                                    addDefaultEffect = true;
                                }
                            }
                        }
                    }
                }

                // if there are no push notification set then i am not adding default trigger
                // otherwise there was problem that all effect value is lost means default trigger object is set with type = 0
                if (addDefaultEffect) {
                    effects.add(defaultTrigger);
                }
            }

            // intervals
            List<SchedulingIntervals> intervals = null;
            // One weekly interval spanning fromTime..toTime on the selected days. It is only built
            // when the day mask is non-zero; otherwise intervals stay null.
            if(getDayMask() != 0){
                ScheduleWeekHours hour = new ScheduleWeekHours(fromTime, toTime, getDayMask());
                SchedulingIntervals interval = new SchedulingIntervals(hour);
                intervals = new ArrayList<SchedulingIntervals>();
                intervals.add(interval);
            }
            SetupTrigger previousSavedTrigger = trigger;

            final String tag = Connexoon.getApplicationTagForTrigger();
            // Create path: a scheduled trigger that may execute once enabled, tagged with the app
            // metadata. The listener is registered before the request so that
            // onSetupTriggerCreatedEvent reaches this fragment.
            if (trigger == null) {
                SetupTrigger newTrigger = new SetupTrigger(triggerName, sdsc, effects, intervals);
                newTrigger.setMode(SetupTrigger.TriggerMode.scheduled);
                newTrigger.setAllowExecuteOnEnabled(true);
                newTrigger.setMetaData(tag);
                if (!canProceedWithTriggerSync(newTrigger)) {
                    clicked = false;
                    return;
                }
                // call web service
                progressDialo = showProgress(getActivity());
                progressDialo.show();
                SetupTriggerManager.getInstance().registerListener(this);
                SetupTriggerManager.getInstance().createSetupTrigger(newTrigger);
            } else {
                // updating here.
                String oldJson = previousSavedTrigger.toJSON();
                SetupTrigger newOb = new SetupTrigger(previousSavedTrigger.getLabel(), previousSavedTrigger.getConditionBlock(), previousSavedTrigger.getEffects(), previousSavedTrigger.getIntervals());
                newOb.setLabel(triggerName);
                newOb.setConditionBlock(sdsc);
                newOb.setEffects(effects);
                newOb.setIntervals(intervals);
                newOb.setMetaData(tag);
                newOb.setMode(SetupTrigger.TriggerMode.scheduled);
                if (!canProceedWithTriggerSync(newOb)) {
                    clicked = false;
                    return;
                }
                this.trigger.setLabel(triggerName);
                this.trigger.setConditionBlock(sdsc);
                this.trigger.setEffects(effects);
                this.trigger.setIntervals(intervals);
                this.trigger.setMetaData(tag);
                this.trigger.setMode(SetupTrigger.TriggerMode.scheduled);
                // call web service
                if (!oldJson.equals(this.trigger.toJSON())) {
                    progressDialo = showProgress(getActivity());
                    progressDialo.show();
                    SetupTriggerManager.getInstance().registerListener(this);
                    SetupTriggerManager.getInstance().updateSetupTrigger(trigger);
                } else {
                    clicked = false;
                }
            }


    }

    /**
     * Hook checked before any request; returning false aborts the save and lets OK be pressed
     * again.
     */
    protected boolean canProceedWithTriggerSync(SetupTrigger trigger) {
        return true;
    }

    /**
     * Hook applied to the adapter's devices for the WINDOW app type; the default keeps them all.
     */
    protected List<Device> checkIfDeviceIsSupported(List<Device> devices) {
        return devices;
    }
    /*********************************************************************/
    /** TIME PICKER CALLBACK **/
    /*********************************************************************/

    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        int intMinute = (hourOfDay * 60) + minute;
        if (firstSent) {
            setStartMintues(intMinute);
        }
        else {
            setStopMinutes(intMinute);
        }
        firstSent = false;
    }

    /*********************************************************************/
    /** SETUP TRIGGER LISTENER **/
    /*********************************************************************/
    @Override
    public void onSetupTriggerEvent() {

    }

    @Override
    public void onSetupTriggerCreatedEvent() {
        mhandler.post(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG,"Trigger created ***********************************");
                if(trigger == null) {
                    Log.i(TAG,"inside method");
                    if(progressDialo != null){
                        progressDialo.dismiss();
                    }
                    SetupTriggerManager.getInstance().unregisterListener(ConnexoonWindowIfThenFragment.this);
                    popAll(1);
                }
            }
        });
    }

    @Override
    public void onSetupTriggerUpdatedEvent() {
        mhandler.post(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG,"Trigger updated ****************************");
                if(ConnexoonWindowIfThenFragment.this.trigger != null) {
                    Log.i(TAG,"inside method");
                    if(progressDialo != null){
                        progressDialo.dismiss();
                    }
                    SetupTriggerManager.getInstance().unregisterListener(ConnexoonWindowIfThenFragment.this);
                    popAll(1);
                }
            }
        });
    }

    @Override
    public void onSetupTriggerDeletedEvent() {

    }



    @Override
    public void onDestroyView() {
        GatewayManager.getInstance().unregisterListener(this);
        clicked = false;
        super.onDestroyView();
    }
    @Override
    public void onGatewayEvent() {

    }

    @Override
    public void onGatewaySyncFailedEvent() {
        mhandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Gateway failed");
                if(progressDialo != null){
                    progressDialo.dismiss();
                }
            }
        });
    }
    /**
     * Alert toggles alone can make a trigger valid, so both re-evaluate OK.
     */
    @Override
    public void onAlertMailClicked(boolean selected) {
        handleOkbutton();
    }

    @Override
    public void onPushClicked(boolean selected) {
        handleOkbutton();
    }

    /**
     * Position used for an EQUALS condition when restoring; the default 0 selects the open image.
     */
    protected int getPositionEqualsOperator(List<String> lst){
        return 0;
    }

    private void handleDefaultTriggers(Effects eff){

    }

    @Override
    public void OnJSWListClicked(String deviceUrl) {

    }

    /**
     * Selects the day labels for a saved mask. DayMask returns day numbers with 1 as Sunday
     * through 7 as Saturday, mapped here to the labels. Other numbers are ignored. Days are only
     * activated, so this relies on all days starting unselected.
     */
    private void handleDayMask(int dayMask) {
        List<Integer> lst = DayMask.getDaysListFromParsedMask(dayMask);
        for (int mask : lst) {
            switch (mask) {
                case 1: // sunday
                    activateDay(mSev);
                    break;
                case 2: // Monday
                    activateDay(mOne);
                    break;
                case 3: // Tuesday
                    activateDay(mTwo);
                    break;
                case 4: // Wednesday
                    activateDay(mThr);
                    break;
                case 5: // Thursday
                    activateDay(mFou);
                    break;
                case 6: // Friday
                    activateDay(mFiv);
                    break;
                case 7: // Saturday
                    activateDay(mSix);
                    break;
            }
        }
    }

}
