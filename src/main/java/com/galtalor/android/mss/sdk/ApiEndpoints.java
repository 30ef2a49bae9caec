/*
 * Retrofit service interface that maps each method to one HTTP call on the user, site, device,
 * alarm, video and Nest routes of the API. Retrofit builds the implementation at runtime: it fills
 * path segments from @Path arguments, serializes @Body objects with its configured converter, and
 * adds header and query values. Most methods return Single<Response<...>>, which emits the
 * Response for any HTTP status and errors only when the call or body conversion fails, so callers
 * must check isSuccessful before reading the body. The Call<ResponseBody> methods return raw
 * bytes, and the caller executes the call and closes the body. Being package-private, it is
 * reachable only from this package.
 */
package com.galtalor.android.mss.sdk;

import com.galtalor.android.mss.sdk.model.ApiParamAlarmStart;
import com.galtalor.android.mss.sdk.model.ApiParamAlexaPasscode;
import com.galtalor.android.mss.sdk.model.ApiParamDeviceAction;
import com.galtalor.android.mss.sdk.model.ApiParamDeviceActionWithDuration;
import com.galtalor.android.mss.sdk.model.ApiParamDeviceInstall;
import com.galtalor.android.mss.sdk.model.ApiParamGenerateQrCode;
import com.galtalor.android.mss.sdk.model.ApiParamGeofenceCheck;
import com.galtalor.android.mss.sdk.model.ApiParamPassword;
import com.galtalor.android.mss.sdk.model.ApiParamRegisterMobile;
import com.galtalor.android.mss.sdk.model.ApiParamSendFeedback;
import com.galtalor.android.mss.sdk.model.ApiParamSendGuestInvitation;
import com.galtalor.android.mss.sdk.model.ApiParamTagInstall;
import com.galtalor.android.mss.sdk.model.ApiParamUpdatePassword;
import com.galtalor.android.mss.sdk.model.ApiParamUpdatePrivacy;
import com.galtalor.android.mss.sdk.model.ApiParamUpdateSecurityLevel;
import com.galtalor.android.mss.sdk.model.ApiParamUploadPhoto;
import com.galtalor.android.mss.sdk.model.ApiParamUserAction;
import com.galtalor.android.mss.sdk.model.GaltalorDevice;
import com.galtalor.android.mss.sdk.model.GaltalorDeviceCompatibility;
import com.galtalor.android.mss.sdk.model.GaltalorItems;
import com.galtalor.android.mss.sdk.model.GaltalorLorawanTestResult;
import com.galtalor.android.mss.sdk.model.GaltalorNestInfo;
import com.galtalor.android.mss.sdk.model.GaltalorNestStructures;
import com.galtalor.android.mss.sdk.model.GaltalorPhoto;
import com.galtalor.android.mss.sdk.model.GaltalorSiteEvent;
import com.galtalor.android.mss.sdk.model.GaltalorSiteUser;
import com.galtalor.android.mss.sdk.model.GaltalorUser;
import com.galtalor.android.mss.sdk.model.WebRtcSessionId;

import io.reactivex.Single;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 *  This file declares the interface for the API with a specific token, this is a authorization headers possibilities.
 */
/* package */
interface ApiEndpoints {

    /**
     * Every path starts with a slash, so Retrofit resolves it against the host of the base URL and
     * drops any path the base URL carries.
     */
    @GET("/v3/user")
    Single<Response<GaltalorUser>> user();

    /**
     * The map lets callers send any set of fields without a dedicated parameter class; its keys
     * and values are serialized as given.
     */
    @PUT("/v3/user/{userId}")
    Single<Response<Object>> userUpdate(@Path("userId") String userId, @Body Map<String, Object> updateParams);

    @PUT("/v3/user/{userId}/password")
    Single<Response<Object>> userUpdatePassword(@Path("userId") String userId,
                                                @Body ApiParamUpdatePassword param,
                                                @Header("client-id") String clientId);

