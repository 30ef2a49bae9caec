/*
 * Confirmation screen for deleting one device, found by the "deviceUrl" argument, whose title,
 * text, image and sensor checkbox depend on the device's kind and protocol. On OK it first checks
 * whether the device is used by if-then triggers (and, in the WINDOW app type, by calendar rules);
 * if so it opens SettingsDeleteDoneFragment with a warning and sends no delete. Otherwise it
 * registers as a DeviceManager listener, shows a progress dialog and sends the delete request.
 * When onDeviceRemoved reports this URL, it cancels the 5 second error timeout, detaches a gateway
 * if detatchGateway was set, and moves on to the done screen. The public static helpers search
 * triggers and calendar rules for a device URL, comparing without regard to case.
 */
package com.lorvivik.connexoon.fragments.settings.delete;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.Sensor;
import com.drarefen.epos.device.overkiz.HueBridge;
import com.drarefen.epos.device.overkiz.GaltaLorAlarmController;
import com.drarefen.epos.listeners.DeviceManagerListener;
import com.drarefen.epos.manager.CalendarRuleManager;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.manager.GatewayManager;
import com.drarefen.epos.manager.SetupTriggerManager;
import com.drarefen.epos.manager.UiClassManager;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.CalendarDayActionTrigger;
import com.drarefen.epos.models.CalendarRule;
import com.drarefen.epos.models.DeviceAttribute;
import com.drarefen.epos.models.DeviceState;
import com.drarefen.epos.models.Gateway;
import com.drarefen.epos.models.Protocol;
import com.drarefen.epos.models.SetupTrigger;
import com.drarefen.epos.uiclass.UiClass;
import com.drarefen.epos.uiclass.overkiz.DoorLock;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.helper.FragmentAnimationHelper;
import com.lorvivik.connexoon.device.interfaces.CDevice;
import com.lorvivik.connexoon.fragments.ConnexoonFragment;
import com.lorvivik.connexoon.fragments.SettingsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as both the click listener for the OK and Cancel buttons and, while a delete is pending,
 * the DeviceManager listener that waits for the removal event.
 */
public class SettingsDeleteFragment extends ConnexoonFragment implements View.OnClickListener, DeviceManagerListener
{
    private Button mOk;
    private Button mCancel;
    private TextView mTitle;
    private TextView mText;
    private TextView mDeviceLabel;
    private CheckBox mCheckBox;
    private ImageView mDeviceImage;

