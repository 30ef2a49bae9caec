/*
 * Builds the RxJava Singles for user, site and device operations on the shared API client. User
 * loading and the shaping of site and fallback results are left to subclasses through the abstract
 * functions. Most calls send a request, pass it through the API's shared response handler, copy a
 * success into MemoryCacheUpdate and then call the API data listener. Calls that need WebSocket
 * confirmation wait for the first matching message after the HTTP success, give up after
 * DEFAULT_TIMEOUT seconds, and deliver their result on the Android main thread. The alarm stops
 * invalidate the API data first, retry on failure, and end by reloading user data.
 */
package com.galtalor.android.mss.sdk;

import com.galtalor.android.mss.sdk.model.ApiParamAlarmStart;
import com.galtalor.android.mss.sdk.model.ApiParamChangeMail;
import com.galtalor.android.mss.sdk.model.ApiParamDeviceAction;
import com.galtalor.android.mss.sdk.model.ApiParamDeviceInstall;
import com.galtalor.android.mss.sdk.model.ApiParamGeofenceCheck;
import com.galtalor.android.mss.sdk.model.ApiParamRegisterMobile;
import com.galtalor.android.mss.sdk.model.ApiParamSendFeedback;
import com.galtalor.android.mss.sdk.model.ApiParamSendGuestInvitation;
import com.galtalor.android.mss.sdk.model.ApiParamTagInstall;
import com.galtalor.android.mss.sdk.model.ApiParamUpdatePrivacy;
import com.galtalor.android.mss.sdk.model.ApiParamUploadPhoto;
import com.galtalor.android.mss.sdk.model.GaltalorApiInfo;
import com.galtalor.android.mss.sdk.model.GaltalorDevice;
import com.galtalor.android.mss.sdk.model.GaltalorDeviceSettings;
import com.galtalor.android.mss.sdk.model.GaltalorItems;
import com.galtalor.android.mss.sdk.model.GaltalorLorawanTestResult;
import com.galtalor.android.mss.sdk.model.GaltalorPhoto;
import com.galtalor.android.mss.sdk.model.GaltalorProfile;
import com.galtalor.android.mss.sdk.model.GaltalorSite;
import com.galtalor.android.mss.sdk.model.GaltalorSiteUser;
import com.galtalor.android.mss.sdk.model.GaltalorUserBase;
import com.galtalor.android.mss.sdk.model.UpdaterDeviceSettings;
import com.galtalor.android.mss.sdk.model.UpdaterGeofence;
import com.galtalor.android.mss.sdk.model.UpdaterSiteUser;
import com.galtalor.android.mss.sdk.model.UpdaterUser;
import com.galtalor.android.mss.sdk.model.WebRtcSessionId;
import com.galtalor.android.mss.sdk.model.WsMsg;
import com.galtalor.android.mss.sdk.model.WsMsgDeviceSettingChange;
import com.galtalor.android.mss.sdk.model.WsMsgSitePrivacy;
import com.galtalor.android.mss.sdk.model.WsMsgSiteSecurityLevel;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.Request;

/**
 * U is the user model returned by userData and S is the site model built by siteDataFunc; each
 * subclass fixes both types.
 */
public abstract class ApiRequestsUser<U extends GaltalorUserBase, S extends GaltalorSite> {
    protected static final String TAG = ApiRequestsUser.class.getSimpleName();
    /**
     * Seconds to wait for a confirming WebSocket message after the HTTP call succeeds; past this,
     * timeout() fails the Single with a TimeoutException.
     */
    private static final int DEFAULT_TIMEOUT = 30;
    /**
     * Number of resubscriptions after a failed stop-alarm request, so there are at most six
     * attempts: the first one plus five retries.
     */
    static final int STOP_ALARM_RETRY = 5;

    /**
     * loads the dictionary for the device locale if it is not cached, then the api infos
     * @return api infos
     */
    public Single<GaltalorApiInfo> apiData() {
        // The locale is read and the file cache checked when apiData is called, not when the
        // returned Single is subscribed, so a Single kept for later keeps the branch chosen here.
        final String locale = FileCacheDictionary.getDeviceLocale();
        if (!FileCacheDictionary.loadDictionaryFromCache(locale)) {
            // When the dictionary is not in the file cache, it is fetched and stored first and the
            // API info comes after it; a dictionary failure means the API info is never requested.
            return dictionary(locale)
                    .flatMap(ApiRequests.chain(apiInfo()));
        }
        // The dictionary was loaded from the file cache, so only the API info is requested.
        return apiInfo();
    }

