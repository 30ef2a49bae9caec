/*
 * Implements the account-level requests shared by user types. Each method builds a Retrofit call
 * on one of Galtalor.getApi()'s endpoint groups, passes it through handleRetrofitResponse and
 * returns an RxJava Single that does nothing until subscribed. Edits that change server state
 * patch the in-memory cache through MemoryCacheUpdate only on success, then notify the data
 * listener whether the call succeeded or failed. Device uninstall, privacy and security-level
 * changes wait for a matching web-socket message, and on any error reload data to check whether
 * the change took effect. userData, siteDevices, dictionary and the per-type function factories
 * come from ApiRequestsUser and its subclasses.
 */
package com.galtalor.android.mss.sdk;

import android.text.TextUtils;

import com.galtalor.android.mss.sdk.model.ApiParamAlarmStart;
import com.galtalor.android.mss.sdk.model.ApiParamAlexaPasscode;
import com.galtalor.android.mss.sdk.model.ApiParamChangeMail;
import com.galtalor.android.mss.sdk.model.ApiParamDeviceAction;
import com.galtalor.android.mss.sdk.model.ApiParamDeviceActionWithDuration;
import com.galtalor.android.mss.sdk.model.ApiParamDeviceInstall;
import com.galtalor.android.mss.sdk.model.ApiParamGeofenceCheck;
import com.galtalor.android.mss.sdk.model.ApiParamRegisterMobile;
import com.galtalor.android.mss.sdk.model.ApiParamSendFeedback;
import com.galtalor.android.mss.sdk.model.ApiParamSendGuestInvitation;
import com.galtalor.android.mss.sdk.model.ApiParamSendPassword;
import com.galtalor.android.mss.sdk.model.ApiParamTagInstall;
import com.galtalor.android.mss.sdk.model.ApiParamUpdatePassword;
import com.galtalor.android.mss.sdk.model.ApiParamUpdatePrivacy;
import com.galtalor.android.mss.sdk.model.ApiParamUpdateSecurityLevel;
import com.galtalor.android.mss.sdk.model.ApiParamUploadPhoto;
import com.galtalor.android.mss.sdk.model.ApiParamUserAction;
import com.galtalor.android.mss.sdk.model.HkpDeviceBehavior;
import com.galtalor.android.mss.sdk.model.GaltalorDevice;
import com.galtalor.android.mss.sdk.model.GaltalorDeviceCompatibility;
import com.galtalor.android.mss.sdk.model.GaltalorDeviceSettings;
import com.galtalor.android.mss.sdk.model.GaltalorItems;
import com.galtalor.android.mss.sdk.model.GaltalorLorawanTestResult;
import com.galtalor.android.mss.sdk.model.GaltalorPhoto;
import com.galtalor.android.mss.sdk.model.GaltalorProfile;
import com.galtalor.android.mss.sdk.model.GaltalorSite;
import com.galtalor.android.mss.sdk.model.GaltalorSiteEvent;
import com.galtalor.android.mss.sdk.model.GaltalorSiteEventFilters;
import com.galtalor.android.mss.sdk.model.GaltalorSiteUser;
import com.galtalor.android.mss.sdk.model.GaltalorUserBase;
import com.galtalor.android.mss.sdk.model.Nullable;
import com.galtalor.android.mss.sdk.model.LorvivikLegalDoc;
import com.galtalor.android.mss.sdk.model.UpdaterDeviceSettings;
import com.galtalor.android.mss.sdk.model.UpdaterHkpDeviceBehavior;
import com.galtalor.android.mss.sdk.model.UpdaterSite;
import com.galtalor.android.mss.sdk.model.UpdaterSiteUser;
import com.galtalor.android.mss.sdk.model.UpdaterUser;
import com.galtalor.android.mss.sdk.model.WebRtcSessionId;
import com.galtalor.android.mss.sdk.model.WsMsg;
import com.galtalor.android.mss.sdk.model.WsMsgSitePrivacy;
import com.galtalor.android.mss.sdk.model.WsMsgSiteSecurityLevel;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * U and S are the user and site model types that userDataAndSiteData and the inherited helpers
 * work with.
 */
abstract class ApiRequestsUserCommon<U extends GaltalorUserBase, S extends GaltalorSite> extends ApiRequestsUser<U, S> {

