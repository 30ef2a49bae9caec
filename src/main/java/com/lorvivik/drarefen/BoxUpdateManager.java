/*
 * Follows a gateway firmware update, reports its progress and outcome to one BoxUpdateListener,
 * and decides which update popup the UI should show. An update starts either with a server
 * request, when the gateway is ready to be updated by the server, or with an update applied
 * through the first Pod device found. Each path records the gateway's update status and registers
 * for poll events and gateway events. Poll events for the watched gateway (down, boot, alive,
 * synchronization ended) drive steps 3, 5 and 7, and a final onUpdated once showUpdatePopup
 * returns NO_POPUP. Notifications, timeouts and logger runs share one Handler, whose queue is
 * emptied by the final notification and by clear.
 */
package com.lorvivik.drarefen;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.overkiz.Pod;
import com.drarefen.epos.enums.EPExecutionState;
import com.drarefen.epos.events.Event;
import com.drarefen.epos.listeners.EventListener;
import com.drarefen.epos.listeners.ExecutionManagerListener;
import com.drarefen.epos.listeners.GatewayManagerListener;
import com.drarefen.epos.manager.DashboardManager;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.manager.EPOSManager;
import com.drarefen.epos.manager.ExecutionManager;
import com.drarefen.epos.manager.GatewayManager;
import com.drarefen.epos.manager.PollManager;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.ActionGroup;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.models.EPError;
import com.drarefen.epos.models.EventPoll;
import com.drarefen.epos.models.Execution;
import com.drarefen.epos.models.FailedCommand;
import com.drarefen.epos.models.Gateway;
import com.drarefen.epos.provider.gateway.EPGatewayRequest;
import com.drarefen.epos.requests.EPRequest;
import com.lorvivik.connexoon.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Shared through getInstance. Each startUpdateGateway or registerListener call overwrites the
 * single listener, gateway id and recorded status, so only one update is followed at a time.
 */
public class BoxUpdateManager implements EPOSManager, EventListener, GatewayManagerListener {
    public static final String TAG = BoxUpdateManager.class.getSimpleName();

    private Handler mHandler;

    private static BoxUpdateManager sInstance;

    /**
     * Results of showUpdatePopup. SPINNER is used while a pod execution carrying an "update"
     * command runs. INFO is used when an update is pending, either with no such execution or when
     * the server will do the update. NO_POPUP is used otherwise.
     */
    public enum UpdatePopup {
        INFO,
        SPINNER,
        NO_POPUP
    }

    private final int MSG_WAIT_BOOT_EVENT = 0;          //When started update , Waiting for boot event
    private final int MSG_WAIT_BOOT_TO_UPDATE = 1;      //After boot event occurred ,waiting for sync ended
    private final int MSG_WAIT_GATEWAY_DOWN_2 = 2;      //After boot last time handler

    /**
     * Passed as milliseconds to sendEmptyMessageDelayed, so 10 * 60 * 60 = 36000 ms, that is 36
     * seconds after the boot event.
     */
    private static final int TIMEOUT_BOOT_TO_UPDATE = 10 * 60 * 60;
    private static final int TIMEOUT_GATEWAY_DOWN = 1 * 60 * 1000;  //1 minute to wait for the boot event after the update started
    /**
     * Status read when an update starts or a listener registers. onGatewayEvent treats a later,
     * different status with no popup needed as completion.
     */
    private Gateway.UpdateStatus mGatewayUpdateSatus = Gateway.UpdateStatus.UNKNOWN;
    private BoxUpdateListener mListener;
    /**
     * Id of the watched gateway; poll events are matched to it without regard to case. While it is
     * null or empty, onGatewayEvent only refreshes the recorded status.
     */
    private String mGatewayId;

    public interface BoxUpdateListener {
        void onUpdated(boolean success, String error);
        void onStepsCompleted(int step);
    }

    /**
     * Created lazily on first call. The constructor builds a Handler without a Looper argument, so
     * the first call must come from a thread with a Looper, usually the main thread, and every
     * handler callback then runs there.
     */
    public static BoxUpdateManager getInstance() {
        if (sInstance == null) {
            sInstance = new BoxUpdateManager();
        }
        return sInstance;
    }

