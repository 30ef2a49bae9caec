/*
 * Drives the home screen: a horizontal device list, a pager of child page fragments with a strip
 * of up to five icon buttons, a weather header, and overlay frames for scenario launches,
 * condition-group results and geofence disabling. Views are cached in onCreateView and wired in
 * onActivityCreated, so setPagerFragments, setMenuIcons and setMenuIconsActive must be called
 * before that point because handleUi and the pager adapter read those lists. Weather values arrive
 * through the WeatherHelper.IWeather callbacks, and device changes arrive through
 * DeviceManagerListener; both kinds of callback update the views. The DeviceManager listener is
 * registered in onResume, the weather listener in onActivityCreated, and both are removed in
 * onDestroyView.
 */
package com.lorvivik.connexoon.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drarefen.epos.agent.EPOSAgent;
import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.overkiz.GaltaLorSecurityCamera;
import com.drarefen.epos.listeners.DeviceManagerListener;
import com.drarefen.epos.manager.ActionGroupManager;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.ActionGroup;
import com.drarefen.epos.models.DeviceAttribute;
import com.drarefen.epos.models.DeviceState;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.activities.ConnexoonHouseActivity;
import com.lorvivik.connexoon.activities.ConnexoonLandscapeActivity;
import com.lorvivik.connexoon.activities.GaltaLorLiveVideoActivity;
import com.lorvivik.connexoon.adapters.DeviceAdapter;
import com.lorvivik.connexoon.conditionGroups.FailedDevicesListFragment;
import com.lorvivik.connexoon.device.helper.DeviceHelper;
import com.lorvivik.connexoon.dialog.ConnexoonDialogFragment;
import com.lorvivik.connexoon.dialog.IDeviceDetailDialog;
import com.lorvivik.connexoon.helper.WeatherHelper;
import com.lorvivik.connexoon.manager.ConnexoonLocationManager;
import com.lorvivik.connexoon.manager.LocalPreferenceManager;
import com.lorvivik.connexoon.migration.TaHomaMigrationManager;
import com.lorvivik.connexoon.parser.ActionGroupMetaDataParser;
import com.lorvivik.connexoon.ui.external.horizontallistview.HorizontalListView;
import com.lorvivik.connexoon.ui.external.jazzyviewpager.JazzyViewPager;
import com.lorvivik.connexoon.ui.external.viewpageIndicator.UnderlinePageIndicator;
import com.lorvivik.connexoon.utils.AnimationUtils;
import com.lorvivik.connexoon.utils.GeneralHelper;
import com.lorvivik.connexoon.utils.ImageUtils;
import com.lorvivik.drarefen.enums.SteerType;

import java.util.ArrayList;
import java.util.List;

