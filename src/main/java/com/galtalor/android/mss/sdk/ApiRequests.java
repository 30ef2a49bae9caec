/*
 * Builds the SDK's shared HTTP stack: a plain OkHttp client, a second client that adds token
 * handling, client id and locale headers and a 451 check, and one Retrofit endpoint proxy per
 * backend area, all sharing one Moshi converter. Request classes turn Retrofit responses into
 * plain values through handleRetrofitResponse, which subscribes on the IO scheduler and delivers
 * on the Android main thread. They can file their subscriptions under a tag so stopRequests
 * cancels them as a group. Two listener lists are called on the main thread: data listeners on
 * registration and on invalidateApiData, and RGPD listeners whenever a response has status 451.
 */
package com.galtalor.android.mss.sdk;

import android.os.Handler;
import android.os.Looper;

import com.galtalor.android.mss.sdk.model.ApiExceptionServer;
import com.galtalor.android.mss.sdk.model.Nullable;
import com.galtalor.android.mss.sdk.utils.LocaleHelper;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.BufferedSink;
import okio.Okio;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.moshi.MoshiConverterFactory;

/**
 * abstract Api Request class
 */

public abstract class ApiRequests<A extends ApiRequestsAuth, R extends ApiRequestsUser> {

    /**
     * Header names written by the interceptors built in the constructor; Request.Builder.header
     * replaces any existing value of the same name instead of adding a second one.
     */
    private static final String HEADER_LOCALE = "X-Locale";
    private static final String HEADER_OAUTH_CLIENT_ID = "X-OAuth-Client-Id";
    private static final String HEADER_USER_AGENT = "User-Agent";
    private static final String HEADER_APP_VERSION = "app-version";

    protected static final String TAG = "ApiFacade";
    /**
     * A response with this status makes rgpdHeaderInterceptor notify the RGPD listeners; the
     * response itself is still returned unchanged, so the caller also sees it as a failed request.
     */
    private static final int UNAVAILABLE_FOR_LEGAL_REASONS_CODE = 451;

    /**
     * Shared by every Retrofit instance here and by subclasses such as ApiRequestsGaltalor, so all
     * endpoints decode JSON with the same adapters.
     */
    final MoshiConverterFactory moshiFactory;
    /**
     * Exposed to subclasses only through getClientWithAuth; downloadFile derives a per-call client
     * from it, so downloads share its interceptors and authenticator.
     */
    private final OkHttpClient clientWithAuth;
    /**
     * Only endpointsSso and endpointsNoToken use the client without authentication; every other
     * proxy goes through clientWithAuth.
     */
    final ApiEndpointsSso endpointsSso;
    final ApiAuthenticatedSSOEndpoints authenticatedSSOEndpoints;
    final ApiEndpointsInfo endpointsInfo;
    final ApiEndpointsVideo endpointsVideo;
    final ApiEndpointNoToken endpointsNoToken;
    final ApiEndpointsScenario endpointsScenario;
    final ApiEndpointsExternalStorage endpointsExternalStorage;
    final ApiEndpointsRoomManagement endpointsRoomManagement;

    /**
     * Read by the auth request classes when they build login and refresh parameters; clientId is
     * also sent as a header on every authenticated request.
     */
    final String clientId;
    final String clientSecret;

    /**
     * One CompositeDisposable per caller tag, created by addDisposable on first use and dropped by
     * stopRequests, so a later addDisposable with the same tag starts a new group.
     */
    private final HashMap<String, CompositeDisposable> disposables = new HashMap<>();
    /**
     * Null entries can be stored here; they are skipped when listeners are called.
     */
    private final List<ApiDataListener> apiListeners = new ArrayList<>();
    private final List<ApiRgpdListener> apiRgpdListeners = new ArrayList<>();
    /**
     * Listener calls are posted here so they run on the main thread even when triggered from an
     * OkHttp interceptor on a network thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Assigned at the end of this constructor through getAuth and getUser, which run before any
     * subclass constructor body, so those methods must not rely on subclass fields.
     */
    public final A auth;
    public final R user;
    /**
     * These request groups are created by field initialisers, before the constructor body builds
     * the endpoints they use.
     */
    public final ApiRequestsVideo video = new ApiRequestsVideo();
    public final ApiRequestsNest nest = new ApiRequestsNest();
    public final ApiRequestsScenario scenario = new ApiRequestsScenario();
    public final ApiRequestsService service = new ApiRequestsService();
    public final ApiRequestsExternalStorage storage = new ApiRequestsExternalStorage();
    public final ApiRequestsRoomManagement roomManagement = new ApiRequestsRoomManagement();