    /**
     * Both ids fill path segments and are percent-encoded, so an id containing a slash stays
     * inside one segment instead of adding another.
     */
    @PUT("/v3/site/{siteId}/user/{userId}/location")
    Single<Response<Object>> location(@Path("siteId") String siteId, @Path("userId") String userId, @Body Map<String, Object> params);

    @DELETE("/v3/user/{userId}/mobile/{phoneId}")
    Single<Response<Object>> unregisterMobile(@Path("userId") String userId, @Path("phoneId") String phoneId);

    @POST("/v3/user/{userId}/mobile")
    Single<Response<Object>> registerMobile(@Path("userId") String userId, @Body ApiParamRegisterMobile param);

    @POST("/v3/user-guest")
    Single<Response<GaltalorSiteUser>> sendGuestInvitation(@Body ApiParamSendGuestInvitation param);

    @POST("/v3/photo")
    Single<Response<GaltalorPhoto>> uploadPhoto(@Body ApiParamUploadPhoto param);

    @POST("/v3/user/{userId}/feedback")
    Single<Response<Object>> sendFeedback(@Path("userId") String userId, @Body ApiParamSendFeedback param);

    /**
     * The body is converted straight into a map of strings; for example, a lang of "fr" fetches
     * /v3/dictionary/app/fr.
     */
    @GET("/v3/dictionary/app/{lang}")
    Single<Response<Map<String, String>>> dictionary(@Path("lang") String lang, @Header("client-id") String clientId);

    /**
     * Returns an unexecuted Call rather than a Single: the caller runs execute or enqueue, reads
     * the raw bytes, and must close the ResponseBody to release the connection.
     */
    @GET("/v3/photo/{photoId}")
    Call<ResponseBody> photo(@Path("photoId") String photoId);

    /**
     * Lists come wrapped in GaltalorItems rather than as a bare list.
     */
    @GET("/v3/site/{siteId}/device")
    Single<Response<GaltalorItems<GaltalorDevice>>> devices(@Path("siteId") String siteId);

    @GET("/v3/site/{siteId}/device-compatible")
    Single<Response<GaltalorItems<GaltalorDeviceCompatibility>>> devicesCompatible(@Path("siteId") String siteId);

    @POST("/v3/site/{siteId}/device/{deviceId}/calibration")
    Single<Response<Object>> startTagCalibration(@Path("siteId") String siteId, @Path("deviceId") String deviceId);

    @DELETE("/v3/site/{siteId}")
    Single<Response<Object>> deleteSite(@Path("siteId") String siteId);

    @PUT("/v3/site/{siteId}")
    Single<Response<Object>> updateSite(@Path("siteId") String siteId, @Body Map<String, Object> params);

    @POST("/v3/site/{siteId}/device/lorawan/test")
    Single<Response<Object>> performLorawanCoverage(@Path("siteId") String siteId);

    @GET("/v3/site/{siteId}/lorawan/covertest")
    Single<Response<GaltalorLorawanTestResult>> checkLorawanCoverage(@Path("siteId") String siteId);

    @POST("/v3/site/{siteId}/device-install/{deviceType}")
    Single<Response<Object>> deviceInstall(@Path("siteId") String siteId, @Path("deviceType") String deviceType, @Body ApiParamDeviceInstall param);

    /**
     * Same route as deviceInstall; only the body class differs, which is why a separate method is
     * declared for each body type.
     */
    @POST("/v3/site/{siteId}/device-install/{deviceType}")
    Single<Response<Object>> tagInstall(@Path("siteId") String siteId, @Path("deviceType") String deviceType, @Body ApiParamTagInstall param);

    @DELETE("/v3/site/{siteId}/device-install/{deviceType}")
    Single<Response<Object>> stopDeviceInstall(@Path("siteId") String siteId, @Path("deviceType") String deviceType);

    @POST("/v3/site/{siteId}/device/{deviceId}/uninstall")
    Single<Response<Object>> deviceUninstall(@Path("siteId") String siteId, @Path("deviceId") String deviceId);

    @PUT("/v3/site/{siteId}/device/{deviceId}")
    Single<Response<Object>> deviceChangeSetting(@Path("siteId") String siteId, @Path("deviceId") String deviceId, @Body Map<String, Object> params);