public class ConnexoonHomeFragment extends ConnexoonFragment implements
        AdapterView.OnItemClickListener, View.OnClickListener, ViewPager.OnPageChangeListener,
        IDeviceDetailDialog.DeviceDialogListener, DeviceManagerListener, WeatherHelper.IWeather {

    public static String TAG = ConnexoonHomeFragment.class.getSimpleName();
    protected boolean showPager = true;
    private HorizontalListView mList;
    private JazzyViewPager mPager;
    private FragmentStatePagerAdapter mPagerAdapter;
    private UnderlinePageIndicator mIndicator;

    private ImageView mWeather;
    private TextView mTemp;
    private ImageButton mMenu;
    private LinearLayout mPageStrip;
    private ImageView mStrip1;
    private ImageView mStrip2;
    private ImageView mStrip3;
    private ImageView mStrip4;
    private ImageView mStrip5;
    /**
     * Ordered strip views, filled in onActivityCreated, where index i belongs to pager page i;
     * handleUi and setSelectedStrip index this list by page number, so the pager may hold at most
     * five pages.
     */
    private List<ImageView> mStrips = new ArrayList<ImageView>(5);

    private FrameLayout mScenarioFrame;
    private TextView mScenarioText;

    private FrameLayout mGeoFenceFrame;
    private Button mGeoFenceOff;
    private Button mGeoFenceCancel;

    private FrameLayout mConditionFrame;
    private TextView mConditionText;
    private Button mConditionOk;
    private Button mConditionDetail;
    private Button mConditionFake;
    private Button mStop;
    private View mSandboxLayout;

    /**
     * Drawable resource ids for the unselected strip icons, one per pager page in page order; the
     * setter replaces the list reference rather than copying it.
     */
    private List<Integer> mMenuIcons = new ArrayList<Integer>();
    /**
     * Drawable resource ids for the selected strip icons, parallel to mMenuIcons; it must have at
     * least as many entries as there are pager pages.
     */
    private List<Integer> mMenuIconsActive = new ArrayList<Integer>();

    /**
     * Pager pages; the adapter reads this field on every getItem and getCount call, so it reflects
     * whatever list setPagerFragments last assigned.
     */
    private List<ConnexoonPagerFragment> mPagerFragments = new ArrayList<>();

    private DeviceAdapter adapter;

    /**
     * Loaded from the application context when the field is initialised, so it is ready before the
     * fragment is attached; it is shared by the weather icon and the condition-frame buttons.
     */
    private Animation animScale = AnimationUtils.loadAnimation(
            Connexoon.CONTEXT, R.anim.anim_scale_ifthen);

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the fragment;
     * notifyAdapter posts device-callback work onto it.
     */
    private Handler mHandler = new Handler();

    /**
     * True for three seconds after a scenario launch overlay is shown; while it is set, the
     * condition OK and detail buttons do nothing.
     */
    boolean isScenarioFrameShowing = false;
    boolean isGeoFenceAlertShowing = false;

    /**
     * Last bitmap received in didGetIcon; it is only put on screen by the next didGetTemperature
     * call.
     */
    private Bitmap mWeatherIcon;

    /**
     * Stays null until setFailureDevices receives a non-empty list; a later null or empty list
     * keeps the previous copy.
     */
    private List<String> failureDevices = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Only looks up views here; listeners, adapters and state are applied in
        // onActivityCreated, once the host activity exists.
        View mView = inflater.inflate(R.layout.fragment_home, container, false);

        mTemp = (TextView) mView.findViewById(R.id.txt_temp);
        mStrip1 = (ImageView) mView.findViewById(R.id.strip_one);
        mStrip2 = (ImageView) mView.findViewById(R.id.strip_two);
        mStrip3 = (ImageView) mView.findViewById(R.id.strip_three);
        mStrip4 = (ImageView) mView.findViewById(R.id.strip_four);
        mStrip5 = (ImageView) mView.findViewById(R.id.strip_five);
        mWeather = (ImageView) mView.findViewById(R.id.weather_icon);
        mMenu = (ImageButton) mView.findViewById(R.id.imgbtn_menu);
        mPageStrip = (LinearLayout) mView.findViewById(R.id.pager_strip);
        mList = (HorizontalListView) mView.findViewById(R.id.list);
        mPager = (JazzyViewPager) mView.findViewById(R.id.pager);

        mConditionFrame = (FrameLayout) mView.findViewById(R.id.conditionGroupframe);
        mConditionText = (TextView) mView.findViewById(R.id.txt_condition_text);
        mConditionOk = (Button) mView.findViewById(R.id.btn_condition_ok);
        mConditionDetail = (Button) mView.findViewById(R.id.btn_condition_detail);
        mConditionFake = (Button) mView.findViewById(R.id.fake);
        mStop = (Button) mView.findViewById(R.id.btn_stop);

        mScenarioFrame = (FrameLayout) mView.findViewById(R.id.scenarioframe);
        mScenarioText = (TextView) mView.findViewById(R.id.txt_scenario);

        mSandboxLayout = mView.findViewById(R.id.gateway_disable_block_view);

        mGeoFenceFrame = (FrameLayout) mView.findViewById(R.id.geoFenceframe);
        mGeoFenceOff = (Button) mView.findViewById(R.id.btn_geo_off);
        mGeoFenceCancel = (Button) mView.findViewById(R.id.btn_geo_can);

        mIndicator = (UnderlinePageIndicator) mView.findViewById(R.id.indicator);

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        setMenuToggle(mMenu);

        // The user location is synced only while the agent is online.
        if (!EPOSAgent.isOffLine())
            ConnexoonLocationManager.getInstance().syncUserLocation();

        // The sandbox view is handed to the base fragment before syncSandBox, which works on that
        // view.
        setSandBoxLayout(mSandboxLayout);

        syncSandBox();

        // The weather preference is initialised before it is read, and the listener is registered
        // before the weather request, so the answer reaches this fragment.
        LocalPreferenceManager.getInstance().initWeatherAlert();
        WeatherHelper.getInstance().registerListener(this);
        if (LocalPreferenceManager.getInstance().isWeatherAlertActivated())
            WeatherHelper.getInstance().getCurrentWeather();

        // If the helper already holds an icon id, the cached values are replayed through the
        // normal callbacks so the header fills at once; the icon goes first because
        // didGetTemperature displays the stored bitmap.
        if (WeatherHelper.getInstance().getIcon() > 0) {
            didGetIcon(
                    WeatherHelper.getInstance().getIcon(
                            WeatherHelper.getInstance().getIcon()),
                    WeatherHelper.getInstance().getIconURL(null));

            didGetTemperature(WeatherHelper.getInstance().getTemperature());
        }

        mScenarioFrame.setBackgroundColor(Color.TRANSPARENT);

        mScenarioText.setVisibility(View.GONE);
        // INVISIBLE keeps the stop button's layout space; GeneralHelper.checkForActiveExecution
        // decides later whether it is shown.
        mStop.setVisibility(View.INVISIBLE);

        // Passing false hides the condition frame and reattaches this fragment as the list's
        // item-click listener.
        showConditionGroupEvalutionProgress(false);

        // Cleared first so a recreated view does not add a second set of strips; the list must be
        // filled before handleUi indexes it.
        mStrips.clear();
        mStrips.add(mStrip1);
        mStrips.add(mStrip2);
        mStrips.add(mStrip3);
        mStrips.add(mStrip4);
        mStrips.add(mStrip5);

        // handleUi runs before the pager adapter is set, so the current item it reads is the
        // pager's initial one.
        initialize();
        handleUi();

        mStrip1.setOnClickListener(this);
        mStrip2.setOnClickListener(this);
        mStrip3.setOnClickListener(this);
        mStrip4.setOnClickListener(this);
        mStrip5.setOnClickListener(this);

        mStop.setOnClickListener(this);
        mConditionOk.setOnClickListener(this);
        mGeoFenceOff.setOnClickListener(this);
        mGeoFenceCancel.setOnClickListener(this);
        mConditionDetail.setOnClickListener(this);

        // The adapter is built with the same migration flag that onItemClick uses to treat
        // position 0 as the migration entry.
        adapter = new DeviceAdapter(TaHomaMigrationManager.INSTANCE.supportsMigration());
        mList.setAdapter(adapter);
        mList.setOnItemClickListener(this);

        // The child fragment manager makes the page fragments children of this fragment.
        mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(mPager.getCurrentItem());

        // Outside the ACCESS type, the underline indicator takes the pager and forwards page
        // changes to this fragment, which is how onPageSelected reaches setSelectedStrip; it fades
        // after a one-second delay over one second.
        if (Connexoon.APP_TYPE != Connexoon.Type.ACCESS) {
            mIndicator.setViewPager(mPager);
            mIndicator.setSelectedColor(Connexoon.APP_COLOR);
            mIndicator.setBackgroundColor(Color.WHITE);
            mIndicator.setFadeDelay(1000);
            mIndicator.setFadeLength(1000);
            mIndicator.setOnPageChangeListener(this);
        }
    }

    /**
     * Serves the prebuilt fragments from mPagerFragments by position instead of creating a new
     * page for each position.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mPagerFragments.get(position);
        }

        @Override
        public int getCount() {
            return mPagerFragments.size();
        }

        @Override
        public Parcelable saveState() {
            // Only the ACCESS type writes FragmentStatePagerAdapter's saved page state; the other
            // types return null, so nothing about pages is saved into the pager's instance state.
            if (Connexoon.APP_TYPE == Connexoon.Type.ACCESS)
                return super.saveState();
            else
                return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object retValue = super.instantiateItem(container, position);
            // Registers the page object with the JazzyViewPager under its position, so the pager
            // can find the page for that position.
            mPager.setObjectForPosition(retValue, position);
            return retValue;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mSandboxLayout == null)
            setSandBoxLayout(mSandboxLayout);

        // Redraws the device list in case device data changed while the fragment was paused.
        if(null != adapter) {
            adapter.notifyDataSetChanged();
        }

        GeneralHelper.checkForActiveExecution(mStop);

        // The device listener is added on each resume and removed in onDestroyView.
        DeviceManager.getInstance().registerListener(this);
    }

    public enum RequestType {
        WEATHER,
        FORECAST
    }

    @Override
    public void onDestroyView() {
        // Both listeners are dropped before the view goes away, so callbacks no longer reach views
        // that are being destroyed.
        DeviceManager.getInstance().unregisterListener(this);
        WeatherHelper.getInstance().unregisterListener(this);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // The five strip ids map to pages 0 to 4. The condition buttons are ignored while the
        // scenario overlay shows. Geofence Off hides the alert and asks the current page to
        // disable its fence, while Cancel only hides the alert.
        int id = v.getId();
        if (v.getId() == R.id.imgbtn_edit) {
            int currentPage = mPager.getCurrentItem();
            mPagerFragments.get(currentPage).onHomeEditClicked();
        } else if (id == R.id.strip_one) {
            mPager.setCurrentItem(0, true);
        } else if (id == R.id.strip_two) {
            mPager.setCurrentItem(1, true);
        } else if (id == R.id.strip_three) {
            mPager.setCurrentItem(2, true);
        } else if (id == R.id.strip_four) {
            mPager.setCurrentItem(3, true);
        } else if (id == R.id.strip_five) {
            mPager.setCurrentItem(4, true);
        } else if (id == R.id.btn_condition_ok) {
            if (!isScenarioFrameShowing)
                showConditionGroupEvalutionProgress(false);
        } else if (id == R.id.btn_condition_detail) {
            if (!isScenarioFrameShowing)
                showConditionGroupFailureDevices(failureDevices);
        } else if (id == R.id.btn_stop) {
            stopActiveExecution();
        } else if (id == R.id.btn_geo_off) {
            showDisableGeoFence(false);
            int currentPage = mPager.getCurrentItem();
            mPagerFragments.get(currentPage).onDisableFence();
        } else if (id == R.id.btn_geo_can) {
            showDisableGeoFence(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
            long arg3) {
        // first item is the migration entry when migration is supported
        if(position == 0 && TaHomaMigrationManager.INSTANCE.supportsMigration()) {
            // getActivity can be null when the fragment is detached, so the migration page is
            // opened only with a live activity.
            FragmentActivity activity = getActivity();
            if(null != activity) {
                TaHomaMigrationManager.INSTANCE.openHomeAppOrLandingPage(activity);
            }
        } else {
            openDeviceDetailView(adapter.getItem(position));
        }
    }

    /**
     * Overridable hook, called before handleUi, that clears the temperature text.
     */
    protected void initialize() {
        mTemp.setText("");
    }

    protected void openGraphActivity(Device device) {
        Intent intent = getLandscapeActivityIntent(device);
        startActivity(intent);
    }

    /**
     * Builds an explicit intent for the landscape activity; subclasses can override
     * getLandscapeActivityBundle to pass more extras than the device URL.
     */
    protected Intent getLandscapeActivityIntent(Device device) {
        Intent intent = new Intent(getActivity(), ConnexoonLandscapeActivity.class);
        Bundle bundle = getLandscapeActivityBundle(device);
        intent.putExtras(bundle);
        return intent;
    }

    protected Bundle getLandscapeActivityBundle(Device device) {
        Bundle bundle = new Bundle();
        bundle.putString("deviceUrl", device.getDeviceUrl());
        return bundle;
    }

    private void openDeviceDetailView(Device device) {
        // The IS_SHOWING guard stops a second dialog from stacking on an open one, and a null
        // adapter item is ignored.
        if (ConnexoonDialogFragment.IS_SHOWING || device == null) {
            return;
        }

        // Graph-type sensors open the landscape activity, other sensors open a sensor list dialog,
        // and GaltaLor cameras open live video. Every other device gets the detail dialog in
        // execution mode.
        if (DeviceHelper.checkIfSensor(device)) {
            if (DeviceHelper.checkIfTypeGraph(device)) {
                openGraphActivity(device);
            } else {
                SensorListDialogFragment df = new SensorListDialogFragment(device.getDeviceUrl());
                // getSupport can return null, in which case the dialog is not shown.
                FragmentManager manager = getSupport();
                if (null != manager) {
                    df.show(manager, SensorListDialogFragment.TAG);
                }
            }
        } else {
            // Live video for Galtalor cameras
            if (device instanceof GaltaLorSecurityCamera) {
                startActivity(GaltaLorLiveVideoActivity.Companion.getIntent(getActivity(), device.getDeviceUrl()));
            } else {
                DeviceDetailDialogFragment df = new DeviceDetailDialogFragment(device.getDeviceUrl(), this, true);
                df.showOkButtonOnInit(false, SteerType.SteerTypeExecution);
                FragmentManager manager = getSupport();
                if (null != manager) {
                    df.show(manager, DeviceDetailDialogFragment.TAG);
                }
            }
        }
    }

    /**
     * Stored by reference; it must be set before onActivityCreated because handleUi reads it
     * there.
     */
    public void setMenuIcons(List<Integer> icons) {
        this.mMenuIcons = icons;
    }

    public void setMenuIconsActive(List<Integer> icons) {
        this.mMenuIconsActive = icons;

    }

    private void handleUi() {
        // For the TERRACE and WINDOW types, strips 2 to 5 are hidden and then one strip per page
        // is shown again. For example, three pages with three icons leave strips 1 to 3 visible
        // and strips 4 and 5 hidden. The ACCESS type hides the whole strip, and any other type
        // leaves it as laid out.
        int currentPage = mPager.getCurrentItem();
        int totalPageCount = mPagerFragments.size();

        switch (Connexoon.APP_TYPE) {

            case ACCESS: {
                mPageStrip.setVisibility(View.GONE);
            }
            break;

            case TERRACE:
            case WINDOW: {
                mStrip5.setVisibility(View.GONE);
                mStrip4.setVisibility(View.GONE);
                mStrip3.setVisibility(View.GONE);
                mStrip2.setVisibility(View.GONE);

                // When the icon count differs from the page count, only strip 1 keeps its layout
                // visibility and no icons are assigned.
                if (mMenuIcons != null && totalPageCount != mMenuIcons.size()) {
                    Log.e(TAG, " fragment size and icons does not match");
                    break;
                }

                for (int i = 0; i < totalPageCount; i++) {
                    mStrips.get(i).setVisibility(View.VISIBLE);
                    int icon = (currentPage == i) ? mMenuIconsActive.get(i) : mMenuIcons.get(i);
                    mStrips.get(i).setImageResource(icon);
                }

                // Redraws the icons with page 0 highlighted and applies the selected background
                // and margins.
                setSelectedStrip(0);
            }
            break;

            default: {
            }
            break;
        }
    }

    /**
     * Assumes the host activity is a ConnexoonHouseActivity, since the click handler casts
     * getActivity to it, and toggles that activity's drawer.
     */
    public void setMenuToggle(ImageButton menuButton) {
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ConnexoonHouseActivity activity = (ConnexoonHouseActivity) getActivity();

                if (activity.isDrawerMenuOpen()) {
                    activity.closeDrawerMenu();
                } else {
                    activity.openDrawerMenu();
                }
            }
        });
    }

    /**
     * Asks the request manager to cancel execution, then sends a separate stop for each device
     * that is executing and reports is4TDevice; a null or empty device list skips that loop.
     */
    public void stopActiveExecution() {
        EPOSAgent.getEPOSRequestManagerFactory().getRequestManager().startCancelExecution();
        List<Device> deviceList = DeviceManager.getInstance().getDevices();
        if (deviceList != null && deviceList.size() > 0) {
            for (Device device : deviceList) {
                if (device.isExecuting() && device.is4TDevice()) {
                    DeviceManager.getInstance().stop4TDeviceExecution(device.getDeviceUrl());
                }
            }
        }
    }

    private void notifyAdapter() {
        // Device callbacks are posted to mHandler so the stop button and the list are updated on
        // that handler's thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                GeneralHelper.checkForActiveExecution(mStop);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Does nothing for the ACCESS type. Every strip background is cleared, then each page strip
     * gets its icon; the selected one gets the coloured background and a zero bottom margin. For
     * example, position 1 with three pages highlights strip 2 and gives strips 1 and 3 the bottom
     * margin. A position at or beyond the page count is logged and leaves every strip unselected.
     */
    private void setSelectedStrip(int position) {

        if (Connexoon.APP_TYPE == Connexoon.Type.ACCESS)
            return;

        final int TOTAL_PAGES = mPagerFragments.size();

        int currentPage = position;

        if (currentPage >= TOTAL_PAGES)
            Log.e(TAG, " current page greater or equal to total");

        mStrip1.setBackgroundColor(Color.TRANSPARENT);
        mStrip2.setBackgroundColor(Color.TRANSPARENT);
        mStrip3.setBackgroundColor(Color.TRANSPARENT);
        mStrip4.setBackgroundColor(Color.TRANSPARENT);
        mStrip5.setBackgroundColor(Color.TRANSPARENT);

        for (int i = 0; i < TOTAL_PAGES; i++) {
            final int icon = (currentPage == i) ? mMenuIconsActive.get(i) : mMenuIcons.get(i);
            mStrips.get(i).setImageResource(icon);

            if (i == currentPage) {
                Drawable drawable = ContextCompat.getDrawable(getActivity(),
                        getPageSelectdStripDrawable());
                ImageUtils.setBackgroundCompat(drawable, mStrips.get(i));
                viewMargin(true, mStrips.get(i));
            } else {
                viewMargin(false, mStrips.get(i));
            }
        }

    }

    /**
     * The TERRACE type uses the green selected-strip drawable; all other types use orange.
     */
    private int getPageSelectdStripDrawable() {
        if (Connexoon.APP_TYPE == Connexoon.Type.TERRACE) {
            return R.drawable.pager_indicator_green;
        } else {
            return R.drawable.pager_indicator_orange;
        }
    }

    /**
     * true sets the bottom margin to 0, lifting the selected strip; false applies
     * page_strip_margin_bottom, truncated from float pixels to int. The strip's layout params must
     * be MarginLayoutParams.
     */
    private void viewMargin(boolean enable, ImageView view) {

        final int resId = R.dimen.page_strip_margin_bottom;
        float pixel = Connexoon.CONTEXT.getResources().getDimension(resId);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.setMargins(0, 0, 0, enable ? 0 : (int) pixel);

        view.setLayoutParams(lp);
    }

    /**
     * Stored by reference and read live by the pager adapter; it must be set before
     * onActivityCreated because handleUi counts pages from it.
     */
    public void setPagerFragments(List<ConnexoonPagerFragment> fragments) {
        this.mPagerFragments = fragments;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // Page changes reach here only through the underline indicator, which is wired outside the
        // ACCESS type.
        setSelectedStrip(arg0);
    }

    @Override
    public void OnJSWListClicked(String deviceUrl) {

    }

    @Override
    public void onSave(String deviceUrl, Action selectedAction) {
        // Saving in the device dialog hides a condition frame that is still visible.
        if (mConditionFrame.getVisibility() == View.VISIBLE)
            showConditionGroupEvalutionProgress(false);
    }

    @Override
    public void onDeviceEvent(List<String> events) {
        // Device events, state changes, removals, creations and updates all just trigger a posted
        // list refresh.
        notifyAdapter();
    }

    @Override
    public void onDeviceStateChanged(String deviceUrl, List<DeviceState> states) {
        notifyAdapter();
    }

    @Override
    public void onDeviceAttributeChanged(String deviceUrl, List<DeviceAttribute> attributes) {
    }

    @Override
    public void onDeviceRemoved(String deviceUrl) {
        notifyAdapter();
    }

    @Override
    public void onDeviceCreated(String deviceUrl) {
        notifyAdapter();
    }

    @Override
    public void onDeviceUpdated(String deviceUrl) {
        notifyAdapter();
    }

    @Override
    public void onExit(String deviceUrl) {

    }

    /**
     * Shows the result after a one-second delay on a Handler bound to the calling thread's Looper.
     * Success shows only the OK button, while failure shows OK and Detail; both buttons play the
     * scale animation.
     */
    public void showConditionFrame(final boolean isSucess, final String text) {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                mConditionFrame.setVisibility(View.VISIBLE);
                mConditionText.setText(text);

                if (isSucess) {
                    mConditionText.setText(R.string.connexoon_conditiongrou_success);
                    mConditionDetail.setVisibility(View.INVISIBLE);
                    mConditionFake.setVisibility(View.INVISIBLE);
                    mConditionOk.setVisibility(View.VISIBLE);
                    mConditionOk.startAnimation(animScale);
                } else {
                    mConditionText.setText(R.string.connexoon_conditiongrou_failure);
                    mConditionFake.setVisibility(View.GONE);
                    mConditionOk.setVisibility(View.VISIBLE);
                    mConditionDetail.setVisibility(View.VISIBLE);

                    mConditionOk.startAnimation(animScale);
                    mConditionDetail.startAnimation(animScale);
                }
            }
        }, 1000);

    }

    /**
     * true shows the in-progress frame with its buttons hidden and detaches the list click
     * listener, so devices can't be opened during evaluation; false hides the frame and reattaches
     * the listener.
     */
    public void showConditionGroupEvalutionProgress(boolean isProgressRequired) {
        mList.setOnItemClickListener(isProgressRequired ? null : this);
        mConditionText.setText(R.string.connexoon_conditiongrou_inprogress);
        mConditionFrame.setVisibility(isProgressRequired ? View.VISIBLE : View.GONE);
        mConditionDetail.setVisibility(isProgressRequired ? View.INVISIBLE : View.VISIBLE);
        mConditionFake.setVisibility(isProgressRequired ? View.INVISIBLE : View.VISIBLE);
        mConditionOk.setVisibility(isProgressRequired ? View.INVISIBLE : View.VISIBLE);
    }

    public void setFailureDevices(List<String> failures) {
        // Null or empty input is ignored, and a non-empty list is copied into a new list.
        if (failures == null || failures.size() == 0) {
            return;
        }
        failureDevices = new ArrayList<String>(failures.size());
        failureDevices.addAll(failures);
    }

    private void showConditionGroupFailureDevices(List<String> list) {
        // Exactly one failed URL opens that device's dialog directly; null or any other count
        // opens the failed-devices list fragment with the list as given.
        if (list == null || list.size() != 1) {
            FailedDevicesListFragment failedDevicesListFragment = new FailedDevicesListFragment();
            failedDevicesListFragment.init(list);
            replaceFragment(failedDevicesListFragment, true);
            return;
        }

        Device device = DeviceManager.getInstance().getDeviceByUrl(list.get(0));

        // A URL that no longer resolves to a device just hides the condition frame.
        if (device == null) {
            showConditionGroupEvalutionProgress(false);
            return;
        }

        if (DeviceHelper.checkIfSensor(device)) {
            SensorListDialogFragment df = new SensorListDialogFragment(device.getDeviceUrl());
            df.show(getSupport(), SensorListDialogFragment.TAG);
        } else {

            DeviceDetailDialogFragment df = new DeviceDetailDialogFragment(device.getDeviceUrl(), this, true);
            df.showOkButtonOnInit(false, SteerType.SteerTypeExecution);
            df.show(getSupport(), DeviceDetailDialogFragment.TAG);
        }
    }

    public void showLaunchScenarioFrame(String actionGroupId) {
        // An unknown group id shows nothing. A name parsed from non-empty metadata replaces the
        // group's own name when it is itself non-empty.
        ActionGroup actionGroup = ActionGroupManager.getInstance().getActionGroupById(actionGroupId);

        if (actionGroup == null) {
            return;
        }

        String actionName = actionGroup.getActionGroupName();
        String metaData = actionGroup.getMetadata();

        if (!TextUtils.isEmpty(metaData)) {

            String meta_name = ActionGroupMetaDataParser.getNameFromMeta(metaData);

            if (!TextUtils.isEmpty(meta_name)) {
                actionName = meta_name;
            }
        }

        showLaunchScenarioFrameWihtName(actionName);
    }

    public void showLaunchScenarioFrameWihtName(String name) {
        // The name replaces the ${mode} placeholder in the resource text. An empty name leaves the
        // text hidden, but the frame still turns grey and the flag is still set.
        String mode_triggered = getStringFromRes(R.string.connexoon_ambiance_triggered);

        if (!TextUtils.isEmpty(name)) {
            mScenarioText.setVisibility(View.VISIBLE);
            mScenarioText.setText(mode_triggered.replace("${mode}", name));
        }

        mScenarioFrame.setBackgroundColor(getColor(R.color.material_grey_500));

        isScenarioFrameShowing = true;
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // The flag is always cleared; the overlay is reset whenever the fragment still has
                // its view.
                isScenarioFrameShowing = false;
                if (ConnexoonHomeFragment.this.getView() == null) {
                    return;
                }

                mScenarioText.setVisibility(View.GONE);
                mScenarioFrame.setBackgroundColor(Color.TRANSPARENT);

            }
        }, 3000);
    }

    /**
     * true shows the grey geofence alert and sets isGeoFenceAlertShowing; false hides it, clears
     * the flag and makes the background transparent.
     */
    public void showDisableGeoFence(boolean isShow) {

        if (isShow) {
            mGeoFenceFrame.setVisibility(View.VISIBLE);
            mGeoFenceFrame.setBackgroundColor(getColor(R.color.material_grey_500));
            isGeoFenceAlertShowing = true;
        } else {
            mGeoFenceFrame.setVisibility(View.GONE);
            isGeoFenceAlertShowing = false;
            mGeoFenceFrame.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void onDeactivateGeoFenceRequest() {
        showDisableGeoFence(true);
    }

    /**
     * Null or empty text is ignored. Otherwise the scenario frame is reused as a grey 0.8-alpha
     * banner and hidden after five seconds, but only if the fragment is still visible then.
     */
    private void showWeatherAlert(String text) {

        if (text == null || text.length() == 0)
            return;

        mScenarioFrame.setBackgroundColor(getColor(R.color.material_grey_500));
        mScenarioFrame.setAlpha(0.8f);
        mScenarioFrame.setVisibility(View.VISIBLE);

        mScenarioText.setVisibility(View.VISIBLE);
        mScenarioText.setText(text);

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                if (!ConnexoonHomeFragment.this.isVisible()) {
                    return;
                }

                mScenarioText.setVisibility(View.GONE);
                mScenarioFrame.setVisibility(View.GONE);
            }
        }, 5000);

    }

    @Override
    public void didGetTemperature(double temperature) {

        // All three weather callbacks do nothing while the weather-alert preference is off.
        if (!LocalPreferenceManager.getInstance().isWeatherAlertActivated())
            return;


        if (mWeatherIcon != null) {

            // Connexoon.initAnim is static, so the icon's scale animation plays only once per
            // process even if the fragment is recreated.
            if (!Connexoon.initAnim) {
                mWeather.startAnimation(animScale);
                Connexoon.initAnim = true;
            }

            mWeather.setImageBitmap(mWeatherIcon);
        }

        // Formatted with one decimal in the configuration locale; for example, 21.456 becomes
        // "21.5 ℃", or "21,5 ℃" in a locale that uses a decimal comma.
        String tempStr = String.format(
                Connexoon.CONTEXT.getResources().getConfiguration().locale,
                "%.1f", temperature);

        if (tempStr == null) {
            mTemp.setText("");
        } else {
            mTemp.setText(tempStr + " \u2103");

        }
    }

    @Override
    public void didGetIcon(Bitmap iconBmp, String iconUrl) {
        // Only stores the bitmap; it appears with the next temperature callback.
        if (!LocalPreferenceManager.getInstance().isWeatherAlertActivated())
            return;

        mWeatherIcon = iconBmp;
    }

    @Override
    public void didGetAlertMessage(String alert, String date) {
        if (!LocalPreferenceManager.getInstance().isWeatherAlertActivated())
            return;

        // The {day} placeholder is replaced with the date argument; for example, alert "Storm"
        // with date "tomorrow" gives "Weather alert on tomorrow" followed by a newline and
        // "Storm".
        String result = "Weather alert on {day}\n" + alert;
        this.showWeatherAlert(result.replace("{day}", date));
    }

}
