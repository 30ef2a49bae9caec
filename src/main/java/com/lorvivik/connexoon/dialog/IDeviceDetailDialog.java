/*
 * Shows one device, looked up by URL in the shared DeviceManager, in a full-screen dialog whose
 * body is the device's own control view. The dialog turns the user's choice into either a direct
 * device update or a saved Action. Construction runs init(), which fills the layout, wires the
 * buttons and then sets button visibility from the SteerType and the concrete device class. In
 * execution mode OK hands the view to the device itself; in calendar-day, if-then and scenario
 * modes the view's commands are wrapped in an Action and given to the registered
 * DeviceDialogListener, sometimes after a confirmation alert. While it holds a control view the
 * dialog listens to DeviceManager, dismisses itself if that device is removed, and unregisters and
 * clears the view on detach.
 */
package com.lorvivik.connexoon.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.overkiz.JSWCamera;
import com.drarefen.epos.device.overkiz.GaltaLorAlarmController;
import com.drarefen.epos.device.overkiz.PositionableProjectionRollerShutter;
import com.drarefen.epos.device.overkiz.RTSDevice;
import com.drarefen.epos.device.overkiz.StatelessAlarmController;
import com.drarefen.epos.listeners.DeviceManagerListener;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.models.DeviceAttribute;
import com.drarefen.epos.models.DeviceState;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.ConnexoonCompatabilityHelper;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.alldevices.CPositionableProjectionRollerShutter;
import com.lorvivik.connexoon.device.data.CDeviceDataSource;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.interfaces.CDevice;
import com.lorvivik.connexoon.device.interfaces.DeviceView;
import com.lorvivik.connexoon.devices.popup.DevicePopupHelper;
import com.lorvivik.connexoon.devices.popup.IDevicePopupListener;
import com.lorvivik.connexoon.interfaces.IDeviceDetail;
import com.lorvivik.connexoon.interfaces.IDeviceViewListener;
import com.lorvivik.connexoon.manager.LocalDeviceManager;
import com.lorvivik.drarefen.enums.SteerType;
import com.lorvivik.drarefen.interfaces.ICancelOnlyDevice;
import com.lorvivik.drarefen.model.TouchLinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Class which represent a {@link Dialog} to show Details of an iDevice currently configured on a gateway
 */
