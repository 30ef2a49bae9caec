/*
 * Supplies the GaltalorUser and GaltalorSite pieces of the shared request flow. userData loads the
 * user and refreshes the cache. The function factories decide whether a site fetch follows the
 * user load, and whether an unconfirmed privacy or security-level change is already visible in
 * reloaded user data.
 */
package com.galtalor.android.mss.sdk;

import com.galtalor.android.mss.sdk.model.GaltalorDevice;
import com.galtalor.android.mss.sdk.model.GaltalorItems;
import com.galtalor.android.mss.sdk.model.GaltalorSite;
import com.galtalor.android.mss.sdk.model.GaltalorUser;
import com.galtalor.android.mss.sdk.model.WsMsgSitePrivacy;
import com.galtalor.android.mss.sdk.model.WsMsgSiteSecurityLevel;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeoutException;

/**
 * User request set for Galtalor accounts. Its fallback functions turn a missed web-socket
 * confirmation into a check against freshly loaded user data.
 */
public class ApiRequestsUserGaltalor extends ApiRequestsUser<GaltalorUser, GaltalorSite> {

    @Override
    public Single<GaltalorUser> userData() {
        // The cache is replaced only on success, while the data listener is called after success
        // or failure.
        return Galtalor.getApi().endpoints.user()
                .compose(Galtalor.getApi().handleRetrofitResponse())
                .doOnSuccess(MemoryCacheUpdate.setUser())
                .doAfterTerminate(MemoryCacheUpdate.callApiDataListener())
                ;
    }

    @NonNull
    @Override
    Function<GaltalorItems<GaltalorDevice>, GaltalorSite> siteDataFunc(final String siteId) {
        return new Function<GaltalorItems<GaltalorDevice>, GaltalorSite>() {
            @Override
            public GaltalorSite apply(@NonNull GaltalorItems<GaltalorDevice> devices) throws Exception {
                // The fetched device list is ignored; the site is read from Galtalor.getData(), so
                // the result is whatever the cache holds at that moment.
                return Galtalor.getData().getSite(siteId);
            }
        };
    }

    @NonNull
    @Override
    Function<GaltalorUser, SingleSource<GaltalorUser>> userDataAndSiteDataFunc(final String siteId) {
        return new Function<GaltalorUser, SingleSource<GaltalorUser>>() {
            @Override
            public SingleSource<GaltalorUser> apply(@NonNull final GaltalorUser user) throws Exception {
                // A site fetch happens only when the user is linked to siteId; in both branches
                // the same user object is emitted.
                if (user.getSite(siteId) != null) {
                    // Site found
                    return siteData(siteId)
                            .map(new Function<GaltalorSite, GaltalorUser>() {
                                @Override
                                public GaltalorUser apply(@NonNull GaltalorSite site) throws Exception {
                                    // Site found and fetched
                                    return user;
                                }
                            });
                } else {
                    // Site not found
                    return Single.just(user);
                }
            }
        };
    }

    @NonNull
    @Override
    Function<GaltalorUser, WsMsgSitePrivacy> siteUpdatePrivacyFunc(final String siteId, final boolean isActive) {
        return new Function<GaltalorUser, WsMsgSitePrivacy>() {
            @Override
            public WsMsgSitePrivacy apply(@NonNull GaltalorUser user) throws Exception {
                final GaltalorSite site = user.getSite(siteId);
                // With isActive true and a reloaded site whose privacy is active, a synthesized
                // message is returned; a missing site or a different flag throws TimeoutException,
                // the same error a missed web-socket message gives.
                if (site != null && site.isPrivacyActive() == isActive) {
                    return WsMsgSitePrivacy.newInstance(isActive);
                } else {
                    throw new TimeoutException();
                }
            }
        };
    }

    @NonNull
    @Override
    Function<GaltalorUser, WsMsgSiteSecurityLevel> siteUpdateSecurityLevelFunc(final String siteId, final String securityLevel) {
        return new Function<GaltalorUser, WsMsgSiteSecurityLevel>() {
            @Override
            public WsMsgSiteSecurityLevel apply(@NonNull GaltalorUser user) throws Exception {
                final GaltalorSite site = user.getSite(siteId);
                // The reloaded site's level must equal the requested string exactly; otherwise, or
                // when the site is missing, TimeoutException reports the change as unconfirmed.
                if (site != null && site.getSecurityLevel().equals(securityLevel)) {
                    return WsMsgSiteSecurityLevel.newInstance(securityLevel);
                } else {
                    throw new TimeoutException();
                }
            }
        };
    }
}