    @POST("/v3/site/{siteId}/device/{deviceId}/action")
    Single<Response<Object>> deviceAction(@Path("siteId") String siteId, @Path("deviceId") String deviceId, @Body ApiParamDeviceAction param);

    /**
     * The overloads on the action route are told apart by body type alone; this one sends an
     * ApiParamDeviceActionWithDuration body.
     */
    @POST("/v3/site/{siteId}/device/{deviceId}/action")
    Single<Response<Object>> deviceAction(@Path("siteId") String siteId, @Path("deviceId") String deviceId, @Body ApiParamDeviceActionWithDuration param);

    /**
     * Same route and body type as the first deviceAction, but the reply is parsed as GaltalorItems
     * of WebRtcSessionId so the session id can be read; the plain deviceAction keeps the reply
     * only as Object.
     */
    @POST("/v3/site/{siteId}/device/{deviceId}/action")
    Single<Response<GaltalorItems<WebRtcSessionId>>> deviceActionWebRtc(@Path("siteId") String siteId, @Path("deviceId") String deviceId, @Body ApiParamDeviceAction param);

    /**
     * Start, extend and stop are separate POSTs with no body; each needs only the site id.
     */
    @POST("/v3/site/{siteId}/device/diagnosis")
    Single<Response<Object>> startDiagnosis(@Path("siteId") String siteId);

    @POST("/v3/site/{siteId}/device/diagnosis/extend")
    Single<Response<Object>> extendDiagnosis(@Path("siteId") String siteId);

    @POST("/v3/site/{siteId}/device/diagnosis/stop")
    Single<Response<Object>> stopDiagnosis(@Path("siteId") String siteId);

    @GET("/v3/site/{siteId}/user")
    Single<Response<GaltalorItems<GaltalorSiteUser>>> users(@Path("siteId") String siteId);

    @GET("/v3/site/{siteId}/user/{userId}")
    Single<Response<GaltalorSiteUser>> getSiteUser(@Path("siteId") String siteId, @Path("userId") String userId);

    @DELETE("/v3/site/{siteId}/user/{userId}")
    Single<Response<Object>> deleteUserSite(@Path("siteId") String siteId, @Path("userId") String userId);

    @PUT("/v3/site/{siteId}/user/{userId}")
    Single<Response<Object>> updateSiteUser(@Path("siteId") String siteId, @Path("userId") String userId, @Body Map<String, Object> body);

    /**
     * The two userAction overloads share a route and differ only in body class, so the
     * compile-time argument type picks the body that is sent.
     */
    @POST("/v3/site/{siteId}/user/{userId}/action")
    Single<Response<Object>> userAction(@Path("siteId") String siteId, @Path("userId") String userId, @Body ApiParamGeofenceCheck param);

    @POST("/v3/site/{siteId}/user/{userId}/action")
    Single<Response<Object>> userAction(@Path("siteId") String siteId, @Path("userId") String userId, @Body ApiParamUserAction param);

    @PUT("/v3/site/{siteId}/alarm/stop")
    Single<Response<Object>> stopAlarm(@Path("siteId") String siteId);

    @POST("/v3/site/{siteId}/panic")
    Single<Response<Object>> startAlarm(@Path("siteId") String siteId, @Body ApiParamAlarmStart params);

    @PUT("/v3/site/{siteId}/privacy")
    Single<Response<Object>> updatePrivacy(@Path("siteId") String siteId, @Body ApiParamUpdatePrivacy param);

    @PUT("/v3/site/{siteId}/security")
    Single<Response<Object>> updateSecurityLevel(@Path("siteId") String siteId, @Body ApiParamUpdateSecurityLevel param);

    /**
     * Each map entry becomes a query parameter; Retrofit throws on a null key or value rather than
     * sending it.
     */
    @GET("/v3/site/{siteId}/history")
    Single<Response<GaltalorItems<GaltalorSiteEvent>>> history(@Path("siteId") String siteId, @QueryMap Map<String, String> params);

