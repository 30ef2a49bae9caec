/*
 * Keeps one WebSocket connection to the current environment's server, authenticated with the
 * stored token, and carries messages both ways. Incoming text frames go from the library listener
 * to onMessage. That method either refreshes an expired token, or sends an acknowledgement and
 * then parses the frame, casts it by key, updates the memory cache and publishes it. Outgoing
 * messages come from the SDK's upstream observable, which is subscribed on connect and disposed on
 * disconnect. Subclasses supply castByKeyFlavored for keys this class does not map, and each
 * instance registers on the default EventBus when built, so it must be released with destroy().
 */
package com.galtalor.android.mss.sdk;

import com.galtalor.android.mss.sdk.model.Nullable;
import com.galtalor.android.mss.sdk.model.WsMsg;
import com.galtalor.android.mss.sdk.model.WsMsgAioLearnOk;
import com.galtalor.android.mss.sdk.model.WsMsgAlarm;
import com.galtalor.android.mss.sdk.model.WsMsgAmbientLightMeasured;
import com.galtalor.android.mss.sdk.model.WsMsgDeviceLearnOk;
import com.galtalor.android.mss.sdk.model.WsMsgDeviceSettingChange;
import com.galtalor.android.mss.sdk.model.WsMsgDeviceStatus;
import com.galtalor.android.mss.sdk.model.WsMsgDeviceTestingStatus;
import com.galtalor.android.mss.sdk.model.WsMsgDomesticAlarm;
import com.galtalor.android.mss.sdk.model.WsMsgPlugInstallProgress;
import com.galtalor.android.mss.sdk.model.WsMsgSitePrivacy;
import com.galtalor.android.mss.sdk.model.WsMsgSiteSecurityLevel;
import com.galtalor.android.mss.sdk.model.WsMsgSiteSecurityLevelWarning;
import com.galtalor.android.mss.sdk.model.WsMsgSnapshotReady;
import com.galtalor.android.mss.sdk.model.WsMsgStreamReady;
import com.galtalor.android.mss.sdk.model.WsMsgTagCalibration;
import com.galtalor.android.mss.sdk.model.WsMsgVideoDownloadReady;
import com.galtalor.android.mss.sdk.model.WsMsgWebRtcAnswer;
import com.galtalor.android.mss.sdk.model.WsMsgWebRtcCandidate;
import com.galtalor.android.mss.sdk.model.WsMsgWebRtcHangUp;
import com.galtalor.android.mss.sdk.model.WsMsgWebRtcKeepAlive;
import com.galtalor.android.mss.sdk.model.WsMsgWebRtcOffer;
import com.galtalor.android.mss.sdk.model.WsMsgWebRtcStartStream;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketState;

import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Websocket client
 * Helper class for @WebSocketService
 * <p>
 * This class is responsible of:
 * <p> - handling websocket events (@WsMsg)
 * <p> - sending websocket events (@WsMsg)
 * */
public abstract class WebSocketClientAbstract {
    
    private static final String TAG = "WebSocketClient";
    /**
     * Connection timeout given to the socket factory, in milliseconds (10 s).
     */
    private static final int TIMEOUT = 10000;
    /**
     * Interval between library pings, in milliseconds; each ping carries the small JSON payload
     * set in connect.
     */
    private static final int PING_DELAY = 30000;
    private static final String WS_CLIENT = "Android";
    /**
     * Compared against the whole text frame, not a JSON field, to detect a token the server no
     * longer accepts.
     */
    private static final String EXPIRED_TOKEN_MESSAGE = "websocket.error.token";
    /**
     * Used when a frame is not valid JSON. Group 6 is the text inside the quotes that follow
     * message_id and a colon with optional whitespace, so {"message_id" : "abc"} yields abc.
     */
    private static final String REGEX_MESSAGE_ID = "(.*)message_id\"((\\s|\\n)*):((\\s|\\n)*)\"(.*)\"(.*)";
    /**
     * DOTALL lets the .* groups span line breaks, so multi-line frames can still match.
     */
    private static final Pattern PATTERN_MESSAGE_ID = Pattern.compile(REGEX_MESSAGE_ID, Pattern.DOTALL);
    /**
     * Groups 2 to 5 are the whitespace runs around the colon, which puts the id in group 6.
     */
    private static final int PATTERN_GROUP_MESSAGE_ID = 6;

    /**
     * Null before the first connect, and also when no token was available; isDisconnected treats
     * null as disconnected.
     */
    private WebSocket mWebSocket;
    /**
     * Kept across reconnects; it is only replaced when absent or already disposed.
     */
    private Disposable mWebsocketUpstreamDisposable = null;
    

