/*
 * Wraps device video operations as RxJava Singles over Galtalor's REST endpoints and shared
 * websocket stream. Commands send a request, then pass through ApiRequests.chain to a Single that
 * waits for the first websocket message with a matching key, so completion follows the device's
 * confirmation and a timeout fails it. Timeline methods merge fetched events and sequences into
 * per-device caches in Galtalor.getData() through TimelineEventsManager and write them back.
 * Snapshot and event loads avoid repeat requests using a flag on the device and a set of loaded
 * days in ApiRequestsVideoHelper.
 */
package com.galtalor.android.mss.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.galtalor.android.mss.sdk.model.ApiParamGenerateQrCode;
import com.galtalor.android.mss.sdk.model.GaltalorCamera;
import com.galtalor.android.mss.sdk.model.GaltalorDevice;
import com.galtalor.android.mss.sdk.model.GaltalorDeviceVideo;
import com.galtalor.android.mss.sdk.model.GaltalorItems;
import com.galtalor.android.mss.sdk.model.GaltalorTimelineEvent;
import com.galtalor.android.mss.sdk.model.GaltalorTimelineSequence;
import com.galtalor.android.mss.sdk.model.Nullable;
import com.galtalor.android.mss.sdk.model.WebRtcSessionId;
import com.galtalor.android.mss.sdk.model.WebRtcSessionIdCallback;
import com.galtalor.android.mss.sdk.model.WsMsgAmbientLightMeasured;
import com.galtalor.android.mss.sdk.model.WsMsgDeviceSettingChange;
import com.galtalor.android.mss.sdk.model.WsMsgSnapshotReady;
import com.galtalor.android.mss.sdk.model.WsMsgStreamReady;
import com.galtalor.android.mss.sdk.model.WsMsgVideoDownloadReady;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ApiRequestsVideo {

	/**
	 * Seconds to wait for a confirming websocket message.
	 */
	private static final int DEFAULT_TIMEOUT = 30;
	static final String TAG = "ApiRequestsVideo";

	/**
	 * true sends shutter_open and waits for camerastatus.shutter.open, false the close pair; the
	 * filter is given only the key. Work runs on io and results arrive on the main thread.
	 */
	public Single<Object> toggleShutter(boolean value, String siteId, final String deviceId) {
		final String wsMsgKey = value ? "camerastatus.shutter.open" : "camerastatus.shutter.close";
		String type = value ? "shutter_open" : "shutter_close";
		return Galtalor.getApi().user.deviceAction(siteId, deviceId, type)
				.flatMap(ApiRequests.chain(Galtalor.getWebSocketObservable()
												.filter(RxWebSocket.filterKey(wsMsgKey))
												.firstOrError().timeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)))
				.cast(Object.class)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * Same flow as toggleShutter, with the lighting action and keys.
	 */
	public Single<Object> toggleLight(boolean value, String siteId, final String deviceId) {
		final String wsMsgKey = value ? "camerastatus.lighting.on" : "camerastatus.lighting.off";
		String type = value ? "light_on" : "light_off";
		return Galtalor.getApi().user.deviceAction(siteId, deviceId, type)
				.flatMap(ApiRequests.chain(Galtalor.getWebSocketObservable()
												.filter(RxWebSocket.filterKey(wsMsgKey))
												.firstOrError().timeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)))
				.cast(Object.class)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * Waits 60 seconds, twice the default, for ambient.light.level; the cast fails the Single if
	 * the message is of another type.
	 */
	public Single<WsMsgAmbientLightMeasured> measureLight(String siteId, final String deviceId) {
		return Galtalor.getApi().user.deviceAction(siteId, deviceId, "measure_ambient_light")
				.flatMap(ApiRequests.chain(Galtalor.getWebSocketObservable()
												.filter(RxWebSocket.filterKey("ambient.light.level"))
												.firstOrError().timeout(60, TimeUnit.SECONDS)))
				.cast(WsMsgAmbientLightMeasured.class)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());
	}

	Single<Object> pushToTalk(String siteId, String deviceId, File file) {
		// The whole file goes as one octet-stream multipart part named file; no scheduler is set
		// here.
		MultipartBody.Part body = MultipartBody.Part.createFormData("file", "file", RequestBody.create(MediaType.parse("application/octet-stream"), file));
		return Galtalor.getApi().endpointsVideo.cameraPpt(siteId, deviceId, body)
					.compose(Galtalor.getApi().handleRetrofitResponse());
	}

	/* VIDEO TIMELINE */
	Single<List<GaltalorTimelineEvent>> timeline(
			final GaltalorDeviceVideo cameraDevice,
			final long timestamp,
			boolean isIvrAvailableForPeriod) {

		// Caches are read when timeline is called, not on subscription.
		List<GaltalorTimelineEvent> prevEvents = Galtalor.getData().getCameraEvents(cameraDevice.getDeviceId());
		List<GaltalorTimelineSequence> prevSequences = Galtalor.getData().getCameraSequences(cameraDevice.getDeviceId());

		// Fetched events are filtered, merged with the cache, sorted, purged for this camera and
		// stored back under the device id.
		Single<List<GaltalorTimelineEvent>> eventsSingle = ApiRequestsVideoHelper.INSTANCE.events(cameraDevice, timestamp, isIvrAvailableForPeriod)
				.map(TimelineEventsManager.filter)
				.map(TimelineEventsManager.merge(prevEvents))
				.map(TimelineEventsManager.sort())
				.map(TimelineEventsManager.purge(cameraDevice))
				.doOnSuccess(galtalorTimelineEvents -> Galtalor.getData().getCamerasEvents().put(cameraDevice.getDeviceId(), galtalorTimelineEvents));

		// Same path, without the filter step.
		Single<List<GaltalorTimelineSequence>> sequencesSingle = ApiRequestsVideoHelper.INSTANCE.sequences(cameraDevice, timestamp, isIvrAvailableForPeriod)
				.map(TimelineEventsManager.merge(prevSequences))
				.map(TimelineEventsManager.sort())
				.map(TimelineEventsManager.purge(cameraDevice))
				.doOnSuccess(galtalorTimelineSequences -> Galtalor.getData().getCamerasSequences().put(cameraDevice.getDeviceId(), galtalorTimelineSequences));

		// With a positive CVR span, events load only after sequences succeed, so a sequence error
		// fails the call; either way the events list is returned.
		if (cameraDevice.getCvrSpan() > 0) {
			return sequencesSingle.flatMap(ApiRequests.chain(eventsSingle));
		} else {
			return eventsSingle;
		}
	}



	Single<WsMsgStreamReady> liveStream(String siteId, String deviceId) {
		// Catches a ready message for this site and device even if this call did not trigger it.
		Observable<WsMsgStreamReady> streamStartWS = Galtalor.getWebSocketObservable()
				.filter(RxWebSocket.filterKeyClass("video.stream.ready", WsMsgStreamReady.class))
				.filter(RxWebSocket.filterSiteAndDevice(siteId, deviceId))
				.cast(WsMsgStreamReady.class);

		// Sends stream_start and waits up to 20 seconds for the same message.
		Observable<WsMsgStreamReady> streamStart = Galtalor.getApi().user.deviceAction(siteId, deviceId, "stream_start")
				.flatMap(ApiRequests.chain(Galtalor.getWebSocketObservable()
										   .filter(RxWebSocket.filterKeyClass("video.stream.ready", WsMsgStreamReady.class))
										   .filter(RxWebSocket.filterSiteAndDevice(siteId, deviceId)).firstOrError().timeout(20, TimeUnit.SECONDS).cast(WsMsgStreamReady.class)))
				.toObservable();

		// Both are subscribed together; the first message from either wins and firstOrError
		// disposes the other.
		return Observable.merge(
				streamStartWS,
				streamStart)
				.firstOrError()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());
	}

	Single<GaltalorItems<WebRtcSessionId>> liveStreamWebRtc(@Nullable String siteId, @Nullable String deviceId, WebRtcSessionIdCallback webRtcSessionIdCallback) {
		// Hands the first item's session id to the callback before the subscriber sees the result.
		return Galtalor.getApi().user
				.deviceActionWebRtc(siteId, deviceId, "stream_start")
				.doOnSuccess(webRtcSessionIdGaltalorItems -> webRtcSessionIdCallback.onSessionIdReceived(webRtcSessionIdGaltalorItems.getItems().get(0).getSessionId()));
	}

	/**
	 * Requests an export, then waits for videoexportready, matched by key and class only, not by
	 * site or device.
	 */
	Single<WsMsgVideoDownloadReady> downloadVideo(final String siteId, final String deviceId, long startTimestamp, int duration) {
		return Galtalor.getApi().endpoints.cameraVideoExport(siteId, deviceId, startTimestamp, duration)
				   .compose(Galtalor.getApi().handleRetrofitResponse())
				   .flatMap(ApiRequests.chain(Galtalor.getWebSocketObservable()
												  .filter(RxWebSocket.filterKeyClass("videoexportready", WsMsgVideoDownloadReady.class))
												  .firstOrError().timeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
												  .cast(WsMsgVideoDownloadReady.class)))
				   .subscribeOn(Schedulers.io())
				   .observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * Only sound_recording_enabled is sent; waiting for feedback is left to
	 * deviceChangeSettingWithWebSocketFeedback.
	 */
	Single<Object> toggleMic(boolean isOn, final String siteId, final String deviceId) {
		HashMap<String, Object> data = new HashMap<>();
		data.put("sound_recording_enabled", isOn);
		return Galtalor.getApi().user.deviceChangeSettingWithWebSocketFeedback(siteId, deviceId, data).cast(Object.class);
	}

	Single<WsMsgDeviceSettingChange> setVideoMode(GaltalorDevice cameraDevice, String mode) {
		HashMap<String, Object> data = new HashMap<>();
		// Cameras of type GaltalorCamera take a boolean HD flag, true only for the exact mode "HD";
		// other devices take the mode string as given.
		if (cameraDevice instanceof GaltalorCamera) {
			data.put("hdvideo_enabled", TextUtils.equals(mode, "HD"));
		} else {
			data.put("video_mode", mode);
		}
		return Galtalor.getApi().user.deviceChangeSettingWithWebSocketFeedback(cameraDevice.getSiteId(), cameraDevice.getDeviceId(), data);
	}

	/**
	 * Emits nothing until the refresh call has answered and a snapshotready message for this
	 * device has arrived; a message that came first is held until the reply. Site and device ids
	 * are read on every websocket message before the key filter.
	 */
	private Observable<String> requestSnapshotUrl(GaltalorDeviceVideo cameraDevice) {
			return Observable.combineLatest(Galtalor.getApi().endpoints.refreshSnapshot(cameraDevice.getSiteId(), cameraDevice.getDeviceId()).toObservable(),
											Galtalor.getWebSocketObservable()
													.filter(msg -> msg.getSiteId().equals(cameraDevice.getSiteId()) && msg.getDeviceId().equals(cameraDevice.getDeviceId()))
													.filter(RxWebSocket.filterKeyClass("snapshotready", WsMsgSnapshotReady.class))
													.cast(WsMsgSnapshotReady.class)
													.map(WsMsgSnapshotReady::getSnapshotUrl),
											(response, snapshotUrl) -> snapshotUrl);
	}

	public Single<Boolean> requestSnapshot(GaltalorDeviceVideo cameraDevice) {
		// A valid cached snapshot gives true at once; while a request is in flight, the current
		// validity is returned without starting another.
		if (cameraDevice.isLastSnapshotValid() || cameraDevice.isRequestingSnapshot()) {
			Log.v(ApiRequestsVideo.class.getSimpleName(), "Getting snapshot for " + cameraDevice.getDeviceId() + " from cache");
			return Single.just(cameraDevice.isLastSnapshotValid());
		} else {
			Log.v(ApiRequestsVideo.class.getSimpleName(), "Getting snapshot for " + cameraDevice.getDeviceId() + " from api");
			// The flag is set before subscription and cleared on success, error or disposal, so a Single
			// that is never subscribed leaves it set.
			cameraDevice.setRequestingSnapshot(true);
			// Only the first URL is used; it is fetched through endpointsNoToken and decoded. A
			// null decode is rejected by RxJava's map and fails the Single, which clears the flag.
			// The result is the validity after saving, and MemoryCacheUpdate's action runs after
			// success or error.
			return requestSnapshotUrl(cameraDevice)
					.firstOrError()
					.flatMap(url -> Galtalor.getApi().endpointsNoToken.getSnapshot(url))
					.compose(Galtalor.getApi().handleRetrofitResponse())
					.map(responseBody -> BitmapFactory.decodeStream(responseBody.byteStream()))
					.doOnSuccess(bitmap -> {cameraDevice.saveSnapshot(bitmap); cameraDevice.setRequestingSnapshot(false);})
					.doOnError(t -> cameraDevice.setRequestingSnapshot(false))
					.doOnDispose(() -> cameraDevice.setRequestingSnapshot(false))
					.map(bitmap -> cameraDevice.isLastSnapshotValid())
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.doAfterTerminate(MemoryCacheUpdate.callApiDataListener());
		}
	}

	public Single<List<GaltalorTimelineEvent>> events(
			final GaltalorDeviceVideo device,
			final long startMillis,
			final long endMillis) {
		// Truncates to whole seconds: 1,699,999,999,999 ms becomes 1,699,999,999 s.
		final long start = TimeUnit.SECONDS.convert(startMillis, TimeUnit.MILLISECONDS);
		final long end = TimeUnit.SECONDS.convert(endMillis, TimeUnit.MILLISECONDS);
		final List<GaltalorTimelineEvent> prevEvents = Galtalor.getData().getCameraEvents(device.getDeviceId());
		Date startDate = new Date(startMillis);
		// Past days already loaded return the cache without a request; today always refetches.
		// Date equality compares exact milliseconds, so only the same start instant counts as
		// loaded.
		if (!DateUtils.isToday(startMillis) && ApiRequestsVideoHelper.INSTANCE.getAlreadyLoadedEventsDays().contains(startDate)) {
			return Single.just(prevEvents);
		}
		// The day is marked before the request and unmarked on error or disposal so a failed or
		// dropped load can be retried.
		ApiRequestsVideoHelper.INSTANCE.getAlreadyLoadedEventsDays().add(startDate);
		// Requests all event types, then runs the same steps as timeline and stores the result.
		return Galtalor.getApi().endpointsVideo.cameraEvents(device.getSiteId(), device.getDeviceId(), "all", start, end)
				   .compose(Galtalor.getApi().handleRetrofitResponse())
				   .map(TimelineEventsManager.filter)
				   .map(TimelineEventsManager.merge(prevEvents))
				   .map(TimelineEventsManager.sort())
				   .map(TimelineEventsManager.purge(device))
				   .doOnSuccess(galtalorMotionEvents -> Galtalor.getData().getCamerasEvents().put(device.getDeviceId(), galtalorMotionEvents))
				   .doOnError(throwable -> ApiRequestsVideoHelper.INSTANCE.getAlreadyLoadedEventsDays().remove(startDate))
				   .doOnDispose(() -> ApiRequestsVideoHelper.INSTANCE.getAlreadyLoadedEventsDays().remove(startDate));
	}

	/**
	 * Decodes the returned bytes into a Bitmap; no scheduler is set here.
	 */
	public Single<Bitmap> generateQrCode(String siteId, String deviceId, String textQrCode) {
		return Galtalor.getApi().endpoints.generateQrCode(siteId, new ApiParamGenerateQrCode(deviceId, textQrCode))
				.compose(Galtalor.getApi().handleRetrofitResponse())
				.map(responseBody -> BitmapFactory.decodeStream(responseBody.byteStream()));
	}

}