    /**
     * nbDays is a boxed Integer, so callers may pass null; it is forwarded unchanged to the
     * authenticated SSO endpoint.
     */
    public Single<List<LorvivikLegalDoc>> legalDocs(Integer nbDays) {
        return Galtalor.getApi().authenticatedSSOEndpoints.legalDocs(nbDays)
                .compose(Galtalor.getApi().handleRetrofitResponse())
                ;
    }

    /**
     * Sends the chosen document ids to the authenticated SSO endpoint and emits the document list
     * that handleRetrofitResponse extracts from the reply.
     */
    public Single<List<LorvivikLegalDoc>> signLegalDocs(List<String> docIds) {
        return Galtalor.getApi().authenticatedSSOEndpoints.signLegalDocs(docIds)
                .compose(Galtalor.getApi().handleRetrofitResponse())
                ;
    }

    /**
     * Read-only query: it emits the compatibility items for the site and touches no cache.
     */
    public Single<GaltalorItems<GaltalorDeviceCompatibility>> siteDevicesCompatible(String siteId) {
        return Galtalor.getApi().endpoints.devicesCompatible(siteId)
                .compose(Galtalor.getApi().handleRetrofitResponse())
                ;
    }

    @Override
    public Single<U> userDataAndSiteData(final String siteId) {
        // The user is always loaded first; userDataAndSiteDataFunc then decides whether the site
        // also needs fetching, and the Single still emits the user.
        return userData()
                .flatMap(userDataAndSiteDataFunc(siteId));
    }


    // --- Site Edition --- //

    public Single<Object> updateSite(final String siteId, final UpdaterSite updaterSite) {
        // The same updaterSite feeds both the request body and, on success, the cache patch, so
        // the cache reflects exactly the fields that were sent.
        final HashMap<String, Object> body = updaterSite.toMap();
        // The cache is patched only after a successful reply, while doAfterTerminate fires the
        // data listener on success and on error alike, so observers are told to refresh even when
        // the update failed.
        return Galtalor.getApi().endpoints.updateSite(siteId, body)
                .compose(Galtalor.getApi().handleRetrofitResponse())
                .doOnSuccess(MemoryCacheUpdate.setSiteData(siteId, updaterSite))
                .doAfterTerminate(MemoryCacheUpdate.callApiDataListener())
                ;
    }

    public Single<Object> deleteSite(final String siteId) {
        // The site is removed from the in-memory cache only once the server has accepted the
        // delete.
        return Galtalor.getApi().endpoints.deleteSite(siteId)
                .compose(Galtalor.getApi().handleRetrofitResponse())
                .doOnSuccess(MemoryCacheUpdate.removeSite(siteId))
                .doAfterTerminate(MemoryCacheUpdate.callApiDataListener())
                ;
    }

    public Single<Object> deleteUserSite(final String siteId, final String userSiteId) {
        // On success the matching user-site entry is dropped from the cached site, followed by the
        // usual listener notification.
        return Galtalor.getApi().endpoints.deleteUserSite(siteId, userSiteId)
                .compose(Galtalor.getApi().handleRetrofitResponse())
                .doOnSuccess(MemoryCacheUpdate.removeUserSite(siteId, userSiteId))
                .doAfterTerminate(MemoryCacheUpdate.callApiDataListener())
                 ;
    }

    public Single<GaltalorItems<GaltalorSiteEvent>> siteHistory(final String siteId, GaltalorSiteEventFilters filters) {
        // filters.toMap() is called before any request is built, so a null filters argument throws
        // here rather than producing an unfiltered query.
        final Map<String, String> params = filters.toMap();
        return Galtalor.getApi().endpoints.history(siteId, params)
                .compose(Galtalor.getApi().handleRetrofitResponse());
    }

    // Amazon Alexa
    public Single<Object> alexaPasscode(String siteId, String passcode) {
        // The passcode travels in an ApiParamAlexaPasscode body; nothing is cached.
        return Galtalor.getApi().endpoints.alexaPasscode(siteId, new ApiParamAlexaPasscode(passcode))
                .compose(Galtalor.getApi().handleRetrofitResponse());
    }

    public Single<Object> updateAlexaDefaultSite(String siteId, String userId) {
        // Reuses the generic userAction endpoint with the action "alexaSelect"; on success the
        // cached user's selected Alexa site becomes siteId.
        return Galtalor.getApi().endpoints.userAction(siteId, userId, new ApiParamUserAction("alexaSelect"))
                .compose(Galtalor.getApi().handleRetrofitResponse())
                .doOnSuccess(MemoryCacheUpdate.setUserData(userId, new UpdaterUser().setAlexaSelectedSiteId(siteId)))
                .doAfterTerminate(MemoryCacheUpdate.callApiDataListener())
                ;
    }

