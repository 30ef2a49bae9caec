package com.galtalor.android.mss.sdk;

import com.galtalor.android.mss.sdk.model.GaltalorTimelineEvent;
import com.galtalor.android.mss.sdk.model.GaltalorTimelineSequence;

import io.reactivex.Single;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Endpoints for Galtalor video API calls
 */
interface ApiEndpointsVideo {

    /**
     * Get the HLS master playlist of a sequence
     *
     * @param siteId     Id of the site
     * @param deviceId   Device identifier
     * @param sequenceId Sequence identifier
     * @param start      Start date
     * @param end        End date
     * @return Call with hls url
     */
    @GET("/site/{siteId}/timeline/{deviceId}/sequence/{sequenceId}/master.m3u8")
    Call<ResponseBody> sequenceStream(@Path("siteId") String siteId, @Path("deviceId") String deviceId,
                                      @Path("sequenceId") String sequenceId, @Query("starttime") long start,
                                      @Query("endtime") long end);

    /**
     * Ppt : Send Talk To User command to device
     */
    @POST("/site/{siteId}/camera/{deviceId}/ptt")
    @Multipart
    Single<Response<Object>> cameraPpt(@Path("siteId") String siteId, @Path("deviceId") String deviceId,
                                       @Part MultipartBody.Part buffer);

    /**
     * Get timeline sequence data in a period of time
     *
     * @param siteId   Id of the site
     * @param deviceId Device identifier
     * @param start    Start date
     * @param end      End date
     * @return Sequences in a period of time
     */
    @GET("/site/{siteId}/timeline/{deviceId}")
    Single<Response<List<GaltalorTimelineSequence>>> cameraSequences(@Path("siteId") String siteId, @Path("deviceId") String deviceId,
                                                                  @Query("starttime") long start, @Query("endtime") long end);
    /**
     * Get events list in a period of time
     *
     * @param siteId     Id of the site
     * @param deviceId   Device identifier
     * @param start      Start date
     * @param end        End date
     * @param event_type Event type
     * @return Events in a period of time
     */
    @GET("/site/{siteId}/device/{deviceId}/timeline/events/{eventType}")
    Single<Response<List<GaltalorTimelineEvent>>> cameraEvents(@Path("siteId") String siteId,
                                                            @Path("deviceId") String deviceId,
                                                            @Path("eventType") @EventType String event_type,
                                                            @Query("starttime") long start,
                                                            @Query("endtime") long end);

    /**
     * Event types:
     * All
     */
    String EVENT_TYPE_ALL = "all";
    /**
     * Diagnosis
     */
    String EVENT_TYPE_DIAGNOSIS = "diagnosis";
    /**
     * Security
     */
    String EVENT_TYPE_SECURITY = "security";

    /**
     * Event type
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface EventType {
    }

}
