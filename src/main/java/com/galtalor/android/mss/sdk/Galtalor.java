package com.galtalor.android.mss.sdk;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.galtalor.android.mss.sdk.model.ApiException;
import com.galtalor.android.mss.sdk.model.AuthResponseToken;
import com.galtalor.android.mss.sdk.model.AuthTokenInfoResponse;
import com.galtalor.android.mss.sdk.model.WebSocketRequests;

import io.reactivex.schedulers.Schedulers;

/**
 * Static entry point of the SDK. It lazily builds the REST API and holds the session cache and the
 * websocket requests.
 */
public class Galtalor extends GaltalorImpl {

	private static ApiRequestsGaltalor sApi = null;
	private static GaltalorData sGaltalorData = new GaltalorData();
	/**
	 * Built during class initialisation from the stream inherited from GaltalorImpl.
	 */
	private static WebSocketRequests sWebSocketRequests = new WebSocketRequests(sWebSocketUpstreamRx);

	/**
	 * Main endpoint to retrieve api.
	 * See {@link ApiRequestsGaltalor} for more details
	 * @return the endpoint to start api request.
	 */
	public static ApiRequestsGaltalor getApi() {
		// Registration is checked before the API is first built from the registered credentials.
		// Once built, the instance is kept until clearApi().
		checkAppIsRegistered();
		if (sApi == null) {
			sApi = new ApiRequestsGaltalor(sEnvironment, sClientId, sSecretCode, sAgent);
		}
		return sApi;
	}

	/**
	 * For test only. For power user to reset Galtalor.getApi() data.
	 */
	static void clearApi() {
		sApi = null;
	}

	/**
	 * For test only. For power user to reset Galtalor.getApi() data
	 */
	static void initGaltalorData() {
		sGaltalorData = new GaltalorData();
	}

	/**
	 * Retrieve cached static data available during the app session.
	 *
	 * @return galtalor data
	 */
	public static GaltalorData getData() {
		return sGaltalorData;
	}

	/**
	 * Validate and set token values if
	 * they are accepted by the server.
	 * * The sdk calls tokensInitializedSuccessfully
	 * if tokens are recognized.
	 * * In case tokens are refused,
	 * the sdk will attempt to refresh view {@code refreshTokenSynchronous()}.
	 * * If refresh is unsuccessful, the consumer
	 * will be notified and the Tokens cleared.
	 */
	public static void setTokenDelegate(Context context, GaltalorTokenDelegate delegate) {


		// The stored tokens are replaced first, with an expiry of 0, so checkToken runs against
		// the delegate's tokens.
		getTokenStore().setTokens(delegate.getInitAccessToken(), delegate.getInitRefreshToken(), 0, context);

		getApi().auth.checkToken()
				.subscribeOn(Schedulers.io())
				.subscribe(new ApiCallback<AuthTokenInfoResponse>() {
					@Override
					public void onApiError(ApiException response) {
						super.onApiError(response);
						// The refresh is synchronous, so it runs on its own thread. Results reach
						// the delegate on the main looper.
						new Thread(() -> {
							try {
								AuthResponseToken tokenResponse = Galtalor.getApi().auth.refreshTokenSynchronous();
								if (tokenResponse != null) {
									// The delegate is registered only once a token is accepted or
									// refreshed; on failure it is never stored.
									GaltalorImpl.sTokenDelegate = delegate;
									new Handler(Looper.getMainLooper()).post(() -> {
										delegate.setNewTokens(tokenResponse.getAccessToken(), tokenResponse.getRefreshToken(), tokenResponse.getExpiresIn());
										GaltalorImpl.sTokenDelegate.tokensInitializedSuccessfully();
									});

								} else {
									GaltalorImpl.getTokenStore().clearTokens(context);
									new Handler(Looper.getMainLooper()).post(() -> delegate.handleTokenFailure());
								}
							} catch (Exception e) {
								// Exceptions from the refresh are printed and handled as a failed refresh.
								e.printStackTrace();
								GaltalorImpl.getTokenStore().clearTokens(context);
								new Handler(Looper.getMainLooper()).post(() -> delegate.handleTokenFailure());
							}
						}).start();
					}

					@Override
					public void onApiSuccess(AuthTokenInfoResponse response) {
						super.onApiSuccess(response);
						GaltalorImpl.sTokenDelegate = delegate;
						GaltalorImpl.sTokenDelegate.tokensInitializedSuccessfully();

					}
				});
	}

	/**
	 * Intialize the Galtalor SDK Notification Channel.
	 * @param context the context
	 * @param channelName the name of the channel
	 */
	public static void initSDKNotificationChannel(Context context, String channelName) {
		// Notification channels exist only from Android O on; older versions do nothing.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			if (notificationManager != null) {
				// A fixed id means repeat calls target the same channel. Android only updates the
				// name of an existing channel.
				final String NotificationChannelId = "default";
				NotificationChannel color = new NotificationChannel(NotificationChannelId, channelName,
						NotificationManager.IMPORTANCE_DEFAULT);
				color.setShowBadge(false);
				notificationManager.createNotificationChannel(color);
			}
		}
	}

	/**
	 * For test only. For power user to reset the websocket requests.
	 */
	static void initGaltalorWebSocketRequest() {
		sWebSocketRequests = new WebSocketRequests(sWebSocketUpstreamRx);
	}

	/**
	 * Returns the endpoint to call websocket api.
	 *
	 * @return the webSocketRequest.
	 */
	public static WebSocketRequests getWebSocketRequests() {
		return sWebSocketRequests;
	}

	/**
	 * Establish a websocket connection
	 */
	public static void enableWebsockets(Activity context) {
		sWebSocketConnections.bind(context);
	}
}
