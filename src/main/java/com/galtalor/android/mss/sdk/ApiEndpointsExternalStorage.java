package com.galtalor.android.mss.sdk;

import com.galtalor.android.mss.sdk.model.VideoProvider;

import io.reactivex.Single;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Endpoints of the external video storage (Dropbox, Google Drive, OneDrive) of a site.
 */
interface ApiEndpointsExternalStorage {

    /**
     * The leading slash makes the path start at the host, dropping any path of the base URL.
     */
    @GET("/v3/site/{siteId}/external-storage")
    Single<Response<VideoProvider>> storageProvider(@Path("siteId") String siteId);
}
