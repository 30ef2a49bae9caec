/*
 * Hosts the main drawer-based screen after login. It swaps content fragments into one frame
 * according to a numeric drawer position, applies its own back-navigation rules, and reacts to
 * session, connectivity and gateway events. onCreate wires up the navigation drawer, shows a
 * welcome or home fragment, registers with the session and gateway managers, and schedules delayed
 * work. A one-second polling runnable waits for InitManager to report initialisation before
 * running the app-rating and Google PIN startup steps. Session expiry or a lost connection sets
 * Connexoon.isExpired and restarts at the splash screen in a cleared task; onResume repeats that
 * check. Static fields (drawer fragment, drawer layout, back listener, message flag) are shared
 * with other classes, and runtime permission results are recorded through PermissionManager.
 */
package com.lorvivik.connexoon.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.drarefen.epos.agent.EPOSAgent;
import com.drarefen.epos.listeners.GatewayManagerListener;
import com.drarefen.epos.listeners.SessionManagerListener;
import com.drarefen.epos.manager.GatewayManager;
import com.drarefen.epos.manager.InitManager;
import com.drarefen.epos.manager.SessionManager;
import com.drarefen.epos.models.Gateway;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.activities.services.ServicesActivity;
import com.lorvivik.connexoon.config.ConfigManager;
import com.lorvivik.connexoon.fragments.AccountFragment;
import com.lorvivik.connexoon.fragments.ConnexoonFragment;
import com.lorvivik.connexoon.fragments.ConnexoonHomeFragment;
import com.lorvivik.connexoon.fragments.ConnexoonParametersFragment;
import com.lorvivik.connexoon.fragments.DashBoardFragment;
import com.lorvivik.connexoon.fragments.DisclaimerFragment;
import com.lorvivik.connexoon.fragments.FirstFragment;
import com.lorvivik.connexoon.fragments.HelpFragment;
import com.lorvivik.connexoon.fragments.MessageFragment;
import com.lorvivik.connexoon.fragments.SettingsFragment;
import com.lorvivik.connexoon.helper.AppRatingHelper;
import com.lorvivik.connexoon.helper.WeatherHelper;
import com.lorvivik.connexoon.interfaces.StartUpListener;
import com.lorvivik.connexoon.manager.LocalPreferenceManager;
import com.lorvivik.connexoon.manager.PermissionManager;
import com.lorvivik.connexoon.manager.TGaltaLorManager;
import com.lorvivik.connexoon.manager.startup.StartUpGooglePin;
import com.lorvivik.connexoon.migration.TaHomaMigrationManager;
import com.lorvivik.connexoon.models.AbstractStartup;
import com.lorvivik.connexoon.sso.SSOLoginManager;
import com.lorvivik.connexoon.utils.ActivityUtils;
import com.lorvivik.connexoon.widgets.ConnexoonWidgetManager;
import com.lorvivik.drarefen.BoxUpdateManager;

import java.util.List;

public class ConnexoonHouseActivity extends AppCompatActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks , SessionManagerListener, GatewayManagerListener, StartUpListener{
    /**
     * Request codes passed to requestPermissions by the request*Permission methods.
     */
    private static final int PERMISSION_CALL = 100;
    private static final int PERMISSION_CAMERA = 200;
    private static final int PERMISSION_EXTERNAL_STORAGE = 400;

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    public static NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Drawer layout found in onCreate; setDrawerLock and setDrawerUnlock act on it only when it is
     * non-null.
     */
    public static DrawerLayout mNavigationDrawer;
    /**
     * Set true to make the next onResume open the message fragment (position 1) and refresh
     * interactive notifications. onResume clears it before acting so it fires once, and onDestroy
     * resets it as well.
     */
    public static boolean SHOW_MSG_FRAGMENT = false;
    /**
     * Lets one fragment intercept the back key; returning true means the event was consumed and
     * onBackPressed does nothing more.
     */
    public interface onActivityBackListener{
        boolean onBackPressed() ;
    }

