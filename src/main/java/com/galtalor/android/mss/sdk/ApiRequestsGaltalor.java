/*
 * Galtalor variant of the request facade: after the base constructor sets up the shared clients
 * and endpoint groups, it adds one more Retrofit service on the API URL over the authenticated
 * client and supplies the Galtalor auth and user request objects.
 */
package com.galtalor.android.mss.sdk;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * {@link Galtalor} requests</>
 */
public class ApiRequestsGaltalor extends ApiRequests<ApiRequestsAuthGaltalor, ApiRequestsUserGaltalor> {

    /**
     * Used by the Nest requests; still null while the base constructor runs.
     */
    final ApiEndpoints endpoints;

    ApiRequestsGaltalor(GaltalorEnvironment env, String clientId, String clientSecret, final String userAgent) {
        super(env, clientId, clientSecret, userAgent);

        // Define retrofit service
        Retrofit retrofitApi = new Retrofit.Builder()
                .baseUrl(addEndingSlash(env.getApiUrl()))
                .client(getClientWithAuth())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(moshiFactory)
                .build();
        endpoints = retrofitApi.create(ApiEndpoints.class);

    }

    @Override
    protected ApiRequestsAuthGaltalor getAuth() {
        return new ApiRequestsAuthGaltalor();
    }

    @Override
    protected ApiRequestsUserGaltalor getUser() {
        return new ApiRequestsUserGaltalor();
    }

}