    /**
     * Do not forget to destroy() the {@link WebSocketClient} when it's means is over.
     */
    WebSocketClientAbstract() {
        // Registration lets onEvent receive WebSocketForceDisconnect; a failure is only logged,
        // and the client then works without that event.
        try {
            EventBus.getDefault().register(this);
        }
        catch (RuntimeException e) {
            GaltalorLog.e(TAG, "Cannot register event bus", e);
        }
    }


    /**
     * Connects a web socket using the current environment and the logged user token.
     */
    void connect() {
        try {
            // Each call replaces mWebSocket with a socket built from the current environment URL
            // and token, then makes sure the upstream subscription exists.
            String url = Galtalor.getCurrentEnvironment().getWebsocketUrl();
            mWebSocket = connect(url, Galtalor.getTokenStore().getToken(Galtalor.getAppContext()));
            subscribeToUpstreamWsEvents();
        }
        catch (IOException e) {
            GaltalorLog.e(TAG, "Websocket connect exception", e);
        }
    }


    /**
     * Connect to the webSocket on the defined url.
     * @param url The url the webSocket will try to join.
     * @param token The webSocket token for authentication.
     * @return The connecting webSocket, or null if there is no token.
     * @throws IOException if an I/O exception occurred.
     */
    private WebSocket connect(String url, @Nullable String token) throws IOException {
        // The token travels in the query string; the URL is only used when the token is non-empty.
        String webSocketUrl = url + "?token=" + token;
        WebSocket webSocket = null;
        // Without a token no socket is created and null is returned, so the service's bind and
        // keep-alive paths see the client as disconnected and try again.
        if (token != null && !token.isEmpty()) {
            // connectAsynchronously returns at once and the handshake continues in the background,
            // leaving the socket in CONNECTING until it opens.
            webSocket = new WebSocketFactory()
                    .setConnectionTimeout(TIMEOUT)
                    .createSocket(webSocketUrl)
                    .setPingInterval(PING_DELAY)
                    .setPingPayloadGenerator(() -> "{\"ping\":true}".getBytes())
                    .addListener(new WebSocketAdapter() {
                        @Override
                        public void onTextMessage(WebSocket websocket, String message) {
                            onMessage(message);
                        }

                        @Override
                        public void onSendingFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {
                            // Logs the payload of each outgoing frame, including acks and pings.
                            super.onSendingFrame(websocket, frame);
                            GaltalorLog.d(TAG, "Websocket send "+frame.getPayloadText());
                        }

                        @Override
                        public void onConnectError(WebSocket websocket, WebSocketException exception) throws Exception {
                            super.onConnectError(websocket, exception);
                        }
                    })
                    .connectAsynchronously();
        }
        GaltalorLog.d(TAG, "websocket connect");
        return webSocket;
    }


    /**
     * Must be called in order to release correctly all the resources.
     */
    void destroy() {
        // Stops WebSocketForceDisconnect delivery only; the socket is closed by disconnect(),
        // which the service calls before this.
        EventBus.getDefault().unregister(this);
    }


    /**
     * Tell if this websocket client is disconnected or not.
     * @return False if the connection is open, in progress or has been created, true otherwise.
     */
    boolean isDisconnected() {
        // Only OPEN, CONNECTING and CREATED count as live. A null socket, or one that is CLOSING
        // or CLOSED, returns true; for example, a CLOSING socket lets the keep-alive loop start a
        // new connection.
        return mWebSocket == null || (mWebSocket.getState() != WebSocketState.OPEN && mWebSocket.getState() != WebSocketState.CONNECTING && mWebSocket.getState() != WebSocketState.CREATED);
    }


    /**
     * Disconnect the webSocket possibly connected in order to recover resources.
     */
    void disconnect() {
        GaltalorLog.d(TAG, "websocket disconnect");
        // Disposing the upstream subscription stops outgoing messages while down; the next
        // connect() resubscribes because the disposable is then disposed.
        if (mWebSocket != null) {
            mWebSocket.disconnect();
            mWebsocketUpstreamDisposable.dispose();
        }
    }