    /**
     * Set from the arguments and cleared to null once removal is confirmed, so later removal
     * events no longer match.
     */
    private String mDeviceUrl = null;
    /**
     * Stays null when the URL is not known to DeviceManager, and the screen then keeps its layout
     * defaults.
     */
    private Device device = null;
    private String label = null;
    /**
     * Passed to the done screen to say the device is still used by triggers or rules.
     */
    boolean showWarning = false;
    /**
     * Set once in onActivityCreated and read both when choosing the delete call and when building
     * the done screen.
     */
    boolean isSensor = false;
    /**
     * Gateway id to detach after the removal is confirmed; null or empty means no gateway is
     * detached.
     */
    private String detatchGateway = null;
    /**
     * Holds both the error timeout and the posted completion, so a single
     * removeCallbacksAndMessages(null) cancels either one.
     */
    private Handler mHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_deletedevice_detail, container, false);
        mTitle = (TextView) view.findViewById(R.id.title);
        mText = (TextView) view.findViewById(R.id.text);
        mDeviceLabel = (TextView) view.findViewById(R.id.device_label);
        mCheckBox = (CheckBox) view.findViewById(R.id.checkBox);
        mDeviceImage = (ImageView) view.findViewById(R.id.image);
        mOk = (Button) view.findViewById(R.id.ok);
        mCancel = (Button) view.findViewById(R.id.cancel);

        // With no arguments mDeviceUrl stays null, and the lookup in onActivityCreated is then
        // made with null.
        if(getArguments() != null)
            mDeviceUrl = getArguments().getString("deviceUrl");

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Runs before the device lookup, so the buttons are wired up even when the device cannot
        // be found.
        onClick(this, mOk, mCancel);

        //customizing the text which will change depending on the protocol
        device = DeviceManager.getInstance().getDeviceByUrl(mDeviceUrl);
        if(device == null)
            return;
        label = device.getLabel();
        mDeviceLabel.setText(label);
        // Only sensors keep the checkbox visible, because only deleteSensor takes its value.
        if(device instanceof Sensor)
            isSensor = true;
        else
            mCheckBox.setVisibility(View.INVISIBLE);
        // The cast requires every device shown here to implement CDevice; any other device throws
        // ClassCastException.
        mDeviceImage.setImageBitmap(((CDevice) device).createImageToShow());
        String text;
        // Hue devices, bridge or not, get their own title and text and return early, so the
        // default texts below are never applied to them.
        if(device.isProtocol(Protocol.HUE))
        {
            String type;
            if(device instanceof HueBridge) {
                type = getStringFromRes(R.string.config_protocol_philipshue_workflow_js_typename_bridge);
            }
            else
                type = getStringFromRes(R.string.config_protocol_philipshue_workflow_js_itemname);

            // The confirmation template holds a ${type} placeholder, which is replaced with the
            // bridge type name or the generic item name.
            text = getStringFromRes(R.string.config_protocol_io_workflow_js_delete_confirm).replace("${type}", type);
            mText.setText(text);
            mTitle.setText(R.string.connexoon_deletedevice_label_delete_delete_huebridge);
            return;
        }
        //default text and title
        int ids = isSensor ? R.string.connexoon_deletedevice_label_delete_delete_sensor
                :R.string.connexoon_deletedevice_label_delete_delete_device ;
        int textId =(isSensor) ? R.string.config_common_js_deletestep_confirmdeletesensor
                : R.string.config_common_js_deletestep_default;
        mTitle.setText(ids);
        mText.setText(textId);
    }

    @Override
    public void onDestroyView()
    {
        // Clears the shared flag, as the Cancel path also does, so the settings screen can add a
        // fragment again.
        SettingsFragment.fragmentAdded = false;
        // Cancels a pending timeout or completion so neither runs against a destroyed view.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
        DeviceManager.getInstance().unregisterListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.ok:
                //deleting device
                boolean isLinked = checkIfDeviceIsLinked(device);
                showWarning = isLinked;
                if(isLinked)
                    replaceFragment(SettingsDeleteDoneFragment.newInstance(isLinked, mDeviceUrl), true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
                else {
                    showWarning = false;
                    // Registered before any request is sent, so a fast removal event is not
                    // missed.
                    DeviceManager.getInstance().registerListener(this);
                    showProgress(getActivity()).show();

                    // Sensors go through deleteSensor with the current gateway and the checkbox
                    // value, and skip the timeout and gateway detach below. With no current
                    // gateway nothing is sent and the progress dialog is closed again.
                    if (isSensor) {
                        Gateway gatewayDeleteSensor = GatewayManager.getInstance().getCurrentGateWay();
                        if (gatewayDeleteSensor != null)
                            DeviceManager.getInstance().deleteSensor(device.getDeviceUrl(), gatewayDeleteSensor.getGateWayId(), mCheckBox.isChecked());
                        else
                            dismissProgressDialog();
                        return;
                    }
                    // Always already false at this point, because the sensor branch above
                    // returned.
                    isSensor = false;
                    // For OpenDoors locks the gateway is detached only when no other lock shares
                    // it; see isLastDeviceInGateway.
                    if (Protocol.isProtocol(mDeviceUrl, Protocol.OPENDOORS))
                        detatchGateway = isLastDeviceInGateway(mDeviceUrl);
                    //request send and handled by onDeviceRemoved
                    if (Protocol.isProtocol(mDeviceUrl, Protocol.GALTALOR)) {
                        // Holds every GaltaLor device URL on the same gateway, the device being
                        // deleted included.
                        List<String> oList = getDevicesOnSameGateway(device.getDeviceGateway());
                        // Deleting the alarm controller also deletes every other GaltaLor device on
                        // its gateway, and its gateway is always detached afterwards.
                        if (device instanceof GaltaLorAlarmController) {
                            // Example: gateway G holds controller A and devices B and C, so oList
                            // is [A, B, C]; deleting A sends deletes for B and C here, then A's
                            // own delete goes out below, and G is detached once A's removal
                            // arrives.
                            for (String s : oList) {
                                if (!s.equals(device.getDeviceUrl())) {
                                    DeviceManager.getInstance().deleteDevice(s);
                                }
                            }
                            detatchGateway = device.getDeviceGateway();
                        } else {
                            // Any other GaltaLor device detaches the gateway only when it is the last
                            // GaltaLor device there; a size of 1 is the device itself.
                            if (oList.size() <= 1)
                                detatchGateway = device.getDeviceGateway();
                        }
                    }
                    // If no removal event for mDeviceUrl arrives within 5000 ms, the dialog is
                    // dismissed and an error toast is shown; the listener stays registered, so a
                    // late removal still completes the flow.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getProgressDialog() != null)
                                getProgressDialog().dismiss();
                            Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
                        }
                    }, 5 * 1000);
                    // Sent last, after the timeout is armed and detatchGateway is decided, because
                    // onDeviceRemoved reads both.
                    DeviceManager.getInstance().deleteDevice(mDeviceUrl);
                }
                break;
            case R.id.cancel:
                SettingsFragment.fragmentAdded = false;
                // Pops immediately, without waiting for a delete or any listener event.
                getSupport().popBackStackImmediate();
                break;
            default:
                break;
        }
    }

    /**
     * Only GaltaLor devices are collected. The manager's list is copied first, so changes to it do
     * not affect this loop.
     */
    private List<String> getDevicesOnSameGateway(String gatewayId)
    {
        List<Device> list = new ArrayList<>(DeviceManager.getInstance().getDevices());
        List<String> oList = new ArrayList<>();
        for(Device device1 : list)
        {
            // The gateway comparison is exact and case-sensitive, unlike the case-insensitive URL
            // matching in the trigger and rule helpers.
            if(device1.isProtocol(Protocol.GALTALOR) && device1.getDeviceGateway().equals(gatewayId))
            {
                oList.add(device1.getDeviceUrl());
            }
        }
        return oList;
    }

    /**
     * Returns the lock's gateway id when the lock can be detached with it, or null when it cannot.
     * Example: locks L1 and L2 both on gateway G; deleting L1 finds L2 on G and returns null,
     * while deleting the only lock on G returns G.
     */
    private String isLastDeviceInGateway(String mDeviceUrl)
    {
        Device del = DeviceManager.getInstance().getDeviceByUrl(mDeviceUrl);
        if(del == null || !del.isProtocol(Protocol.OPENDOORS)) // only the gateway of the last lock needs to be detached
            return null;
        String gw = del.getDeviceGateway();
        // Locks are found through the UiClass registered under DoorLock's simple name, not by
        // protocol.
        UiClass uiClass = UiClassManager.getInstance().getUiClassByName(DoorLock.class.getSimpleName());
        if(uiClass == null) // a gateway will be detached only if there is no other lock
            return gw;
        List<Device> listLocks = uiClass.getDevices();
        for(Device device1 : listLocks)
        {
            // Skips the lock being deleted, so it does not count as another lock on its gateway.
            if(device1.getDeviceUrl().equals(del.getDeviceUrl()))
                continue;
            if(gw.equals(device1.getDeviceGateway()))
                return null;
        }
        return gw;
    }

    /**
     * Triggers are checked in every app type; calendar rules are checked only when APP_TYPE is
     * WINDOW.
     */
    private boolean checkIfDeviceIsLinked(Device device) {
        if(isPresentInTrigger(device)) {
            return true;
        } else {
            return Connexoon.APP_TYPE == Connexoon.Type.WINDOW
                    && isPresentInRules(device);
        }
    }

    /**
     * Check if device is used in a trigger or in conditionnal trigger
     *
     * @param device
     * @return true if Device is present in at least 1 trigger
     */
    public static boolean isPresentInTrigger(Device device)
    {
        if(device == null)
            return false;
        boolean ret = false;
        List<SetupTrigger> allTriggers = SetupTriggerManager.getInstance().getAllIfThenTriggers();
        if(allTriggers == null || allTriggers.size() == 0)
            return false;

        for(SetupTrigger setupTrigger : allTriggers)
        {
            // A trigger matches if its condition block names the device in deviceUrl, deviceUrl1
            // or any entry of deviceUrls; empty entries are skipped.
            if(setupTrigger.getConditionBlock() != null)
            {
                String conditionDeviceUrl = setupTrigger.getConditionBlock().getDeviceUrl();
                if(!isStringEmpty(conditionDeviceUrl) && device.getDeviceUrl().equalsIgnoreCase(conditionDeviceUrl))
                {
                    return true;
                }
                String conditionDeviceUrl1 = setupTrigger.getConditionBlock().getDeviceUrl1();
                if(!isStringEmpty(conditionDeviceUrl1) && device.getDeviceUrl().equalsIgnoreCase(conditionDeviceUrl1))
                {
                    return true;
                }
                List<String> listStr = setupTrigger.getConditionBlock().getDeviceUrls();
                if(listStr == null || listStr.size() == 0)
                    continue;
                for(String deviceUrl : listStr)
                {
                    if(isStringEmpty(deviceUrl))
                        continue;
                    if(device.getDeviceUrl().equalsIgnoreCase(deviceUrl))
                    {
                        // The break only leaves the inner loop; the outer loop keeps scanning the
                        // remaining triggers, but the result is already true.
                        ret = true;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Uses the same matching as isPresentInTrigger but collects trigger labels. A label is added
     * once for each matching place, so a trigger naming the device in both deviceUrl and
     * deviceUrl1 appears twice.
     */
    public static List<String> getAllLinkedTriggerNames(Device device)
    {
        List<String> list = new ArrayList<>();
        if(device == null)
            return list;
        List<SetupTrigger> allTriggers = SetupTriggerManager.getInstance().getAllIfThenTriggers();
        if(allTriggers == null || allTriggers.size() == 0)
            return list;

        for(SetupTrigger setupTrigger : allTriggers)
        {
            if(setupTrigger.getConditionBlock() != null)
            {
                String conditionDeviceUrl = setupTrigger.getConditionBlock().getDeviceUrl();
                if(!isStringEmpty(conditionDeviceUrl) && device.getDeviceUrl().equalsIgnoreCase(conditionDeviceUrl))
                    list.add(setupTrigger.getLabel());
                String conditionDeviceUrl1 = setupTrigger.getConditionBlock().getDeviceUrl1();
                if(!isStringEmpty(conditionDeviceUrl1) && device.getDeviceUrl().equalsIgnoreCase(conditionDeviceUrl1))
                    list.add(setupTrigger.getLabel());

                List<String> listStr = setupTrigger.getConditionBlock().getDeviceUrls();
                if(listStr == null || listStr.size() == 0)
                    continue;
                for(String deviceUrl : listStr)
                {
                    if(isStringEmpty(deviceUrl))
                        continue;
                    if(device.getDeviceUrl().equalsIgnoreCase(deviceUrl))
                        list.add(setupTrigger.getLabel());
                }
            }
        }
        return list;
    }

    /**
     * Returns the calendar day label of each rule whose day actions target the device. The label
     * is added once for each matching action, so a day with two actions on the device is listed
     * twice.
     */
    public static List<String> getAllLinkedRules(Device device)
    {
        if(device == null)
            return new ArrayList<>();

        List<String> allRules = new ArrayList<>();
        List<CalendarRule> rules = CalendarRuleManager.getInstance().getAllRules();
        if(isListEmpty(rules))
            return allRules;
        for(CalendarRule rule : rules)
        {
            if(rule.getLocalCalendarDay() == null)
                continue;
            List<CalendarDayActionTrigger> calendarActions = rule.getLocalCalendarDay().getListActions();
            if(isListEmpty(calendarActions))
                continue;
            for(CalendarDayActionTrigger calendarDayActionTrigger : calendarActions)
            {
                if(calendarDayActionTrigger.getLocalActionGroup() == null)
                    continue;
                List<Action> actions = calendarDayActionTrigger.getLocalActionGroup().getActions();
                if(isListEmpty(actions))
                    continue;
                for(Action action : actions)
                {
                    // A null action URL never matches, since equalsIgnoreCase returns false for
                    // null.
                    if(device.getDeviceUrl().equalsIgnoreCase(action.getDeviceUrl()))
                    {
                        allRules.add(rule.getLocalCalendarDay().getLabel());
                    }
                }
            }
        }
        return allRules;
    }

    /**
     * Check if device is used in a schedule
     *
     * @param device
     * @return true if Device is present in at least 1 rule
     */
    public static boolean isPresentInRules(Device device)
    {
        if(device == null)
            return false;

        List<CalendarRule> rules = CalendarRuleManager.getInstance().getAllRules();
        if(isListEmpty(rules))
            return false;
        // Walks the same rule, day, trigger and action chain as getAllLinkedRules, but stops at
        // the first matching action.
        for(CalendarRule rule : rules)
        {
            if(rule.getLocalCalendarDay() == null)
                continue;
            List<CalendarDayActionTrigger> calendarActions = rule.getLocalCalendarDay().getListActions();
            if(isListEmpty(calendarActions))
                continue;
            for(CalendarDayActionTrigger calendarDayActionTrigger : calendarActions)
            {
                if(calendarDayActionTrigger.getLocalActionGroup() == null)
                    continue;
                List<Action> actions = calendarDayActionTrigger.getLocalActionGroup().getActions();
                if(isListEmpty(actions))
                    continue;
                for(Action action : actions)
                {
                    if(device.getDeviceUrl().equalsIgnoreCase(action.getDeviceUrl()))
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Treats null and size zero the same, which lets callers skip missing and empty lists with a
     * single check.
     */
    private static boolean isListEmpty(List<?> objectList)
    {
        return objectList == null || objectList.size() == 0;
    }

    /**
     * Only removals matter to this screen; the other DeviceManagerListener callbacks are left
     * empty.
     */
    @Override
    public void onDeviceCreated(String s)
    {

    }

    @Override
    public void onDeviceStateChanged(String s, List<DeviceState> list)
    {

    }

    @Override
    public void onDeviceAttributeChanged(String s, List<DeviceAttribute> list)
    {

    }

    @Override
    public void onDeviceUpdated(String s)
    {

    }

    @Override
    public void onDeviceRemoved(final String id)
    {
        // Only the removal of the device this screen was opened for counts; others, including the
        // sibling GaltaLor deletions, are ignored. Clearing pending callbacks cancels the 5 second
        // error timeout, and the rest is posted so the fragment work runs on the handler's thread.
        if(mHandler != null && !TextUtils.isEmpty(mDeviceUrl) && mDeviceUrl.equalsIgnoreCase(id)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    DeviceManager.getInstance().unregisterListener(SettingsDeleteFragment.this);
                    // Clearing the URL makes any later removal event, even a repeat for this
                    // device, fail the check above.
                    mDeviceUrl = null;
                    // Set only for an OpenDoors device with no other lock on its gateway, or for a
                    // GaltaLor deletion that leaves the gateway empty.
                    if (!TextUtils.isEmpty(detatchGateway))
                        GatewayManager.getInstance().detachGatewayWithId(detatchGateway, true);
                    if (getProgressDialog() != null)
                        getProgressDialog().dismiss();
                    // The label was saved in onActivityCreated because the device no longer exists
                    // to be asked; for non-sensors isSensor is false.
                    SettingsDeleteDoneFragment fragment = SettingsDeleteDoneFragment.newInstance(showWarning, isSensor, label);
                    replaceFragment(fragment, true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
                }
            });
        }
    }

    /**
     * Device events play no part in the delete flow.
     */
    @Override
    public void onDeviceEvent(List<String> list)
    {

    }
}
