/*
 * Retrofit service for a site's scenarios, split into two route families: scenario-calendar,
 * reached by the Hkp-named methods, and plain scenario. Each family has list, delete, add and
 * update calls, and only the calendar family can fetch a single scenario. Every call emits the
 * Response for any HTTP status, so callers check isSuccessful first.
 */
package com.galtalor.android.mss.sdk;

import com.galtalor.android.mss.sdk.model.GaltalorItems;
import com.galtalor.android.mss.sdk.model.GaltalorSiteScenario;

import io.reactivex.Single;

import java.util.Map;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

interface ApiEndpointsScenario {
    @GET("/v3/site/{siteId}/scenario-calendar")
    Single<Response<GaltalorItems<GaltalorSiteScenario>>> hkpScenario(@Path("siteId") String siteId);

    /**
     * Overload with scenarioId returns one scenario. The version without it returns the whole list
     * wrapped in GaltalorItems.
     */
    @GET("/v3/site/{siteId}/scenario-calendar/{scenarioId}")
    Single<Response<GaltalorSiteScenario>> hkpScenario(@Path("siteId") String siteId, @Path("scenarioId") String scenarioId);

    @GET("/v3/site/{siteId}/scenario")
    Single<Response<GaltalorItems<GaltalorSiteScenario>>> scenario(@Path("siteId") String siteId);

    @DELETE("/v3/site/{siteId}/scenario-calendar/{scenarioId}")
    Single<Response<Object>> deleteHkpScenario(@Path("siteId") String siteId, @Path("scenarioId") String scenarioId);

    @DELETE("/v3/site/{siteId}/scenario/{scenarioId}")
    Single<Response<Object>> deleteScenario(@Path("siteId") String siteId, @Path("scenarioId") String scenarioId);

    /**
     * Creation takes a free-form map of fields and returns the reply only as an untyped Object,
     * not as a GaltalorSiteScenario.
     */
    @POST("/v3/site/{siteId}/scenario-calendar")
    Single<Response<Object>> addHkpScenario(@Path("siteId") String siteId, @Body Map<String, Object> params);

    @POST("/v3/site/{siteId}/scenario")
    Single<Response<Object>> addScenario(@Path("siteId") String siteId, @Body Map<String, Object> params);

    /**
     * Update needs both ids in the path; the map body is serialized as given.
     */
    @PUT("/v3/site/{siteId}/scenario-calendar/{scenarioId}")
    Single<Response<Object>> updateHkpScenario(@Path("siteId") String siteId, @Path("scenarioId") String scenarioId, @Body Map<String, Object> body);

    @PUT("/v3/site/{siteId}/scenario/{scenarioId}")
    Single<Response<Object>> updateScenario(@Path("siteId") String siteId, @Path("scenarioId") String scenarioId, @Body Map<String, Object> body);
}