    /**
     * Subscribe to the web socket upstream events observable. This allows the websocket client to
     * send messages to the web socket server.
     */
    void subscribeToUpstreamWsEvents() {
        // The guard keeps a single live subscription, so repeated connect calls do not send each
        // message twice.
        if (mWebsocketUpstreamDisposable == null || mWebsocketUpstreamDisposable.isDisposed()) {
            mWebsocketUpstreamDisposable = Galtalor.getWebSocketUpstreamObservable().subscribe(o -> {
                GaltalorLog.d(TAG, "WsMsg to send: " + o);
                WsMsg webSocketMsg = o;
                String json = "";
                // The key picks the concrete class to cast to and the Moshi adapter that writes it
                // as JSON; five WebRTC keys are mapped.
                switch (webSocketMsg.getKey()) {
                    case "video.webrtc.candidate":
                        WsMsgWebRtcCandidate candidate = (WsMsgWebRtcCandidate) o;
                        json = Galtalor.MOSHI.adapter(WsMsgWebRtcCandidate.class).toJson(candidate);
                        break;
                    case "video.webrtc.answer":
                        WsMsgWebRtcAnswer answer = (WsMsgWebRtcAnswer) o;
                        json = Galtalor.MOSHI.adapter(WsMsgWebRtcAnswer.class).toJson(answer);
                        break;
                    case "video.webrtc.keep_alive":
                        WsMsgWebRtcKeepAlive keepAlive = (WsMsgWebRtcKeepAlive) o;
                        json = Galtalor.MOSHI.adapter(WsMsgWebRtcKeepAlive.class).toJson(keepAlive);
                        break;
                    case "video.webrtc.hang_up":
                        WsMsgWebRtcHangUp hangUp = (WsMsgWebRtcHangUp) o;
                        json = Galtalor.MOSHI.adapter(WsMsgWebRtcHangUp.class).toJson(hangUp);
                        break;
                    case "video.webrtc.start":
                        WsMsgWebRtcStartStream startStream = (WsMsgWebRtcStartStream) o;
                        json = Galtalor.MOSHI.adapter(WsMsgWebRtcStartStream.class).toJson(startStream);
                        break;
                    default:
                }
                // The field is read once, so the null check and the send use the same socket; a
                // message emitted while no socket exists is dropped.
                WebSocket webSocket = this.mWebSocket;
                if (webSocket != null) {
                    webSocket.sendText(json);
                    GaltalorLog.d(TAG, "Message sent: " + json);
                }
            });
        }
    }
    

    /**
     * The expired-token frame is neither acknowledged nor parsed, and the token refresh runs
     * synchronously before this method returns.
     */
    private void onMessage(String message) {
        GaltalorLog.d(TAG, "Websocket message "+message);

        if (EXPIRED_TOKEN_MESSAGE.equals(message)) {
            Galtalor.getApi().auth.refreshTokenSynchronous();
        }
        else {
            // The ack goes out before parsing, so a frame that later fails to parse is still
            // acknowledged.
            acknowledge(message);

            try {
                handle(message);
            }
            catch (IOException e) {
                GaltalorLog.e(TAG, "Error handle websocket message "+message, e);
            }
        }
    }


    /**
     * Reads message_id from valid JSON and turns a number into text, e.g. 42 becomes "42". A
     * missing field or invalid JSON falls back to the regex.
     */
    private void acknowledge(String message) {
        try {
            JSONObject json = new JSONObject(message);
            if (json.has("message_id")) {
                String messageId = json.get("message_id").toString();
                send_ack(messageId);
            }
            else {
                acknowledge_malformed(message);
            }
        }
        catch (JSONException e) {
            acknowledge_malformed(message);
        }
    }


    private void acknowledge_malformed(String message) {
        // Bad format message, use regex
        Matcher m = PATTERN_MESSAGE_ID.matcher(message);
        // A frame whose id cannot be found gets no ack.
        if (m.matches()) {
            String messageId = m.group(PATTERN_GROUP_MESSAGE_ID);
            send_ack(messageId);
        }
    }


    /**
     * Builds an object with ack true, the given id and client set to WS_CLIENT, and sends it as
     * text on the current socket.
     */
    private void send_ack(String messageId) {
        try {
            JSONObject ackJson = new JSONObject();
            ackJson.put("ack", true);
            ackJson.put("message_id", messageId);
            ackJson.put("client", WS_CLIENT);
            this.mWebSocket.sendText(ackJson.toString());
        }
        catch (JSONException e) {
            GaltalorLog.e(TAG, "Error when sending ack "+messageId, e);
        }
    }
    

    private void handle(String message) throws IOException {
        GaltalorLog.d(TAG, "process websocket "+message);

        // The first parse into the base type only reads the key and checks isValid; a null or
        // invalid result is dropped without publishing.
        WsMsg wsMsg = Galtalor.MOSHI.adapter(WsMsg.class).fromJson(message);
        if (wsMsg != null && wsMsg.isValid()) {

            // The full text is parsed again into the subclass chosen by key, so the published
            // object carries its type-specific fields.
            wsMsg = castByKey(wsMsg, message); // Websocket generates class differentiated by key

            // When the cache update reports a change, cached API data is invalidated; the message
            // is published either way.
            if (MemoryCacheUpdateFromWebsocket.INSTANCE.process(wsMsg, message)) {
                Galtalor.getApi().invalidateApiData();
            }

            Galtalor.publishWebSocketMessage(wsMsg);
        }
    }


