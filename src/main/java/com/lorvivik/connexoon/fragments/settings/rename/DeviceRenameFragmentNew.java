/*
 * Lets the user rename a device and, where the platform offers alternatives, switch its
 * controllable type by paging through candidates. onCreateView resolves the device from the
 * "deviceUrl" argument. onActivityCreated fetches alternatives asynchronously and builds the pager
 * from the resulting list. On OK, choosing a page other than 0 (or any CyclicGeneric device) sends
 * a controllable or metadata swap and shows a progress dialog; the label update is sent
 * separately. Device-manager callbacks are posted to mHandler, where a pending swap closes the
 * screen and any other event refreshes the identify spinner; the two boolean fields carry that
 * shared state.
 */
package com.lorvivik.connexoon.fragments.settings.rename;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.Sensor;
import com.drarefen.epos.device.overkiz.CyclicGeneric;
import com.drarefen.epos.device.overkiz.IOSiren;
import com.drarefen.epos.device.overkiz.PositionableExteriorVenetianBlind;
import com.drarefen.epos.device.overkiz.PositionableExteriorVenetianBlindWP2;
import com.drarefen.epos.device.overkiz.PositionableExteriorVenetianBlindWithWP;
import com.drarefen.epos.extension.device.DeviceCommandExtKt;
import com.drarefen.epos.listeners.DeviceManagerListener;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.models.DeviceAttribute;
import com.drarefen.epos.models.DeviceState;
import com.drarefen.epos.models.Protocol;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.device.interfaces.CDevice;
import com.lorvivik.connexoon.fragments.ConnexoonFragment;
import com.lorvivik.connexoon.fragments.SettingsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One object handles button clicks, device-manager events and page changes, so every callback
 * reads the same mDevice and alternative list.
 */
public class DeviceRenameFragmentNew extends ConnexoonFragment implements View.OnClickListener, DeviceManagerListener, ViewPager.OnPageChangeListener
{
    private TextView mTitle, mText;
    private String oldName;
    private EditText mInput;
    private ProgressBar mProgress;
    private Button mIdentify, mStop;
    private Button mOk, mCancel;
    private ViewPager mPager;
    private ImageView mLeft;
    private ImageView mRight;
    /**
     * Extra settings panel for exterior venetian blinds; handleSpecialCases decides whether it is
     * shown.
     */
    private RenameEVBView mRenameEVB;
    /**
     * Extra settings panel for IO sirens, shown instead of the Identify button.
     */
    private RenameIOSirenView mRenameSiren;

    private Device mDevice = null;
    /**
     * Created during construction with that thread's looper, so runnables posted by notifyProgress
     * and the timeout run on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Set when OK sends a swap; the next device-manager event then dismisses the dialog and closes
     * the screen instead of refreshing the progress bar.
     */
    private boolean changeControllableRequested = false;
    /**
     * False only between an OK that opens the swap dialog and onDestroyView, so a timeout firing
     * after the view is gone does nothing.
     */
    private boolean hideProgressDone = true;