    @Override
    public Single<GaltalorItems<WebRtcSessionId>> deviceActionWebRtc(final String siteId, final String deviceId, final String action) {
        // Emits the WebRTC session ids returned for the action, with no cache change.
        return Galtalor.getApi().endpoints
                .deviceActionWebRtc(siteId, deviceId, new ApiParamDeviceAction(action))
                .compose(Galtalor.getApi().handleRetrofitResponse());
    }

    public Single<Object> deviceAction(final String siteId, final String deviceId, final String action,
                                        int duration) {
        // Action and duration go together in one ApiParamDeviceActionWithDuration body.
        return Galtalor.getApi().endpoints
                .deviceAction(siteId, deviceId, new ApiParamDeviceActionWithDuration(action, duration))
                .compose(Galtalor.getApi().handleRetrofitResponse());
    }

    public Single<Object> deviceChangeRepeater(final String siteId, final String deviceId, final UpdaterDeviceSettings updaterDeviceSettings) {
        // Builds the same request as deviceChangeSettings, but it patches no cache and pins the
        // work to the io scheduler with results delivered on the Android main thread.
        final HashMap<String, Object> map = updaterDeviceSettings.toMap();
        // toMap gives the updater's fields, and buildParamsForUpdate reshapes them into the body
        // the setting endpoint expects.
        final HashMap<String, Object> body = GaltalorDeviceSettings.buildParamsForUpdate(map);
        return Galtalor.getApi().endpoints.deviceChangeSetting(siteId, deviceId, body)
                .compose(Galtalor.getApi().handleRetrofitResponse())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                ;
    }

    @Override
    public Single<Object> deviceChangeSettings(final String siteId, final String deviceId, final UpdaterDeviceSettings updaterDeviceSettings) {
        // Unlike deviceChangeRepeater, this sets no schedulers, so the subscriber chooses the
        // threads; on success it copies the sent settings into the cached device.
        final HashMap<String, Object> map = updaterDeviceSettings.toMap();
        final HashMap<String, Object> body = GaltalorDeviceSettings.buildParamsForUpdate(map);
        return Galtalor.getApi().endpoints.deviceChangeSetting(siteId, deviceId, body)
                .compose(Galtalor.getApi().handleRetrofitResponse())
                .doOnSuccess(MemoryCacheUpdate.setDeviceSettings(siteId, deviceId, updaterDeviceSettings))
                .doAfterTerminate(MemoryCacheUpdate.callApiDataListener())
                ;
    }

    public Single<Object> deviceChangeBehavior(final String siteId, final String deviceId, final UpdaterHkpDeviceBehavior updaterDeviceBehavior) {
        final HashMap<String, Object> map = updaterDeviceBehavior.toMap();
        // Behavior changes go through the same setting endpoint, but the body is shaped by
        // HkpDeviceBehavior, and the cache is patched through MemoryCacheUpdateBase.
        final HashMap<String, Object> body = HkpDeviceBehavior.buildParamsForUpdate(map);
        return Galtalor.getApi().endpoints.deviceChangeSetting(siteId, deviceId, body)
                .compose(Galtalor.getApi().handleRetrofitResponse())
                .doOnSuccess(MemoryCacheUpdateBase.setDeviceBehavior(siteId, deviceId, updaterDeviceBehavior))
                .doAfterTerminate(MemoryCacheUpdate.callApiDataListener())
                ;
    }

    @Override
    public Single<Object> deviceInstall(final String siteId, final String deviceId, final String state, final int duration) {
        // State and duration are wrapped in one ApiParamDeviceInstall body.
        return Galtalor.getApi().endpoints.deviceInstall(siteId, deviceId, new ApiParamDeviceInstall(state, duration))
                .compose(Galtalor.getApi().handleRetrofitResponse());
    }

    @Override
    public Single<Object> tagInstall(final String siteId, final String deviceId, final String state, final int duration) {
        // Same shape as deviceInstall, but the request uses the tag install endpoint and an
        // ApiParamTagInstall body.
        return Galtalor.getApi().endpoints.tagInstall(siteId, deviceId, new ApiParamTagInstall(state, duration))
                .compose(Galtalor.getApi().handleRetrofitResponse());
    }