    /**
     * get api data, then user data
     */
    public Single<U> userDataAndApiData() {
        // User data is requested only after the API data succeeds; an error in either step fails
        // the result.
        return apiData()
                .flatMap(ApiRequests.chain(userData()));
    }

    /**
     * get site users and devices, combined into the site
     */
    public Single<S> siteData(String siteId) {
        // Users are fetched first and cached through siteUsers, then the devices are fetched.
        // siteDataFunc is applied to the devices response alone; the users result goes no further
        // than its cache update.
        return siteUsers(siteId)
                .flatMap(ApiRequests.chain(siteDevices(siteId)))
                .map(siteDataFunc(siteId));
    }

    /**
     * get site users from its id
     */
    public Single<GaltalorItems<GaltalorSiteUser>> siteUsers(final String siteId) {
        return Galtalor.getApi().endpoints.users(siteId)
                .compose(Galtalor.getApi().<GaltalorItems<GaltalorSiteUser>>handleRetrofitResponse())
                .doOnSuccess(MemoryCacheUpdate.setUsers(siteId))
                .doAfterTerminate(MemoryCacheUpdate.callApiDataListener());
    }

    public Single<GaltalorSiteUser> siteUser(String siteId, String userId) {
        return Galtalor.getApi().endpoints.getSiteUser(siteId, userId)
                .compose(Galtalor.getApi().<GaltalorSiteUser>handleRetrofitResponse())
                .doOnSuccess(MemoryCacheUpdate.setUser(siteId))
                .doAfterTerminate(MemoryCacheUpdate.callApiDataListener());
    }

    /**
     * get devices from its site id
     */
    public Single<GaltalorItems<GaltalorDevice>> siteDevices(final String siteId) {
        return Galtalor.getApi().endpoints.devices(siteId)
                .compose(Galtalor.getApi().<GaltalorItems<GaltalorDevice>>handleRetrofitResponse())
                .doOnSuccess(MemoryCacheUpdate.setDevices(siteId))
                .doAfterTerminate(MemoryCacheUpdate.callApiDataListener());
    }

    /**
     * get user data, then the site data
     */
    public Single<U> userDataAndSiteData(String siteId) {
        // The subclass function receives the loaded user and decides which Single follows and what
        // it finally emits.
        return userData()
                .flatMap(userDataAndSiteDataFunc(siteId));
    }


    public Single<Object> deviceAction(String siteId, String deviceId, String action) {
        // Wraps the action name in ApiParamDeviceAction. Nothing is cached here;
        // sendBatteryChanged and the detection tests add their own steps after this call.
        return Galtalor.getApi().endpoints.deviceAction(siteId, deviceId, new ApiParamDeviceAction(action))
                .compose(Galtalor.getApi().<Object>handleRetrofitResponse());
    }

    public Single<GaltalorItems<WebRtcSessionId>> deviceActionWebRtc(String siteId, String deviceId, String action) {
        return Galtalor.getApi().endpoints.deviceActionWebRtc(siteId, deviceId, new ApiParamDeviceAction(action))
                .compose(Galtalor.getApi().<GaltalorItems<WebRtcSessionId>>handleRetrofitResponse());
    }

    /**
     * A settings change that waits for the "device.setting.change" WebSocket message instead of
     * updating the cache. The raw params go through buildParamsForUpdate before they are sent.
     */
    Single<WsMsgDeviceSettingChange> deviceChangeSettingWithWebSocketFeedback(String siteId, String deviceId, HashMap<String, Object> params) {
        HashMap<String, Object> paramsTransform = GaltalorDeviceSettings.buildParamsForUpdate(params);

        return Galtalor.getApi().endpoints.deviceChangeSetting(siteId, deviceId, paramsTransform)
                .compose(Galtalor.getApi().<Object>handleRetrofitResponse())
                .flatMap(ApiRequests.chain(Galtalor.getWebSocketObservable()
                        .filter(RxWebSocket.filterKeyClass("device.setting.change", WsMsgDeviceSettingChange.class))
                        .firstOrError().timeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS).cast(WsMsgDeviceSettingChange.class))
                )
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Single<Object> deviceChangeSettings(final String siteId, final String deviceId, final UpdaterDeviceSettings settings) {
        // The parameters are built from the updater when the method is called. After the server
        // accepts the change, the cache is patched from that same settings object.
        HashMap<String, Object> params = GaltalorDeviceSettings.buildParamsForUpdate(settings.toMap());

        return Galtalor.getApi().endpoints.deviceChangeSetting(siteId, deviceId, params)
                .compose(Galtalor.getApi().<Object>handleRetrofitResponse())
                .doOnSuccess(MemoryCacheUpdate.setDeviceSettings(siteId, deviceId, settings))
                .doAfterTerminate(MemoryCacheUpdate.callApiDataListener());
    }

