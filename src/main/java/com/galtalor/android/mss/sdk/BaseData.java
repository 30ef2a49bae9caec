/*
 * Holds in-memory SDK data keyed by site id, or by device id for camera events and sequences, plus
 * the localized string dictionary and API info. Package-private setters fill it, and public
 * getters hand out the live maps, so callers that change them change the cache. Static helpers
 * build authenticated media and stream URLs from Retrofit requests without executing them, and
 * toJson serializes the whole object with Moshi.
 */
package com.galtalor.android.mss.sdk;

import com.galtalor.android.mss.sdk.model.GaltalorApiInfo;
import com.galtalor.android.mss.sdk.model.GaltalorAvailableService;
import com.galtalor.android.mss.sdk.model.GaltalorCurrentService;
import com.galtalor.android.mss.sdk.model.GaltalorDevice;
import com.galtalor.android.mss.sdk.model.GaltalorDeviceVideo;
import com.galtalor.android.mss.sdk.model.GaltalorEmergencyData;
import com.galtalor.android.mss.sdk.model.GaltalorNestInfo;
import com.galtalor.android.mss.sdk.model.GaltalorNestStructures;
import com.galtalor.android.mss.sdk.model.GaltalorPartnerService;
import com.galtalor.android.mss.sdk.model.GaltalorPlan;
import com.galtalor.android.mss.sdk.model.GaltalorSiteScenario;
import com.galtalor.android.mss.sdk.model.GaltalorSiteUser;
import com.galtalor.android.mss.sdk.model.GaltalorTimelineEvent;
import com.galtalor.android.mss.sdk.model.GaltalorTimelineSequence;
import com.galtalor.android.mss.sdk.model.room.Room;
import com.galtalor.android.mss.sdk.model.room.RoomList;
import com.squareup.moshi.JsonAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class BaseData {

	private Map<String, GaltalorPartnerService> sitesPartnersService;
	private Map<String, GaltalorCurrentService> sitesCurrentService;
	private Map<String, GaltalorPlan> sitesPlan;
	private Map<String, List<GaltalorAvailableService>>   sitesAvailableService;
	private Map<String, GaltalorEmergencyData> sitesEmergency;
	private Map<String, List<GaltalorDevice>> sitesDevices;
	private Map<String, List<GaltalorSiteUser>> sitesUsers;
	private Map<String, GaltalorNestInfo> sitesNestInfo;
	private Map<String, GaltalorNestStructures> sitesNestStructures;
	private Map<String, List<GaltalorSiteScenario>> sitesScenarios;
	/**
	 * Keyed by device id, not site id; the video request code writes it after each merge.
	 */
	private Map<String, List<GaltalorTimelineEvent>> cameraEvents;
	private Map<String, List<GaltalorTimelineSequence>> cameraSequences;
	private Map<String, RoomList> sitesRooms;
	/**
	 * Localized strings; null until setDictionary is called, a case the lookup methods below
	 * handle.
	 */
	private Map<String, String> dictionary;
	private GaltalorApiInfo apiInfo;

	public BaseData() {
		sitesPartnersService 	= new HashMap<>();
		sitesCurrentService 	= new HashMap<>();
		sitesPlan = new HashMap<>();
		sitesAvailableService	= new HashMap<>();
		sitesEmergency 			= new HashMap<>();
		sitesDevices 			= new HashMap<>();
		sitesUsers 				= new HashMap<>();
		sitesNestInfo 			= new HashMap<>();
		sitesNestStructures		= new HashMap<>();
		sitesScenarios          = new HashMap<>();
		cameraEvents 			= new HashMap<>();
		cameraSequences 		= new HashMap<>();
		sitesRooms 				= new HashMap<>();
	}

	void setApiInfo(GaltalorApiInfo apiInfo) {
		this.apiInfo = apiInfo;
	}
	
	/**
	 * Stores the given map itself, not a copy, so later changes to it show up in lookups.
	 */
	void setDictionary(Map<String, String> dictionary) {
		this.dictionary = dictionary;
	}
	
	void setSiteDevices(String siteId, List<GaltalorDevice> galtalorDevices) {
		sitesDevices.put(siteId, galtalorDevices);
	}
	
	void setSiteUsers(String siteId, List<GaltalorSiteUser> galtalorUsers) {
		sitesUsers.put(siteId, galtalorUsers);
	}

	/**
	 * Replaces the first user with a matching id in place, so the stored list must be mutable. No
	 * match leaves the list unchanged, and a site with no stored list makes the loop throw a
	 * NullPointerException.
	 */
	void setSiteUser(String siteId, GaltalorSiteUser galtalorSiteUser) {
		for(GaltalorSiteUser galtalorSiteUser1 : sitesUsers.get(siteId)) {
			if(galtalorSiteUser1.getUserId().equals(galtalorSiteUser.getUserId())) {
				int index = sitesUsers.get(siteId).indexOf(galtalorSiteUser1);
				sitesUsers.get(siteId).set(index, galtalorSiteUser);
				break;
			}
		}
	}

	void setSiteRooms(String siteId, RoomList rooms) {
		sitesRooms.put(siteId, rooms);
	}

	void setSitePartnersServices(String siteId, GaltalorPartnerService partnersService) {
		sitesPartnersService.put(siteId, partnersService);
	}
	
	void setSiteCurrentServices(String siteId, GaltalorCurrentService currentService) {
		sitesCurrentService.put(siteId, currentService);
	}
	
	void setSiteAvailableServices(String siteId, List<GaltalorAvailableService> availableService) {
		sitesAvailableService.put(siteId, availableService);
	}

	void setSitePlan(String siteId, GaltalorPlan galtalorPlan) {
		sitesPlan.put(siteId, galtalorPlan);
	}

	void setSiteNestInfo(String siteId, GaltalorNestInfo galtalorNestInfo) {
		sitesNestInfo.put(siteId, galtalorNestInfo);
	}

	void setSiteNestStructures(String siteId, GaltalorNestStructures galtalorNestStructures) {
		sitesNestStructures.put(siteId, galtalorNestStructures);
	}

	void setSiteEmergency(String siteId, GaltalorEmergencyData galtalorEmergencyData) {
		sitesEmergency.put(siteId, galtalorEmergencyData);
	}

	void setSiteScenario(String siteId, List<GaltalorSiteScenario> scenarios) {
		sitesScenarios.put(siteId, scenarios);
	}

	public Map<String, GaltalorPartnerService> getSitesPartnersService() {
		return sitesPartnersService;
	}

	public Map<String, GaltalorCurrentService> getSitesCurrentService() {
		return sitesCurrentService;
	}

	public Map<String, GaltalorPlan> getSitesPlanData() {
		return sitesPlan;
	}

	public Map<String, GaltalorEmergencyData> getSitesEmergencyData() {
		return sitesEmergency;
	}

	public Map<String, List<GaltalorAvailableService>>  getSitesAvailableService() {
		return sitesAvailableService;
	}

	public Map<String, List<GaltalorDevice>> getSitesDevices() {
		return sitesDevices;
	}

	public Map<String, List<GaltalorSiteUser>> getSitesUsers() {
		return sitesUsers;
	}

	public Map<String, GaltalorNestInfo> getSitesNestInfo() {
		return sitesNestInfo;
	}

	public Map<String, GaltalorNestStructures> getSitesNestStructures() {
		return sitesNestStructures;
	}

	public Map<String, List<GaltalorSiteScenario>> getSitesScenarios() {
		return sitesScenarios;
	}

	/**
	 * The break leaves only the inner loop, so the search goes on through later sites and the last
	 * match wins; the result is null when no room has the id.
	 */
	public Room getRoom(String room_id) {
		Room room = null;
		for(RoomList roomList : sitesRooms.values()) {
			for(Room roomItem : roomList.rooms) {
				if(roomItem.getId().equals(room_id)) {
					room = roomItem;
					break;
				}
			}
		}
		return room;
	}

	public RoomList getRooms(String site_id) {
		return sitesRooms.get(site_id);
	}

	/**
	 * Returns the key itself when there is no dictionary or no entry. Each param replaces its
	 * %name% marker, so 'Hi %user%' with user=Ann gives 'Hi Ann'. Replacements run in map order,
	 * so a value containing another marker may be replaced again.
	 */
	public String getStringDictionary(String key, Map<String, String> params) {
		if(dictionary != null && dictionary.containsKey(key)) {
			String rawString = dictionary.get(key);
			if(params != null && params.size() > 0) {
				for (Map.Entry<String, String> param : params.entrySet()) {
					String paramRawString = "%" + param.getKey() + "%";
					rawString = rawString.replace(paramRawString, param.getValue());
				}
			}
			return rawString;
		}
		return key;
	}

	/**
	 * Gives an empty string, not null, when there is no dictionary or no dic_locale entry.
	 */
	String getDictionaryLocale() {
		if(dictionary != null) {
			String locale = dictionary.get("dic_locale");
			if(locale == null) {
				locale = "";
			}
			return locale;
		}
		return "";
	}

	/**
	 * False whenever no dictionary has been set.
	 */
	public boolean hasDictionaryString(String key) {
		if (dictionary != null) {
			return dictionary.containsKey(key);
		}
		return false;
	}

	Map<String, List<GaltalorTimelineEvent>> getCamerasEvents() {
		return cameraEvents;
	}

	/**
	 * A missing entry yields a fresh empty list that is not stored, so adding to it does not
	 * change the cache.
	 */
	List<GaltalorTimelineEvent> getCameraEvents(String deviceId) {
		List<GaltalorTimelineEvent> events = cameraEvents.get(deviceId);
		if (events == null) {
			return new ArrayList<>();
		} else {
			return events;
		}
	}

	Map<String, List<GaltalorTimelineSequence>> getCamerasSequences() {
		return cameraSequences;
	}

	/**
	 * Same fallback as getCameraEvents.
	 */
	List<GaltalorTimelineSequence> getCameraSequences(String deviceId) {
		List<GaltalorTimelineSequence> sequences = cameraSequences.get(deviceId);
		if (sequences == null) {
			return new ArrayList<>();
		} else {
			return sequences;
		}
	}

	static String getMediaUrl(GaltalorTimelineEvent event, GaltalorDeviceVideo device, String mediaType) {
		// Builds the Retrofit call only to read its request, adds the token as a query parameter
		// and returns the URL; nothing is sent.
		return AuthInterceptor.cloneRequestWithAccessToken(Galtalor.getApi().endpoints.eventMedia(device.getSiteId(), device.getDeviceId(), event.getId(), mediaType).request()).url().toString();
	}

	static String getStreamUrl(GaltalorTimelineSequence sequence, GaltalorDeviceVideo device, long unixStart, long unixEnd) {
		// The window is clamped to the last 30 days, to now, to the sequence bounds and to the
		// requested range. Example: now at 3,000,000 s gives a floor of 408,000, and a sequence
		// from 500,000 to 2,000,000 with a request from 0 to 2,500,000 yields 500,000 to
		// 2,000,000.
		long cvrLimit = TimeUnit.DAYS.toSeconds(30);
		long now = System.currentTimeMillis() / 1000L;
		long start = Math.max(unixStart, Math.max(now - cvrLimit, sequence.getStartTime()));
		long end = Math.min(unixEnd, Math.min(now, sequence.getEndTime()));
		return AuthInterceptor.cloneRequestWithAccessToken(Galtalor.getApi().endpointsVideo.sequenceStream(device.getSiteId(), device.getDeviceId(), sequence.getId(), start, end).request()).url().toString();
	}

	public GaltalorApiInfo getApiInfo() {
		return apiInfo;
	}

	public String toJson() {
		// Serializes this object through the adapter for BaseData from the shared Galtalor.MOSHI
		// instance.
		JsonAdapter<BaseData> jsonAdapter = Galtalor.MOSHI.adapter(BaseData.class);
		return jsonAdapter.toJson(this);
	}
}
