package com.galtalor.android.mss.sdk

import com.galtalor.android.mss.sdk.model.GaltalorItems
import com.galtalor.android.mss.sdk.model.GaltalorProfile
import com.galtalor.android.mss.sdk.model.GaltalorSiteScenario
import com.galtalor.android.mss.sdk.model.GaltalorSiteUser
import com.galtalor.android.mss.sdk.model.GaltalorUser
import com.galtalor.android.mss.sdk.model.UpdaterSite
import com.galtalor.android.mss.sdk.model.UpdaterSiteScenario
import com.galtalor.android.mss.sdk.model.UpdaterSiteUser
import com.galtalor.android.mss.sdk.model.UpdaterUser

import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

import kotlin.jvm.JvmStatic

/**
 * Builds RxJava callbacks that patch the in-memory copy held by Galtalor.getData() after an API call
 * succeeds; each callback ignores its emitted value and skips silently when the cached object is
 * missing.
 */
object MemoryCacheUpdate : MemoryCacheUpdateBase() {

    /**
     * Mark the api data as expired
     */
    @JvmStatic
    @get:JvmName("callApiDataListener")
    val callApiDataListener: io.reactivex.functions.Action
        get() = io.reactivex.functions.Action { Galtalor.getApi().invalidateApiData() }

    /**
     * Set the current user data
     */
    @JvmStatic
    @get:JvmName("setUser")
    val setUser: Consumer<GaltalorUser>
        get() = Consumer<GaltalorUser> { runner -> Galtalor.getData().setUser(runner) }

    /**
     * Patches every cached copy of a user: the current user and each site's user list, so a user
     * present in several sites is updated everywhere.
     */
    @JvmStatic
    fun setUserData(userId: String, updater: UpdaterUser): Consumer<Any> {
        return Consumer<Any> {
            val cachedUser = Galtalor.getData().user
            if (cachedUser != null) {
                if (cachedUser.userId == userId) {
                    updater.writeTo(cachedUser)
                }
            }
            val cachedSitesUsers = Galtalor.getData().sitesUsers
            for (list in cachedSitesUsers.values) {
                for (user in list) {
                    if (user.userId == userId) {
                        updater.writeTo(user)
                    }
                }
            }
        }
    }

    /**
     * Does nothing unless both the current user and the site are cached, even when the target user
     * is someone else.
     */
    @JvmStatic
    fun setUserSiteData(userId: String, siteId: String, updater: UpdaterSiteUser): Consumer<Any> {
        return Consumer<Any> {
            val cachedUser = Galtalor.getData().user
            val cachedSite = Galtalor.getData().getSite(siteId)
            if (cachedUser != null && cachedSite != null) {
                val isCurrentUser = cachedUser.userId == userId
                // Invitation status and profiles on the site itself describe the current user's
                // own access, so they change only when the patched user is the current user.
                if (isCurrentUser && updater.invitationStatus != null) {
                    cachedSite.invitation.invitationStatus = updater.invitationStatus
                }
                if (isCurrentUser && updater.profiles != null) {
                    cachedSite.setProfiles(updater.profiles)
                }
                val cachedUserSite = cachedSite.getUser(userId)
                if (cachedUserSite != null) {
                    updater.writeTo(cachedUserSite)
                }
            }
        }
    }

    /**
     * Update the user profile in a [Site]
     *
     * @param siteId The [Site] siteId
     * @return a [Consumer] for the new [GaltalorSiteUser] in the [Site]
     */
    @JvmStatic
    fun setUser(siteId: String): Consumer<GaltalorSiteUser> {
        return Consumer<GaltalorSiteUser> { runner -> Galtalor.getData().setSiteUser(siteId, runner) }
    }

    @JvmStatic
    fun setSiteData(siteId: String, siteUpdate: UpdaterSite): Consumer<Any> {
        return Consumer<Any> {
            val cachedSite = Galtalor.getData().getSite(siteId)
            if (cachedSite != null) {
                siteUpdate.writeTo(cachedSite)
            }
        }
    }

    @JvmStatic
    fun removeSite(siteId: String): Consumer<Any> {
        return Consumer<Any> {
            val cachedUser = Galtalor.getData().user
            if (cachedUser != null) {
                if (cachedUser.sites != null) {
                    // Removes every entry with this id; an absent id leaves the list unchanged.
                    cachedUser.sites.removeAll { site -> site.siteId == siteId }
                }
            }
        }
    }