    /**
     * A single slot: registering replaces any earlier listener.
     */
    static onActivityBackListener mListeners;
    private boolean showPager = true;
    protected static Class<?> mSplashActivity;
    /**
     * mHandler drives the init polling loop, while mhandler runs the delayed authentication and
     * the posted sandbox checks; both are bound to the thread that creates the activity.
     */
    private Handler mHandler = new Handler();
    private Handler mhandler = new Handler();
    /**
     * Set false when the sync-failed dialog is shown. The posted check in checkSandBox shows the
     * dialog only while this is still true; otherwise it dismisses any open dialog and resets this
     * to true.
     */
    private boolean lastGatewayStateWasAlive = true;
    /**
     * The one gateway sync-failed dialog; showGatewaySyncFailedDialog returns early while it is
     * showing, so at most one is visible.
     */
    private Dialog sandboxDialog = null;
    protected boolean sessionExpiredStarted = false;

    /**
     * Overridable so a subclass can supply another home fragment. selectItem calls it on every
     * invocation as the default content, so positions -1 and 100 (when offline) end up with it.
     */
    protected Fragment getHomeFragement() {
        return new ConnexoonHomeFragment();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Back key resolution in priority order: close an open drawer, then let a registered listener
     * consume it, then send the task to the background when at most one back-stack entry remains,
     * so the root screen is never popped to an empty frame. With exactly two entries it pops one,
     * and also backgrounds the task when the second managed fragment is the home fragment; with
     * more it only pops.
     */
    @Override
    public void onBackPressed() {
        if (isDrawerMenuOpen()) {
            closeDrawerMenu();
        }else if(notifyOnBackPressed()) {
            return;
        }else if(getSupportFragmentManager().getBackStackEntryCount()<=1){
            // moveTaskToBack(true) keeps the activity alive in the background instead of finishing
            // it.
            moveTaskToBack(true);
        }else
            if(getSupportFragmentManager().getBackStackEntryCount()==2){
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                if(fragments!=null && fragments.size()>1 && fragments.get(1) instanceof ConnexoonHomeFragment){
                    getSupportFragmentManager().popBackStack();
                    moveTaskToBack(true);
                }else
                    getSupportFragmentManager().popBackStack();
            } else{
               getSupportFragmentManager().popBackStack();
            }
    }

    public static void registerListener(onActivityBackListener listener) {
        mListeners = listener;
    }

    /**
     * Clears the slot whichever listener is passed.
     */
    public static void unregisterListener(onActivityBackListener listener) {
        mListeners = null;
    }

    /**
     * False when no listener is registered, so the default back behaviour runs.
     */
    public static boolean notifyOnBackPressed() {
        return mListeners != null && mListeners.onBackPressed();
    }

    /**
     * popBackStackImmediate runs the pop synchronously, unlike the queued popBackStack calls in
     * onBackPressed.
     */
    public void pop() {
        getSupportFragmentManager().popBackStackImmediate();
    }

    @Override
    protected void onDestroy() {
        // Static state outlives this instance, so it is cleared here; the manager listeners are
        // removed so they stop calling into a destroyed activity.
        SHOW_MSG_FRAGMENT = false;
        mNavigationDrawerFragment = null;
        SessionManager.getInstance().unregisterLogoutListener(this);
        GatewayManager.getInstance().unregisterListener(this);
        WeatherHelper.getInstance().stopAlert();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isExpired is set by sessionExpired and by a lost connection. When it is set on return to
        // the foreground, the splash screen starts in a fresh task (NEW_TASK with CLEAR_TASK wipes
        // the back stack) and this activity finishes, skipping all other resume work.
        if(Connexoon.isExpired){
            Intent i = getSplashActivityIntent();
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        }else {
            // Registered again on every resume, since sessionExpired and logout unregister it.
            SessionManager.getInstance().registerLogoutListener(this);
            // Shows or dismisses the sync-failed dialog from the current gateway's alive state,
            // then posts the fragment-based check.
            checkSandBox(true);
            // Paired with appIsInBackground in onPause, so the agent knows whether the app is
            // visible.
            EPOSAgent.appIsInForeground();
            if (SHOW_MSG_FRAGMENT) {
                SHOW_MSG_FRAGMENT = false;
                checkInteractiveNotification();
                selectItem(1, true);
            }

            // Any migration status other than UNKNOWN logs the user out and finishes this
            // activity.
            if (TaHomaMigrationManager.INSTANCE.getMigrationStatus() != TaHomaMigrationManager.MigrateStatus.UNKNOWN)
                logout();
            // One-shot flag, cleared before the dialog is considered, so the migration dialog
            // appears at most once per request.
            if (TaHomaMigrationManager.INSTANCE.getCheckMigrationForce()) {
                TaHomaMigrationManager.INSTANCE.setCheckMigrationForce(false);
                if (TaHomaMigrationManager.INSTANCE.supportsMigration()) {
                    TaHomaMigrationManager.INSTANCE.showMigrationDialog(this);
                }
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        EPOSAgent.appIsInBackground();
    }

    public boolean showPager() {
        return showPager;
    }

    public void closeDrawerMenu() {
        if (mNavigationDrawerFragment != null)
            mNavigationDrawerFragment.closeDrawer();
    }

    public void openDrawerMenu() {
        if (mNavigationDrawerFragment != null)
            mNavigationDrawerFragment.openDrawer();
    }

    public void hideDrawerMenu() {
        if (mNavigationDrawerFragment != null)
            mNavigationDrawerFragment.hideDrawer();
    }

    public Boolean isDrawerMenuOpen() {
        if (mNavigationDrawerFragment == null)
            return false;
        return mNavigationDrawerFragment.isDrawerOpen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation and the no-title feature are set before setContentView;
        // requestWindowFeature fails if called after content has been added.
        super.onCreate(savedInstanceState);ActivityUtils.setDefaultOrientation(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_drawer);
        // Lifts the widget block that logout() sets.
        ConnexoonWidgetManager.BLOCK_ALL = false;
        sessionExpiredStarted = false;

        // The drawer fragment is declared in the activity_drawer layout, so it exists once
        // setContentView has run; setUp then links it to the DrawerLayout.
        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        mNavigationDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, mNavigationDrawer);

        // The pager is shown for every app type except ACCESS.
        showPager = Connexoon.APP_TYPE != Connexoon.Type.ACCESS ? true : false;

        // On first launch the welcome screen opens through position 100, and the flag is cleared
        // at once. Later launches go straight to home, with the gateway-update and migration
        // checks.
        if(ConfigManager.getInstance().isFirstLaunch(this)){
            // start first Welcome screen
            selectItem(100, true);
            ConfigManager.getInstance().setFirstLaunch(this, false);
        }else{
            if(Connexoon.BOX_UPDATE)
                checkGatewayUpdate();


            // Position -1 keeps the default home fragment and adds no slide animation.
            selectItem(-1, true);
            if (TaHomaMigrationManager.INSTANCE.supportsMigration()) {
                TaHomaMigrationManager.INSTANCE.showMigrationDialog(this);
            }
        }
        if(!EPOSAgent.isOffLine())
            initPushNotification();

        GatewayManager.getInstance().registerListener(this);
        SessionManager.getInstance().registerLogoutListener(this);
        // Authentication starts two seconds after creation.
        mhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TGaltaLorManager.Companion.getInstance().authenticate();
            }
        },2000);

