package com.galtalor.android.mss.sdk;

import io.reactivex.Single;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 *  This file declares the interface for the API with no token provided.
 */
public interface ApiEndpointNoToken {

    /**
     * The address comes from the call. An absolute URL replaces the client's base URL, and the
     * body comes back unparsed.
     */
    @GET
    Single<Response<ResponseBody>> getSnapshot(@Url String endPoint);

}