    /**
     * Remove the user of the site
     *
     * @param siteId The site id
     * @param userId The user id
     * @return a [Consumer] for the result
     */
    @JvmStatic
    fun removeUserSite(siteId: String, userId: String): Consumer<Any> {
        return Consumer<Any> {
            val user = Galtalor.getData().user
            if (user != null) {
                if (user.userId == userId) {
                    // Removing yourself from a site also drops that site from your own site list;
                    // the site's user list is cleaned for every user.
                    removeSite(siteId).accept(Any())
                }
            }
            val users = Galtalor.getData().sitesUsers[siteId]
            if (users != null) {
                users.removeAll { s -> s.userId == userId }
            }
        }
    }

    /**
     * Appends without checking for an existing entry, so adding the same user twice leaves a
     * duplicate.
     */
    @JvmStatic
    fun addUserSiteData(siteId: String, profiles: List<GaltalorProfile>): Consumer<GaltalorSiteUser> {
        return Consumer<GaltalorSiteUser> { user ->
            var users = Galtalor.getData().sitesUsers[siteId]
            if (users == null) {
                users = ArrayList()
            }
            // Community profiles start as a pending invitation; all others are accepted at once.
            // The check reads the profiles the user arrived with, before they are replaced below.
            if (user.profiles.isCommunity) {
                user.invitationStatus = "pending"
            } else {
                user.invitationStatus = "accepted"
            }
            user.setProfiles(profiles)
            users.add(user)

            // Put back explicitly because a newly created list is not yet in the map; for an
            // existing list this stores the same instance again.
            Galtalor.getData().sitesUsers.put(siteId, users)
        }
    }

    /**
     * Set the scenarios of a site
     *
     * @param siteId The site Id
     * @return a [Consumer] for the new [GaltalorItems] in the [Site]
     */
    @JvmStatic
    fun setScenarios(siteId: String): Consumer<GaltalorItems<GaltalorSiteScenario>> {
        return Consumer<GaltalorItems<GaltalorSiteScenario>> { runner -> Galtalor.getData().setSiteScenario(siteId, runner.items) }
    }

    /**
     * Set the Hkp scenarios of a site
     *
     * @param siteId The site Id
     * @return a [Consumer] for new list of [GaltalorSiteScenario] in the [Site]
     */
    @JvmStatic
    fun setHkpScenarios(siteId: String): Consumer<List<GaltalorSiteScenario>> {
        return Consumer<List<GaltalorSiteScenario>> { runner -> Galtalor.getData().setSiteScenario(siteId, runner) }
    }

    /**
     * Add a scenario into the site cache
     *
     * @param siteId  The site id
     * @param updater A [UpdaterSiteScenario] with the new data
     * @return a [Consumer] for the result
     */
    @JvmStatic
    fun addScenario(siteId: String, updater: UpdaterSiteScenario): Consumer<Any> {
        return Consumer<Any> {
            // Scenarios added here go into the sitesScenarios map, while update and delete below
            // work on the site's own scenarios list.
            var scenarios = Galtalor.getData().sitesScenarios[siteId]
            if (scenarios == null) {
                scenarios = ArrayList()
            }
            // Builds a fresh scenario from the updater alone; nothing returned by the API call is
            // stored.
            val update = GaltalorSiteScenario()
            updater.writeTo(update)
            scenarios.add(update)

            Galtalor.getData().sitesScenarios.put(siteId, scenarios)
        }
    }

    /**
     * Update a scenario inside a site cache
     *
     * @param siteId     The site id
     * @param scenarioId The scenario id
     * @param updater    A [UpdaterSiteScenario] with the data to update
     * @return a [Consumer] for the result
     */
    @JvmStatic
    fun updateScenario(siteId: String, scenarioId: String, updater: UpdaterSiteScenario): Consumer<Any> {
        return Consumer<Any> {
            val cachedSite = Galtalor.getData().getSite(siteId)
            if (cachedSite != null) {
                val scenarios = cachedSite.scenarios
                // All matching scenarios are patched, not only the first.
                for (scenario in scenarios) {
                    if (scenario.scenarioId == scenarioId) {
                        updater.writeTo(scenario)
                    }
                }
            }
        }
    }

    /**
     * Delete a scenario inside a site cache
     *
     * @param siteId     The site id
     * @param scenarioId The scenario id
     * @return a [Consumer] for the result
     */
    @JvmStatic
    fun deleteScenario(siteId: String, scenarioId: String): Consumer<Any> {
        return Consumer<Any> {
            val cachedSite = Galtalor.getData().getSite(siteId)
            if (cachedSite != null) {
                if (cachedSite.scenarios != null) {
                    cachedSite.scenarios.removeAll { s -> s.scenarioId == scenarioId }
                }
            }
        }
    }
}
