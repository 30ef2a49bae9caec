package com.galtalor.android.mss.sdk;

import com.galtalor.android.mss.sdk.model.GaltalorApiInfo;

import io.reactivex.Single;

import retrofit2.Response;
import retrofit2.http.GET;

interface ApiEndpointsInfo {
    /**
     * Emits the Response even for HTTP error codes. Check isSuccessful before reading
     * GaltalorApiInfo.
     */
    @GET("/v3/info")
    Single<Response<GaltalorApiInfo>> apiInfo();
}