        // Begins polling InitManager; the rating and Google PIN checks wait until it reports
        // initialised.
        startInitRunnable();
    }


    private void checkAppRating() {

        // Skipped offline; the rating screen opens only when AppRatingHelper asks for it.
        if(EPOSAgent.isOffLine())
            return;

        if(AppRatingHelper.showAppRating())
            startActivity(new Intent(this, AppRatingActivity.class));


    }

    public void checkGatewayUpdate(){
        if(EPOSAgent.isOffLine())
            return;

        // INFO opens UpdateInfoActivity; every other value except NO_POPUP opens
        // UpdateSpinnerActivity.
        if(BoxUpdateManager.getInstance().showUpdatePopup() != BoxUpdateManager.UpdatePopup.NO_POPUP  ){
            startActivity(new Intent(this, BoxUpdateManager.getInstance().showUpdatePopup() == BoxUpdateManager.UpdatePopup.INFO ? UpdateInfoActivity.class :  UpdateSpinnerActivity.class));
        }
    }

    private void checkGooglePin() {

        // init must come before startProcess. This activity passes itself as the StartUpListener,
        // so showProgress and contextForDialog receive the callbacks.
        StartUpGooglePin.Companion.getInstance().init(AbstractStartup.StartUpType.GOOGLE_PIN,this);
        StartUpGooglePin.Companion.getInstance().startProcess();


    }

    @Override
    public void userReloged() {

    }

    @Override
    public void userIsLoggedOut(boolean automatic) {

    }

    @Override
    public void onServerStateChanged(SessionManager.ServerConnectionState state) {

    }

    /**
     * For GOOGLE_PIN the show flag is ignored: the services screen is forced and position 4 opens
     * without a back-stack entry, or the no-gateway alert appears. Other types do nothing.
     */
    @Override
    public void showProgress(AbstractStartup.StartUpType type, boolean show) {
        switch (type){
            case GOOGLE_PIN:                ServicesActivity.setForceShow(true);

                selectItem(4,false);
                break;

        }
    }

    @Override
    public Activity contextForDialog(AbstractStartup.StartUpType type) {
        Activity mAct = this;

        return mAct;
    }

    /**
     * Re-posts itself every 1000 ms until InitManager reports initialised, then runs initCheck
     * once. For example, if initialisation takes 2.5 s, the third run calls initCheck.
     */
    private void startInitRunnable() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(InitManager.getInstance().isInitialised())
                    initCheck();
                else
                    startInitRunnable();
            }
        }, 1000);
    }

    /**
     * Both startup checks are skipped entirely while the agent is offline.
     */
    private void initCheck() {
        if(EPOSAgent.isOffLine())
            return;

        checkAppRating();
        checkGooglePin();
    }

    /**
     * LOCKED_CLOSED keeps the drawer shut and blocks the swipe gesture; setDrawerUnlock restores
     * it.
     */
    public void setDrawerLock() {
        if (mNavigationDrawer != null)
            mNavigationDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void setDrawerUnlock() {
        if (mNavigationDrawer != null)
            mNavigationDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void fromFirstFragment() {
    }

    public void checkInteractiveNotification() {
        if (mNavigationDrawerFragment != null) {
            mNavigationDrawerFragment.checkInteractiveNotification();
        }
    }

    /**
     * Flashes the tapped row from 20% to full opacity over 200 ms (fillAfter keeps it at full),
     * then opens the item with a back-stack entry.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position, AdapterView<?> adapterView, final View view) {
        AlphaAnimation anim = new AlphaAnimation(0.2f, 1.0f);
        anim.setDuration(200);
        anim.setStartOffset(0);
        anim.setFillAfter(true);
        if (view != null) view.startAnimation(anim);
        selectItem(position, true);
    }

    /**
     * Empty here; onCreate calls it only when online, and subclasses may override it.
     */
    public void initPushNotification() {}

    /**
     * Position map: 0 dashboard, 1 messages, 2 parameters (overridable), 3 account, 4 settings, 5
     * help, 6 disclaimer, 7 logout confirmation, -1 and 100 home. Settings open only when a
     * current gateway exists and is up to date; otherwise an alert shows and the content is
     * unchanged. Any other value finishes the activity, so selectItem(9, true) closes the screen.
     */
    public void selectItem(int position, boolean backstack) {
        Fragment fragment = getHomeFragement();
        if (position == 0) fragment = new DashBoardFragment();
        else if (position == 1) fragment = new MessageFragment();
        else if (position == 2) fragment = getParameterFragment();
        else if (position == 3) fragment = new AccountFragment();
        else if (position == 4) {
            if (GatewayManager.getInstance().getCurrentGateWay() == null || !GatewayManager.getInstance().getCurrentGateWay().isUpToDate()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Connexoon");
                builder.setMessage(R.string.core_errors_js_configurationnogateway);
                builder.setNeutralButton(R.string.config_common_js_ok, null);
                AlertDialog alert = builder.create();
                alert.show();
                return;
            } else {
                fragment = new SettingsFragment();
            }
        }
        else if (position == 5) fragment = new HelpFragment();
        else if (position == 6) fragment = new DisclaimerFragment();
        else if (position == 7) {
            closeDrawerMenu();
            logOutRequest();
            return;
        } else if (position == -1 || position == 100) {
            // keep the home fragment
        } else {
            finish();
            closeDrawerMenu();
            return;
        }

        // Position 100 becomes the welcome FirstFragment only when online; offline it falls back
        // to the home fragment.
        if(position == 100 && !EPOSAgent.isOffLine()){
            closeDrawerMenu();
            fragment = new FirstFragment();

        }

        // Guards against a subclass's getHomeFragement or getParameterFragment returning null.
        if (fragment == null) return;

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Slide animations apply only to user navigation; home and welcome appear without
        // animation. The four resources are enter, exit, pop-enter and pop-exit.
        if (position != -1 && position != 100) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        }

        // With backstack false, as on the Google PIN path, the back key skips this screen.
        if (backstack) fragmentTransaction.addToBackStack(null);
        fragmentTransaction.replace(R.id.content_frame, fragment).commit();
    }

    protected Fragment getParameterFragment() {
        return new ConnexoonParametersFragment();
    }

    private void logOutRequest() {
        showLogoutDialog();
    }

    /**
     * Overridable hook that logout calls before sending its own logout request.
     */
    protected void onLogOut() {
        WeatherHelper.resetInstance();
        EPOSAgent.getEPOSRequestManagerFactory().getRequestManager().startLogoutRequest();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * The flag is set first, so any later onResume redirects to the splash screen. The listener is
     * removed to stop further session callbacks to this instance.
     */
    @Override
    public void sessionExpired() {
        Connexoon.isExpired = true;
       SessionManager.getInstance().unregisterLogoutListener(this);
        WeatherHelper.resetInstance();

        Intent i = getSplashActivityIntent();
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();

    }

    @Override
    public void onConnectionStateChanged(SessionManager.InternetConnectionState state) {
        // A lost connection is handled like expiry, with a toast before the splash restart.
        // CONNECTION_AVAILABLE clears offline mode, and other states are ignored.
        if (state == SessionManager.InternetConnectionState.CONNECTION_NOT_AVAILABLE){
            Toast.makeText(ConnexoonHouseActivity.this, getString(R.string.cantconnectkey), Toast.LENGTH_LONG).show();
            Connexoon.isExpired = true;
            Intent i = getSplashActivityIntent();
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();

        } else if (state == SessionManager.InternetConnectionState.CONNECTION_AVAILABLE)
            EPOSAgent.setIsOffLine(false);
    }

    @Override
    public void onGatewayEvent() {
        checkSandBox();
    }

    /**
     * Posted to mhandler, so the fragment lookup and any dialog run on the thread that created the
     * activity. It acts only with a non-empty username and a ConnexoonFragment in the container. A
     * failed syncSandBox while the last state was alive shows the dialog; otherwise the dialog is
     * dismissed.
     */
    private void checkSandBox() {
        mhandler.post(new Runnable() {

            @Override
            public void run() {
                String username = ConfigManager.getInstance().getUserName();
                Fragment settingsfragment = getSupportFragmentManager().findFragmentById(R.id.container);
                if (!TextUtils.isEmpty(username) && settingsfragment != null && settingsfragment instanceof ConnexoonFragment) {
                    if (!((ConnexoonFragment) settingsfragment).syncSandBox() && lastGatewayStateWasAlive) {
                        showGatewaySyncFailedDialog();
                    } else {
                        if (sandboxDialog != null && sandboxDialog.isShowing()) sandboxDialog.dismiss();
                        lastGatewayStateWasAlive = true;
                    }
                }
            }

        });
    }

    /**
     * Quick check from the gateway's alive flag; a null gateway leaves the dialog as it is. The
     * posted fragment check always follows.
     */
    private void checkSandBox(boolean fromOnResume) {
        Gateway gateway = GatewayManager.getInstance().getCurrentGateWay();
        if (gateway != null && !gateway.isAlive())
            showGatewaySyncFailedDialog();
        else if (gateway != null && gateway.isAlive()) {
            if (sandboxDialog != null && sandboxDialog.isShowing()) sandboxDialog.dismiss();
        }
        checkSandBox();
    }

    @Override
    public void onGatewaySyncFailedEvent() {
        checkSandBox();
    }

    /**
     * Non-cancelable, so only the OK button closes it. The transparent window background lets the
     * layout's own shape show.
     */
    public void showGatewaySyncFailedDialog() {
        if (sandboxDialog != null && sandboxDialog.isShowing()) return;
        lastGatewayStateWasAlive = false;
        sandboxDialog = new Dialog(this);
        sandboxDialog.setCancelable(false);
        sandboxDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sandboxDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        sandboxDialog.setContentView(R.layout.dialog_onebutton);
        TextView text_message = (TextView) sandboxDialog.findViewById(R.id.txt_dialog_device);
        Button btn_ok = (Button) sandboxDialog.findViewById(R.id.button_register);
        text_message.setText(R.string.core_errors_js_gatewaysyncfailed);
        btn_ok.setText(getString(R.string.config_common_js_ok));
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sandboxDialog.dismiss();
            }
        });
        sandboxDialog.show();
    }

    /**
     * Target for the expiry and lost-connection restarts; public so callers can reuse it.
     */
    public Intent getSplashActivityIntent() {
        Intent i = new Intent(this, ConnexoonSplashActivity.class);
        return i;
    }

    /**
     * Order: block widgets, clear the SSO tokens for the first server URL and the saved login, run
     * the onLogOut hook, unregister from the session, send the logout request, reset the weather
     * helper, then finish.
     */
    private void logout() {
        ConnexoonWidgetManager.BLOCK_ALL = true;
        SSOLoginManager.Companion.getInstance().clearTokensForLogin(Connexoon.serverUrl[0], LocalPreferenceManager.getInstance().getLogin());
        ConnexoonHouseActivity.this.onLogOut();
        SessionManager.getInstance().unregisterLogoutListener(this);
        EPOSAgent.getEPOSRequestManagerFactory().getRequestManager().startLogoutRequest();
        WeatherHelper.resetInstance();
        ConnexoonHouseActivity.this.finish();
    }

    /**
     * Yes runs logout(); No or the back key only closes the dialog.
     */
    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.deconnexionmessagekey);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.config_common_js_yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                logout();
            }

        });
        builder.setNegativeButton(R.string.config_common_js_no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public boolean isCallPermission() {
        return isPermission(Manifest.permission.CALL_PHONE);
    }

    public boolean isStoragePermission() {
        return isPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public boolean isCameraPermission() {
        return isPermission(Manifest.permission.CAMERA);
    }

    /**
     * Below Android 6.0 (M) permissions are granted at install, so this returns true. From M
     * onward it returns true when PermissionManager reports the permission present.
     */
    public boolean isPermission(String permissionString) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionManager.getInstance().isPermissionPresent(this, permissionString)) return true;
            return (isAlreadyHandled(permissionString)) ? !PermissionManager.getInstance().isDenied(permissionString) : false;

        }
        return true;
    }

    /**
     * The result arrives in onRequestPermissionsResult.
     */
    public void requestCallPermission() {
        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, PERMISSION_CALL);
    }

    public void requestStoragePermission() {
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_EXTERNAL_STORAGE);
    }

    public void requestCameraPermission() {
        requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA);
    }

    /**
     * A permission is handled when it is granted or recorded as denied by an earlier result.
     */
    public boolean isAlreadyHandled(String permission) {
        if (PermissionManager.getInstance().isPermissionPresent(this, permission)) return true;
        return PermissionManager.getInstance().isDenied(permission);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first entry is read, since each request asks for one permission.
        if (requestCode == Connexoon.PERMISSION_CALL) {
            PermissionManager.getInstance().setDenied(permissions[0], grantResults[0]);
        } else if (requestCode == Connexoon.PERMISSION_CAMERA) {
            PermissionManager.getInstance().setDenied(permissions[0], grantResults[0]);
        } else if (requestCode == Connexoon.PERMISSION_EXTERNAL_STORAGE) {
            PermissionManager.getInstance().setDenied(permissions[0], grantResults[0]);
        } else if (requestCode == Connexoon.PERMISSION_EXTERNAL_STORAGE_READ) {
            PermissionManager.getInstance().setDenied(permissions[0], grantResults[0]);
        }
        else if (requestCode == Connexoon.PERMISSION_CODE_FINE_LOCATION) {

            // Empty arrays mean the request was interrupted, so nothing is recorded.
            if (permissions.length == 0 && grantResults.length == 0) {

            } else {
                PermissionManager.getInstance().setDenied(permissions[0], grantResults[0]);
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // After a denial, a false rationale means the user chose not to be asked
                    // again, so the permission is marked never-show and a settings hint appears.
                    // Otherwise the mark is cleared and a shorter notice is shown.
                    if (!shouldShowRequestPermissionRationale(permissions[0])) {
                        LocalPreferenceManager.getInstance().neverShowForPermission(permissions[0], true);
                        Toast.makeText(Connexoon.CONTEXT, "Location feature won't work unless you grant the permission by going to your app in the setting and granting permission", Toast.LENGTH_SHORT).show();
                    } else {
                        LocalPreferenceManager.getInstance().neverShowForPermission(permissions[0], false);
                        Toast.makeText(Connexoon.CONTEXT, R.string.connexoon_access_location_service_deny, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}
