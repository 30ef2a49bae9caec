package com.drarefen.epos.manager;

import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;

import com.drarefen.epos.agent.EPOSAgent;
import com.drarefen.epos.extension.RequestKt;
import com.drarefen.epos.listeners.InitListener;
import com.drarefen.epos.models.EPError;
import com.drarefen.epos.models.local.EPLoginCredential;
import com.drarefen.epos.parsers.JSONLoginParser;
import com.drarefen.epos.provider.auth.AuthenticatorRequestOnline;
import com.drarefen.epos.requests.EPRequest;
import com.drarefen.epos.requests.EPRequestBuilder;
import com.drarefen.epos.requests.init.EPInitCacheRequester;
import com.drarefen.epos.requests.init.EPInitMask;
import com.drarefen.epos.requests.init.runnable.InitRequestRunnable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;

/**
 * Drives a login: POST login, then one GET per data set of the init mask (in the order of {@link AppInitMask}), each
 * answer handed to the manager that keeps it. The listeners hear onProgress per data set, then onInitSuccess and
 * onReadyToLaunch, or onInitError; all on the main thread. The demo login reads the same data sets from the SDK's
 * assets (demo/&lt;AppInitMask&gt;.json) and sends nothing.
 */
public class InitManager implements EPOSManager {
    public static final String TAG = InitManager.class.getSimpleName();

    /** The data sets a login can load, as bits of an init mask. */
    public enum AppInitMask implements EPInitMask {
        /**
         * Each value is a distinct bit, so any set of data sets fits in one long.
         */
        EndUser(1L),
        Setup(1L << 1),
        Gateways(1L << 2),
        GatewayVersion(1L << 3),
        ActionGroup(1L << 4),
        History(1L << 5),
        ScheduledActionGroup(1L << 6),
        Trigger(1L << 7),
        UserPreferences(1L << 8),
        InteractiveNotification(1L << 9),
        InteractiveNotificationHistory(1L << 10),
        SetupOption(1L << 11),
        SetupQuota(1L << 12),
        ConditionGroup(1L << 13),
        CalendarDay(1L << 14),
        CalendarRule(1L << 15),
        PartnerOffers(1L << 16),
        DawnTime(1L << 17),
        DuskTime(1L << 18),
        Secrets(1L << 19);

        private final long mId;

        AppInitMask(long id) {
            mId = id;
        }

        @Override
        public long getId() {
            return mId;
        }
    }

    /** Why a login failed. errorCustomMessage carries the server's message (getErrorValue()). */
    public enum InitError {
        errorServer,
        errorPairingMode,
        errorBadCredentials,
        errorNotAuthenticated,
        errorAccountLock,
        errorProductNotActivated,
        errorCustomMessage,
        errorServerDown;

        private String mErrorValue;

        public String getErrorValue() {
            return mErrorValue;
        }
    }

    /** Where the answers of a login's cache mask are kept. */
    public enum InitCache {
        PREFERENCE
    }

    /** The data sets loaded when neither the credential nor setInitMask chose others. */
    public static long DefaultInitMask() {
        // 1 | 2 | 4 | 8 | 16 | 256 = 287: EndUser, Setup, Gateways, GatewayVersion, ActionGroup,
        // UserPreferences.
        return AppInitMask.EndUser.getId() | AppInitMask.Setup.getId() | AppInitMask.Gateways.getId()
                | AppInitMask.GatewayVersion.getId() | AppInitMask.ActionGroup.getId()
                | AppInitMask.UserPreferences.getId();
    }

    private static InitManager sInstance;

    private final List<InitListener> mListeners = new CopyOnWriteArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ArrayDeque<AppInitMask> mSteps = new ArrayDeque<>();
    private long mInitMask = DefaultInitMask();
    private boolean mInitialised;
    /** The request (login or init data) whose answer is awaited; -1 for none. */
    private int mRequestId = -1;
    /** Counts the logins, so that a demo load started before a clear() does nothing. */
    private int mRun;

    private InitManager() {
        EPOSAgent.registerManager(this);
    }

    public static synchronized InitManager getInstance() {
        if (sInstance == null) {
            sInstance = new InitManager();
        }
        return sInstance;
    }

    @Override
    public void initialize() {
    }

    /** Drops the login in progress (its answers are ignored); the listeners stay registered. */
    @Override
    public void clear() {
        mRequestId = -1;
        // Bumping the counter makes a demo load already posted return without doing anything.
        mRun++;
        mSteps.clear();
        mInitialised = false;
    }

