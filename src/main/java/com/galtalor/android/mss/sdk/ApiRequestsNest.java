package com.galtalor.android.mss.sdk;

import com.galtalor.android.mss.sdk.model.GaltalorNestInfo;
import com.galtalor.android.mss.sdk.model.GaltalorNestStructures;
import com.galtalor.android.mss.sdk.model.UpdaterSiteNest;

import io.reactivex.Single;

import okhttp3.Request;

/**
 * {@link Galtalor} Nest requests
 */
@SuppressWarnings("unused")
public class ApiRequestsNest {

    private static final String TAG = "ApiRequestsNest";

    /**
     * Get Nest device's linking information
     *
     * @return a GaltalorNestInfo object
     */
    public Single<GaltalorNestInfo> siteNestInfo(String siteId) {
        // Caches the result for the site, then notifies data listeners on success and on error
        // alike.
        return Galtalor.getApi().endpoints.siteNestInfo(siteId)
                .compose(Galtalor.getApi().handleRetrofitResponse())
                .doOnSuccess(MemoryCacheUpdate.setNestInfo(siteId))
                .doAfterTerminate(MemoryCacheUpdate.callApiDataListener());
    }

    /**
     * Get Nest device's structure linking information
     *
     * @return a GaltalorNestStructures object
     */
    public Single<GaltalorNestStructures> siteNestStructures(String siteId) {
        return Galtalor.getApi().endpoints.siteNestStructures(siteId)
                .compose(Galtalor.getApi().handleRetrofitResponse())
                .doOnSuccess(MemoryCacheUpdate.setNestStructures(siteId))
                .doAfterTerminate(MemoryCacheUpdate.callApiDataListener());
    }

    /**
     * Get Nest device's info and structures (if linked)
     *
     * @param siteId id of site
     */
    public Single<GaltalorNestInfo> siteNest(String siteId) {
        // Structures are fetched only when the status is "linked"; the structures result is cached
        // but the info is what is returned.
        return Galtalor.getApi().endpoints.siteNestInfo(siteId)
                .compose(Galtalor.getApi().handleRetrofitResponse())
                .doOnSuccess(MemoryCacheUpdate.setNestInfo(siteId))
                .flatMap((GaltalorNestInfo nestInfo) -> {
                    // getStatus must not be null here, or the equals call throws.
                    if (nestInfo.getStatus().equals("linked")) {
                        return siteNestStructures(siteId).map(nestStructures -> nestInfo);
                    } else {
                        return Single.just(nestInfo);
                    }
                })
                .doAfterTerminate(MemoryCacheUpdate.callApiDataListener());
    }

    /**
     * Update Nest device's information
     *
     * @return a GaltalorNestInfo object
     */
    public Single<GaltalorNestInfo> updateSiteNest(String siteId, UpdaterSiteNest params) {
        return Galtalor.getApi().endpoints.changeSiteNestInfo(siteId, params.toMap())
                .compose(Galtalor.getApi().handleRetrofitResponse())
                .doOnSuccess(MemoryCacheUpdate.setNestInfo(siteId))
                .doAfterTerminate(MemoryCacheUpdate.callApiDataListener());
    }

    /**
     * Delete (unlink) Nest device
     *
     * @return Nothing
     */
    public Single<Object> deleteSiteNest(String siteId) {
        // After unlinking, the cached status becomes "linkable" without asking the server again.
        return Galtalor.getApi().endpoints.deleteSiteNest(siteId)
                .compose(Galtalor.getApi().handleRetrofitResponse())
                .doOnSuccess(MemoryCacheUpdate.setNestInfo(siteId, new UpdaterSiteNest().setStatus("linkable")))
                .doAfterTerminate(MemoryCacheUpdate.callApiDataListener());
    }

    /**
     * Get Web Login Embedded Page URL for Nest (cloud oauth)
     *
     * @param siteId site id where state is located
     * @return OAuth url to use in webview
     */
    public String getWebLoginUrl(String siteId) {
        // The call is never executed; the access token is added to the URL so a webview can open
        // it without headers.
        Request request = Galtalor.getApi().endpoints.siteNestWebLogin(siteId).request();
        Request requestClone = AuthInterceptor.cloneRequestWithAccessToken(request);
        return requestClone.url().toString();
    }
}
