/*
 * Runs the sign-in screen: it restores saved credentials, asks for runtime permissions one at a
 * time, and passes the typed login and password to the LoginManager singleton, acting as its
 * LoginListener. The connect button's progress value also serves as its state: 0 is idle, 50 means
 * a login is running, -1 is shown briefly after an error, and 100 means success. onLoginFinished
 * either saves the credentials and opens the next screen through the startActivity hook, or maps
 * the init error to a toast, dialog or snackbar at most once until the next connect press. The
 * activityFinished, alreadyStarted and userExit flags carry state between the click handler, the
 * delayed runnables and that callback. Quick taps on the logo, the demo button and the account
 * links all branch off the same click handler.
 */
package com.lorvivik.connexoon.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.drarefen.epos.agent.EPOSAgent;
import com.drarefen.epos.manager.InitManager;
import com.drarefen.epos.models.EPError;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.ConnexoonServer;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.helper.GatewayHelper;
import com.lorvivik.connexoon.manager.LocalPreferenceManager;
import com.lorvivik.connexoon.manager.LoginManager;
import com.lorvivik.connexoon.manager.PermissionManager;
import com.lorvivik.connexoon.migration.TaHomaMigrationManager;
import com.lorvivik.connexoon.sso.SSOLoginManager;
import com.lorvivik.connexoon.ui.external.circularprogressbutton.CircularProgressButton;
import com.lorvivik.connexoon.utils.ActivityUtils;
import com.lorvivik.drarefen.ui.FocusEditText;
import com.lorvivik.drarefen.utils.LocaleUtils;
import com.lorvivik.drarefen.utils.UiUtils;

import java.util.Calendar;
import java.util.Locale;

