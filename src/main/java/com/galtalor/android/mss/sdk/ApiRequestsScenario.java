/*
 * Wraps the scenario endpoints of the shared API client in RxJava Singles, with one method per
 * remote operation. Each method sends its request and passes the response through the API's shared
 * response handler. Most methods then copy a success into MemoryCacheUpdate, and the API data
 * listener is called once the Single terminates, whether it succeeded or failed. The HKP and
 * regular variants differ only in the endpoint they call, and their add, update and delete methods
 * feed the same cache updates.
 */
package com.galtalor.android.mss.sdk;

import com.galtalor.android.mss.sdk.model.GaltalorItems;
import com.galtalor.android.mss.sdk.model.GaltalorSiteScenario;
import com.galtalor.android.mss.sdk.model.UpdaterSiteScenario;

import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.List;

public class ApiRequestsScenario {
    private static final String TAG = ApiRequestsScenario.class.getSimpleName();

    /**
     * Fetches every scenario of the site and, on success, stores the whole response in the memory
     * cache under siteId before the listener runs.
     */
    public Single<GaltalorItems<GaltalorSiteScenario>> siteScenario(final String siteId) {
        return Galtalor.getApi().endpointsScenario.scenario(siteId)
                .compose(Galtalor.getApi().<GaltalorItems<GaltalorSiteScenario>>handleRetrofitResponse())
                .doOnSuccess(MemoryCacheUpdate.setScenarios(siteId))
                .doAfterTerminate(MemoryCacheUpdate.callApiDataListener());
    }

    /**
     * Flattens the HKP response into single scenarios and drops those whose sync status is exactly
     * "delete_pending", then collects the rest into a list. Only that filtered list is written to
     * the HKP cache. For example, three scenarios with one of them "delete_pending" yield a list
     * of two, and the cache holds those two.
     */
    public Single<List<GaltalorSiteScenario>> siteHkpScenario(final String siteId) {
        return Galtalor.getApi().endpointsScenario.hkpScenario(siteId)
                .compose(Galtalor.getApi().<GaltalorItems<GaltalorSiteScenario>>handleRetrofitResponse())
                .doAfterTerminate(MemoryCacheUpdate.callApiDataListener())
                .flattenAsObservable(new Function<GaltalorItems<GaltalorSiteScenario>, Iterable<GaltalorSiteScenario>>() {
                    @Override
                    public Iterable<GaltalorSiteScenario> apply(GaltalorItems<GaltalorSiteScenario> scenarios) throws Exception {
                        return scenarios.getItems();
                    }
                })
                .filter(new Predicate<GaltalorSiteScenario>() {
                    @Override
                    public boolean test(GaltalorSiteScenario scenario) throws Exception {
                        return !scenario.getSyncStatus().equals("delete_pending");
                    }
                })
                .toList()
                .doOnSuccess(MemoryCacheUpdate.setHkpScenarios(siteId));
    }

    /**
     * Sends the same request as siteHkpScenario(siteId) but keeps every scenario, including
     * "delete_pending" ones, and writes nothing to the cache; it still calls the listener.
     */
    public Single<List<GaltalorSiteScenario>> siteFullHkpScenario(final String siteId) {
        return Galtalor.getApi().endpointsScenario.hkpScenario(siteId)
                .compose(Galtalor.getApi().<GaltalorItems<GaltalorSiteScenario>>handleRetrofitResponse())
                .doAfterTerminate(MemoryCacheUpdate.callApiDataListener())
                .flattenAsObservable(new Function<GaltalorItems<GaltalorSiteScenario>, Iterable<GaltalorSiteScenario>>() {
                    @Override
                    public Iterable<GaltalorSiteScenario> apply(GaltalorItems<GaltalorSiteScenario> scenarios) throws Exception {
                        return scenarios.getItems();
                    }
                })
                .toList();
    }

