/*
 * Binds Contexts to WebSocketService and remembers, for each Context, the ServiceConnection it
 * used, so unbind can hand the same object back to unbindService. The service reference arrives
 * asynchronously in onServiceConnected and is held weakly, so disconnect has an effect only after
 * a bind has completed and while the service object is still alive.
 */
package com.galtalor.android.mss.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public class WebSocketConnections {

    private static final String TAG = "WebSocketConnections";

    /**
     * Weak keys let an entry disappear once its Context is no longer strongly reachable elsewhere.
     */
    private final WeakHashMap<Context, ServiceConnection> connections = new WeakHashMap<>();
    private                 WeakReference<WebSocketService> mService = null;

    public WebSocketConnections() {
    }

    public void bind(Context context) {
        ServiceConnection serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                mService = new WeakReference<>(((WebSocketService.LocalBinder) service).getService());
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
            }
        };

        connections.put(context, serviceConnection);
        // BIND_AUTO_CREATE starts the service if it is not running, and its onCreate then opens
        // the socket.
        context.bindService(new Intent(context, WebSocketService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void disconnect() {
        // Does nothing until a service has connected; before that mService is null.
        WebSocketService service = mService != null ? mService.get() : null;
        if (service != null) {
            service.disconnect();
        }
    }

    public void unbind(Context context) {
        ServiceConnection connection = connections.get(context);

        if (connection != null) {
            try {
                // unbindService throws IllegalArgumentException for a connection it does not know;
                // that is logged instead of propagated.
                context.unbindService(connection);
            }
            catch (IllegalArgumentException e) {
                GaltalorLog.e(TAG, "unbindWebSocket error", e);
            }
        }
    }
}