    @Override
    public Single<Object> stopDeviceInstall(final String siteId, final String deviceId) {
        return Galtalor.getApi().endpoints.stopDeviceInstall(siteId, deviceId)
                .compose(Galtalor.getApi().handleRetrofitResponse());
    }

    @Override
    public Single<Object> deviceUninstall(final String siteId, final String deviceId) {
        // After the server accepts the uninstall, ApiRequests.chain switches to waiting for the
        // first "device.uninstall.ok" web-socket message, failing after 30 seconds. Any error,
        // whether an HTTP failure or that timeout, is answered by reloading the site's devices.
        // For example, if the message for device d1 is lost but d1 is already gone from the list,
        // the call still succeeds; if d1 is still listed, it fails with TimeoutException.
        return Galtalor.getApi().endpoints.deviceUninstall(siteId, deviceId)
                .compose(Galtalor.getApi().handleRetrofitResponse())
                .flatMap(ApiRequests.chain(
                        Galtalor.getWebSocketObservable()
                                .filter(RxWebSocket.filterKey("device.uninstall.ok"))
                                .firstOrError().timeout(30, TimeUnit.SECONDS)
                        ))
                .cast(Object.class)
                .onErrorResumeNext(siteDevices(siteId).map(new Function<GaltalorItems<GaltalorDevice>, Object>() {
                    @Override
                    public Object apply(@NonNull GaltalorItems<GaltalorDevice> wsAllMsg) throws Exception {
                        // The device list is scanned for the id being removed; finding it means
                        // the uninstall is not confirmed.
                        for (GaltalorDevice d : wsAllMsg.getItems()) {
                            if (d.getDeviceId().equals(deviceId)) throw new TimeoutException();
                        }
                        // The value 0 only signals success; callers receive it as a plain Object.
                        return 0;
                    }
                }))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                ;
    }

    @Override
    public Single<Object> sirenPlaySound(final String siteId, final String deviceId, final String soundType) {
        return Galtalor.getApi().endpoints.sirenPlaySound(siteId, deviceId, soundType)
                .compose(Galtalor.getApi().handleRetrofitResponse());
    }

    @Override
    public Single<Object> startTagCalibration(final String siteId, final String deviceId) {
        return Galtalor.getApi().endpoints.startTagCalibration(siteId, deviceId)
                .compose(Galtalor.getApi().handleRetrofitResponse());
    }

    @Override
    public Single<Object> siteStopAlarm(final String siteId) {
        // Both doOnSubscribe hooks run before the request goes out, so cached data is invalidated
        // and the site's alarm is shown as stopped at once. They sit above retry(5), so each of
        // the up to five resubscriptions runs them again, giving at most six attempts. A success
        // is delayed two seconds and then replaced by a fresh userData load.
        return Galtalor.getApi().endpoints.stopAlarm(siteId)
                .compose(Galtalor.getApi().handleRetrofitResponse())
                .doOnSubscribe(disposable -> Galtalor.getApi().invalidateApiData())
                .doOnSubscribe(MemoryCacheUpdate.stopSiteAlarm(siteId))
                .retry(5)
                .delay(2, TimeUnit.SECONDS)
                .flatMap(new Function<Object, SingleSource<?>>() {
                    @Override
                    public SingleSource<?> apply(@NonNull Object o) throws Exception {
                        // The stop reply is dropped; the Single emits the reloaded user, so the
                        // cache reflects the server state after the stop.
                        return userData();
                    }
                })
                ;
    }

    @Override
    public Single<Object> siteStopDomesticAlarm(final String siteId, final String eventId) {
        // Same retry, delay and reload sequence as siteStopAlarm, but only the cached data is
        // invalidated up front, with no alarm-state patch for the site.
        return Galtalor.getApi().endpoints.stopDomesticAlarm(siteId, eventId)
                .compose(Galtalor.getApi().handleRetrofitResponse())
                .doOnSubscribe(disposable -> Galtalor.getApi().invalidateApiData())
                .retry(5)
                .delay(2, TimeUnit.SECONDS)
                .flatMap(new Function<Object, SingleSource<?>>() {
                    @Override
                    public SingleSource<?> apply(@NonNull Object o) throws Exception {
                        return userData();
                    }
                })
                ;
    }

