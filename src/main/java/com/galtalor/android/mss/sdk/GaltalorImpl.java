package com.galtalor.android.mss.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.galtalor.android.mss.sdk.model.NullableString;
import com.galtalor.android.mss.sdk.model.WebSocketRequests;
import com.galtalor.android.mss.sdk.model.WsMsg;
import com.squareup.moshi.Moshi;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import org.greenrobot.eventbus.EventBus;

/**
 * List of static configurations of Galtalor SDK that doesn't belong to the API interface
 */
abstract class GaltalorImpl {

    protected static final String TAG = "Galtalor";

    /**
     * Adapter order matters: Moshi tries factories in the order added, so the
     * NullableString-qualified String adapter must come before the plain String adapter.
     */
    public static final Moshi MOSHI = new Moshi.Builder()
            .add(new JsonAdapterNullPrimitive())
            .add(String.class, NullableString.class, new JsonAdapterNullableString())
            .add(String.class, new JsonAdapterNullEmptyString())
            .add(new JsonAdapterDetectionRegions())
            .build();

    private static Context sContext;
    protected static String sClientId;
    protected static String sSecretCode;
    protected static String sAgent = null;
    protected static GaltalorEnvironment sEnvironment = new GaltalorEnvironmentProd();

    /**
     * Static and final, so tokens live for the whole process; getTokenStore() still refuses access
     * before registration.
     */
    private static final TokenStore sTokenStore = new TokenStore();

    protected static final WebSocketConnections sWebSocketConnections = new WebSocketConnections();
    /**
     * Downstream messages received from the websocket; a PublishSubject only delivers to observers
     * subscribed at the time of onNext, so earlier messages are not replayed.
     */
    protected static final PublishSubject<WsMsg> sWebSocketRx = PublishSubject.create();
    /**
     * Upstream requests; handed to each new WebSocketRequests so requests built there flow through
     * this subject.
     */
    protected static final PublishSubject<WsMsg> sWebSocketUpstreamRx = PublishSubject.create();

    protected static GaltalorTokenDelegate sTokenDelegate = null;
    protected static WebSocketRequests sWebSocketRequests = null;

    protected static String sCurrentSiteId = null;

    /**
     * Register application with default galtalor environment.
     * Should be the first call after Application#onCreate(). Should only be called from the main thread.
     * @param context Application context, in order to be kept in the SDK when the application is killed.
     * @param clientId the client Id given by galtalor to manipulate the Galtalor Server product
     * @param secretCode the secret code given by galtalor to manipulate the Galtalor Server product
     */
    public static void register(Application context, String clientId, String secretCode, String appName, String versionApp) {
        register(context, clientId, secretCode, null, appName, versionApp);
    }

