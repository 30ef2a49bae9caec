/*
 * Shows a reversed, looping Lottie animation while the app either waits two seconds (no stored
 * login) or starts a login with stored credentials through InitManager. The animation update
 * listener decides when to leave: it calls init() once initSuccess is set and the pass nears its
 * end, or after the loop counter passes 12. On the login path, onInitSuccess starts ConfigManager,
 * onInitError falls back to the login screen after two seconds, and onSuccess, one second later,
 * checks migration and gateway compatibility before opening the main screen. isAlreadyDone is
 * shared by these paths so only the first one navigates, and every destination is an empty
 * protected hook for subclasses.
 */
package com.lorvivik.connexoon.activities;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.drarefen.epos.listeners.InitListener;
import com.drarefen.epos.manager.InitManager;
import com.drarefen.epos.manager.PollManager;
import com.drarefen.epos.models.EPError;
import com.drarefen.epos.models.local.EPLoginCredential;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.conditionGroups.LocalConditionGroupManager;
import com.lorvivik.connexoon.config.ConfigManager;
import com.lorvivik.connexoon.manager.FeaturesManagerConnexoonManager;
import com.lorvivik.connexoon.manager.LocalInteractiveNotificationManager;
import com.lorvivik.connexoon.manager.LocalPreferenceManager;
import com.lorvivik.connexoon.manager.LoginManager;
import com.lorvivik.connexoon.migration.TaHomaMigrationManager;
import com.lorvivik.connexoon.utils.AnimationUtils;

@Deprecated
public class ConnexoonSplashActivity extends ConnexoonActivity implements  InitListener, ConfigManager.ConfigInitializedListener {

    private LottieAnimationView mAnimationView;
    /**
     * isAlreadyDone becomes true once init(), onInitSuccess or onInitError has acted, and the
     * posted callbacks check it first; initSuccess is only set by the two-second timer in onCreate
     * and read by the animation listener.
     */
    private boolean isAlreadyDone = false, initSuccess = false;
    /**
     * Counts listener frames whose animated value is above 0.99; more than 12 ends the splash even
     * if nothing set initSuccess.
     */
    private int loops=0;
    /**
     * Bound to the looper of the thread that builds the activity, so the InitManager callbacks
     * below run their work there.
     */
    private final Handler handler=new Handler();

