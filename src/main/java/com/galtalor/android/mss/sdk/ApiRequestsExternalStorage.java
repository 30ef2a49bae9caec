package com.galtalor.android.mss.sdk;

import com.galtalor.android.mss.sdk.model.VideoProvider;

import io.reactivex.Single;

/**
 * {@link Galtalor} requests on the external video storage of a site.
 */
public class ApiRequestsExternalStorage {

    /**
     * The provider the site stores its videos with; fails when the site has none configured.
     */
    public Single<VideoProvider> storageProvider(String siteId) {
        // Nothing is sent until the Single is subscribed; each subscription makes a new request.
        return Galtalor.getApi().endpointsExternalStorage.storageProvider(siteId)
                .compose(Galtalor.getApi().handleRetrofitResponse());
    }
}