    /**
     * Register application.
     * Should be the first call after Application#onCreate(). Should only be called from the main thread.
     * @param context Application context, in order to be kept in the SDK when the application is killed.
     * @param clientId the client Id given by galtalor to manipulate the Galtalor Server product
     * @param secretCode the secret code given by galtalor to manipulate the Galtalor Server product
     * @param environment the environment of galtalor to use
     */
    public static void register(final Application context, final String clientId, final String secretCode, GaltalorEnvironment environment,  String appName, String versionApp) {
        // Registration happens once per process; later calls are ignored, even with other
        // credentials or environment, until resetSDK() clears sContext.
        if (sContext != null) {
            GaltalorLog.i(TAG, "SDK already registered.");
            return;
        }
        // The main-thread check runs after the already-registered check, so a repeated call from a
        // background thread returns quietly instead of throwing.
        if (Looper.myLooper() != Looper.getMainLooper()) throw new RuntimeException("You must register GaltalorSDK on the main thread.");
        if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(secretCode))
            throw new RuntimeException("You must register GaltalorSDK with non null clientId AND secretCode.");
        // Keep the application context, not the passed object, so no Activity is retained by the
        // static field.
        sContext = context.getApplicationContext();
        if (environment == null) {
            environment = new GaltalorEnvironmentProd();
        }
        // setEnvironment calls clearSession, whose getTokenStore() checks registration, so
        // sContext must be set before this line or it throws.
        setEnvironment(clientId, secretCode, environment);
        sAgent = Utils.getUserAgent(versionApp, appName);
        // Websocket service bindings follow visible activities: bound on start, unbound on stop.
        context.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityStarted(Activity activity) {
                sWebSocketConnections.bind(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                try {
                    // Unbinding an activity that never bound throws IllegalArgumentException; it
                    // is only logged so the stop callback does not crash.
                    sWebSocketConnections.unbind(activity);
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "couldnt unbind service " + e.getMessage());
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }

        });
    }

    /**
     * Switching environment also drops session data, cached API and the live websocket, since
     * those belong to the previous server and credentials.
     */
    static void setEnvironment(String clientId, String secretCode, GaltalorEnvironment environment) {
        sEnvironment = environment;
        sClientId = clientId;
        sSecretCode = secretCode;
        GaltalorLog.d(TAG, "Set environment " + environment.getApiUrl() + "\n"
                + "clientID=" + sClientId);
        clearSession();
    }

    /**
     * Choose the level of log in the SDK.<br>
     * Default is ERROR
     * @param logLevel application log will only be displayed if its level is higher or equal to given level
     */
    public static void setLogLevel(int logLevel) {
        GaltalorLog.setSdkLogLevel(logLevel);
    }

    public static boolean authenticate(Activity context, int requestCode) {
        checkAppIsRegistered();
        // Opens the web login only when no token is stored; returns true when an activity result
        // with requestCode will follow.
        if (getTokenStore().isTokenEmpty(sContext)) {
            context.startActivityForResult(new Intent(context, WebLoginActivity.class), requestCode);
            return true;
        } else {
            return false;
        }
    }


    // DISCONNECT methods

    public static void disconnect() {
        disconnect(false);
    }

    public static void resetSDK() {
        disconnect(true);
    }

    /**
     * The token store is cleared before the session, both while registration still holds; resetSDK
     * then nulls the fields so isAppRegistered() becomes false and register() runs again.
     */
    private static void disconnect(boolean resetSDK) {
        checkAppIsRegistered();
        getTokenStore().clearTokens(sContext);
        clearSession();
        if (resetSDK) {
            sContext = null;
            sEnvironment = null;
            sClientId = null;
            sSecretCode = null;
        }
    }

    public static boolean isIloBranding() {
        return false;
    }

    public static boolean isToonBranding() {
        return false;
    }

    public static GaltalorEnvironment getCurrentEnvironment() {
        return sEnvironment;
    }

    static String getClientId() {
        return sClientId;
    }

    static String getSecretCode() {
        return sSecretCode;
    }

    public static Context getAppContext() {
        return sContext;
    }

    public static boolean isAppRegistered() {
        // Same conditions as checkAppIsRegistered, returned as a boolean instead of throwing.
        return sContext != null && sEnvironment != null && !TextUtils.isEmpty(sClientId) && !TextUtils.isEmpty(sSecretCode);
    }

    static TokenStore getTokenStore() {
        checkAppIsRegistered();
        return sTokenStore;
    }

    static Observable<WsMsg> getWebSocketObservable() {
        return sWebSocketRx;
    }

    static void publishWebSocketMessage(WsMsg msg) {
        sWebSocketRx.onNext(msg);
    }

    static Observable<WsMsg> getWebSocketUpstreamObservable() {
        return sWebSocketUpstreamRx;
    }

    static GaltalorTokenDelegate getTokenDelegate() {
        return sTokenDelegate;
    }

    /**
     * Requires a registered app because getTokenStore() checks it; the force-disconnect event
     * tells any websocket client to close.
     */
    private static void clearSession() {
        Galtalor.initGaltalorData();
        Galtalor.initGaltalorWebSocketRequest();
        Galtalor.clearApi();
        sCurrentSiteId = null;
        getTokenStore().clearMemoryCache();
        EventBus.getDefault().post(new WebSocketClientAbstract.WebSocketForceDisconnect());
    }

    protected static void checkAppIsRegistered() {
        if (sContext == null || sEnvironment == null || TextUtils.isEmpty(sClientId) || TextUtils.isEmpty(sSecretCode)) {
            throw new RuntimeException("You must register application before using Galtalor SDK.");
        }
    }

    static void initGaltalorWebSocketRequest() {
        // A fresh instance on each session reset; it may be null before the first reset, hence
        // @Nullable on the getter.
        sWebSocketRequests = new WebSocketRequests(sWebSocketUpstreamRx);
    }

    /**
     * @return websocket upstream API interface. It may be null if the websockets are not initialized.
     */
    @Nullable
    public static WebSocketRequests getWebSocketRequests() {
        return sWebSocketRequests;
    }

}