    /**
     * Pager entries, filled by the helper callback; when the current type is included it sits at
     * index 0, so page 0 means keep the current controllable.
     */
    private List<AlternateControllable> alternative = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_device_rename_new, container, false);

        mTitle =(TextView) view.findViewById(R.id.title);
        mInput =(EditText) view.findViewById(R.id.rename_input);
        mProgress =(ProgressBar) view.findViewById(R.id.rename_thumbnail);
        mIdentify =(Button) view.findViewById(R.id.rename_identify);
        mStop =(Button) view.findViewById(R.id.rename_stop);
        mOk =(Button) view.findViewById(R.id.ok);
        mCancel =(Button) view.findViewById(R.id.cancel);
        mPager =(ViewPager) view.findViewById(R.id.pager);
        mLeft =(ImageView) view.findViewById(R.id.rename_left);
        mRight =(ImageView) view.findViewById(R.id.rename_right);
        mText = (TextView) view.findViewById(R.id.rename_changetype_text);
        mRenameEVB = view.findViewById(R.id.rename_evb);
        mRenameSiren = view.findViewById(R.id.rename_siren);

        // Without arguments mDevice stays null, and onActivityCreated then closes the screen.
        if(this.getArguments() == null)
            return view;

        mDevice = DeviceManager.getInstance().getDeviceByUrl(getArguments().getString("deviceUrl"));

        if(mDevice != null)
        {
            oldName = mDevice.getLabel();
        }

        return view;
    }

    @Override
    public void onDestroyView()
    {
        // Clears the settings flag, closes any dialog, disarms the pending timeout and stops
        // receiving device events before the view is torn down.
        SettingsFragment.fragmentAdded = false;
        if(getProgressDialog() != null)
            getProgressDialog().dismiss();
        hideProgressDone = true;
        DeviceManager.getInstance().unregisterListener(this);
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        mOk.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        invisible(mProgress);
        invisible(mText);

        // An unknown device URL closes the screen at once through the back stack.
        if(mDevice == null)
        {
            onCancelClicked();
            return;
        }
        mInput.setText(mDevice.getLabel());
        invisible(mLeft);
        invisible(mRight);
        invisible(mText);

        //Check for special cases to swap
        handleSpecialCases();

        // Example: two alternatives and addCurrentTypeToList true give a three-entry list, with
        // the current type on page 0 and the right arrow and hint shown.
        DeviceRenamHelper.getAlternate(mDevice, new DeviceRenamHelper.DeviceRenameHelperListener()
        {
            @Override
            public void onAlternateControllablesReceived(List<AlternateControllable> list)
            {
                // The cast requires the device to implement CDevice, which supplies the thumbnail
                // for the current-type entry.
                CDevice device = (CDevice) mDevice;
                // A ui class "RollerShutter" gives "core_common_js_uiclasses_rollershutter_0"; if
                // no such string resource exists, resId is 0 and the label is empty.
                String uiClassName = "core_common_js_uiclasses_" + mDevice.getUiClassName().toLowerCase() + "_0";
                int resId = Connexoon.CONTEXT.getResources().getIdentifier(uiClassName, "string", Connexoon.CONTEXT.getPackageName());
                String uiClassString = resId > 0 ? Connexoon.CONTEXT.getString(resId) : "";
                AlternateControllable alternativeFirst = new AlternateControllable(mDevice.getControllable(), uiClassString, device.createImageToShow());
                alternative = list;

                // With no alternatives the list holds at most the current type, so the pager has
                // one page or none and both arrows stay hidden.
                if(alternative == null) //No alternative available
                {
                    alternative = new ArrayList<>();

                    if(DeviceRenamHelper.addCurrentTypeToList(mDevice))
                        alternative.add(alternativeFirst);

                    invisible(mLeft);
                    invisible(mRight);
                    invisible(mText);

                    //Check for special cases to swap
                    handleSpecialCases();
                }
                else
                {
                    mLeft.setOnClickListener(DeviceRenameFragmentNew.this);
                    mRight.setOnClickListener(DeviceRenameFragmentNew.this);

                    // Inserting at index 0 keeps page 0 as the unchanged type, matching the pos !=
                    // 0 test in onClick.
                    if(DeviceRenamHelper.addCurrentTypeToList(mDevice))
                        alternative.add(0, alternativeFirst);

                    invisible(mLeft);

                    // Arrows and hint appear only when there is a real choice; the blind panel is
                    // then hidden.
                    if(alternative.size() > 1)
                    {
                        visible(mText);
                        visible(mRight);
                        gone(mRenameEVB);
                    }
                }

                // The adapter is set only after alternative is assigned, because getCount and
                // getItem read it.
                mPager.setAdapter(new ScreenSlidePagerAdapter(getChildFragmentManager()));
                mPager.addOnPageChangeListener(DeviceRenameFragmentNew.this);
            }
        });

        // Sensors get a different workflow title from other devices.
        mTitle.setText(mDevice instanceof Sensor? R.string.config_common_js_workflowtitle_renamegenericsensor : R.string.config_common_js_workflowtitle_renamegenericdevice);

        // Identification is only offered when the device supports it
        if(!mDevice.isIdentificationAvailable())
        {
            invisible(mIdentify);
        }
        else
        {
            mIdentify.setOnClickListener(this);
            mStop.setOnClickListener(this);
        }
    }


    /**
     * Hides both panels, gives each the device, then reveals at most one. Order matters: a device
     * matching WP2 or WithWP stops in those empty branches and never reaches the plain-blind
     * branch.
     */
    private void handleSpecialCases()
    {
        gone(mRenameEVB);
        gone(mRenameSiren);

        mRenameEVB.initDevice(mDevice);
        mRenameSiren.initDevice(mDevice);

        if(mDevice instanceof PositionableExteriorVenetianBlindWP2)
        {
            // No special view for this blind type
        }
        else if(mDevice instanceof PositionableExteriorVenetianBlindWithWP)
        {
            // No special view for this blind type
        }
        else if(mDevice instanceof PositionableExteriorVenetianBlind)
        {
            visible(mRenameEVB);
        }
        else if(mDevice instanceof IOSiren)
        {
            gone(mIdentify);
            visible(mRenameSiren);
        }
    }



    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if(id == R.id.ok)
        {
            if(mDevice == null)
                return;

            // Example: picking page 2 swaps to alternative.get(2), while page 0 skips the swap; a
            // CyclicGeneric device always takes the swap path, even on page 0.
            int pos = mPager.getCurrentItem();
            if(pos != 0 || mDevice instanceof CyclicGeneric)
            {
                // Registering here makes the events caused by the swap reach notifyProgress.
                DeviceManager.getInstance().registerListener(this);
                // With an empty list, a CyclicGeneric device on page 0 sends nothing, yet the
                // dialog still opens and waits for an event or the timeout.
                if(alternative.size() > pos)
                {
                    // Metadata entries change device metadata; every other entry changes the
                    // controllable.
                    if(alternative.get(pos) instanceof AlternateMetaData)
                        DeviceManager.getInstance().setDeviceMetadata(mDevice, ((AlternateMetaData) alternative.get(pos)).swapMetaData);
                    else
                        DeviceManager.getInstance().updateDeviceControllable(mDevice.getDeviceUrl(), alternative.get(pos).swapControllable);
                }
                changeControllableRequested = true;
                hideProgressDone = false;
                showProgress(getActivity()).show();

                // To prevent a long progress dialog, we dismissed once 20s has elapsed since no response has arrived from the event system
                mHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Only the dialog is dismissed here; the screen stays open and
                        // changeControllableRequested stays set.
                        if(hideProgressDone) return;

                        if(getProgressDialog() != null)
                            getProgressDialog().dismiss();
                    }
                }, 20000);

            }

            // Renaming is independent of the swap; an empty or unchanged name sends nothing.
            String newName = mInput.getText().toString();
            if(newName.length() > 0 && !newName.equals(oldName))
            {
                // IO devices also receive a name command, with ${oldName} and ${newName} in the
                // message template replaced by the two labels.
                if(mDevice.isProtocol(Protocol.IO))
                {
                    String message = Connexoon.CONTEXT.getString(R.string.overkiz_overkiz_js_device_commandrename);
                    message = message.replace("${oldName}", oldName);
                    message = message.replace("${newName}", newName);
                    Command command = DeviceCommandUtils.getNameCommand(newName);
                    mDevice.applyWithCommand(command, message, false);
                }
                DeviceManager.getInstance().updateDeviceLabel(mDevice.getDeviceUrl(), newName);
            }

            // Both panels save their settings on every OK, including the one that is hidden.
            mRenameEVB.update();
            mRenameSiren.update();

            // With no swap pending the screen closes now; otherwise notifyProgress closes it after
            // the first device event.
            if(!changeControllableRequested)
                onCancelClicked();
        }
        else if(id == R.id.cancel)
        {
            onCancelClicked();
        }
        else if(id == R.id.rename_identify)
        {
            // Registering lets execution events toggle the spinner and the Identify and Stop
            // buttons.
            DeviceManager.getInstance().registerListener(this);
            DeviceCommandExtKt.applyIdentify(mDevice, DeviceHelper.getLabelForIdentify(mDevice));
        }
        else if(id == R.id.rename_stop)
        {
            mDevice.stopCurrentExecution();
        }
        else if(id == R.id.rename_left)
        {
            // Arrow visibility is updated afterwards through onPageSelected.
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
        else if(id == R.id.rename_right)
        {
            mPager.setCurrentItem(mPager.getCurrentItem() + 1);
        }
    }

    /**
     * Pops one back-stack entry, or two for CyclicGeneric devices, and clears the settings flag
     * first.
     */
    protected void onCancelClicked()
    {
        SettingsFragment.fragmentAdded = false;
        if(mDevice !=null && mDevice instanceof CyclicGeneric)
        {
            getSupport().popBackStackImmediate();
        }
        getSupport().popBackStackImmediate();
    }

    /**
     * Moves listener callbacks onto mHandler's thread. While a swap is pending and a dialog
     * exists, the first event clears the flag, closes the dialog and leaves the screen; otherwise
     * the progress bar is refreshed.
     */
    private void notifyProgress()
    {
        if(mHandler == null)
            return;

        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if(changeControllableRequested && getProgressDialog() != null)
                {
                    changeControllableRequested = false;
                    getProgressDialog().dismiss();
                    onCancelClicked();
                }
                else
                {
                    handleProgressBar();
                }
            }
        });
    }

    /**
     * While the device executes, the spinner and Stop are shown and Identify is hidden; otherwise
     * the reverse.
     */
    private void handleProgressBar()
    {
        boolean executing = mDevice.isExecuting();
        mProgress.setVisibility(executing ? View.VISIBLE : View.INVISIBLE);
        mIdentify.setVisibility(executing ? View.INVISIBLE  : View.VISIBLE);
        mStop.setVisibility(executing ? View.VISIBLE  : View.INVISIBLE);
    }


    @Override
    public void onDeviceUpdated(String deviceUrl)
    {
        // Only updates for this device's URL trigger a refresh; empty URLs are ignored.
        if(!TextUtils.isEmpty(deviceUrl) && mDevice.getDeviceUrl().equals(deviceUrl))
        {
            notifyProgress();
        }
    }

    @Override
    public void onDeviceEvent(List<String> events)
    {
        notifyProgress();
    }

    @Override
    public void onDeviceStateChanged(String deviceUrl, List<DeviceState> states)
    {
        notifyProgress();
    }

    @Override
    public void onDeviceAttributeChanged(String deviceUrl, List<DeviceAttribute> attributes)
    {

    }

    @Override
    public void onDeviceCreated(String deviceUrl)
    {

    }

    @Override
    public void onDeviceRemoved(String deviceUrl)
    {

    }

    /**
     * Creates a new AlternativeFragment for each page from the matching alternative entry.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter
    {
        public ScreenSlidePagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            AlternativeFragment alternativeFragment = new AlternativeFragment();
            // The third argument is false when the list holds a single entry and true otherwise.
            alternativeFragment.setImage(alternative.get(position).swapBitmap, alternative.get(position).swapName, alternative.size() == 1 ? false :true, mDevice.getDeviceUrl());
            return alternativeFragment;
        }

        @Override
        public int getCount()
        {
            return alternative.size();
        }
    }

    /**
     * Example with three pages: page 0 shows only the right arrow, page 1 both arrows, and page 2
     * only the left.
     */
    @Override
    public void onPageSelected(int position)
    {
        if(position > 0)
            visible(mLeft);
        else
            invisible(mLeft);
        if(position == alternative.size() - 1)
            invisible(mRight);
        else
            visible(mRight);
    }

    /**
     * Scroll progress and state are not used; only page selection changes the arrows.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){}

    @Override
    public void onPageScrollStateChanged(int state){}
}
