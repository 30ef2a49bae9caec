/*
 * Abstract base for a scenario-editing screen: a device list backed by mSelectedList, five
 * protection-mode selectors, and an OK button. onActivityCreated calls the subclass hooks in a
 * fixed order: initAmbianceEffect, getSelectedDevice, getListSelectors, then handleOkbutton. Only
 * after those does it build the IfThenDeviceAdapter from mSelectedList and the bitmap fields, so
 * subclasses must fill them inside those hooks. Tapping a device either removes its actions or
 * opens a detail dialog; that dialog's onSave adds the chosen action and onExit refreshes the OK
 * state. OK passes the adapter's actions to update, or calls deleteIfPresent when nothing is
 * selected, and then runs the limit and ambiance hooks.
 */
package com.lorvivik.connexoon.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.manager.ActionGroupManager;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.models.Action;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.adapters.IfThenDeviceAdapter;
import com.lorvivik.connexoon.device.interfaces.CDevice;
import com.lorvivik.connexoon.dialog.ConnexoonDialogFragment;
import com.lorvivik.connexoon.dialog.IDeviceDetailDialog;
import com.lorvivik.connexoon.enums.AmbianceProtectionMode;
import com.lorvivik.connexoon.enums.ProtectionMode;
import com.lorvivik.connexoon.sendable.IMetaData;
import com.lorvivik.connexoon.utils.AnimationUtils;
import com.lorvivik.drarefen.enums.SteerType;

import java.util.ArrayList;
import java.util.List;