    public Single<Object> deviceInstall(final String siteId, final String deviceId, final String name, final int delay) {
        return Galtalor.getApi().endpoints.deviceInstall(siteId, deviceId, new ApiParamDeviceInstall(name, delay))
                .compose(Galtalor.getApi().<Object>handleRetrofitResponse());
    }

    public Single<Object> tagInstall(final String siteId, final String deviceId, final String name, final int delay) {
        return Galtalor.getApi().endpoints.tagInstall(siteId, deviceId, new ApiParamTagInstall(name, delay))
                .compose(Galtalor.getApi().<Object>handleRetrofitResponse());
    }

    public Single<Object> stopDeviceInstall(final String siteId, final String deviceId) {
        return Galtalor.getApi().endpoints.stopDeviceInstall(siteId, deviceId)
                .compose(Galtalor.getApi().<Object>handleRetrofitResponse());
    }

    /**
     * The uninstall counts as done when a "device.uninstall.ok" message arrives within
     * DEFAULT_TIMEOUT seconds. Failing that, it counts as done when the device no longer appears
     * in a fresh device list.
     */
    public Single<Object> deviceUninstall(final String siteId, final String deviceId) {
        return Galtalor.getApi().endpoints.deviceUninstall(siteId, deviceId)
                .compose(Galtalor.getApi().<Object>handleRetrofitResponse())
                .flatMap(ApiRequests.chain(
                        Galtalor.getWebSocketObservable()
                                .filter(RxWebSocket.filterKey("device.uninstall.ok"))
                                .firstOrError().timeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                ))
                .cast(Object.class)
                // without the websocket confirmation, the device is uninstalled only if the site no longer lists it
                .onErrorResumeNext(siteDevices(siteId).map(new Function<GaltalorItems<GaltalorDevice>, Object>() {
                    // Any earlier error leads here, whether it is the HTTP failure or the
                    // WebSocket timeout. siteDevices is built when deviceUninstall is called but
                    // is subscribed only on that error, and its success also refreshes the device
                    // cache.
                    @Override
                    public Object apply(GaltalorItems<GaltalorDevice> items) throws Exception {
                        // If deviceId is still listed, the result is a TimeoutException. For
                        // example, a list that holds deviceId fails, and a list without it emits
                        // 0.
                        for (GaltalorDevice device : items.getItems()) {
                            if (device.getDeviceId().equals(deviceId)) {
                                throw new TimeoutException();
                            }
                        }
                        // The device is absent from the list, so it counts as uninstalled and the
                        // Single succeeds with 0.
                        return 0;
                    }
                }))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    public Single<Object> sirenPlaySound(final String siteId, final String deviceId, final String sound) {
        return Galtalor.getApi().endpoints.sirenPlaySound(siteId, deviceId, sound)
                .compose(Galtalor.getApi().<Object>handleRetrofitResponse());
    }

    public Single<Object> startTagCalibration(final String siteId, final String deviceId) {
        return Galtalor.getApi().endpoints.startTagCalibration(siteId, deviceId)
                .compose(Galtalor.getApi().<Object>handleRetrofitResponse());
    }


    public Single<Object> siteStopAlarm(final String siteId) {
        // Both doOnSubscribe steps sit above retry, so each resubscription runs them again. With
        // STOP_ALARM_RETRY at 5, the request can be sent six times, and each attempt invalidates
        // the API data and reapplies the cached alarm stop. A success is held for two seconds
        // before user data is reloaded.
        return Galtalor.getApi().endpoints.stopAlarm(siteId)
                .compose(Galtalor.getApi().<Object>handleRetrofitResponse())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // invalidate cache at starting request
                        Galtalor.getApi().invalidateApiData();
                    }
                })
                .doOnSubscribe(MemoryCacheUpdate.stopSiteAlarm(siteId))
                .retry(STOP_ALARM_RETRY)
                .delay(2L, TimeUnit.SECONDS)
                .flatMap(new Function<Object, SingleSource<? extends U>>() {
                    @Override
                    public SingleSource<? extends U> apply(Object object) throws Exception {
                        // The stop response is dropped; the Single emits the freshly loaded user
                        // data, typed as Object.
                        return userData();
                    }
                });
    }

    public Single<Object> siteStopDomesticAlarm(final String siteId, String alarmId) {
        // Follows the same invalidate, retry, delay and reload sequence as siteStopAlarm for one
        // domestic alarm, except that no cached alarm state is changed on subscribe.
        return Galtalor.getApi().endpoints.stopDomesticAlarm(siteId, alarmId)
                .compose(Galtalor.getApi().<Object>handleRetrofitResponse())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // invalidate cache at starting request
                        Galtalor.getApi().invalidateApiData();
                    }
                })
                .retry(STOP_ALARM_RETRY)
                .delay(2L, TimeUnit.SECONDS)
                .flatMap(new Function<Object, SingleSource<? extends U>>() {
                    @Override
                    public SingleSource<? extends U> apply(Object object) throws Exception {
                        return userData();
                    }
                });
    }


    public Single<Object> siteStartAlarm(final String siteId, String alarmType) {
        return Galtalor.getApi().endpoints.startAlarm(siteId, new ApiParamAlarmStart(alarmType))
                .compose(Galtalor.getApi().<Object>handleRetrofitResponse());
    }

    public Single<Object> triggerManualAlarm(final String siteId) {
        return Galtalor.getApi().endpoints.triggerManualAlarm(siteId)
                .compose(Galtalor.getApi().<Object>handleRetrofitResponse());
    }

    public Single<WsMsgSitePrivacy> siteUpdatePrivacy(final String siteId, boolean value) {
        // A value of true is sent as "active" and false as "inactive".
        String privacy = value ? "active" : "inactive";
        // If the request fails or no "site.privacy" message arrives in time, the result is rebuilt
        // from freshly loaded user data by siteUpdatePrivacyFunc. userData() is built at call time
        // but is subscribed only on that error.
        return Galtalor.getApi().endpoints.updatePrivacy(siteId, new ApiParamUpdatePrivacy(privacy))
                .compose(Galtalor.getApi().<Object>handleRetrofitResponse())
                .flatMap(ApiRequests.chain(Galtalor.getWebSocketObservable()
                    .filter(RxWebSocket.filterKeyClass("site.privacy", WsMsgSitePrivacy.class))
                    .firstOrError().timeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS).cast(WsMsgSitePrivacy.class)))
                .onErrorResumeNext(userData().map(siteUpdatePrivacyFunc(siteId, value)))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Single<Object> sendBatteryChanged(final String siteId, final String deviceId) {
        // After the action succeeds, the two cache updates run in order: the testing flag is set
        // to false, then the battery level state is set to "pending". The listener is called when
        // the Single ends.
        return deviceAction(siteId, deviceId, "battery_changed")
                .doOnSuccess(MemoryCacheUpdate.setDeviceTestingUpdated(siteId, deviceId, false))
                .doOnSuccess(MemoryCacheUpdate.setBatteryLevelState(siteId, deviceId, "pending"))
                .doAfterTerminate(MemoryCacheUpdate.callApiDataListener());
    }

    public Single<WsMsg> startDetectionTest(final String siteId, final String deviceId) {
        // Sends "test_start" and waits for the first "detection.test.start" message, with the same
        // timeout and threading as the other WebSocket-confirmed calls.
        return deviceAction(siteId, deviceId, "test_start")
                .flatMap(ApiRequests.chain(Galtalor.getWebSocketObservable()
                        .filter(RxWebSocket.filterKeyClass("detection.test.start", WsMsg.class))
                        .firstOrError().timeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS).cast(WsMsg.class)))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Single<WsMsg> stopDetectionTest(final String siteId, final String deviceId) {
        // Counterpart of startDetectionTest, using "test_stop" and the "detection.test.stop"
        // message.
        return deviceAction(siteId, deviceId, "test_stop")
                .flatMap(ApiRequests.chain(Galtalor.getWebSocketObservable()
                        .filter(RxWebSocket.filterKeyClass("detection.test.stop", WsMsg.class))
                        .firstOrError().timeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS).cast(WsMsg.class)))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Single<Object> startDiagnosis(final String siteId) {
        return Galtalor.getApi().endpoints.startDiagnosis(siteId)
                .compose(Galtalor.getApi().<Object>handleRetrofitResponse());
    }

    public Single<Object> extendDiagnosis(final String siteId) {
        return Galtalor.getApi().endpoints.extendDiagnosis(siteId)
                .compose(Galtalor.getApi().<Object>handleRetrofitResponse());
    }

    public Single<Object> stopDiagnosis(final String siteId) {
        return Galtalor.getApi().endpoints.stopDiagnosis(siteId)
                .compose(Galtalor.getApi().<Object>handleRetrofitResponse());
    }

    public Single<Object> geofenceCheck(String siteId, String userId, ApiParamGeofenceCheck apiParamGeofenceCheck) {
        // Geofence checks go through the generic user action endpoint with the caller's
        // parameters, and nothing is cached.
        return  Galtalor.getApi().endpoints.userAction(siteId, userId, apiParamGeofenceCheck)
                .compose(Galtalor.getApi().<Object>handleRetrofitResponse());
    }

    public Single<GaltalorLorawanTestResult> checkLorawanCoverage(String tagId) {
        return Galtalor.getApi().endpoints.checkLorawanCoverage(tagId)
                .compose(Galtalor.getApi().<GaltalorLorawanTestResult>handleRetrofitResponse());
    }

    public Single<Object> performLorawanCoverage(String tagId) {
        return Galtalor.getApi().endpoints.performLorawanCoverage(tagId)
                .compose(Galtalor.getApi().<Object>handleRetrofitResponse());
    }

    public Single<Object> updateUser(final String userId, final UpdaterUser userUpdater) {
        // On success, the cached user userId is patched from the updater, not from the server
        // reply.
        return Galtalor.getApi().endpoints.userUpdate(userId, userUpdater.toMap())
                .compose(Galtalor.getApi().<Object>handleRetrofitResponse())
                .doOnSuccess(MemoryCacheUpdate.setUserData(userId, userUpdater))
                .doAfterTerminate(MemoryCacheUpdate.callApiDataListener());
    }

    public Single<GaltalorPhoto> uploadPhoto(final String base64) {
        return Galtalor.getApi().endpoints.uploadPhoto(new ApiParamUploadPhoto(base64))
                .compose(Galtalor.getApi().<GaltalorPhoto>handleRetrofitResponse());
    }


    /**
     * register this phone for push notifications
     */
    public Single<Object> registerMobile(final String userId, String packageName, String pushToken) {
        // Collects the OS version, the app version for packageName and the phone id before
        // building the payload; the first field is the literal "android".
        String platform = Utils.getAndroidVersion();
        String appVersion = Utils.getAppVersion(packageName);
        String deviceId = Utils.getPhoneId();
        ApiParamRegisterMobile apiParamRegisterMobile = new ApiParamRegisterMobile("android", pushToken, platform, appVersion, deviceId, true);

        return Galtalor.getApi().endpoints.registerMobile(userId, apiParamRegisterMobile)
                .compose(Galtalor.getApi().<Object>handleRetrofitResponse());
    }


    /**
     * unregister this phone
     */
    public Single<Object> unregisterMobile(final String userId) {
        // Identifies the phone by Utils.getPhoneId(), the same source registerMobile uses for its
        // device id.
        String deviceId = Utils.getPhoneId();
        return Galtalor.getApi().endpoints.unregisterMobile(userId, deviceId)
                .compose(Galtalor.getApi().<Object>handleRetrofitResponse());
    }


    public Single<Object> updateSiteUser(final String siteId, final String userId, final UpdaterSiteUser user) {
        return Galtalor.getApi().endpoints.updateSiteUser(siteId, userId, user.toMap())
                .compose(Galtalor.getApi().<Object>handleRetrofitResponse())
                .doOnSuccess(MemoryCacheUpdate.setUserSiteData(userId, siteId, user))
                .doAfterTerminate(MemoryCacheUpdate.callApiDataListener());
    }


    /**
     * get photo url with access token
     * @param photoId
     * @return url to load picture
     */
    public String getPhotoUrl(final String photoId) {
        // Builds the Retrofit call without executing it, takes its OkHttp request and clones it
        // with the access token. Only the clone's URL is returned, so anything the clone carries
        // outside the URL is not part of the result.
        Request request = AuthInterceptor.cloneRequestWithAccessToken(Galtalor.getApi().endpoints.photo(photoId).request());
        return request.url().toString();
    }

    public Single<Object> sendFeedback(String rate, String packageName, String comment) {
        String platform = Utils.getAndroidVersion();
        String appVersion = Utils.getAppVersion(packageName);
        String deviceName = Utils.getDeviceName();

        // The feedback type is fixed to "rate-us", and rate travels as a separate endpoint
        // argument.
        ApiParamSendFeedback apiParamSendFeedback = new ApiParamSendFeedback(platform, appVersion, deviceName, "rate-us", comment);
        return Galtalor.getApi().endpoints.sendFeedback(rate, apiParamSendFeedback).compose(Galtalor.getApi().<Object>handleRetrofitResponse());
    }

    public Single<Object> sendActivation(String email) {
        return Galtalor.getApi().authenticatedSSOEndpoints.changeMailAddress(new ApiParamChangeMail(email))
                .compose(Galtalor.getApi().<Object>handleRetrofitResponse());
    }

    public Single<GaltalorSiteUser> sendGuestInvitation(String siteId, String email, List<GaltalorProfile> profiles, String comment) {
        // On success, the cache update is given siteId and the requested profiles rather than the
        // returned GaltalorSiteUser.
        return Galtalor.getApi().endpoints.sendGuestInvitation(new ApiParamSendGuestInvitation(profiles, siteId, email, comment))
                .compose(Galtalor.getApi().<GaltalorSiteUser>handleRetrofitResponse())
                .doOnSuccess(MemoryCacheUpdate.addUserSiteData(siteId, profiles))
                .doAfterTerminate(MemoryCacheUpdate.callApiDataListener());
    }

    /**
     * @return api infos
     */
    private Single<GaltalorApiInfo> apiInfo() {
        // Private, so apiData is the only caller; apiData decides whether the dictionary is
        // fetched before this call.
        return Galtalor.getApi().endpointsInfo.apiInfo()
                .compose(Galtalor.getApi().<GaltalorApiInfo>handleRetrofitResponse())
                .doOnSuccess(MemoryCacheUpdate.setApiInfo())
                .doAfterTerminate(MemoryCacheUpdate.callApiDataListener());
    }

    /**
     * load API dictionary and save it to the file cache
     * @param locale locale to load on API
     * @return translation dictionary
     */
    protected Single<Map<String, String>> dictionary(final String locale) {
        // The response map goes through PUT_CREATION_DATE and then PUT_LOCALE(locale) before
        // SAVE_TO_FILE_CACHE, so the file stores the transformed map. The memory cache is set
        // after the file write.
        return Galtalor.getApi().endpoints.dictionary(locale, Galtalor.getClientId())
                .compose(Galtalor.getApi().<Map<String, String>>handleRetrofitResponse())
                .map(FileCacheDictionary.PUT_CREATION_DATE)
                .map(FileCacheDictionary.PUT_LOCALE(locale))
                .doOnSuccess(FileCacheDictionary.SAVE_TO_FILE_CACHE(locale))
                .doOnSuccess(MemoryCacheUpdate.setDictionary());
    }

    public Single<Object> location(String siteId, String userId, UpdaterGeofence generalGeofenceNavigationSensor) {
        // Sends the geofence updater as a map; nothing is cached.
        return Galtalor.getApi().endpoints.location(siteId, userId, generalGeofenceNavigationSensor.toMap()).compose(Galtalor.getApi().<Object>handleRetrofitResponse());
    }

    /**
     * Turns the devices response into the site model S at the end of siteData.
     */
    abstract Function<GaltalorItems<GaltalorDevice>, S> siteDataFunc(String siteId);
    /**
     * Builds the privacy message from reloaded user data when siteUpdatePrivacy gets no WebSocket
     * confirmation or its request fails.
     */
    abstract Function<U, WsMsgSitePrivacy> siteUpdatePrivacyFunc(String siteId, boolean value);
    /**
     * Builds a security level message for the given level from user data.
     */
    abstract Function<U, WsMsgSiteSecurityLevel> siteUpdateSecurityLevelFunc(String siteId, String securityLevel);


    /**
     * Loads the user model. It is also the last step of both alarm stops and of the privacy
     * fallback, so changes here affect those results.
     */
    public abstract Single<U> userData();

    /**
     * Takes the loaded user and returns the Single that userDataAndSiteData continues with.
     */
    abstract Function<U, SingleSource<U>> userDataAndSiteDataFunc(String siteId);
}