    public BoxUpdateManager() {
        // Each timeout message only writes a log line, so a timeout alone never calls onUpdated or
        // onStepsCompleted.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case MSG_WAIT_GATEWAY_DOWN_2:
                        Log.d(TAG,"TIMEOUT - TIMEOUT_BEFORE_REBOOT");
                        return true;
                    case MSG_WAIT_BOOT_EVENT:
                        Log.d(TAG,"TIMEOUT - GATEWAY_NO_BOOT");
                        return true;
                    case MSG_WAIT_BOOT_TO_UPDATE:
                        Log.d(TAG,"TIMEOUT - TimeoutSynchronisation");
                        return true;
                }
                return false;
            }
        });
    }

    @Override
    public void initialize() {
    }

    @Override
    public void clear() {
        // Forgets the watched gateway and drops every pending timeout, notification and logger run
        // on mHandler, then stops event delivery. mListener is kept; unregisterListener drops it.
        mGatewayId = null;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        PollManager.getInstance().unregisterEventListener(this);
        GatewayManager.getInstance().unregisterListener(this);
    }

    /**
     * Decides which update popup to show for the current gateway, taking
     * into account its update status and any running pod update execution.
     */
    public UpdatePopup showUpdatePopup() {
        // A missing or not-alive gateway, e.g. one rebooting, yields SPINNER only if the pod is
        // running an update execution, and NO_POPUP otherwise. An alive gateway is judged by its
        // update status.
        Gateway gw = GatewayManager.getInstance().getCurrentGateWay();
        if (gw == null
                || !gw.isAlive()) {
            if (isPodUpdating(getPod())) {
                return UpdatePopup.SPINNER;
            }
            return UpdatePopup.NO_POPUP;
        } else {
            Gateway.UpdateStatus status = gw.getUpdateStatus();
            if (status == Gateway.UpdateStatus.UP_TO_DATE
                    || status == Gateway.UpdateStatus.UNKNOWN
                    || status == Gateway.UpdateStatus.NOT_UPDATABLE) {
                return UpdatePopup.NO_POPUP;
            } else if (status == Gateway.UpdateStatus.READY_TO_BE_UPDATED_BY_SERVER) {
                return UpdatePopup.INFO;
            } else {
                // Any remaining status counts as an update still pending: SPINNER while the pod's
                // update command runs, INFO otherwise.
                if (isPodUpdating(getPod())) {
                    return UpdatePopup.SPINNER;
                }
                return UpdatePopup.INFO;
            }
        }
    }


    /**
     * Return TRUE if the current gateway exists and its update status is
     * up to date, unknown or not updatable
     */
    public boolean isUpdateStatusUptoDate() {
        Gateway gw = GatewayManager.getInstance().getCurrentGateWay();
        // Unlike showUpdatePopup, a missing gateway counts as not up to date here.
        if (gw == null) {
            return false;
        } else {
            Gateway.UpdateStatus status = gw.getUpdateStatus();
            return status == Gateway.UpdateStatus.UP_TO_DATE
                    || status == Gateway.UpdateStatus.UNKNOWN
                    || status == Gateway.UpdateStatus.NOT_UPDATABLE;
        }
    }

    /**
     * If sync in progress show spinner if state is uptodate,notUpdatable,notKnown
     */
    private boolean shouldShowSpinnerForBoxDown(Gateway gw){
        return gw!=null
                && gw.isSyncInProgress()
                && (gw.getUpdateStatus() == Gateway.UpdateStatus.UP_TO_DATE
                    || gw.getUpdateStatus() == Gateway.UpdateStatus.UNKNOWN
                    || gw.getUpdateStatus() == Gateway.UpdateStatus.NOT_UPDATABLE);
    }

    public void registerListener(String gatewayId, BoxUpdateListener listener) {
        mGatewayId = gatewayId;
        mListener = listener;
        // The id must name a known gateway, since its update status is read at once as the
        // baseline for onGatewayEvent.
        Gateway gateway = GatewayManager.getInstance().getGatewayById(gatewayId);
        mGatewayUpdateSatus = gateway.getUpdateStatus();
        PollManager.getInstance().registerEventListener(this);
        GatewayManager.getInstance().registerListener(this);
    }
    /**
     * Only stops notifications; event registrations and pending timeouts stay until clear.
     */
    public void unregisterListener() {
        mListener = null;
    }

    public boolean startUpdateGateway(Gateway gateway, String appName, boolean canceled, BoxUpdateListener listener) {
        mListener = listener;
        mGatewayId = gateway.getGateWayId();
        Log.d(TAG,"UPDATE REQUESTED");
        // A gateway READY_TO_BE_UPDATED_BY_SERVER is updated through a server request with no
        // timeout armed, so progress comes only from poll and gateway events.
        if (isUpdateTaHomaV1(gateway)) {
            PollManager.getInstance().registerEventListener(this);
            GatewayManager.getInstance().registerListener(this);
            mGatewayUpdateSatus = gateway.getUpdateStatus();
            EPGatewayRequest.updateGateway(gateway.getGateWayId());
            return true;
        } else {
            Pod pod = getPod();
            // With no pod this returns false before registering anything, though mListener and
            // mGatewayId are already overwritten.
            if (pod == null) {
                Log.d(TAG,"POD null");
                return false;
            }
            PollManager.getInstance().registerEventListener(this);
            GatewayManager.getInstance().registerListener(this);
            mGatewayUpdateSatus = gateway.getUpdateStatus();
            // appName and canceled go straight to the pod. The returned execution id limits the
            // listener below to this execution.
            String execId = pod.applyUpdate(appName, canceled);
            /*
            Boot should occure within 1 mint
             */
            mHandler.sendEmptyMessageDelayed(MSG_WAIT_BOOT_EVENT, TIMEOUT_GATEWAY_DOWN);
            // A failed execution ends the update with success false and the command name as error.
            // A completed execution only cancels the one-minute boot timeout and leaves the
            // outcome to the gateway events.
            ExecutionManager.getInstance().registerListener(new ExecutionManagerListener() {

                @Override
                public void onExecutionFailed(String executionId,
                                       String actionGroupOrDeviceId,
                                       String multipleCommandName,
                                       List<FailedCommand> failedCommands,
                                       EPError error) {
                    notifySuccess(false, multipleCommandName);
                }

                @Override
                public void onExecutionChangeState(String executionId,
                                            String actionGroupOrDeviceId,
                                            EPExecutionState executionState) {
                }
                @Override
                public void onExecutionCompleted(String executionId, String actionGroupOrDeviceId) {
                    mHandler.removeMessages(MSG_WAIT_BOOT_EVENT);
                }
            }, execId);
            return true;
        }
    }

    @Override
    public void onEventReceived(EventPoll event) {
        // Events for other gateways, or events arriving while mGatewayId is null, are ignored,
        // because equalsIgnoreCase(null) returns false.
        if("GatewayDownEvent".equals(event.getEventName())){
            Log.d(TAG, event.getEventName());
            if (!TextUtils.isEmpty(event.getGatewayId())
                    && event.getGatewayId().equalsIgnoreCase(mGatewayId)) {
                notifyStepsCompleted(3);
                Log.d(TAG,"Boot timeout 1 mint started");
            }
        } else if("GatewayBootEvent".equals(event.getEventName())){
            Log.d(TAG, event.getEventName());
            if (!TextUtils.isEmpty(event.getGatewayId())
                    && event.getGatewayId().equalsIgnoreCase(mGatewayId)) {
                Log.d(TAG,"Boot timeout 1 mint removed");
                mHandler.removeMessages(MSG_WAIT_BOOT_EVENT);
                // Posting the step notification below clears the timeout messages, so this sync
                // timeout is cancelled again right after being set.
                mHandler.sendEmptyMessageDelayed(MSG_WAIT_BOOT_TO_UPDATE, TIMEOUT_BOOT_TO_UPDATE);
                notifyStepsCompleted(5);
                // A separate Handler is used, so notifySuccess emptying mHandler cannot cancel
                // this check. 15000 ms after the boot it reports success only if no popup is
                // needed, and failure otherwise.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "Boot new runnable notify");
                        notifySuccess(showUpdatePopup() == UpdatePopup.NO_POPUP,null);
                    }
                }, 15 * 1000);
            }
        } else if("GatewayAliveEvent".equals(event.getEventName())){
            Log.d(TAG, event.getEventName());
            if (!TextUtils.isEmpty(event.getGatewayId())
                    && event.getGatewayId().equalsIgnoreCase(mGatewayId)) {
                notifyStepsCompleted(5);
            }
        } else if("GatewaySynchronizationEndedEvent".equals(event.getEventName())){
            Log.d(TAG, event.getEventName());
            if (!TextUtils.isEmpty(event.getGatewayId())
                    && event.getGatewayId().equalsIgnoreCase(mGatewayId)) {
                // The end of synchronization is not enough on its own: while a popup is still
                // needed, the update stays open for a later event.
                if(showUpdatePopup()!= UpdatePopup.NO_POPUP){
                    Log.d(TAG, "GatewaySync ended but still need popup "+showUpdatePopup().toString());
                } else {
                    Log.d(TAG, "GatewaySync ended updated");
                    mHandler.removeMessages(MSG_WAIT_BOOT_TO_UPDATE);
                    notifyStepsCompleted(7);
                    // Step 7 is posted before the result on the same handler, so the listener sees
                    // the step first. The result's runnable then empties the queue.
                    notifySuccess(showUpdatePopup() == UpdatePopup.NO_POPUP,null);
                }
            }
        }
    }

    private void notifySuccess(final boolean success, final String error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Drops every timeout, logger run and notification still queued on mHandler, so
                // this is the last callback of the update from that handler.
                mHandler.removeCallbacksAndMessages(null);
                if (mListener == null) {
                    return;
                }
                Log.d(TAG,"Updated "+success+" Error "+error);
                mListener.onUpdated(success, error);
            }
        });
    }
    private void notifyStepsCompleted(final int step) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Also clears pending timeouts; MSG_WAIT_BOOT_EVENT shares code 0 with posted
                // runnables, so it is left for its own handling and queued notifications survive.
                mHandler.removeMessages(MSG_WAIT_BOOT_TO_UPDATE);
                mHandler.removeMessages(MSG_WAIT_GATEWAY_DOWN_2);
                if (mListener == null) {
                    return;
                }
                Log.d(TAG,"Steps completed "+step);
                mListener.onStepsCompleted(step);
            }
        });
    }


    private boolean isUpdateTaHomaV1(Gateway gateway) {
        return gateway.getUpdateStatus() == Gateway.UpdateStatus.READY_TO_BE_UPDATED_BY_SERVER;
    }

    private Pod getPod() {
        // Scans a copy of the setup devices and returns the first Pod, or null when none is set
        // up.
        Collection<Device> devices = new ArrayList<>(DeviceManager.getInstance().getAllSetupDevices());
        for (Device device : devices) {
            if (device instanceof Pod) {
                return (Pod) device;
            }
        }
        return null;
    }
    private boolean isPodUpdating(Pod pod) {
        if (pod == null) {
            return false;
        }
        // An execution counts only if its first action targets the pod's URL and holds a command
        // named "update", compared without regard to case. Executions on other devices, and
        // actions without commands, are skipped.
        Collection<Execution> executions = new ArrayList<>(DashboardManager.getInstance().getCurrentExecutions());
        for (Execution execution : executions) {
            String podUrl = execution.getFirstActionDeviceURLOrNULL();
            if (TextUtils.isEmpty(podUrl) || !podUrl.equalsIgnoreCase(pod.getDeviceUrl())) {
                continue;
            }
            // In the pod, the execution you are looking for is the first one (one action)
            List<ActionGroup> actionGroups = execution.getActionGroups();
            Action firstAction = actionGroups.get(0).getActions().get(0);
            List<Command> commands = firstAction.getCommands();
            if (commands == null || commands.size() == 0) {
                continue;
            }
            for (Command command : commands) {
                if (command.getCommandName().equalsIgnoreCase("update")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Called when the gateway state changes; once no popup is needed and the
     * update status has changed, the update is reported as completed
     */
    @Override
    public void onGatewayEvent() {
        Log.d(TAG,"onGatewayEvent");
        // With no watched gateway, the lookup uses the null or empty id. If it finds a gateway,
        // that gateway's status is stored as the new baseline and nothing is notified.
        Gateway gw = GatewayManager.getInstance().getGatewayById(mGatewayId);
        logGateway();
        if (TextUtils.isEmpty(mGatewayId)) {
            if(gw!=null){
                mGatewayUpdateSatus = gw.getUpdateStatus();
            }
        } else {
            if(showUpdatePopup() != UpdatePopup.NO_POPUP){
                Log.d(TAG, "onGatewayEvent "+showUpdatePopup().toString());
            } else {
                Log.d(TAG, "onGatewayEvent no popup");
                // Example: baseline READY_TO_BE_UPDATED_BY_SERVER, now UP_TO_DATE on an alive
                // gateway. NO_POPUP plus the changed status gives step 7, then onUpdated(true). An
                // unchanged status reports nothing.
                if(gw!=null
                        && mGatewayUpdateSatus != gw.getUpdateStatus()) {
                    notifyStepsCompleted(7);
                    notifySuccess(showUpdatePopup() == UpdatePopup.NO_POPUP, null);
                }
            }
        }
    }

    @Override
    public void onGatewaySyncFailedEvent() {
        Log.d(TAG,"onGatewaySyncFailedEvent");
        logGateway();
    }

    public void startLogger(){
        // Re-posts itself every 2000 ms on mHandler, so it keeps logging until clear or a final
        // notifySuccess empties that handler's queue.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                logGateway();
                startLogger();
            }
        },2*1000);
    }

    public void logGateway(){
        Gateway gw = GatewayManager.getInstance().getCurrentGateWay();
        if(gw==null){
            Log.d("GATEWAY LOG","NUll gateway");
            return;
        }
        // Any exception thrown while reading the gateway or pod state is caught and printed, so a
        // logger run never throws to the handler.
        try {
            String msg = "GATEWAY LOG";
            msg = msg + "\n Update Status           :" + gw.getUpdateStatus().toString();
            msg = msg + "\n SyncInProgress          :" + gw.isSyncInProgress();
            msg = msg + "\n updateCriticityLevel    :" + gw.getUpdateCriticityLevel();
            msg = msg + "\n Gateway.alive           :" + gw.isAlive();
            msg = msg + "\n Cmd update execution    :" + isPodUpdating(getPod());
            msg = msg + "\n Popup                   :" + showUpdatePopup().toString();
            Log.d("GATEWAY LOG", msg);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onEventReceived(Event event) {
    }

    @Override
    public void onFetchError(EPRequest.Error error, int statusCode, String header, EPError object) {

    }

    /**
     * Check if box required to be updated and block only device control
     *
     * @return boolean
     */
    public boolean blockDeviceControlOnly() {
        // To block device control , popup should be visible and update level is block control only
        if (showUpdatePopup() == UpdatePopup.INFO) {
            // SPINNER or NO_POPUP never blocks. Blocking needs both an INFO popup and the
            // criticity level DEVICES_CONTROL_ONLY.
            Gateway gw = GatewayManager.getInstance().getCurrentGateWay();
            return (gw != null
                    && gw.getUpdateCriticityLevel() == Gateway.UpdateCriticityLevel.DEVICES_CONTROL_ONLY);
        }
        return false;
    }

    public void showBoxBlockedDueToUpdateAlert(Context context) {
        // A null context shows nothing. Otherwise the dialog has one button, with no handler, that
        // only dismisses it.
        if (context == null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.tahoma_view_shell_shell_js_boxnotmigrated);
        builder.setNegativeButton(R.string.tahoma_common_js_ok, null);
        builder.create().show();
    }

}