public class ConnexoonLoginActivity extends ConnexoonActivity implements View.OnClickListener, TextWatcher, View.OnFocusChangeListener,
        FocusEditText.EditTextImeBackListener, LoginManager.LoginListener {
    public final static String TAG = ConnexoonLoginActivity.class.getSimpleName();
    /**
     * Delay in ms before setNoInternet shows its error.
     */
    private final int SHOW_LOGIN_DELAY = 1000;
    /**
     * Progress values of the connect button: 0 is idle and -1 is the error state; the click
     * handler also uses 50 for a running login, and onLoginFinished uses 100 for success.
     */
    private final int BUTTON_RESET = 0;
    private final int BUTTON_ERROR = -1;

    /**
     * Handler used for the delayed error, no-internet and button-reset runnables.
     */
    private final Handler handler = new Handler();
    /**
     * Request code given to the Play services error dialog; onActivityResult re-runs the check
     * when this code comes back.
     */
    private final int PLAY_SERVICES_RESOLUTION_REQUEST = 100;
    private CircularProgressButton mConnect;
    private FocusEditText mLogin;
    private FocusEditText mPassword;
    private TextView mVersion;

    /**
     * Set by the back button; a login that succeeds afterwards consumes the flag and neither saves
     * credentials nor opens the next screen.
     */
    private boolean userExit = false;
    /**
     * Marks the running login as the demo one, so success does not move the connect button to 100.
     */
    private boolean isDemoClicked = false;

    /**
     * Lets an init error be reported at most once; it is cleared when the connect button starts a
     * login and set on success or on the first reported error.
     */
    private boolean alreadyStarted = false;
    /**
     * Set once the next screen is opened, so it starts only once and a late no-internet runnable
     * stays silent; onResume clears it.
     */
    private Boolean activityFinished = false;
    /**
     * Tap state for handleLogoClick: the number of quick taps so far, and the times of the series
     * start and of the last tap, both -1 when no series is running.
     */
    private int count = 0;
    private long clickTime = -1;
    private long clickPreviousTime = -1;
    private Button mDemo;
    private TextView mForgotPas;
    private TextView mCreateAcc;
    private ImageView mLogo;
    private ImageView loginImage;
    private ImageView passwordImage;

    /**
     * Hides the forgot-password, create-account and version views when either field gains focus;
     * onImeBack and resetLayout show them again.
     */
    private final View.OnFocusChangeListener mFocusChangedListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (b)
                UiUtils.viewVisibility(View.GONE, mForgotPas, mCreateAcc, mVersion);
        }
    };

    /**
     * Masking with IME_MASK_ACTION keeps only the action bits of actionId. Next moves focus from
     * the login field to the password field, and Done restores the layout; returning false lets
     * the default editor handling run as well.
     */
    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            switch (actionId & EditorInfo.IME_MASK_ACTION) {
                case EditorInfo.IME_ACTION_NEXT:
                    mLogin.clearFocus();
                    mPassword.requestFocus();
                    break;
                case EditorInfo.IME_ACTION_DONE:
                    resetLayout();
                    break;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keep the keyboard hidden on start and pan the window when it shows
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ActivityUtils.setDefaultOrientation(this);
        setContentView(R.layout.activity_login);

        mLogo = (ImageView) findViewById(R.id.logo_login);
        mLogin = (FocusEditText) findViewById(R.id.editText_Login);
        mPassword = (FocusEditText) findViewById(R.id.editText_Password);
        mConnect = (CircularProgressButton) findViewById(R.id.button_connect);
        mDemo = (Button) findViewById(R.id.btn_demo);
        mVersion = (TextView) findViewById(R.id.text_version_login);
        mForgotPas = (TextView) findViewById(R.id.forgot_password);
        mCreateAcc = (TextView) findViewById(R.id.create_account);
        final ImageView mLogoSpecial = (ImageView) findViewById(R.id.logo_special);
        loginImage = findViewById(R.id.img_login);
        passwordImage = findViewById(R.id.img_pass);

        mLogoSpecial.setVisibility(View.GONE);

        // A brand logo is shown only for the ACCESS app type, and only when the helper returns a
        // positive resource id.
        if (Connexoon.APP_TYPE == Connexoon.Type.ACCESS) {
            final int id = GatewayHelper.getSpecialBrandForLogin();
            if (id > 0) {
                mLogoSpecial.setVisibility(View.VISIBLE);
                mLogoSpecial.setImageResource(id);
            }
        }

        setOnclick(this,
                mLogin,
                mDemo,
                mConnect,
                mForgotPas,
                mLogo,
                mCreateAcc, findViewById(R.id.info_bottom_info));

        mLogin.addTextChangedListener(this);
        mPassword.addTextChangedListener(this);

        mPassword.setTypeface(Typeface.DEFAULT);
        mConnect.setIndeterminateProgressMode(true);
        mConnect.setDrawingCacheBackgroundColor(Connexoon.APP_COLOR);
        mConnect.setBackgroundColor(Connexoon.APP_COLOR);
        mConnect.setStrokeColor(Connexoon.APP_COLOR);
        mVersion.setText("Connexoon : " + Connexoon.getBuild());

        mForgotPas.setText(Connexoon.CONTEXT.getString(R.string.forgottenpassword) + " ?");

        // The result is ignored here; a failure only shows the resolution dialog.
        checkPlayServices();

        // Prefills the fields from the stored login and password; null or empty values leave the
        // fields as the layout defines them.
        String login = LocalPreferenceManager.getInstance().getLogin();
        if (!TextUtils.isEmpty(login))
            mLogin.setText(login);

        String password = LocalPreferenceManager.getInstance().getLoginPassword();
        if (!TextUtils.isEmpty(password))
            mPassword.setText(password);

        mLogin.setOnEditTextImeBackListener(this);
        mPassword.setOnEditTextImeBackListener(this);

        mLogin.setOnFocusChangeListener(mFocusChangedListener);
        mPassword.setOnFocusChangeListener(mFocusChangedListener);

        mLogin.setOnEditorActionListener(mEditorActionListener);
        mPassword.setOnEditorActionListener(mEditorActionListener);

        // Runtime permission requests exist only from Android 6 (M) on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            checkForPermissions();
    }

    /**
     * Clears focus from both fields 500 ms later, after resetLayout has already moved focus to the
     * connect button.
     */
    private void clearFocusAnimate() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mLogin.clearFocus();
                mPassword.clearFocus();
            }
        }, 500);
    }

    @Override
    public void onImeBack(FocusEditText focusEditText) {
        mLogin.clearFocus();
        mPassword.clearFocus();
        UiUtils.viewVisibility(View.VISIBLE, mForgotPas, mCreateAcc, mVersion);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PLAY_SERVICES_RESOLUTION_REQUEST)
            checkPlayServices();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to this screen clears the agent managers, clears the finished flag and shows
        // the connect button again.
        EPOSAgent.clearManagers();
        activityFinished = false;
        hideButtons(false);
        resetLayout();
        // When a server is selected, it replaces the server list with a one-element array. Tokens
        // cached for the stored login on that server are then cleared, and a missing login is
        // passed as an empty string.
        if (LocalPreferenceManager.getInstance().getSelectedServer() != null)
            Connexoon.serverUrl = new String[]{LocalPreferenceManager.getInstance().getSelectedServer()};
        String login = LocalPreferenceManager.getInstance().getLogin();
        if (TextUtils.isEmpty(login))
            login = "";
        SSOLoginManager.Companion.getInstance().clearTokensForLogin(Connexoon.serverUrl[0], login);
    }

    @Override
    protected void onDestroy() {
        // Hides the keyboard while the window still exists.
        hideKeyboard();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Clears the app managers and sends the task to the background instead of finishing the
        // activity; userExit lets a login still in progress end without opening the next screen.
        userExit = true;
        Connexoon.clearManagers();
        moveTaskToBack(true);
    }

    private void resetLayout() {
        UiUtils.viewVisibility(View.VISIBLE, mForgotPas, mCreateAcc, mVersion);
        clearFocusAnimate();
        mConnect.requestFocus();
    }

    public void hideKeyboard() {
        // Only a focused view has a window token to hide the keyboard from; resetLayout runs
        // either way.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            try {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        resetLayout();
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the view id to handle the logo, bottom info, account links, connect button
        // and demo button.
        if (view.getId() == R.id.logo_login) {
            handleLogoClick();
        } else if (view.getId() == R.id.info_bottom_info) {
            startCommercial();
        } else if (view.getId() == R.id.forgot_password) {
            if (LocalPreferenceManager.getInstance().getSelectedServer() != null)
                Connexoon.serverUrl = new String[]{LocalPreferenceManager.getInstance().getSelectedServer()};
            String lang = Connexoon.getModulatedLocaleString(Locale.getDefault().getLanguage());
            // The language segment of the link is replaced by the device language from
            // getModulatedLocaleString. The production account address is used only when the first
            // server entry equals the compared server constant; otherwise the other address is
            // kept.
            String url = "https://account-staging.example/fr/lost-password".replace("/fr/", "/" + lang + "/");
            if (Connexoon.serverUrl != null && Connexoon.serverUrl[0].equals(ConnexoonServer.TAHOMA[0])) {
                url = "https://account.example/fr/lost-password".replace("/fr/", "/" + lang + "/");
            }
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else if (view.getId() == R.id.create_account) {
            if (LocalPreferenceManager.getInstance().getSelectedServer() != null)
                Connexoon.serverUrl = new String[]{LocalPreferenceManager.getInstance().getSelectedServer()};
            String lang = LocaleUtils.getModulatedLocaleString(Locale.getDefault().getLanguage());
            // Uses the same language substitution as above and picks the production address when
            // isProdServer() is true.
            String url = "https://account-staging.example/fr/".replace("/fr/", "/" + lang + "/");
            if (Connexoon.isProdServer()) {
                url = "https://account.example/fr/".replace("/fr/", "/" + lang + "/");
            }
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else if (view.getId() == R.id.button_connect) {
            hideKeyboard();
            // A login needs the storage write permission to be granted or recorded as denied;
            // otherwise the permission chain restarts with a fresh retry count and the click ends.
            if (!isAlreadyHandled(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionCount = 0;
                checkForPermissions();
                return;
            }
            // Only an idle button starts a login. Example: with an empty login the button moves to
            // 50, then setError sets -1 and returns it to 0 after 500 ms, with a bad-credentials
            // toast.
            if (mConnect.getProgress() == 0) {
                alreadyStarted = false;
                mConnect.setProgress(50);
                String login = mLogin.getText().toString().trim();
                String password = mPassword.getText().toString().trim();
                if (TextUtils.isEmpty(login) || TextUtils.isEmpty(password)) {
                    setError();
                    Toast.makeText(getApplicationContext(), R.string.tahoma_view_login_login_js_errors_bad_credentials, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // Tokens cached for this login on the current server are cleared before the
                    // new login, which starts only when the device is online.
                    SSOLoginManager.Companion.getInstance().clearTokensForLogin(Connexoon.serverUrl[0], login);
                    if (Connexoon.isOnline())
                        LoginManager.Companion.getInstance().startLogin(login, password, this, false);
                    else
                        setNoInternet();
                }
            } else if (mConnect.getProgress() == BUTTON_ERROR) {
                // Pressing the button in its error state resets it to idle and shows it again 300
                // ms later; a press while a login runs (50) or after success (100) starts nothing.
                mConnect.setProgress(0);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideButtons(false);
                    }
                }, 300);
            }
            // Any connect press ends demo mode, so a later success sets the button to 100.
            isDemoClicked = false;
        } else if (view.getId() == R.id.btn_demo) {
            // The demo login uses fixed credentials with the last argument true, and it skips both
            // the permission gate and the button progress.
            isDemoClicked = true;
            LoginManager.Companion.getInstance().startLogin("demo", "", this, true);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Clears both icon selections first, so at most one icon is selected: the one whose field
        // has focus.
        loginImage.setSelected(false);
        passwordImage.setSelected(false);
        if (v.getId() == R.id.editText_Login) {
            loginImage.setSelected(hasFocus);
        } else if (v.getId() == R.id.editText_Password) {
            passwordImage.setSelected(hasFocus);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Editing either field clears an error state and keeps the connect button visible.
        if (mConnect.getProgress() == BUTTON_ERROR)
            mConnect.setProgress(BUTTON_RESET);
        hideButtons(false);
    }

    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        // Any result other than SUCCESS returns false; only user-resolvable errors show the
        // non-cancelable dialog, which reports back through onActivityResult.
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                Dialog dialog = googleAPI.getErrorDialog(this, result, PLAY_SERVICES_RESOLUTION_REQUEST);
                if (dialog != null) {
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
            return false;
        }
        return true;
    }


    /**
     * Returns true when every needed permission is granted or recorded as denied; otherwise it
     * asks for the next one and returns false.
     */
    private boolean checkForPermissions() {
        if (!isAllDone()) {
            requestRequiredPermission();
        } else
            return true;
        return false;
    }

    /**
     * Counts the chained permission re-checks; onRequestPermissionsResult stops chaining once the
     * count exceeds 4, and the connect button resets it.
     */
    private int permissionCount = 0;

    public boolean isAllDone() {
        // Storage write and fine location are always required; storage read is required only from
        // Jelly Bean on.
        if (isAlreadyHandled(Manifest.permission.WRITE_EXTERNAL_STORAGE) && isAlreadyHandled(Manifest.permission.ACCESS_FINE_LOCATION)
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN || isAlreadyHandled(Manifest.permission.READ_EXTERNAL_STORAGE)))
            return true;
        return false;
    }

    public boolean isAlreadyHandled(String permission) {
        // A permission counts as handled when it is granted or when PermissionManager has recorded
        // it as denied, so a refusal does not stop the flow on every later check.
        if (PermissionManager.getInstance().isPermissionPresent(this, permission))
            return true;
        else
            return PermissionManager.getInstance().isDenied(permission);
    }

    /**
     * Requests at most one permission per call, in the order storage write, fine location, storage
     * read, so each system dialog answers through onRequestPermissionsResult before the next
     * request. Write is asked for whenever it is not granted, while location and read are skipped
     * once recorded as denied.
     */
    public void requestRequiredPermission() {
        boolean showRequest = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionManager.getInstance().isPermissionPresent(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Connexoon.PERMISSION_EXTERNAL_STORAGE);
            showRequest = true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isAlreadyHandled(Manifest.permission.ACCESS_FINE_LOCATION) && !showRequest) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Connexoon.PERMISSION_CODE_FINE_LOCATION);
            showRequest = true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isAlreadyHandled(Manifest.permission.READ_EXTERNAL_STORAGE) && !showRequest) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, Connexoon.PERMISSION_EXTERNAL_STORAGE_READ);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Records the result for the first permission of the answered request, then asks for the
        // next missing one. Example: after five re-checks permissionCount is 5, which exceeds 4,
        // so the chain stops until the connect button restarts it.
        if (requestCode == Connexoon.PERMISSION_EXTERNAL_STORAGE || requestCode == Connexoon.PERMISSION_CODE_FINE_LOCATION || requestCode == Connexoon.PERMISSION_EXTERNAL_STORAGE_READ) {
            if (permissions.length > 0) {
                PermissionManager.getInstance().setDenied(permissions[0], grantResults[0]);
                if (permissionCount > 4)
                    return;
                checkForPermissions();
                permissionCount++;
            }
        }
    }

    /**
     * Target of the repeated-tap gesture on the logo.
     */
    protected void openEnvironmentActivity() {
        startActivity(new Intent(this, EnvironmentActivity.class));
    }

    protected void setLogo(int resId) {
        mLogo.setImageResource(resId);
    }


    /**
     * Changes the idle color of the connect button and always returns it to progress 0.
     */
    protected void setLoginButtonColor(ButtonColor buttonColor) {
        ColorStateList colorStateList = null;
        switch (buttonColor) {
            case ORANGE:
                colorStateList = ContextCompat.getColorStateList(Connexoon.CONTEXT, R.color.button_connect_orange);
                break;
            case RED:
                colorStateList = ContextCompat.getColorStateList(Connexoon.CONTEXT, R.color.button_connect_red);
                break;
            case GREEN:
                colorStateList = ContextCompat.getColorStateList(Connexoon.CONTEXT, R.color.button_connect_green);
                break;
        }
        if (colorStateList != null)
            mConnect.setIdleColorState(colorStateList);
        mConnect.setProgress(0);
    }


    public enum ButtonColor {ORANGE, RED, GREEN}

    /**
     * Empty here; it does nothing unless a subclass overrides it.
     */
    public void startCommercial() {

    }

    private void updatePreferences() {
        // Nothing is stored while the agent is offline. Otherwise the trimmed credentials are
        // saved, the server list is taken from the selected server, and tokens cached for the
        // stored login are cleared.
        if (EPOSAgent.isOffLine())
            return;
        String login = mLogin.getText().toString().trim();
        String password = mPassword.getText().toString().trim();
        LocalPreferenceManager.getInstance().setLogin(login, password);
        if (LocalPreferenceManager.getInstance().getSelectedServer() != null) {
            Connexoon.serverUrl = new String[]{LocalPreferenceManager.getInstance().getSelectedServer()};
        }
        String finalLogin = LocalPreferenceManager.getInstance().getLogin();
        SSOLoginManager.Companion.getInstance().clearTokensForLogin(Connexoon.serverUrl[0], finalLogin);
    }

    // Several quick taps on the logo open the environment screen
    private void handleLogoClick() {
        // A tap counts only when it comes within 1000 ms of the previous one. Example: six taps
        // 400 ms apart give counts 0, 1, 2, 3, 4 and 5, and the sixth tap opens the environment
        // screen. A slower tap resets the series without starting a new one, so the tap after it
        // starts the next series.
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (clickTime == -1)
            clickPreviousTime = clickTime = currentTime;
        else if (clickPreviousTime != -1 && clickPreviousTime + 1000 > currentTime) {
            clickPreviousTime = currentTime;
            count++;
        } else {
            count = 0;
            clickPreviousTime = clickTime = -1;
        }

        Log.d(TAG, "click count " + count);
        if (count < 5)
            return;

        // Clears the series so that six new quick taps are needed again.
        count = 0;
        clickPreviousTime = clickTime = -1;
        openEnvironmentActivity();
    }

    protected void setApplicationMessage(String message) {
    }

    /**
     * Invisible rather than gone keeps the button's space in the layout; every call shown passes
     * false.
     */
    private void hideButtons(boolean hide) {
        mConnect.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
    }

    private void setNoInternet() {
        // Shows the error after SHOW_LOGIN_DELAY unless the next screen has already opened, and
        // also removes the stored auto-connect key.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activityFinished)
                    return;
                setError();
                LocalPreferenceManager.getInstance().removeKey("Login_autoconnectConx");
                Toast.makeText(getApplicationContext(), R.string.cantconnectkey, Toast.LENGTH_SHORT).show();
            }
        }, SHOW_LOGIN_DELAY);
    }

    private void setError() {
        // Shows the error state for 500 ms, then returns the button to idle and makes it visible.
        mConnect.setProgress(BUTTON_ERROR);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mConnect.setProgress(BUTTON_RESET);
                hideButtons(false);
            }
        }, 500);
    }

    private void openMainActivity() {
        // Any migration status other than UNKNOWN blocks navigation: the button is reset and the
        // blocking dialog is shown instead.
        if (TaHomaMigrationManager.INSTANCE.getMigrationStatus() != TaHomaMigrationManager.MigrateStatus.UNKNOWN) {
            mConnect.setProgress(0);
            hideButtons(false);
            TaHomaMigrationManager.INSTANCE.showAppBlockedDialog(this);
            return;
        }
        // Detaching the listener and setting activityFinished make the startActivity hook run only
        // once, however many success callbacks arrive.
        mConnect.setOnClickListener(null);
        if (activityFinished) return;
        activityFinished = true;
        startActivity();

    }

    /**
     * Empty hook called on a successful login to open the next screen; it does nothing unless
     * overridden.
     */
    protected void startActivity() {
    }

    @Override
    public boolean proceedWithLogin() {
        // Delegates to proceesWithLoginn, which returns true here.
        return proceesWithLoginn();
    }

    @Override
    public void onLoginFinished(boolean success, EPError epError, InitManager.InitError initError) {
        // On success the demo button loses its listener; if back was pressed meanwhile, the method
        // returns before saving anything.
        if (success) {
            alreadyStarted = true;
            if (!isDemoClicked)
                mConnect.setProgress(100);
            mDemo.setOnClickListener(null);
            if (userExit) {
                userExit = false;
                return;
            }
            updatePreferences();
            openMainActivity();
        } else if (initError != null) {
            // The button shows the error only while the next screen is not open; a message follows
            // only for the first error since the last connect press.
            if (!activityFinished)
                setError();
            if (!alreadyStarted) {
                alreadyStarted = true;

                // Maps the init error to a string resource. The value -1 marks cases that have
                // already shown a dialog or snackbar, and unlisted errors keep the unknown-error
                // text.
                int msg = R.string.tahoma_view_login_login_js_errors_unknown_error;
                if (initError == InitManager.InitError.errorServer || initError == InitManager.InitError.errorPairingMode) {
                    msg = R.string.technical_error;
                } else if (initError == InitManager.InitError.errorBadCredentials || initError == InitManager.InitError.errorNotAuthenticated) {
                    msg = R.string.badcredentials;
                } else if (initError == InitManager.InitError.errorAccountLock) {
                    msg = R.string.error_sso_too_many_attempts;
                } else if (initError == InitManager.InitError.errorProductNotActivated) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.error_sso_activate_connexoon_action);
                    builder.setMessage(R.string.error_sso_activate_account_first_connexoon);
                    builder.setPositiveButton(R.string.tahoma_common_js_activate, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            openViewLink("https://account.example", ConnexoonLoginActivity.this);
                        }
                    });
                    builder.setNegativeButton(R.string.closekey, null);
                    builder.create().show();
                    msg = -1;
                } else if (initError == InitManager.InitError.errorCustomMessage) {
                    // A custom-message error without text falls back to the unknown-error toast;
                    // otherwise its text is shown in a snackbar on the container view.
                    if (initError.getErrorValue() == null) {
                        msg = R.string.tahoma_view_login_login_js_errors_unknown_error;
                    } else {
                        msg = -1;
                        getSnackBar(findViewById(R.id.container), initError.getErrorValue()).show();
                    }
                } else if (initError == InitManager.InitError.errorServerDown) {
                    msg = R.string.core_errors_js_error5xx;
                }

                if (msg != -1)
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        } else if (epError != null
                && ("INCOMPATIBLE-TYPE".equalsIgnoreCase(epError.getErrorCode()) || "RESTRICTED_GATEWAY".equalsIgnoreCase(epError.getErrorCode()))) {
            // For the INCOMPATIBLE-TYPE and RESTRICTED_GATEWAY codes, compared without regard to
            // case, a logout request is sent, followed by the error state and a long toast; other
            // failures without an init error show nothing.
            EPOSAgent.getEPOSRequestManagerFactory().getRequestManager().startLogoutRequest();

            Log.d(TAG, " Cannot connect to connexoon account");
            setError();
            Toast.makeText(getApplicationContext(), R.string.connexoon_connection_restricted_alert, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean proceedWithLocalInit() {
        return false;
    }

    /**
     * Empty here; it does nothing unless overridden.
     */
    protected void initBeforeLogin() {

    }

    /**
     * Empty here; it does nothing unless overridden.
     */
    protected void initCrashlyticsWithLogin(String login, boolean isDemo) {

    }

    @Override
    public Application getApplicationForGaltalor() {
        return getApplication();
    }

    /**
     * Default answer that proceedWithLogin returns.
     */
    public boolean proceesWithLoginn() {
        return true;
    }

    /**
     * Of the TextWatcher methods, only afterTextChanged does any work.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * A null activity is ignored; a failure to start the view intent, such as no app handling the
     * link, is caught and printed.
     */
    public void openViewLink(String link, Activity activity) {
        if (activity == null)
            return;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