    /**
     * Uses the /video prefix on the same host. The body is kept as a raw ResponseBody, so the
     * caller decodes the content and closes it.
     */
    @POST("/video/site/{siteId}/qrcode")
    Single<Response<ResponseBody>> generateQrCode(@Path("siteId") String siteId, @Body ApiParamGenerateQrCode param);

    /**
     * date and duration are appended as decimal query parameters, for example
     * ?date=1000&duration=30.
     */
    @GET("/video/site/{siteId}/device/{deviceId}/video_export")
    Single<Response<Object>> cameraVideoExport(@Path("siteId") String siteId, @Path("deviceId") String deviceId, @Query("date") long date, @Query("duration") long duration);

    /**
     * All four values fill path segments, and format is the last one. The media comes back as raw
     * bytes through an unexecuted Call.
     */
    @GET("/video/site/{siteId}/device/{deviceId}/timeline/events/{eventId}/{format}")
    Call<ResponseBody> eventMedia(@Path("siteId") String siteId, @Path("deviceId") String deviceId, @Path("eventId") String eventId, @Path("format") String format);

    @POST("/video/site/{siteId}/device/{deviceId}/refresh-snapshot")
    Single<Response<Object>> refreshSnapshot(@Path("siteId") String siteId, @Path("deviceId") String deviceId);

    @GET("/nest/v1/site/{siteId}")
    Single<Response<GaltalorNestInfo>> siteNestInfo(@Path("siteId") String siteId);

    @GET("/nest/v1/site/{siteId}/structure")
    Single<Response<GaltalorNestStructures>> siteNestStructures(@Path("siteId") String siteId);

    /**
     * Returns a raw, unexecuted Call, so the caller reads the response body itself instead of
     * getting a parsed model.
     */
    @GET("/nest/v1/site/{siteId}/start")
    Call<ResponseBody> siteNestWebLogin(@Path("siteId") String siteId);

    /**
     * Unlike most PUTs here, the reply is parsed back into GaltalorNestInfo.
     */
    @PUT("/nest/v1/site/{siteId}")
    Single<Response<GaltalorNestInfo>> changeSiteNestInfo(@Path("siteId") String siteId, @Body Map<String, Object> params);

    @DELETE("/nest/v1/site/{siteId}")
    Single<Response<Object>> deleteSiteNest(@Path("siteId") String siteId);

    @POST("/v3/site/{siteId}/device/{deviceId}/sound/{sound}")
    Single<Response<Object>> sirenPlaySound(@Path("siteId") String siteId, @Path("deviceId") String deviceId, @Path("sound") String sound);

    @PUT("/v3/site/{siteId}/alarm/trigger_manual_alarm")
    Single<Response<Object>> triggerManualAlarm(@Path("siteId") String siteId);

    @POST("/v3/site/{siteId}/alexa-passcode")
    Single<Response<Object>> alexaPasscode(@Path("siteId") String siteId, @Body ApiParamAlexaPasscode param);

    @HTTP(method = "DELETE", path = "/v3/user/gdpr-delete", hasBody = true)
    Single<Response<Object>> deleteDataGDPR(@Body ApiParamPassword param);

    /**
     * stopDomesticAlarm, stopFireAlarm and stopWaterAlarm hit the same route. Only stopFireAlarm
     * sends a map body; the other two send a PUT with an empty body.
     */
    @PUT("/v3/site/{siteId}/domestic-alarm/{alarmId}/stop")
    Single<Response<Object>> stopDomesticAlarm(@Path("siteId") String siteId, @Path("alarmId") String alarmId);

    @PUT("/v3/site/{siteId}/domestic-alarm/{alarmId}/stop")
    Single<Response<Object>> stopFireAlarm(@Path("siteId") String siteId, @Path("alarmId") String alarmId, @Body Map<String, Object> body);

    @PUT("/v3/site/{siteId}/domestic-alarm/{alarmId}/stop")
    Single<Response<Object>> stopWaterAlarm(@Path("siteId") String siteId, @Path("alarmId") String alarmId);
}