    public void registerListener(InitListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterListener(InitListener listener) {
        mListeners.remove(listener);
    }

    /** The data sets of the logins whose credential sets no init mask: AppInitMask ids OR-ed. */
    public void setInitMask(long initMask) {
        mInitMask = initMask;
    }

    /** True once the last login and its data load succeeded. */
    public boolean isInitialised() {
        return mInitialised;
    }

    /** Logs in with credential and loads the data sets of its init mask (or of setInitMask). */
    public void startLogin(EPLoginCredential credential) {
        // Managers and session are emptied before the login, so no data of the previous login
        // remains.
        EPOSAgent.clearManagers();
        EPOSAgent.setIsOffLine(false);
        EPOSAgent.getRequests().clearSession();
        Long mask = credential.getInitMask();
        // The cache key is "server|userId" for user id and password credentials only; other
        // credentials give a null key.
        String cacheKey = credential instanceof EPLoginCredential.UserIdPassword
                ? credential.getPrimaryServer() + "|" + ((EPLoginCredential.UserIdPassword) credential).getUserId() : null;
        EPInitCacheRequester.getInstance().setCache(credential.getCacheInitMask(), credential.getInitCache(), cacheKey);
        // The credential's own mask wins over the one from setInitMask.
        login(credential, true, mask != null ? mask : mInitMask);
    }

    /**
     * Starts the demo: nothing is sent (EPOSAgent is offline); the data sets of the init mask come from the assets
     * &lt;name&gt;/&lt;AppInitMask&gt;.json.
     */
    public void startDemoLogin(final String name) {
        EPOSAgent.clearManagers();
        EPOSAgent.setIsOffLine(true);
        final long initMask = mInitMask;
        final int run = mRun;
        // The run and the mask are captured at the call, so a later setInitMask does not change
        // this demo. If clear() ran before the post executes, the demo does nothing.
        mHandler.post(() -> {
            if (run != mRun) {
                return;
            }
            startManagers();
            AssetManager assets = EPOSAgent.getContext().getAssets();
            for (AppInitMask mask : AppInitMask.values()) {
                if ((initMask & mask.getId()) == 0) {
                    continue;
                }
                try {
                    String body = readAsset(assets, name + "/" + mask + ".json");
                    // A missing asset is skipped but still reported as progress.
                    if (body != null) {
                        load(mask, body);
                    }
                } catch (Exception e) {
                    fail(InitError.errorServer, new EPError("PARSING_ERROR", mask + ": " + e));
                    return;
                }
                notifyProgress(mask);
            }
            finish();
        });
    }

    /** POST login; on a network failure the credential's backup server is tried once. */
    private void login(final EPLoginCredential credential, final boolean useMainServer, final long initMask) {
        final int id;
        try {
            id = AuthenticatorRequestOnline.INSTANCE.login(credential, useMainServer);
        } catch (IllegalArgumentException e) {
            mHandler.post(() -> fail(InitError.errorBadCredentials, new EPError("INVALID_CREDENTIALS", e.getMessage())));
            return;
        }
        mRequestId = id;
        RequestKt.<String>request(id, body -> {
            if (id != mRequestId) {
                return Unit.INSTANCE;
            }
            JSONLoginParser parser = new JSONLoginParser();
            parser.parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
            if (!parser.isLoginSuccess()) {
                fail(InitError.errorBadCredentials, new EPError("AUTHENTICATION_ERROR", "The login was refused"));
                return Unit.INSTANCE;
            }
            EPOSAgent.getLogger().i(TAG, "logged in, server version " + parser.getVersionServer());
            // The managers are created and initialized before any data set is loaded into them.
            startManagers();
            mSteps.clear();
            // Steps follow the declaration order of AppInitMask, not bit order. Setup and Gateways
            // therefore come before GatewayVersion, whose path needs the current gateway they
            // load.
            for (AppInitMask mask : AppInitMask.values()) {
                if ((initMask & mask.getId()) != 0) {
                    mSteps.add(mask);
                }
            }
            nextStep();
            return Unit.INSTANCE;
        }, (error, epError) -> {
            if (id != mRequestId) {
                return Unit.INSTANCE;
            }
            // The retry passes useMainServer false, so the backup server is tried at most once; a
            // second network failure ends the login.
            if (error == EPRequest.Error.network && useMainServer && credential.getBackupServer() != null) {
                login(credential, false, initMask);
            } else {
                fail(initErrorOf(error, epError), epError);
            }
            return Unit.INSTANCE;
        });
    }

    /** Creates every manager of the SDK (each registers itself with EPOSAgent), then initializes them all. */
    private void startManagers() {
        SessionManager.getInstance();
        PollManager.getInstance();
        GatewayManager.getInstance();
        AccountManager.getInstance();
        EPSetupManager.getInstance();
        UserPreferencesManager.getInstance();
        NotificationManager.getInstance();
        EPSecretsManager.getInstance();
        InteractiveNotificationManager.getInstance();
        DeviceManager.getInstance();
        ExecutionManager.getInstance();
        ActionGroupManager.getInstance();
        DashboardManager.getInstance();
        SetupTriggerManager.getInstance();
        ConditionGroupManager.getInstance();
        CalendarRuleManager.getInstance();
        SensorHistoryValuesManager.getInstance();
        UiClassManager.getInstance();
        EPOSAgent.registerManager(EPActionGroupManager.INSTANCE);
        EPOSAgent.registerManager(EPDelayedTriggerScheduleManager.getInstance());
        EPOSAgent.initializeManagers();
    }

    /** Sends the GET of the next data set, or ends the init when all are in. */
    private void nextStep() {
        // An empty queue gives null, which ends the init.
        final AppInitMask mask = mSteps.poll();
        if (mask == null) {
            finish();
            return;
        }
        final String[] path = pathOf(mask);
        // Only GatewayVersion without a gateway has no path. It still counts as progress, so
        // listeners see every step of the mask.
        if (path == null) {
            // GatewayVersion without a gateway: there is nothing to ask.
            notifyProgress(mask);
            nextStep();
            return;
        }
        new InitRequestRunnable(mask) {
            @Override
            protected int processTask() {
                // The id is stored when the request is sent, so only the answer of this latest
                // step passes the check in onInitAnswer.
                mRequestId = EPRequestBuilder.create().setUrl(path).send();
                return mRequestId;
            }
        }.run();
    }

    /** Called by EPInitCacheRequester with the answer of an init request. */
    public void onInitAnswer(int requestId, EPInitMask mask, String body) {
        if (requestId != mRequestId) {
            return;
        }
        try {
            load((AppInitMask) mask, body);
        } catch (Exception e) {
            fail(InitError.errorServer, new EPError("PARSING_ERROR", mask + ": " + e));
            return;
        }
        notifyProgress((AppInitMask) mask);
        nextStep();
    }

    /** Called by EPInitCacheRequester when an init request failed. */
    public void onInitFailure(int requestId, EPInitMask mask, EPRequest.Error error, EPError epError) {
        if (requestId != mRequestId) {
            return;
        }
        EPOSAgent.getLogger().e(TAG, mask + " failed: " + epError);
        fail(initErrorOf(error, epError), epError);
    }

    /** The path of the GET of mask (null for GatewayVersion when there is no gateway). */
    private static String[] pathOf(AppInitMask mask) {
        switch (mask) {
            case EndUser: return new String[]{"enduser", "mainAccount"};
            case Setup: return new String[]{"setup"};
            case Gateways: return new String[]{"setup", "gateways"};
            case GatewayVersion:
                com.drarefen.epos.models.Gateway gateway = GatewayManager.getInstance().getCurrentGateWay();
                return gateway == null ? null : new String[]{"setup", "gateways", gateway.getGateWayId(), "version"};
            case ActionGroup: return new String[]{"actionGroups"};
            case History: return new String[]{"history", "executions"};
            case ScheduledActionGroup: return new String[]{"exec", "schedule"};
            case Trigger: return new String[]{"setup", "triggers"};
            case UserPreferences: return new String[]{"userPreferences"};
            case InteractiveNotification: return new String[]{"interactiveNotifications"};
            case InteractiveNotificationHistory: return new String[]{"interactiveNotifications", "history"};
            case SetupOption: return new String[]{"setup", "options"};
            case SetupQuota: return new String[]{"setup", "quotas"};
            case ConditionGroup: return new String[]{"setup", "conditionGroups"};
            case CalendarDay: return new String[]{"setup", "calendar", "days"};
            case CalendarRule: return new String[]{"setup", "calendar", "rules"};
            case PartnerOffers: return new String[]{"partnerOffers"};
            case DawnTime: return new String[]{"setup", "dawnTime"};
            case DuskTime: return new String[]{"setup", "duskTime"};
            // Every other value, which is only Secrets, reads setup/secrets.
            default: return new String[]{"setup", "secrets"};
        }
    }

    /** Hands the answer of mask to the managers that keep its data. */
    private static void load(AppInitMask mask, String body) throws Exception {
        switch (mask) {
            case EndUser: AccountManager.getInstance().loadInitData(body); break;
            case Setup:
                // The setup answer feeds three managers. GatewayManager takes its "gateways", so a
                // following Gateways step reads them again.
                GatewayManager.getInstance().loadInitData(body);
                DeviceManager.getInstance().loadInitData(body);
                EPSetupManager.getInstance().loadInitData(body);
                break;
            case Gateways: GatewayManager.getInstance().loadInitData(body); break;
            case GatewayVersion: GatewayManager.getInstance().loadVersion(body); break;
            case ActionGroup: ActionGroupManager.getInstance().loadInitData(body); break;
            case History: DashboardManager.getInstance().loadHistory(body); break;
            case ScheduledActionGroup: DashboardManager.getInstance().loadScheduled(body); break;
            case Trigger: SetupTriggerManager.getInstance().loadInitData(body); break;
            case UserPreferences: UserPreferencesManager.getInstance().loadInitData(body); break;
            case InteractiveNotification: InteractiveNotificationManager.getInstance().loadInitData(body); break;
            case InteractiveNotificationHistory: InteractiveNotificationManager.getInstance().loadHistory(body); break;
            case SetupOption: EPSetupManager.getInstance().loadOptions(body); break;
            case SetupQuota: EPSetupManager.getInstance().loadQuotas(body); break;
            case ConditionGroup: ConditionGroupManager.getInstance().loadInitData(body); break;
            case CalendarDay: CalendarRuleManager.getInstance().loadCalendarDays(body); break;
            case CalendarRule: CalendarRuleManager.getInstance().loadInitData(body); break;
            case PartnerOffers: EPSetupManager.getInstance().loadPartnerOffers(body); break;
            case DawnTime: EPSetupManager.getInstance().loadDawnTime(body); break;
            case DuskTime: EPSetupManager.getInstance().loadDuskTime(body); break;
            case Secrets: EPSecretsManager.getInstance().loadInitData(body); break;
        }
    }

    /** All data sets are in: the session starts (and the event poll, when online), then the listeners hear it. */
    private void finish() {
        mRequestId = -1;
        mInitialised = true;
        SessionManager.getInstance().sessionStarted();
        // The event poll is started only online; the demo has no server to poll.
        if (!EPOSAgent.isOffLine()) {
            PollManager.getInstance().start();
        }
        // One snapshot for both calls: a listener that unregisters in onInitSuccess still gets onReadyToLaunch.
        List<InitListener> listeners = new ArrayList<>(mListeners);
        for (InitListener listener : listeners) {
            listener.onInitSuccess();
        }
        for (InitListener listener : listeners) {
            listener.onReadyToLaunch();
        }
    }

    private void fail(InitError error, EPError epError) {
        mRequestId = -1;
        // The queued steps are dropped, so no further data set is requested after a failure.
        mSteps.clear();
        for (InitListener listener : new ArrayList<>(mListeners)) {
            listener.onInitError(error, epError);
        }
    }

    private void notifyProgress(AppInitMask mask) {
        for (InitListener listener : new ArrayList<>(mListeners)) {
            listener.onProgress(mask);
        }
    }

    /** The InitError of a failed request: the server's errorCode tells the account and gateway cases. */
    private static InitError initErrorOf(EPRequest.Error error, EPError epError) {
        // A network failure is reported as server down whatever the errorCode.
        if (error == EPRequest.Error.network) {
            return InitError.errorServerDown;
        }
        String code = epError != null && epError.getErrorCode() != null ? epError.getErrorCode() : "";
        switch (code) {
            case "AUTHENTICATION_ERROR": return InitError.errorBadCredentials;
            case "ACCOUNT_LOCKED": return InitError.errorAccountLock;
            case "PRODUCT_NOT_ACTIVATED": return InitError.errorProductNotActivated;
            case "GATEWAY_PAIRING_MODE": return InitError.errorPairingMode;
            case "SERVICE_UNAVAILABLE": return InitError.errorServerDown;
            case "CUSTOM_MESSAGE":
                // The message is stored on the shared enum constant, so a later custom message
                // replaces it for every holder. epError is non-null here, since the code could
                // only be read from it.
                InitError.errorCustomMessage.mErrorValue = epError.getDescription();
                return InitError.errorCustomMessage;
            default:
                // notAuthenticated is used only when no known errorCode matched.
                if (error == EPRequest.Error.notAuthenticated) {
                    return InitError.errorNotAuthenticated;
                }
                // Unknown codes starting with "HTTP_5" (server-side HTTP errors) count as server
                // down; other unknown codes give errorServer.
                return code.startsWith("HTTP_5") ? InitError.errorServerDown : InitError.errorServer;
        }
    }

    /** The text of an asset, or null when there is none. */
    private static String readAsset(AssetManager assets, String path) throws IOException {
        InputStream input;
        try {
            // A failed open means the asset is absent and gives null. Read errors after that are
            // thrown to the caller.
            input = assets.open(path);
        } catch (IOException e) {
            return null;
        }
        try (InputStream in = input; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // Bytes are decoded only once all chunks are read, so a UTF-8 character split across
            // two 4096-byte reads stays intact.
            return out.toString("UTF-8");
        }
    }
}