    /**************
     * CYCLE DE VIE
     **************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TaHomaMigrationManager.INSTANCE.setCheckMigrationForce(false);
        setContentView(R.layout.activity_splash);

        mAnimationView = findViewById(R.id.animation_view);
        setLottieAnimation();

        clearNotification();

        loops = 0;

        // With no stored login there is nothing to initialize, so the timer only lets the
        // animation reach its next end point before init() is called.
        if (TextUtils.isEmpty(LocalPreferenceManager.getInstance().getCurrentLogin())) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    initSuccess = true;
                }
            }, 2000);
        } else {
            login();
        }
    }

    /* prépare l'animation **/
    private void setLottieAnimation() {

        // A negative speed plays the composition backwards, which is why the listener below treats
        // values near 0 as the end of a pass.
        mAnimationView.setSpeed(-1);
        mAnimationView.setVisibility(View.VISIBLE);
        mAnimationView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));

        mAnimationView.setRepeatMode(-1);
        mAnimationView.setRepeatCount(20);
        mAnimationView.playAnimation();

        mAnimationView.addAnimatorUpdateListener((animation) -> {
            // For example, an animated value of 0.995 gives 99.5, which is above 99 and counts as
            // one loop.
            float progress = (float) animation.getAnimatedValue()*100;
            if (progress>99)
                loops++;
            if (loops>12){
                mAnimationView.cancelAnimation();
                init();
                // Reset after leaving so a late listener frame cannot call init() a second time.
                initSuccess=false;
                loops=0;
               return;
            }
            // Converts the backwards progress into a forward percentage: a value of 0.005 gives
            // round(99.5) = 100 and 0.01 gives 99, so init() fires only in roughly the last 1.5%
            // of a pass.
            int value = Math.round(100 - (float) animation.getAnimatedValue()*100);
            // L'animation va de 1 a 0 pour changer de scene a 0
            if ((value>=99) && initSuccess) {
                mAnimationView.cancelAnimation();
                init();
                initSuccess=false;
            }
        });
    }

    /**
     * isAlreadyDone is set true on both paths, so a later onInitSuccess or
     * onInitError callback is ignored there.
     */
    private void init(){
        if (LocalPreferenceManager.getInstance().showCommercialIfFirst()) {
            isAlreadyDone = true;
            startCommercialActivity();
        } else {
            isAlreadyDone = true;
            startLoginActivity();
        }
    }

    /*************************
     * LOGIQUE DE L'ACTIVITE *
     *************************/
    protected void login() {
        // Clears polling and the expired and demo flags so state from an earlier session does not
        // leak into this login.
        PollManager.getInstance().clear();
        Connexoon.isExpired = false;
        Connexoon.setDemoMode(false);
        // Registered before startLogin so that no InitManager callback is missed.
        InitManager.getInstance().registerListener(this);

        final String login = LocalPreferenceManager.getInstance().getCrypte("lqdoqsginConx");
        final String password = LocalPreferenceManager.getInstance().getCrypte("paswxswokqrdConx");

        // A server saved in preferences replaces the default list; the credential below always
        // uses its first entry.
        if (LocalPreferenceManager.getInstance().getSelectedServer() != null) {
            Connexoon.serverUrl = new String[]{LocalPreferenceManager.getInstance().getSelectedServer()};
        }

        Connexoon.CurrentLogin = login;
        // Subclass hook, run after CurrentLogin is set and before the credential is built.
        initBeforeLogin();

        EPLoginCredential credential = new EPLoginCredential.UserIdPassword(login, password)
                .serverUrl(Connexoon.serverUrl[0])
                .initMask(LoginManager.getInstance().getInitMask())
                .cache(LoginManager.getInstance().getCacheInitMask(), InitManager.InitCache.PREFERENCE);
        InitManager.getInstance().startLogin(credential);
    }

    /*****************************************
     * IMPLEMENTATION LISTENER INITIALISATION *
     *****************************************/
    @Override
    public void onInitSuccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isAlreadyDone){
                    return;}
                // Clears ConfigManager and registers this activity before initialize(), so the
                // completion callback reaches onSuccess and not a stale listener.
                ConfigManager.getInstance().clear();
                ConfigManager.getInstance().registerListener(ConnexoonSplashActivity.this);
                ConfigManager.getInstance().initialize();
                isAlreadyDone = true;
            }
        });
    }

    @Override
    public void onInitError(InitManager.InitError error, EPError epError) {
        // The two-second delay leaves the animation on screen before falling back; the
        // isAlreadyDone check drops the error if another path already navigated.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAlreadyDone) return;
                isAlreadyDone = true;
                InitManager.getInstance().unregisterListener(ConnexoonSplashActivity.this);
                mAnimationView.cancelAnimation();
                startLoginActivity();
            }
        }, 2000);
    }

    @Override
    public void onProgress(InitManager.AppInitMask mask) {
    }

    @Override
    public void onSuccess() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only an UNKNOWN migration status lets the user in; any other status shows the
                // blocking dialog and stays on this screen.
                if (TaHomaMigrationManager.INSTANCE.getMigrationStatus() == TaHomaMigrationManager.MigrateStatus.UNKNOWN) {
                    // The compatibility check runs only while Connexoon.checkAppCompat is on,
                    // which EnvironmentActivity can switch off.
                    if (Connexoon.checkAppCompat && !FeaturesManagerConnexoonManager.getInstance().isGatewayCompatibleWithApp(Connexoon.BOX_TYPE)) {
                        Toast.makeText(getApplicationContext(), R.string.connexoon_connection_restricted_alert, Toast.LENGTH_LONG).show();
                        startLoginActivity();
                    } else {
                        LocalConditionGroupManager.getInstance().createDefaultTriggers(true);
                        // Saving the server URL that worked makes the next login() start from it.
                        LocalPreferenceManager.getInstance().setSelectedServer(Connexoon.serverUrl[0]);
                        InitManager.getInstance().unregisterListener(ConnexoonSplashActivity.this);
                        LocalInteractiveNotificationManager.getInstance().clear();
                        LocalConditionGroupManager.getInstance().initialize();
                        LocalInteractiveNotificationManager.getInstance().initialize();
                        startActivity();
                        ConnexoonSplashActivity.this.finish();
                    }
                } else {
                    TaHomaMigrationManager.INSTANCE.showAppBlockedDialog(ConnexoonSplashActivity.this);
                }
            }
        }, 1000);
    }

    /*******************
     * GESTION MEMOIRE *
     *******************/
    @Override
    protected void onDestroy() {
        InitManager.getInstance().unregisterListener(this);
        // Reset so a new instance of the flow is not blocked by this one.
        this.isAlreadyDone = false;
        super.onDestroy();
    }

    @Override
    public void onReadyToLaunch() {
    }

    /************************
     * GESTION NOTIFICATIONS *
     ************************/
    public void clearNotification() {
        Connexoon.clearNotifications(this);
    }


    /***************
     * METHODES CHILD
     ***************/
    protected void startLoginActivity() {
    }

    /**
     * Empty here; subclasses add setup that must precede credential creation.
     */
    protected void initBeforeLogin() {

    }

    /**
     * Called from init() when showCommercialIfFirst() is true; empty here.
     */
    protected void startCommercialActivity() {
    }

    /**
     * Called from onSuccess just before this activity finishes; empty here.
     */
    protected void startActivity() {
    }

}
