/*
 * Holds the state of one day's library page as BehaviorSubjects that the fragment observes:
 * whether the site has external video storage, the icon for that storage, the app package to open,
 * and the list of timeline events. init must be called first, because it sets currentSite and
 * cameraConfiguration, which singleEvents reads. On the branded path it reports no storage and
 * loads the events directly. Otherwise it first fetches the site's storage provider into
 * videoStorage and only then loads the events, so that a provider entry can be put at the top of
 * the list. Subscriptions added to compositeDisposable end when onDestroy is called.
 */
package com.galtalor.android.mss.sdk

import android.util.Log

import androidx.lifecycle.ViewModel

import com.galtalor.android.mss.sdk.analytics.AnalyticsProvider
import com.galtalor.android.mss.sdk.model.ApiException
import com.galtalor.android.mss.sdk.model.GaltalorSite
import com.galtalor.android.mss.sdk.model.GaltalorTimelineEvent
import com.galtalor.android.mss.sdk.model.VideoProvider
import com.galtalor.android.mss.sdk.utils.addDispose

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import java.util.concurrent.TimeUnit

internal class LibraryDailyFragmentViewModel : ViewModel() {

    companion object {
        const val TAG = "LibraryDailyFragmentVM"
    }

    /**
     * BehaviorSubjects replay their latest value, so an observer that subscribes after init has
     * emitted still gets the current state.
     */
    val hasStorage: BehaviorSubject<Boolean> = BehaviorSubject.create()
    val storageRessource: BehaviorSubject<Int> = BehaviorSubject.create()

    /**
     * Stays without a value until the storage lookup in init succeeds; singleEvents and
     * onClickStorage both depend on whether it holds a provider.
     */
    private val videoStorage: BehaviorSubject<VideoProvider> = BehaviorSubject.create()

    val openApp: BehaviorSubject<String> = BehaviorSubject.create()

    val events: BehaviorSubject<List<GaltalorTimelineEvent>> = BehaviorSubject.create()

    val compositeDisposable = CompositeDisposable()

    /**
     * Reading this before init has assigned it throws UninitializedPropertyAccessException, so
     * singleEvents must not run before init.
     */
    lateinit var currentSite: GaltalorSite
    private var cameraConfiguration: CameraPlayerConfiguration? = null

    fun init(api: ApiRequestsExternalStorage, site: GaltalorSite, cameraConfiguration: CameraPlayerConfiguration?, start: Long, end: Long) {
        this.currentSite = site
        this.cameraConfiguration = cameraConfiguration

        // This branch never fills videoStorage, so singleEvents never adds the provider entry
        // here.
        if (Galtalor.isToonBranding()) {
            hasStorage.onNext(false)
            singleEvents(start, end).subscribe(object : ApiCallback<List<GaltalorTimelineEvent>>() {

                override fun onApiSuccess(events: List<GaltalorTimelineEvent>) {
                    this@LibraryDailyFragmentViewModel.events.onNext(events)
                }

                override fun onApiError(ex: ApiException) {
                    super.onApiError(ex)
                    Log.e(TAG, "Api Error - Fail to get events between $start and $end")
                }

            })
        } else {
            // The provider is pushed into videoStorage in the first flatMap, before singleEvents
            // is subscribed, so the provider check inside singleEvents already sees a value.
            api.storageProvider(site.siteId)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .delay(50, TimeUnit.MILLISECONDS)
                    .flatMap { videoStorage.onNext(it); Single.just(Unit) }
                    .flatMap { singleEvents(start, end) }
                    .subscribe(object : ApiCallback<List<GaltalorTimelineEvent>>() {

                        override fun onApiSuccess(events: List<GaltalorTimelineEvent>) {
                            this@LibraryDailyFragmentViewModel.events.onNext(events)
                        }

                        override fun onApiError(ex: ApiException) {
                            super.onApiError(ex)

                            // A failure of either step, the storage lookup or the event load, ends
                            // here and marks storage as absent.
                            hasStorage.onNext(false)

                            Log.e(TAG, "Api Error - Fail to get events between $start and $end")
                        }

                    })

            videoStorage
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { provider ->
                        hasStorage.onNext(true)
                        // Dropbox and OneDrive have their own icons; any other provider value,
                        // googledrive included, gets the Google Drive icon.
                        storageRessource.onNext(when (provider.provider) {
                            VideoProvider.Provider.dropbox -> R.drawable.ic_avatar_video_storage_dropbox
                            VideoProvider.Provider.onedrive -> R.drawable.ic_avatar_video_storage_onedrive
                            else -> R.drawable.ic_avatar_video_storage_google_drive
                        })
                    }
                    .addDispose(compositeDisposable)
        }
    }

    fun onDestroy() {
        compositeDisposable.dispose()
    }

    fun onClickStorage() {
        // If no provider is known yet, the subject's value is null and the when falls through to
        // the else branch.
        openApp.onNext(
                when (videoStorage.value?.provider) {
                    VideoProvider.Provider.googledrive -> "com.google.android.apps.docs"
                    VideoProvider.Provider.onedrive -> "com.microsoft.skydrive"
                    else -> "com.dropbox.android"
                }
        )

        // The analytics event is sent only once a provider is known.
        videoStorage.value?.let {
            provider -> AnalyticsProvider.event(R.string.Btn_CameraPlayer_Library_OpenStorage, provider)
        }
    }

    /**
     * The result is delivered on a background thread, so events can emit off the main thread here;
     * errors are logged.
     */
    fun refreshEvents(start: Long, end: Long) {
        singleEvents(start, end)
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.newThread())
                .subscribe({
                    events.onNext(it)
                }, {
                    Log.e(TAG, "Fail to refresh events between $start and $end", it)
                }).addDispose(compositeDisposable)
    }

    private fun singleEvents(start: Long, end: Long): Single<List<GaltalorTimelineEvent>> {
        return Single.create<List<GaltalorTimelineEvent>> {
            // This runs synchronously inside create, on whichever thread subscribes; the list is
            // changed in place, so three events become four, with the provider entry at index 0.
            val timelineEvents = TimelineEventsManager.getEventsBetween(cameraConfiguration?.cameraDevice, start, end)
            // Prepend the storage provider entry when the site stores videos externally
            if (currentSite.hasFeature("video_storage") && videoStorage.value != null && timelineEvents.isNotEmpty()) {
                timelineEvents.add(0, GaltalorTimelineEvent.providerEvent())
            }
            // Skips delivery when the subscriber has already been disposed.
            if (!it.isDisposed) it.onSuccess(timelineEvents)
        }
    }
}