    @Override
    public Single<Object> siteStartAlarm(final String siteId, final String status) {
        // The requested status string is wrapped in an ApiParamAlarmStart body.
        return Galtalor.getApi().endpoints.startAlarm(siteId, new ApiParamAlarmStart(status))
                .compose(Galtalor.getApi().handleRetrofitResponse());
    }

    @Override
    public Single<Object> triggerManualAlarm(final String siteId) {
        // No body is sent; only the site id identifies the target.
        return Galtalor.getApi().endpoints.triggerManualAlarm(siteId)
                .compose(Galtalor.getApi().handleRetrofitResponse());
    }

    @Override
    public Single<WsMsgSitePrivacy> siteUpdatePrivacy(final String siteId, final boolean active) {
        // The boolean maps to the server's wording: true sends "active" and false sends
        // "inactive".
        final String status = active ? "active" : "inactive";
        // After the HTTP call succeeds, the Single waits up to 30 seconds for the first
        // "site.privacy" message typed as WsMsgSitePrivacy. On any error it reloads the user, and
        // siteUpdatePrivacyFunc either synthesizes the message when the site already shows the
        // requested state or throws TimeoutException.
        return Galtalor.getApi().endpoints.updatePrivacy(siteId, new ApiParamUpdatePrivacy(status))
                .compose(Galtalor.getApi().handleRetrofitResponse())
                .flatMap(ApiRequests.chain(Galtalor.getWebSocketObservable()
                        .filter(RxWebSocket.filterKeyClass("site.privacy", WsMsgSitePrivacy.class))
                        .firstOrError().timeout(30, TimeUnit.SECONDS)
                        .cast(WsMsgSitePrivacy.class)))
                .onErrorResumeNext(userData().map(siteUpdatePrivacyFunc(siteId, active)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                ;
    }

    public Single<WsMsgSiteSecurityLevel> siteUpdateSecurityLevel(final String siteId, final String securityLevel) {
        // The web-socket stream is merged with the HTTP call, so it is subscribed at the same time
        // as the request, and a confirmation arriving before the HTTP reply is still seen. The
        // 30-second timeout applies to gaps between web-socket items. An HTTP error also ends the
        // merge, so it takes the same userData fallback, which checks whether the site's level
        // already equals securityLevel.
        return Observable.merge(
                Galtalor.getApi().endpoints.updateSecurityLevel(siteId, new ApiParamUpdateSecurityLevel(securityLevel))
                        .compose(Galtalor.getApi().handleRetrofitResponse())
                        .map(new Function<Object, WsMsg>() {
                            @Override
                            public WsMsg apply(@NonNull Object o) throws Exception {
                                // This blank WsMsg is only the HTTP success value converted to the
                                // merged item type; the filter below decides which item is
                                // emitted.
                                return new WsMsg();
                            }
                        })
                        .toObservable(),
                Galtalor.getWebSocketObservable().timeout(30, TimeUnit.SECONDS)
        )
                .filter(RxWebSocket.filterKeysClass(WsMsgSiteSecurityLevel.class, "security.level.change", "security.level.scheduled"))
                .cast(WsMsgSiteSecurityLevel.class)
                .firstOrError()
                .onErrorResumeNext(userData().map(siteUpdateSecurityLevelFunc(siteId, securityLevel)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                ;
    }

    @Override
    public Single<Object> sendBatteryChanged(String siteId, String deviceId) {
        // Uses the action "battery_changed". Both cache patches run in order on success: the
        // device's testing flag is cleared and its battery state becomes "pending".
        return deviceAction(siteId, deviceId, "battery_changed")
                .doOnSuccess(MemoryCacheUpdate.setDeviceTestingUpdated(siteId, deviceId, false))
                .doOnSuccess(MemoryCacheUpdate.setBatteryLevelState(siteId, deviceId, "pending"))
                .doAfterTerminate(MemoryCacheUpdate.callApiDataListener())
                ;
    }


    @Override
    public Single<Object> startDiagnosis(String siteId) {
        // Starts a diagnosis for the site; the reply is passed through without cache changes.
        return Galtalor.getApi().endpoints.startDiagnosis(siteId)
                .compose(Galtalor.getApi().handleRetrofitResponse())
                ;
    }

    @Override
    public Single<Object> extendDiagnosis(String siteId) {
        // Same shape as startDiagnosis, but it calls the extend endpoint.
        return Galtalor.getApi().endpoints.extendDiagnosis(siteId)
                .compose(Galtalor.getApi().handleRetrofitResponse())
                ;
    }

    @Override
    public Single<Object> stopDiagnosis(String siteId) {
        // Same shape again, calling the stop endpoint.
        return Galtalor.getApi().endpoints.stopDiagnosis(siteId)
                .compose(Galtalor.getApi().handleRetrofitResponse())
                ;
    }

    @Override
    public Single<Object> geofenceCheck(String siteId, String userId, ApiParamGeofenceCheck params) {
        // Reuses the userAction endpoint, with the caller-built ApiParamGeofenceCheck as the body.
        return Galtalor.getApi().endpoints.userAction(siteId, userId, params)
                .compose(Galtalor.getApi().handleRetrofitResponse())
                ;
    }

    @Override
    public Single<GaltalorLorawanTestResult> checkLorawanCoverage(String deviceId) {
        // Emits the coverage result parsed from the reply for this device id.
        return Galtalor.getApi().endpoints.checkLorawanCoverage(deviceId)
                .compose(Galtalor.getApi().handleRetrofitResponse())
                ;
    }

    @Override
    public Single<Object> performLorawanCoverage(String deviceId) {
        // Triggers a coverage run; the reply comes back as an untyped Object.
        return Galtalor.getApi().endpoints.performLorawanCoverage(deviceId)
                .compose(Galtalor.getApi().handleRetrofitResponse())
                ;
    }

    // --- User Edition --- //

    @Override
    public Single<Object> updateUser(String userId, UpdaterUser updaterUser) {
        // Same pattern as updateSite: the updater's map is sent, and on success the same updater
        // patches the cached user.
        return Galtalor.getApi().endpoints.userUpdate(userId, updaterUser.toMap())
                .compose(Galtalor.getApi().handleRetrofitResponse())
                .doOnSuccess(MemoryCacheUpdate.setUserData(userId, updaterUser))
                .doAfterTerminate(MemoryCacheUpdate.callApiDataListener())
                ;
    }

    public Single<Object> userUpdatePassword(final String userId, final String oldPassword, final String password) {
        // Both the old and the new password go in the body, and the SDK client id is passed with
        // the call.
        return Galtalor.getApi().endpoints.userUpdatePassword(userId, new ApiParamUpdatePassword(oldPassword, password), Galtalor.getClientId())
                .compose(Galtalor.getApi().handleRetrofitResponse());
    }

    public Single<Object> sendPassword(String mail) {
        // Uses the endpointsSso group rather than the authenticated SSO group, together with the
        // client id.
        return Galtalor.getApi().endpointsSso.sendPassword(new ApiParamSendPassword(mail), Galtalor.getClientId())
                .compose(Galtalor.getApi().handleRetrofitResponse())
                ;
    }

    public Single<Object> changeMailAddress(String mail) {
        // The new address goes to the authenticated SSO endpoint; the cached user is not touched.
        return Galtalor.getApi().authenticatedSSOEndpoints.changeMailAddress(new ApiParamChangeMail(mail))
                .compose(Galtalor.getApi().handleRetrofitResponse())
                ;
    }

    @Override
    public Single<GaltalorPhoto> uploadPhoto(String base64) {
        // The photo travels as a base64 string in ApiParamUploadPhoto, and the server's
        // GaltalorPhoto is emitted.
        return Galtalor.getApi().endpoints.uploadPhoto(new ApiParamUploadPhoto(base64))
                .compose(Galtalor.getApi().handleRetrofitResponse());
    }

    @Override
    public Single<Object> registerMobile(final String userId, final String packageName, final String pushToken) {
        // OS version, app version of packageName and phone id are read on the calling thread, when
        // the Single is built rather than when it is subscribed.
        final String androidVersion = Utils.getAndroidVersion();
        final String appVersion = Utils.getAppVersion(packageName);
        final String phoneId = Utils.getPhoneId();
        // The platform is fixed to "android", and the last constructor argument is always true.
        final ApiParamRegisterMobile apiParams = new ApiParamRegisterMobile("android", pushToken, androidVersion, appVersion, phoneId, true);
        return Galtalor.getApi().endpoints.registerMobile(userId, apiParams)
                .compose(Galtalor.getApi().handleRetrofitResponse())
                ;
    }

    @Override
    public Single<Object> unregisterMobile(final String userId) {
        // Uses the same Utils.getPhoneId() source as registerMobile, so it names the registration
        // made from this phone.
        final String phoneId = Utils.getPhoneId();
        return Galtalor.getApi().endpoints.unregisterMobile(userId, phoneId)
                .compose(Galtalor.getApi().handleRetrofitResponse())
                ;
    }

    @Override
    public Single<Object> updateSiteUser(final String siteId, final String userId, final UpdaterSiteUser updaterSiteUser) {
        // On success the cached site-user entry for this user and site is patched with the same
        // updater that was sent.
        return Galtalor.getApi().endpoints.updateSiteUser(siteId, userId, updaterSiteUser.toMap())
                .compose(Galtalor.getApi().handleRetrofitResponse())
                .doOnSuccess(MemoryCacheUpdate.setUserSiteData(userId, siteId, updaterSiteUser))
                .doAfterTerminate(MemoryCacheUpdate.callApiDataListener())
                ;
    }

    // --- Pictures --- //

    @Override
    public String getPhotoUrl(final String photoId) {
        // The Retrofit call is only built and never executed. Its request is cloned by
        // AuthInterceptor.cloneRequestWithAccessToken, and that clone's URL is returned, so
        // whatever the clone adds to the URL is included.
        return AuthInterceptor.cloneRequestWithAccessToken(Galtalor.getApi().endpoints.photo(photoId).request()).url().toString();
    }

    // --- Feedback --- //
    @Override
    public Single<Object> sendFeedback(String siteId, String packageName, String message) {
        final String androidVersion = Utils.getAndroidVersion();
        final String appVersion = Utils.getAppVersion(packageName);
        final String deviceName = Utils.getDeviceName();
        // The feedback category is always "rate-us", alongside OS version, app version and device
        // name.
        final ApiParamSendFeedback apiParamSendFeedback = new ApiParamSendFeedback(androidVersion, appVersion, deviceName, "rate-us", message);
        return Galtalor.getApi().endpoints.sendFeedback(siteId, apiParamSendFeedback)
                .compose(Galtalor.getApi().handleRetrofitResponse())
                ;
    }

    @Override
    public Single<Object> sendActivation(String toMail) {
        // Sends the same ApiParamChangeMail body to the same endpoint as changeMailAddress.
        return Galtalor.getApi().authenticatedSSOEndpoints.changeMailAddress(new ApiParamChangeMail(toMail))
                .compose(Galtalor.getApi().handleRetrofitResponse())
                ;
    }

    @Override
    public Single<GaltalorSiteUser> sendGuestInvitation(final String siteId, final String email, final List<GaltalorProfile> autoRightListId, @Nullable final String endTime) {
        // endTime may be null. On success the invited profiles are added to the cached site users,
        // and the server's GaltalorSiteUser is emitted.
        return Galtalor.getApi().endpoints.sendGuestInvitation(new ApiParamSendGuestInvitation(autoRightListId, siteId, email, endTime))
                .compose(Galtalor.getApi().handleRetrofitResponse())
                .doOnSuccess(MemoryCacheUpdate.addUserSiteData(siteId, autoRightListId))
                .doAfterTerminate(MemoryCacheUpdate.callApiDataListener())
                ;
    }

    // --- Dictionary --- //
    public Single<Map<String, String>> dictionaryDefaultLocale() {
        // Looks up the dictionary for the locale the device currently reports.
        final String locale = FileCacheDictionary.getDeviceLocale();
        return dictionary(locale);
    }

    public void updateDictionaryOnLocaleChanged(final String apiTag) {
        final String deviceLocale = FileCacheDictionary.getDeviceLocale();
        final String dictionaryLocale = Galtalor.getData().getDictionaryLocale();
        // A fetch starts only when the device locale differs from the stored dictionary locale and
        // the stored one is non-empty. With device "fr" and stored "en", "fr" is fetched; an empty
        // stored locale skips the fetch.
        if (!TextUtils.equals(deviceLocale, dictionaryLocale)
                && !dictionaryLocale.isEmpty()) {
            GaltalorLog.d("ApiRequestsUser", "New dictionary locale to fetch: " + deviceLocale);
            // Fire-and-forget: the result goes to an ApiCallback tagged with apiTag, and nothing
            // is returned to the caller.
            dictionary(deviceLocale).subscribe(new ApiCallback<Map<String, String>>() {
                @Override
                public String getTag() {
                    return apiTag;
                }
            });
        }
    }

}