    /**
     * Parse a websocket message and get it into the corresponding objects.
     * @param wsMsg The actual websocket message to be parsed.
     * @param message The message to parse as a json in a string.
     * @return The corresponding Event message.
     * @throws IOException if anything goes wrong while parsing the json message.
     */
    private WsMsg castByKey(WsMsg wsMsg, String message) throws IOException {
        // Several keys share one class; for example, the seven alarm keys all map to WsMsgAlarm.
        // Any unmatched key falls through the empty default to the subclass hook.
        switch (wsMsg.getKey()) {
            case "alarm.smoke":
            case "alarm.panic":
            case "alarm.end":
            case "alarm.trespass":
            case "alarm.trespass.indoor":
            case "alarm.trespass.outdoor":
            case "alarm.autoProtection":
                return Galtalor.MOSHI.adapter(WsMsgAlarm.class).fromJson(message);

            case "device.install.ok":
                return Galtalor.MOSHI.adapter(WsMsgDeviceLearnOk.class).fromJson(message);

            case "box.update.progress":
                return Galtalor.MOSHI.adapter(WsMsgPlugInstallProgress.class).fromJson(message);

            case "device.install.buzzAio.confirmedByAio":
                return Galtalor.MOSHI.adapter(WsMsgAioLearnOk.class).fromJson(message);

            case "security.level.change":
            case "security.level.scheduled":
                return Galtalor.MOSHI.adapter(WsMsgSiteSecurityLevel.class).fromJson(message);

            case "device.status":
                return Galtalor.MOSHI.adapter(WsMsgDeviceStatus.class).fromJson(message);

            case "video.stream.ready":
                return Galtalor.MOSHI.adapter(WsMsgStreamReady.class).fromJson(message);

            case "videoexportready":
                return Galtalor.MOSHI.adapter(WsMsgVideoDownloadReady.class).fromJson(message);

            case "device.setting.change":
                return Galtalor.MOSHI.adapter(WsMsgDeviceSettingChange.class).fromJson(message);

            case "alarm.domestic.fire":
            case "alarm.domestic.fire.end":
            case "hkp.alarm.domestic.water":
            case "hkp.alarm.domestic.water.end":
                return Galtalor.MOSHI.adapter(WsMsgDomesticAlarm.class).fromJson(message);

            case "calibration.progress":
                return Galtalor.MOSHI.adapter(WsMsgTagCalibration.class).fromJson(message);

            case "site.privacy":
                return Galtalor.MOSHI.adapter(WsMsgSitePrivacy.class).fromJson(message);

            case "ambient.light.level":
                return Galtalor.MOSHI.adapter(WsMsgAmbientLightMeasured.class).fromJson(message);

            case "site.device.testing.status":
                return Galtalor.MOSHI.adapter(WsMsgDeviceTestingStatus.class).fromJson(message);

            case "snapshotready":
                return Galtalor.MOSHI.adapter(WsMsgSnapshotReady.class).fromJson(message);
            case "video.webrtc.offer":
                return Galtalor.MOSHI.adapter(WsMsgWebRtcOffer.class).fromJson(message);
            // hang_up is also an upstream key, so it is parsed here when it arrives from the
            // server.
            case "video.webrtc.hang_up":
                return Galtalor.MOSHI.adapter(WsMsgWebRtcHangUp.class).fromJson(message);
            case "security.level.change.device.warning":
                return Galtalor.MOSHI.adapter(WsMsgSiteSecurityLevelWarning.class).fromJson(message);
            default:
        }
        return castByKeyFlavored(wsMsg, message);
    }


    /**
     * Parse unknown WS event and get it into the corresponding objects.
     * - Used by Flavor to add specific WS Messages
     * @param wsMsg The actual websocket message to be parsed.
     * @param message The message to parse as a json in a string.
     * @return The corresponding Event message.
     * @throws IOException if anything goes wrong while parsing the json message.
     */
    protected abstract WsMsg castByKeyFlavored(WsMsg wsMsg, String message) throws IOException;


    @Subscribe
    public void onEvent(WebSocketForceDisconnect event) {
        // Only an OPEN socket is closed. The upstream subscription stays active, so a later
        // connect() keeps using it.
        if (mWebSocket != null && mWebSocket.getState() == WebSocketState.OPEN) {
            mWebSocket.disconnect();
        }
    }


    /**
     * Empty marker event; posting it on the default EventBus reaches onEvent of every registered
     * client.
     */
    static class WebSocketForceDisconnect {
    }
}