public class IDeviceDetailDialog extends Dialog implements android.view.View.OnClickListener,
        TouchLinearLayout.OnInterceptTouchListener, IDevicePopupListener, IDeviceViewListener, DeviceManagerListener
{
    /**
     * Log tag
     */
    public static final String TAG = IDeviceDetailDialog.class.getName();

    /**
     * {@link TouchLinearLayout} which holds the view that represent the device
     */
    private TouchLinearLayout mTouchLayout;

    /**
     * {@link Button} representing ok
     */
    private Button mApplyButton;
    /**
     * {@link Button} representing delete
     */
    private Button mDeleteButton;
    /**
     * {@link Button} representing cancel
     */
    private Button mCancelButton;

    /**
     * {@link Button} used to display the right layout
     */
    private Button mDummyButton;
    /**
     * {@link View} type where the controller is displayed
     */
    private ViewGroup mActionView;

    /**
     * {@link TextView} representing the title of the dialog
     */
    private TextView mTitleText;

    /**
     * {@link DeviceView} representing the current device displayed in the dialog
     */
    private DeviceView mDeviceView = null;

    /**
     * Url of the original device
     */
    private String mDeviceUrl;

    /**
     * Same object as mDevice, cast to CDevice; stays null when the lookup fails or the device does
     * not implement CDevice.
     */
    private CDevice mCDevice;

    private Device mDevice;

    /**
     * Both constructors overwrite this default before init() runs, so the value read in init() is
     * always the caller's type.
     */
    private SteerType mSteerType = SteerType.SteerTypeExecution;

    private Handler mHandler = new Handler();

    /**
     * Set through registerListener(); while it is null, onExit and OnJSWListClicked notifications
     * are skipped.
     */
    private DeviceDialogListener mListener = null;

    /**
     * Made visible by handleActioUI() only when the device reports a warning text id above zero.
     */
    private TextView mTextWarning;

    /**
     * Listener notified of the dialog's results
     */
    public interface DeviceDialogListener
    {
        public void OnJSWListClicked(String deviceUrl);

        public void onExit(String deviceUrl);

        /**
         * The Action comes from getSelectedAction(), so it is null when the view held no commands.
         */
        public void onSave(String deviceURL, Action action);

    }

    /**
     * Construct an {@link IDeviceDetailDialog} for a given device designated by this configuredURL
     * 
     * @param context {@link Context}
     * @param configuredURL {@link String} representing the configured URL of this device
     * @param bNewEntry unused
     * @param themeResId {@link int} theme for this dialog
     * @param type {@link SteerType} of this dialog
     */
    public IDeviceDetailDialog(Context context, String configuredURL, boolean bNewEntry, int themeResId, SteerType type)
    {
        super(context, themeResId);
        mDeviceUrl = configuredURL;
        mSteerType = type;
        // init() reads mDeviceUrl and mSteerType, so both must be assigned before this call.
        init();
    }

    /**
     * Construct an {@link IDeviceDetailDialog} for a given device designated by this configuredURL
     * 
     * @param context {@link Context}
     * @param configuredURL {@link String} representing the configured URL of this device
     * @param bNewEntry unused
     * @param type {@link SteerType} of this dialog
     */
    public IDeviceDetailDialog(Context context, String configuredURL, boolean bNewEntry, SteerType type)
    {
        super(context);
        mDeviceUrl = configuredURL;
        mSteerType = type;
        init();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Dialog#onAttachedToWindow()
     */
    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // The lock-origin alert applies only in execution mode and only when the URL resolved to a
        // CDevice.
        if (null == mDevice || null == mCDevice || mSteerType != SteerType.SteerTypeExecution)
        {
            return;
        }

        CDeviceDataSource ds = mCDevice.getDeviceDataSource();
        if (null == ds)
        {
            return;
        }

        if (!TextUtils.isEmpty(ds.getSteerAlertMessage(mDevice)))
        {
            // Passing this as the popup listener routes the popup's cancel, dismiss and JSW-list
            // callbacks back into this dialog.
            Dialog d = DevicePopupHelper.showLockOriginDialog(getContext(), mDevice, ds.getSteerAlertMessage(mDevice), this);

            // Not cancelable, so the user must leave through one of the popup's own choices.
            d.setCancelable(false);
            d.show();
        }
    }

    @Override
    public void onDetachedFromWindow()
    {
        // init() registers with DeviceManager only when it also stores mDeviceView, so
        // unregistering is tied to the same null check.
        if (mDeviceView != null)
        {
            mDeviceView.clear();
            DeviceManager.getInstance().unregisterListener(this);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Initialize the {@link IDeviceDetailDialog} by retrieving the {@link DeviceView} from configuredUrl parameter
     */
    private void init()
    {
        // A zero colour makes the window background transparent, so only the inflated layout is
        // drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        setContentView(R.layout.dialog_device_details);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mApplyButton = (Button) findViewById(R.id.btn_ok);
        mDeleteButton = (Button) findViewById(R.id.btn_delete);
        mCancelButton = (Button) findViewById(R.id.btn_cancel);
        mDummyButton = (Button) findViewById(R.id.btn_dummy);
        mTitleText = (TextView) findViewById(R.id.txt_title);
        mTextWarning = (TextView) findViewById(R.id.txt_warning);
        mActionView = (ViewGroup) findViewById(R.id.layout_action);
        mTouchLayout = (TouchLinearLayout) findViewById(R.id.layout_view);

        // The URL may no longer resolve; the next check covers both a missing device and one that
        // is not a CDevice.
        mDevice = DeviceManager.getInstance().getDeviceByUrl(mDeviceUrl);

        if (null == mDevice || !(mDevice instanceof CDevice))
        {
            // In that case only Cancel is wired up, and the title, control view and listener
            // registration are all skipped.
            showDeviceNullView();
            return;
        }

        mCDevice = (CDevice) mDevice;

        mApplyButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
        mDeleteButton.setOnClickListener(this);

        // getLabel() must be non-null here, because toUpperCase() is called on it directly.
        mTitleText.setText(mDevice.getLabel().toUpperCase());
        mTitleText.setTextColor(Connexoon.getColorFromRes(mCDevice.getResourceColorId()));

        // getAction() always returns null, so the control view is built without a preselected
        // action.
        View view = mCDevice.getControlViewForAction(getContext(), getAction(), mSteerType);
        if (null != view)
        {
            mActionView.setVisibility(View.VISIBLE);
            mTouchLayout.addView(view);
            mTouchLayout.setOnInterceptTouchListener(this);

            // Registration happens only on this branch, which matches the unregister in
            // onDetachedFromWindow().
            DeviceManager.getInstance().registerListener(this);
            // The device must return a view that implements DeviceView; any other view fails this
            // cast.
            mDeviceView = (DeviceView) view;

            mDeviceView.registerDeviceViewListener(this);
            // Warning text and cancel-only handling run before the steer-type exceptions, so those
            // later rules can still override visibility.
            handleActioUI();
        } else
        {
            mActionView.setVisibility(View.GONE);
            Log.e(TAG, "Error null control view. Make sure you have a valid controllView");
            // Returning here skips handleUIForExceptionDevice(), so the steer-type button rules
            // are not applied when there is no control view.
            return;
        }

        handleUIForExceptionDevice();

    }

    private void handleUIForExceptionDevice()
    {
        // steer type exception
        if (mSteerType == SteerType.SteerTypeExecution)
        {
            handleSteerExecutionExceptions();
        } else
        {
            handleSteerScenarioExceptions();
        }
    }

    /**
     * In non-execution modes Delete is always hidden and Apply starts disabled. Example: a cyclic
     * device whose view has no command yet keeps Apply disabled until onInterceptTouch() sees
     * commands, while a non-cyclic device enables Apply at once. RTSDevice and
     * StatelessAlarmController never get it enabled here, and a JSWCamera always does.
     */
    private void handleSteerScenarioExceptions()
    {
        mDeleteButton.setVisibility(View.GONE);
        mApplyButton.setEnabled(false);

        if (!(mCDevice instanceof RTSDevice) && !(mCDevice instanceof StatelessAlarmController))
        {
            if (!DeviceHelper.isCyclicDevice(mDevice) || mDeviceView.getCommand() != null)
            {
                mApplyButton.setEnabled(true);
            }
        }

        if (mDevice instanceof JSWCamera)
        {
            mApplyButton.setEnabled(true);
        }
    }

    /**
     * INVISIBLE keeps the space of Apply and the dummy button in the layout, whereas GONE on
     * Delete removes it. Non-camera devices keep Apply disabled until a touch yields commands.
     */
    private void handleSteerExecutionExceptions()
    {
        // camera
        if (mDevice instanceof JSWCamera)
        {
            mDeleteButton.setVisibility(View.GONE);
            mApplyButton.setVisibility(View.INVISIBLE);
            mDummyButton.setVisibility(View.INVISIBLE);
        } else
        {
            mApplyButton.setEnabled(false);
            mDeleteButton.setVisibility(View.GONE);
        }

        if (mDevice instanceof PositionableProjectionRollerShutter)
        {
            // This cast assumes every PositionableProjectionRollerShutter seen here is a
            // CPositionableProjectionRollerShutter.
            CPositionableProjectionRollerShutter ps = (CPositionableProjectionRollerShutter) mDevice;

            // A projection of exactly 100 hides the warning; any other value leaves its visibility
            // as handleActioUI() set it.
            if (ps.getCurrentProjection() == 100)
            {
                mTextWarning.setVisibility(View.GONE);
            }
            
            String warning = ConnexoonCompatabilityHelper.getCompatibleString(mCDevice.getWarningTextId());
            mTextWarning.setText(warning);

        }
    }

    private void showDeviceNullView()
    {
        mCancelButton.setOnClickListener(this);
        mApplyButton.setVisibility(View.INVISIBLE);
        mDeleteButton.setVisibility(View.INVISIBLE);
    }

    /**
     * A warning id of zero or less means the device has no warning, and the warning view keeps its
     * layout default.
     */
    private void handleActioUI()
    {
        if (mCDevice.getWarningTextId() > 0)
        {
            mTextWarning.setVisibility(View.VISIBLE);
            String warning = ConnexoonCompatabilityHelper.getCompatibleString(mCDevice.getWarningTextId());
            mTextWarning.setText(warning);

        }

        // Cancel only case
        if (mSteerType == SteerType.SteerTypeExecution && (mDevice instanceof ICancelOnlyDevice))
        {
            // In execution mode ICancelOnlyDevice devices keep only Cancel, so their state can
            // only be applied through the view itself.
            showOnlyCancel();
        }
    }

    private void showOnlyCancel()
    {
        mApplyButton.setVisibility(View.INVISIBLE);
        mDummyButton.setVisibility(View.INVISIBLE);
        mDeleteButton.setVisibility(View.GONE);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_ok:

                // A view that implements IDeviceDetail can veto OK or Cancel, for example while
                // its own input is incomplete.
                if (! canProceedWithAction(DeviceDetailAction.ACTION_OK))
                {
                    break;
                }

                // No child means init() never added a control view, so there is nothing to apply.
                if (mTouchLayout.getChildCount() < 1)
                {
                    break;
                }

                // Child 0 is the view init() added, which is the same object as mDeviceView.
                onOkClicked((DeviceView) mTouchLayout.getChildAt(0));

                break;

            case R.id.btn_cancel:
                if (! canProceedWithAction(DeviceDetailAction.ACTION_CANCEL))
                {
                    break;
                }
                /**
                 * remove force possible
                 */
                if (mDevice != null && mSteerType == SteerType.SteerTypeExecution)
                {
                    // Only execution mode can have a pending forced command, so leaving discards
                    // it there.
                    mDevice.cancelNextForcedCommand();
                }
                if (mListener != null)
                {
                    mListener.onExit(mDeviceUrl);
                }

                dismiss();
                break;
            default:
                break;
        }

    }

    public enum DeviceDetailAction
    {
        ACTION_OK, ACTION_CANCEL
    }

    private boolean canProceedWithAction(DeviceDetailAction action)
    {
        // Views that do not implement IDeviceDetail always allow the action.
        return  (!(mDeviceView instanceof IDeviceDetail)) || ((IDeviceDetail) mDeviceView).canProceedWithAction(action);
    }

    /**
     * @param deviceView the {@link DeviceView} displayed in the dialog
     */
    protected void onOkClicked(DeviceView deviceView)
    {

        switch (mSteerType)
        {
            case SteerTypeExecution:
                // Execution mode applies the view's state through the device itself; no Action is
                // built and the listener is not called.
                mCDevice.update(deviceView);
                dismiss();
                break;
            case SteerTypeCalendarDay:
            case SteerTypeIfThenTrigger:
            case SteerTypeScenario:
                // Taken from mDeviceView rather than the deviceView argument, and null when the
                // view holds no commands.
                final Action act = getSelectedAction(mDeviceView);

                // Cyclic devices always get a warning first; its only button is OK and it cannot
                // be cancelled, so the save still happens once the user acknowledges it.
                if (LocalDeviceManager.isCyclicDevice(mDevice))
                {
                    final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                    alertDialog.setMessage(getContext().getResources().getString(
                            R.string.tahoma_view_scenario_scenario_js_edit_warningrxio));
                    alertDialog.setCancelable(false);
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                            getContext().getResources().getString(R.string.tahoma_common_js_ok),
                            new DialogInterface.OnClickListener()
                            {

                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    saveAction(act);
                                    dismiss();
                                }
                            });
                    alertDialog.show();
                } else
                {
                    // Scenario mode always saves directly; other modes save directly only when the
                    // device has no such action yet for this steer type.
                    if (mSteerType == SteerType.SteerTypeScenario || !mCDevice.isActionPresentForSteerType(act, mSteerType))
                    {
                        saveAction(act);
                        dismiss();
                    } else
                    {
                        // Reached when the action already exists for a calendar-day or if-then
                        // steer type.
                        if (mDevice instanceof GaltaLorAlarmController)
                        {
                            int iError = -1;
                            GaltaLorAlarmController device2Control = (GaltaLorAlarmController) mDevice;

                            // Only ARMED and PARTIAL set an error id; for any other status iError
                            // stays -1, and the helper then returns without saving or dismissing.
                            switch (device2Control.getStatusFromAction(act))
                            {
                                case ARMED:
                                case PARTIAL:
                                    iError = R.string.tahoma_view_product_product_js_actionoveride_myfoxalarmwarning;
                                    // this state can't be managed for the selected device, so show a warning first

                                    break;
                                default:
                                    break;
                            }

                            showGaltaLorAlarmControllerInvalidActionDialog(getContext(), act, iError, this);

                        } else
                        {
                            saveAction(act);
                            dismiss();
                        }
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * @param deviceView the {@link DeviceView} to read the commands from
     * @return an {@link Action} holding the view's commands, or null if there are none
     */
    private Action getSelectedAction(DeviceView deviceView)
    {
        // Example: a view returning two commands gives one Action for mDeviceUrl holding both of
        // them; a null or empty list gives null.
        if (deviceView == null)
        {
            return null;
        }
        Action act = null;
        ArrayList<Command> commands = deviceView.getCommand();
        if (commands != null && commands.size() != 0)
        {
            act = new Action(mDeviceUrl);
            act.setCommands(commands);
        }
        return act;
    }

    private void saveAction(Action act)
    {
        mListener.onSave(mDeviceUrl, act);
    }

    /*
     * (non-Javadoc)
     * @see com.lorvivik.drarefen.model.TouchLinearLayout.OnInterceptTouchListener#onInterceptTouch()
     */
    @Override
    public void onInterceptTouch()
    {
        // The first touch that finds commands in the view enables Apply, then detaches the
        // listener so later touches do nothing.
        if (mDeviceView != null && mDeviceView.getCommand() != null && mDeviceView.getCommand().size() > 0)
        {
            Action act = new Action(mDeviceUrl);
            act.setCommands(mDeviceView.getCommand());
            mApplyButton.setEnabled(true);
            mTouchLayout.removeOnInterceptTouchListener();
        }
    }

    @Override
    public void onDeviceEvent(List<String> eventList)
    {

    }

    @Override
    public void onDeviceUpdated(String deviceUrl)
    {
    }

    @Override
    public void onDeviceCreated(String deviceUrl)
    {
    }

    @Override
    public void onDeviceRemoved(String deviceUrl)
    {
        // A null mDeviceUrl never matches, so the dialog is dismissed only for its own device.
        if (mDeviceUrl != null && mDeviceUrl.equals(deviceUrl))
        {
            dismiss();
        }
    }

    @Override
    public void onDeviceStateChanged(String deviceURL, List<DeviceState> deviceStates)
    {
    }

    @Override
    public void onDeviceAttributeChanged(String deviceURL, List<DeviceAttribute> attributes)
    {
    }

    /**
     * @param listener the mListener to set
     */
    public void registerListener(DeviceDialogListener listener)
    {
        this.mListener = listener;
    }

    /*
     * (non-Javadoc)
     * @see com.lorvivik.connexoon.devices.popup.IDevicePopupListener#onCancelPressed()
     */
    @Override
    public void onCancelPressed()
    {
        dismiss();

    }

    /*
     * (non-Javadoc)
     * @see com.lorvivik.connexoon.devices.popup.IDevicePopupListener#OnDismiss()
     */
    @Override
    public void OnDismiss()
    {
        // Clearing here happens before dismiss(); onDetachedFromWindow() clears the view again
        // when the window goes away.
        if (mDeviceView != null)
        {
            mDeviceView.clear();
        }

        dismiss();

    }

    /*
     * (non-Javadoc)
     * @see com.lorvivik.connexoon.devices.popup.IDevicePopupListener#OnJSWListClicked()
     */
    @Override
    public void OnJSWListClicked()
    {
        // The JSW list request is forwarded only in execution mode and dropped in every other
        // mode.
        if (mSteerType == SteerType.SteerTypeExecution)
        {
            notifyListener();
        }
    }

    /**
     * Always returns null, so init() passes no preset action to the control view.
     */
    private Action getAction()
    {
        return null;
    }

    private void notifyListener()
    {
        if (mListener != null)
        {

            mListener.OnJSWListClicked(mDeviceUrl);
        }

    }

    @Override
    public void showStretchDialog()
    {
        // Opens the pergola popup on top of this dialog, which stays open underneath.
        Dialog dialog = DevicePopupHelper.getPergolaDialog(getContext());
        dialog.show();
    }

    private void showGaltaLorAlarmControllerInvalidActionDialog(Context context, final Action actionToSave, int iDialogId,
                                                             final Dialog dialogToDismiss)
    {
        // -1 means the device status needs no warning, so no alert is shown.
        if (iDialogId == -1)
        {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // The message is fixed, whatever id was passed in.
        builder.setMessage(R.string.tahoma_view_product_product_js_actionoveride_myfoxalarmwarning);
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.tahoma_common_js_ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {

                // Saving comes first, then the alert and finally the detail dialog passed in as
                // dialogToDismiss are closed.
                saveAction(actionToSave);

                dialog.dismiss();
                dialogToDismiss.dismiss();

            }
        });

        AlertDialog alert = builder.create();
        alert.show();

    }

}
