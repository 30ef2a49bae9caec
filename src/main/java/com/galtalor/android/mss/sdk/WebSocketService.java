/*
 * Owns one WebSocketClient for the service's lifetime. The client is built and connected in
 * onCreate, reconnected on bind or by a once-per-second keep-alive loop whenever it is found
 * disconnected, and disconnected and destroyed in onDestroy. LocalBinder hands same-process
 * callers the service instance, through which disconnect reaches the client.
 */
package com.galtalor.android.mss.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

/**
 * This service manages the client connection and dispatch events coming from server to the Galtalor
 * MSS SDK.
 */
public class WebSocketService extends Service {

    private static final String TAG = "WebSocket";

    private           WebSocketClient mClient;
    private           Handler         mKeepAliveTimer;
    private           Runnable        mKeepAliveRunnable;
    private LocalBinder mBinder = new LocalBinder();


    @Override
    public IBinder onBind(Intent intent) {
        GaltalorLog.d(TAG, "WebSocketService bind");
        // mClient is null after onDestroy; otherwise each bind is one more chance to reconnect.
        if (mClient != null && mClient.isDisconnected()) {
            mClient.connect();
            GaltalorLog.d(TAG, "WebSocketService reconnect");
        }

        return mBinder;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        GaltalorLog.d(TAG, "WebSocketService create");
        // The no-argument Handler uses the looper of the thread running onCreate, so the
        // keep-alive runnable runs on that thread.
        mKeepAliveTimer = new Handler();
        mClient = new WebSocketClient();
        mClient.connect();
        startKeepAliveProcess();
    }


    public void disconnect() {
        if (mClient != null) {
            mClient.disconnect();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GaltalorLog.d(TAG, "WebSocketService destroy");
        // Clearing the timer stops the loop from posting again, and a run already queued finds
        // mClient null and does nothing.
        mKeepAliveTimer = null;
        mClient.disconnect();
        mClient.destroy();
        mClient = null;
    }


    private void startKeepAliveProcess() {
        mKeepAliveRunnable = () -> {
            // Reconnects only while the SDK data holds a user.
            if (mClient != null && mClient.isDisconnected() && Galtalor.getData().getUser() != null) {
                mClient.connect();
                GaltalorLog.d(TAG, "WebSocketService keep alive connect");
            }

            if (mKeepAliveTimer != null) {
                mKeepAliveTimer.postDelayed(mKeepAliveRunnable, 1000);
            }
        };

        // Kick the handler
        mKeepAliveRunnable.run();
    }

    public class LocalBinder extends Binder {
        public WebSocketService getService() {
            return WebSocketService.this;
        }
    }
}