public abstract class ConnexoonScenarioEditFragment extends
        ConnexoonScenarioFragment implements AdapterView.OnItemClickListener, IMetaData,
        View.OnClickListener, IDeviceDetailDialog.DeviceDialogListener {

    /**
     * Loaded once, when the class is initialised, using the app context; it plays when OK goes
     * from disabled to enabled.
     */
    private static final Animation animScale = AnimationUtils.loadAnimation(
            Connexoon.CONTEXT, R.anim.anim_scale_ifthen);

    private RelativeLayout mTitleLayout;

    protected ListView mList;
    protected TextView mTitle;
    protected TextView mOk, mTextToggleTime, mTextTogglePres, mTextToggleSun;
    protected TextView mTextToggleWin, mTextToggleTherm;
    protected RelativeLayout mLayTime, mLayPres, mLaySun;
    protected RelativeLayout mLayWin, mLayTherm;
    protected LinearLayout mBottom;
    /**
     * Must be called before onActivityCreated for the title to show it; a null name shows an empty
     * title.
     */
    public void setName(String name){ this.mName = name; }
    protected String mName;
    /**
     * The adapter is given this list, and every change to it below is followed by
     * notifyDataSetChanged.
     */
    protected ArrayList<Action> mSelectedList = new ArrayList<Action>();
    protected IfThenDeviceAdapter mAdapter;

    /**
     * Both at -1 means the subclass set no bitmaps, and the plain adapter constructor is used.
     */
    protected int mSelectedBitmapResource = -1;
    protected int mNotSelectedBitmapResource = -1;
    protected int mAmbiancePosition = 0;

    /**
     * Holds the mode picked while a protection dialog is open, until its confirm listener applies
     * it.
     */
    private int mProtectionMode = 0;
    /**
     * Set by update; subclasses read it to decide whether the action-group limit has been hit.
     */
    protected boolean isLimitReached = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scenario_edit,
                viewGroup, false);

        mList = (ListView) view.findViewById(R.id.list_scenario);
        mTitle = (TextView) view.findViewById(R.id.txt_title_fragment);
        mOk = (TextView) view.findViewById(R.id.txt_ok);

        mTextToggleTime = (TextView) view.findViewById(R.id.text_time_protection);
        mTextTogglePres = (TextView) view.findViewById(R.id.text_presence_protection);
        mTextToggleSun = (TextView) view.findViewById(R.id.text_sun_protection);
        mTextToggleWin = (TextView) view.findViewById(R.id.text_wind_protection);
        mTextToggleTherm = (TextView) view.findViewById(R.id.text_therm_protection);

        mLayTime = (RelativeLayout) view.findViewById(R.id.lay1);
        mLayPres = (RelativeLayout) view.findViewById(R.id.lay2);
        mLaySun = (RelativeLayout) view.findViewById(R.id.lay3);
        mLayWin = (RelativeLayout) view.findViewById(R.id.lay4);
        mLayTherm = (RelativeLayout) view.findViewById(R.id.lay5);
        mTitleLayout = (RelativeLayout) view.findViewById(R.id.title_layout);
        mBottom = (LinearLayout) view.findViewById(R.id.bottom);

        View imgbtnBack = view.findViewById(R.id.imgbtn_back);
        imgbtnBack.setOnClickListener(mBackClickListener);

        mTextToggleTime.setOnClickListener(this);
        mTextTogglePres.setOnClickListener(this);
        mTextToggleSun.setOnClickListener(this);
        mTextToggleWin.setOnClickListener(this);
        mTextToggleTherm.setOnClickListener(this);

        view.findViewById(R.id.img_time_protection).setOnClickListener(this);
        view.findViewById(R.id.img_presence_protection).setOnClickListener(this);
        view.findViewById(R.id.img_sun_protection).setOnClickListener(this);
        view.findViewById(R.id.img_wind_protection).setOnClickListener(this);
        view.findViewById(R.id.img_therm_protection).setOnClickListener(this);

        // Lets a subclass reach the inflated view after the shared views are bound and before it
        // is returned.
        onCreateWithView(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mTitleLayout.setBackgroundColor(Connexoon.APP_COLOR);
        lockMenu();

        initAmbianceEffect();
        getSelectedDevice();
        getListSelectors();
        handleOkbutton();

        mTitle.setText(mName == null ? "" : mName);

        // Three adapter set-ups: no bitmaps; bitmaps plus two flags for ACCESS builds, where the
        // first flag is false only when mAmbiancePosition is 4; or bitmaps alone.
        if (mSelectedBitmapResource == -1
                && mNotSelectedBitmapResource == -1)
            mAdapter = new IfThenDeviceAdapter(mSelectedList);
        else{
            if(Connexoon.APP_TYPE == Connexoon.Type.ACCESS)
                mAdapter = new IfThenDeviceAdapter(mSelectedList, mSelectedBitmapResource,
                        mNotSelectedBitmapResource, mAmbiancePosition != 4, false);
            else
                mAdapter = new IfThenDeviceAdapter(mSelectedList, mSelectedBitmapResource,
                    mNotSelectedBitmapResource);
        }

        // Syncs the adapter's devices before it is attached to the list.
        mAdapter.syncDevicesForActionGroup();
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);

        mOk.setOnClickListener(this);
    }

    protected void getSelectedDevice() {
    }

    protected void syncAmbianceEffects() {
    }

    protected void initAmbianceEffect() {
    };

    protected void getListSelectors() {
    }

    @Override
    protected String getMetaData() {
        return "";
    }

    @Override
    protected void parseMetaData(String metaData) {
    }

    @Override
    public void onDestroy() {
        unlockMenu();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_ok:
                // Whichever branch runs, showLimitProgress and syncAmbianceEffects follow it.
                if (mSelectedList != null && mSelectedList.size() > 0){
                    update(mAdapter.getActions());
                }
                else deleteIfPresent();

                showLimitProgress();
                syncAmbianceEffects();
                break;
            case R.id.text_time_protection:
            case R.id.img_time_protection:
                // Each toggle's tag must already hold an Integer mode value, normally set through
                // setProtectionText. Unboxing a null tag into chooseProtection's int parameter
                // throws.
                chooseProtection((Integer) mTextToggleTime.getTag(), mTextToggleTime, ProtectionMode.TimedProgrammation);
                break;
            case R.id.text_presence_protection:
            case R.id.img_presence_protection:
                // Presence simulation can be edited only while the time protection is neither off
                // nor notManaged; otherwise the tap does nothing.
                AmbianceProtectionMode curTip = AmbianceProtectionMode.fromValue((Integer) mTextToggleTime.getTag());
                if (curTip != AmbianceProtectionMode.off && curTip != AmbianceProtectionMode.notManaged)
                    chooseProtection((Integer) mTextTogglePres.getTag(), mTextTogglePres, ProtectionMode.SimulationPresence);
                break;
            case R.id.text_sun_protection:
            case R.id.img_sun_protection:
                chooseProtection((Integer) mTextToggleSun.getTag(), mTextToggleSun, ProtectionMode.LightProtection);
                break;
            case R.id.text_wind_protection:
            case R.id.img_wind_protection:
                chooseProtection((Integer) mTextToggleWin.getTag(), mTextToggleWin, ProtectionMode.WindowProtection);
                break;
            case R.id.text_therm_protection:
            case R.id.img_therm_protection:
                chooseProtection((Integer) mTextToggleTherm.getTag(), mTextToggleTherm, ProtectionMode.ThermicProtection);
                break;
        }
    }

    /**
     * Seeds mProtectionMode with the current value. The first listener records each pick (its
     * which argument); the second converts the stored value into a mode and writes it to the
     * tapped view. When the tapped view is the time toggle and the result is off or notManaged,
     * the presence toggle is set to the same mode too. A null dialog from the helper means nothing
     * is shown.
     */
    protected void chooseProtection(int tipMode, final TextView curtTip, ProtectionMode protectionMode){
        mProtectionMode = tipMode;
        Dialog simulationDialog = Connexoon.AMBIANCE_HELPER.getAmbianceProtectionDialog(getActivity(),
                mProtectionMode, protectionMode, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mProtectionMode = which;
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AmbianceProtectionMode mode = AmbianceProtectionMode.fromValue(mProtectionMode);
                        setProtectionText(curtTip, mode);
                        if(curtTip.getId() == mTextToggleTime.getId()){
                            if(mode == AmbianceProtectionMode.off || mode == AmbianceProtectionMode.notManaged){
                                setProtectionText(mTextTogglePres, mode);
                            }
                        }
                    }
                });
        if (simulationDialog != null)
            simulationDialog.show();
    }

    /**
     * The tag keeps the numeric value, which is what onClick reads back on the next tap.
     */
    protected void setProtectionText(TextView textView, AmbianceProtectionMode mode){
        if(textView == null) return;
        textView.setText(mode.toString());
        textView.setTag(mode.getValue());
    }

    protected void showLimitProgress() {
    }

    public void hideBottomLayout() {
        // INVISIBLE hides the bar but keeps its space in the layout; its child views are also
        // removed.
        mBottom.setVisibility(View.INVISIBLE);
        if(mBottom.getChildCount() != 0) mBottom.removeAllViews();
    }

    protected void deleteIfPresent() {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {
        // Taps are ignored while a ConnexoonDialogFragment is showing, which prevents dialogs from
        // stacking.
        if (ConnexoonDialogFragment.IS_SHOWING)
            return;
        Device device = mAdapter.getItem(position);
        if (device == null) return;

        CDevice selectedDevice = (CDevice) device;

        // When there is no list yet, a new one is seeded with the device's current action, if it
        // has one.
        if (mSelectedList == null){
            mSelectedList = new ArrayList<Action>();
            Action action = selectedDevice.getCurrentAction();
            if(action != null) mSelectedList.add(action);
        }

        // A device that already has an action is deselected; otherwise its detail dialog opens
        boolean deleted = false;
        // Rebuilds the list without any action whose device URL matches the tapped device. For
        // example, [A on url X, B on url Y], tapping X leaves [B]. Null entries are skipped, so
        // they are also dropped when a deselection happens.
        List<Action> holder = new ArrayList<Action>();
        for (Action action: mSelectedList) {
            if (action == null) continue;
            if (device.getDeviceUrl().equals(action.getDeviceUrl())) {
                deleted = true;
                continue;
            }
            holder.add(action);
        }
        if (!deleted) {
            // No existing action means the device is being added: the detail dialog opens, and its
            // onSave feeds addAction.
            DeviceDetailDialogFragment dialog = new DeviceDetailDialogFragment(
                    device.getDeviceUrl(), this, false);
            dialog.showOkButtonOnInit(false, SteerType.SteerTypeScenario);
            dialog.show(getFragmentManager(), DeviceDetailDialogFragment.TAG);
        } else {
            // The list is cleared and refilled in place rather than replaced, so the object handed
            // to the adapter stays the same.
            mSelectedList.clear();
            mSelectedList.addAll(holder);
            mAdapter.notifyDataSetChanged();
            handleOkbutton();
        }
    }

    @Override
    public void OnJSWListClicked(String deviceUrl) {
    }

    @Override
    public void onSave(String deviceUrl, Action action) {
        // The device lookup result goes to addAction, which uses only the action; a null action
        // adds nothing.
        Device device = DeviceManager.getInstance()
                .getDeviceByUrl(deviceUrl);
        addAction(device, action);
        handleOkbutton();
    }

    @Override
    public void onExit(String deviceUrl) {
        handleOkbutton();
    }

    /**
     * Base implementation only records the limit: isLimitReached is true just when there are
     * exactly 40 action groups. For example, 39 gives false and 40 gives true.
     */
    protected void update(List<Action> lastList) {

        // 40 action groups is the maximum allowed
        if(ActionGroupManager.getInstance().getActionGroups().size() == 40) {
            isLimitReached = true;
        }
        else isLimitReached = false;
    }

    private void addAction(Device device, Action action) {
        if (action == null)
            return;
        if (mSelectedList == null)
            mSelectedList = new ArrayList<Action>();
        mSelectedList.add(action);
        mAdapter.notifyDataSetChanged();
    }

    private void handleOkbutton() {
        // WINDOW builds always enable OK, even with nothing selected.
        if (Connexoon.APP_TYPE == Connexoon.Type.WINDOW) {
            mOk.setEnabled(true);
            return;
        }

        // OK is enabled only when the list is non-empty. The early returns skip the call when the
        // state is already right, so the scale animation plays only on a disabled-to-enabled
        // change.
        if (mSelectedList == null || mSelectedList.size() == 0) {
            if (!mOk.isEnabled())
                return;
            mOk.setEnabled(false);
        } else {
            if (mOk.isEnabled())
                return;
            mOk.setEnabled(true);
            mOk.startAnimation(animScale);
        }
    }

    protected void showMaxReachedDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // ColorDrawable(0) makes the window background fully transparent, so only the custom
        // layout is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.dialog_onebutton);
        TextView txt = (TextView) dialog.findViewById(R.id.txt_dialog_device);
        Button button = (Button) dialog.findViewById(R.id.button_register);

        txt.setText(R.string.tahoma_view_scenario_scenario_js_maxnowarning);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Empty hook called from onCreateView with the inflated view.
     */
    protected void onCreateWithView(View v){}

}