    /**
     * Retrofit requires base URLs to end with a slash; for example "host/v1" becomes "host/v1/",
     * while "host/v1/" is returned as it is.
     */
    static String addEndingSlash(String url) {
        if (!url.endsWith("/")) {
            return url + "/";
        } else {
            return url;
        }
    }

    <T> SingleTransformer<retrofit2.Response<T>, T> handleRetrofitResponse() {
        // ApiRetrofitResponse turns a Response<T> into its body or an error; the network work runs
        // on the IO scheduler and results are delivered on the main thread.
        return response -> response.compose(new ApiRetrofitResponse<>())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Ignores the upstream value and continues with newSingle; used in flatMap, so newSingle is
     * subscribed only after the upstream succeeds, although it is built when chain is called.
     */
    public static <T> Function<Object, SingleSource<T>> chain(final Single<T> newSingle) {
        return oldObj -> newSingle;
    }

    void addDisposable(final String tag, final Disposable disposable) {
        if (!disposables.containsKey(tag)) {
            disposables.put(tag, new CompositeDisposable());
        }
        CompositeDisposable compositeDisposable = disposables.get(tag);
        // Groups are only added on first use and removed by stopRequests, so a disposed group
        // never stays in the map to swallow new subscriptions.
        if (compositeDisposable != null) {
            compositeDisposable.add(disposable);
        }
    }

    /**
     * Disposing the group cancels every subscription filed under the tag; an unknown tag only
     * logs.
     */
    public void stopRequests(String tag) {
        if (disposables.containsKey(tag)) {
            GaltalorLog.d(TAG, "Stop HTTP " + disposables.get(tag).size() + " requests for tag " + tag);
            disposables.get(tag).dispose();
            disposables.remove(tag);
        } else {
            GaltalorLog.d(TAG, "No pending HTTP requests to stop for tag " + tag);
        }
    }

    /**
     * Download a file from a url and store it
     * @param fileUrl url of the file to download
     * @param fileDest file where store downloaded data
     * @param apiProgressListener listener to follow download
     * @return retrofit response
     */
    @SuppressWarnings("unused")
    public Single<File> downloadFile(final String fileUrl, final File fileDest, final ApiProgressListener apiProgressListener) {
        // The call runs synchronously inside Single.create on the IO scheduler; an IOException
        // from execute or the file write reaches the subscriber through onError.
        return Single.create((SingleEmitter<File> e) -> {
            // newBuilder keeps the auth interceptors and authenticator of clientWithAuth; the
            // progress interceptor is added as a network interceptor so it sees the bytes actually
            // transferred.
            Response response = clientWithAuth.newBuilder()
                    .addNetworkInterceptor(new ApiInterceptorProgress(apiProgressListener))
                    .build()
                    .newCall(new Request.Builder().get().url(fileUrl).build())
                    .execute();
            ResponseBody body = response.body();
            if (response.isSuccessful() && body != null) {
                // Okio.sink(File) opens the file without append, so any existing content of
                // fileDest is overwritten.
                BufferedSink sink = Okio.buffer(Okio.sink(fileDest));
                sink.writeAll(body.source());
                sink.close();
                // Emitting is skipped once the subscriber has disposed, since the download itself
                // cannot be interrupted here.
                if (!e.isDisposed()) {
                    e.onSuccess(fileDest);
                }
            } else if (!e.isDisposed()) {
                // Every non-2xx status, and a missing body, map to the same generic unknown error.
                e.onError(ApiExceptionServer.newUnknownError());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    ApiRequests(GaltalorEnvironment env, String clientId, String clientSecret, @Nullable final String userAgent) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;

        // The device adapter is added on top of the shared Moshi instance.
        moshiFactory = MoshiConverterFactory.create(Galtalor.MOSHI.newBuilder().add(new JsonAdapterGaltalorDevice(Galtalor.MOSHI)).build());

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Level NONE makes this interceptor pass requests through without logging anything.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        // Replaces User-Agent, when one is given, and app-version on every request of both clients.
        Interceptor userAgentInterceptor = chain -> {
            Request original = chain.request();
            Request.Builder builder = original.newBuilder();
            // With a null userAgent the request keeps whatever User-Agent it already had.
            if (userAgent != null) {
                builder.header(HEADER_USER_AGENT, userAgent);
            }
            Request request = builder
                    .header(HEADER_APP_VERSION, Utils.getAppShortVersion())
                    .method(original.method(), original.body())
                    .build();
            return chain.proceed(request);
        };
        // Adds the client id and the current locale code; the locale is read on each request, so a
        // locale change applies from the next call.
        Interceptor headerInterceptor = chain -> {
            Request original = chain.request();
            Request request = original.newBuilder()
                    .header(HEADER_OAUTH_CLIENT_ID, clientId)
                    .header(HEADER_LOCALE, LocaleHelper.INSTANCE.getDefaultLocaleAPICode())
                    .method(original.method(), original.body())
                    .build();
            return chain.proceed(request);
        };

        // Proceeds first and checks the status afterwards, so the 451 check never blocks or alters
        // the request.
        Interceptor rgpdHeaderInterceptor = chain -> {
            okhttp3.Response response = chain.proceed(chain.request());

            if (UNAVAILABLE_FOR_LEGAL_REASONS_CODE == response.code()) {
                handleRetrofitRgpdResponse();
            }

            return response;
        };

        // Carries no access token and no client id or locale headers; only logging and the
        // User-Agent and app-version headers apply.
        OkHttpClient clientNoAuth = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(userAgentInterceptor)
                .build();

        // AuthInterceptor is the outermost application interceptor, so the other interceptors run
        // inside it; OkHttp calls AuthRefreshToken when a response asks for authentication.
        clientWithAuth = new OkHttpClient.Builder()
                .authenticator(new AuthRefreshToken())
                .addInterceptor(new AuthInterceptor())
                .addInterceptor(rgpdHeaderInterceptor)
                .addInterceptor(headerInterceptor)
                .addInterceptor(loggingInterceptor)
                .addInterceptor(userAgentInterceptor)
                .build();

        // Define retrofit service
        Retrofit retrofitSSO = new Retrofit.Builder()
                .client(clientNoAuth)
                .baseUrl(addEndingSlash(env.getSsoUrl()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(moshiFactory)
                .build();
        // Calls through this proxy carry no token, which lets login, token refresh and account
        // creation work before any token exists.
        endpointsSso = retrofitSSO.create(ApiEndpointsSso.class);

        Retrofit authenticatedSSO = new Retrofit.Builder()
                .client(clientWithAuth)
                .baseUrl(addEndingSlash(env.getSsoUrl()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(moshiFactory)
                .build();
        // Same SSO base URL as endpointsSso, but through clientWithAuth for calls that need the
        // user's token, such as account deletion.
        authenticatedSSOEndpoints = authenticatedSSO.create(ApiAuthenticatedSSOEndpoints.class);

        // Define retrofit service
        Retrofit retrofitInfo = new Retrofit.Builder()
                .baseUrl(addEndingSlash(env.getInfoUrl()))
                .client(clientWithAuth)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(moshiFactory)
                .build();
        endpointsInfo = retrofitInfo.create(ApiEndpointsInfo.class);

        // Define retrofit service
        Retrofit retrofitVideo = new Retrofit.Builder()
                .baseUrl(addEndingSlash(env.getVideoServerURL()))
                .client(clientWithAuth)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(moshiFactory)
                .build();
        endpointsVideo = retrofitVideo.create(ApiEndpointsVideo.class);

        // Define retrofit service
        Retrofit retrofitNoTokenApi = new Retrofit.Builder()
                .baseUrl(addEndingSlash(env.getApiUrl()))
                .client(clientNoAuth)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(moshiFactory)
                .build();
        // Same API base URL as the scenario, storage and room proxies, but without authentication.
        endpointsNoToken = retrofitNoTokenApi.create(ApiEndpointNoToken.class);

        // Define retrofit service
        Retrofit retrofitApiScenarioService = new Retrofit.Builder()
                .baseUrl(addEndingSlash(env.getApiUrl()))
                .client(clientWithAuth)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(moshiFactory)
                .build();
        endpointsScenario = retrofitApiScenarioService.create(ApiEndpointsScenario.class);

        // Define retrofit service
        Retrofit retrofitExternalStorageService = new Retrofit.Builder()
                .baseUrl(addEndingSlash(env.getApiUrl()))
                .client(clientWithAuth)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(moshiFactory)
                .build();
        endpointsExternalStorage = retrofitExternalStorageService.create(ApiEndpointsExternalStorage.class);

        // Define retrofit service
        Retrofit retrofitRoomManagementService = new Retrofit.Builder()
                .baseUrl(addEndingSlash(env.getApiUrl()))
                .client(clientWithAuth)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(moshiFactory)
                .build();
        endpointsRoomManagement = retrofitRoomManagementService.create(ApiEndpointsRoomManagement.class);

        // Called last, after every endpoint field is set.
        auth = getAuth();
        user = getUser();
    }

    protected abstract A getAuth();

    protected abstract R getUser();

    OkHttpClient getClientWithAuth() {
        return clientWithAuth;
    }

    /*
      REGISTER API DATA LISTENERS
      ============================================================
     */
    /**
     * <b>Register a method that will be called after any query update data.</b>
     * <p>This method will be called after any call to a request of this library.</p>
     * <p>It may help you to update views or send bad request information.</p>
     * <b>You should always call when you display a view:</b>
     * <code>
     * &#064;SuppressWarnings("unused")<br>
     * &#064;Override<br>
     * public void onDataUpdate(final GaltalorApiData data, final boolean isPreviousQuerySucceeded){<br>
     *     // update your view<br>
     * }
     * </code>
     *
     * @param apiDataListener listener
     */
    public void registerApiDataListener(ApiDataListener apiDataListener) {
        // Posts one callback with true to every registered listener, not just the new one, so a
        // view receives the current data right after registering.
        apiListeners.add(apiDataListener);
        mainHandler.post(() -> callApiDataListeners(true));
    }

    public void unregisterApiDataListener(ApiDataListener apiDataListener) {
        // Removes one occurrence only; a listener added twice stays registered once.
        apiListeners.remove(apiDataListener);
    }

    /**
     * Non-null listeners are copied first, so a listener that registers or unregisters from its
     * callback does not change the list being iterated.
     */
    private void callApiDataListeners(boolean isPreviousQuerySucceeded) {
        List<ApiDataListener> listeners = new ArrayList<>();
        for (ApiDataListener listener : apiListeners) {
            if (listener != null) {
                listeners.add(listener);
            }
        }
        for (ApiDataListener listener : listeners) {
            listener.onDataUpdate(Galtalor.getData(), isPreviousQuerySucceeded);
        }
    }

    /*
      REGISTER API RGPD LISTENERS
      ============================================================
     */
    public void registerApiRgpdListener(ApiRgpdListener apiRgpdListener) {
        // Unlike data listeners, no callback is posted on registration.
        apiRgpdListeners.add(apiRgpdListener);
    }

    public void unregisterApiRgpdListener(ApiRgpdListener apiRgpdListener) {
        apiRgpdListeners.remove(apiRgpdListener);
    }

    private void callApiRgpdListeners() {
        List<ApiRgpdListener> listeners = new ArrayList<>();
        for (ApiRgpdListener listener : apiRgpdListeners) {
            if (listener != null) {
                listeners.add(listener);
            }
        }
        for (ApiRgpdListener listener : listeners) {
            listener.onRgpdToSign();
        }
    }

    /**
     * Called from rgpdHeaderInterceptor on an OkHttp thread; posting moves the listener calls to
     * the main thread.
     */
    private void handleRetrofitRgpdResponse() {
        mainHandler.post(this::callApiRgpdListeners);
    }

    void invalidateApiData() {
        GaltalorLog.d(TAG, "invalidateApiData");
        // false tells listeners that the last query did not succeed.
        mainHandler.post(() -> callApiDataListeners(false));
    }

}