    /**
     * For HKP scenario
     */
    public Single<GaltalorSiteScenario> siteHkpScenario(String siteId, String scenarioId) {
        // Fetches one HKP scenario by id; neither the result nor the failure touches the cache.
        return Galtalor.getApi().endpointsScenario.hkpScenario(siteId, scenarioId)
                .compose(Galtalor.getApi().<GaltalorSiteScenario>handleRetrofitResponse())
                .doAfterTerminate(MemoryCacheUpdate.callApiDataListener());
    }


    /**
     * add scenario to a site
     * @param scenario scenario object to be pushed to api
     */
    public Single<Object> addSiteScenario(String siteId, final UpdaterSiteScenario scenario) {
        // The cache is updated from the local UpdaterSiteScenario passed in, not from the server
        // reply, and only after the call succeeds.
        return Galtalor.getApi().endpointsScenario.addScenario(siteId, scenario.toMap())
                .compose(Galtalor.getApi().handleRetrofitResponse())
                .doOnSuccess(MemoryCacheUpdate.addScenario(siteId, scenario))
                .doAfterTerminate(MemoryCacheUpdate.callApiDataListener());
    }

    public Single<Object> addHkpSiteScenario(String siteId, final UpdaterSiteScenario scenario) {
        // Applies the same addScenario cache update as addSiteScenario, so the caller sees one
        // cache path for both kinds of scenario.
        return Galtalor.getApi().endpointsScenario.addHkpScenario(siteId, scenario.toMap())
                .compose(Galtalor.getApi().handleRetrofitResponse())
                .doOnSuccess(MemoryCacheUpdate.addScenario(siteId, scenario))
                .doAfterTerminate(MemoryCacheUpdate.callApiDataListener());
    }


    public Single<Object> updateHkpSiteScenario(String siteId, String scenarioId, final UpdaterSiteScenario scenario) {
        // On success, the cached scenario scenarioId is patched from the local updater object, as
        // in updateSiteScenario.
        return Galtalor.getApi().endpointsScenario.updateHkpScenario(siteId, scenarioId, scenario.toMap())
                .compose(Galtalor.getApi().<Object>handleRetrofitResponse())
                .doOnSuccess(MemoryCacheUpdate.updateScenario(siteId, scenarioId, scenario))
                .doAfterTerminate(MemoryCacheUpdate.callApiDataListener());
    }


    public Single<Object> updateSiteScenario(String siteId, String scenarioId, final UpdaterSiteScenario scenario) {
        return Galtalor.getApi().endpointsScenario.updateScenario(siteId, scenarioId, scenario.toMap())
                .compose(Galtalor.getApi().<Object>handleRetrofitResponse())
                .doOnSuccess(MemoryCacheUpdate.updateScenario(siteId, scenarioId, scenario))
                .doAfterTerminate(MemoryCacheUpdate.callApiDataListener());
    }

    public Single<Object> deleteSiteScenario(String siteId, String scenarioId) {
        // Removes scenarioId from the cache only once the server accepts the delete; a failed call
        // leaves the cache as it was.
        return Galtalor.getApi().endpointsScenario.deleteScenario(siteId, scenarioId)
                .compose(Galtalor.getApi().<Object>handleRetrofitResponse())
                .doOnSuccess(MemoryCacheUpdate.deleteScenario(siteId, scenarioId))
                .doAfterTerminate(MemoryCacheUpdate.callApiDataListener());
    }

    public Single<Object> deleteHkpSiteScenario(String siteId, String scenarioId) {
        // Uses the same deleteScenario cache update as deleteSiteScenario; only the endpoint
        // differs.
        return Galtalor.getApi().endpointsScenario.deleteHkpScenario(siteId, scenarioId)
                .compose(Galtalor.getApi().<Object>handleRetrofitResponse())
                .doOnSuccess(MemoryCacheUpdate.deleteScenario(siteId, scenarioId))
                .doAfterTerminate(MemoryCacheUpdate.callApiDataListener());
    }


}
