/*
 * Keeps the in-memory Galtalor data cache in step with the server. The factory methods build
 * RxJava Consumer or Action objects that a caller attaches to a request stream, so the result is
 * written into the cache when the stream emits. The plain methods at the end are called directly
 * with pushed websocket values. Every method reaches the cache through Galtalor.getData() and
 * either calls its setters or changes the returned objects in place, so that cache is the only
 * state they share. Building a Consumer changes nothing until it is subscribed and receives a
 * value.
 */
package com.galtalor.android.mss.sdk

import com.galtalor.android.mss.sdk.model.GaltalorApiInfo
import com.galtalor.android.mss.sdk.model.GaltalorAvailableService
import com.galtalor.android.mss.sdk.model.GaltalorCurrentService
import com.galtalor.android.mss.sdk.model.GaltalorDevice
import com.galtalor.android.mss.sdk.model.GaltalorItems
import com.galtalor.android.mss.sdk.model.GaltalorNestInfo
import com.galtalor.android.mss.sdk.model.GaltalorNestStructures
import com.galtalor.android.mss.sdk.model.GaltalorPartnerService
import com.galtalor.android.mss.sdk.model.GaltalorProfile
import com.galtalor.android.mss.sdk.model.GaltalorServiceAxa
import com.galtalor.android.mss.sdk.model.GaltalorServiceCopsSotel
import com.galtalor.android.mss.sdk.model.GaltalorServiceV2ProConfig
import com.galtalor.android.mss.sdk.model.GaltalorSiteScenario
import com.galtalor.android.mss.sdk.model.GaltalorSiteUser
import com.galtalor.android.mss.sdk.model.UpdaterDeviceSettings
import com.galtalor.android.mss.sdk.model.UpdaterDeviceStatus
import com.galtalor.android.mss.sdk.model.UpdaterDeviceTestingStatus
import com.galtalor.android.mss.sdk.model.UpdaterHkpDeviceBehavior
import com.galtalor.android.mss.sdk.model.UpdaterServiceAxa
import com.galtalor.android.mss.sdk.model.UpdaterServiceCopsSotel
import com.galtalor.android.mss.sdk.model.UpdaterSite
import com.galtalor.android.mss.sdk.model.UpdaterSiteNest
import com.galtalor.android.mss.sdk.model.UpdaterSiteScenario
import com.galtalor.android.mss.sdk.model.WsMsgAlarm
import com.galtalor.android.mss.sdk.model.WsMsgDeviceSettingChange
import com.galtalor.android.mss.sdk.model.WsMsgDomesticAlarm
import com.galtalor.android.mss.sdk.model.alarm.GaltalorDomesticAlarm
import com.galtalor.android.mss.sdk.model.alarm.GaltalorFireDomesticAlarm
import com.galtalor.android.mss.sdk.model.alarm.GaltalorWaterDomesticAlarm
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

/**
 * The companion methods return RxJava consumers and actions that write server results into the
 * shared Galtalor data cache. The methods below the "SYNCHRONOUS UPDATES" marker apply pushed changes
 * directly. Every writer skips the update when the site or device is not cached.
 */
open class MemoryCacheUpdateBase {

  companion object {
    /**
     * Each emitted map replaces the cached dictionary as a whole, through setDictionary.
     */
    @JvmStatic
    fun setDictionary(): Consumer<Map<String, String>> = Consumer<Map<String, String>> { dictionary ->
    Galtalor.getData().setDictionary(dictionary)
  }

    @JvmStatic
    fun setApiInfo(): Consumer<GaltalorApiInfo> = Consumer<GaltalorApiInfo> { apiInfo ->
    Galtalor.getData().setApiInfo(apiInfo)
  }

    /**
     * Returned as an Action rather than a Consumer so it can run on completion; it receives no
     * value and only calls invalidateApiData on the API.
     */
    @JvmStatic
    fun callApiDataListener() : Action {
      return Action { Galtalor.getApi().invalidateApiData() }
    }

    /**
     * The emitted service is nullable, and a null is handed to setSitePartnersServices as it is.
     */
    @JvmStatic
    fun setPartnersServices(siteId: String): Consumer<GaltalorPartnerService?> = Consumer<GaltalorPartnerService?> { partnerService ->
    Galtalor.getData().setSitePartnersServices(siteId, partnerService)
  }

    @JvmStatic
    fun setCurrentService(siteId: String): Consumer<GaltalorCurrentService?> = Consumer<GaltalorCurrentService?> { currentService ->
    Galtalor.getData().setSiteCurrentServices(siteId, currentService)
  }

    /**
     * Only the items list is stored; the GaltalorItems wrapper is dropped.
     */
    @JvmStatic
    fun setAvailableService(siteId: String): Consumer<GaltalorItems<GaltalorAvailableService>> = Consumer<GaltalorItems<GaltalorAvailableService>> { services ->
    Galtalor.getData().setSiteAvailableServices(siteId, services.items)
  }

    @JvmStatic
    fun setDevices(siteId: String): Consumer<GaltalorItems<GaltalorDevice>> = Consumer<GaltalorItems<GaltalorDevice>> { devices ->
    Galtalor.getData().setSiteDevices(siteId, devices.items)
  }

    @JvmStatic
    fun setUsers(siteId: String): Consumer<GaltalorItems<GaltalorSiteUser>> = Consumer<GaltalorItems<GaltalorSiteUser>> { users ->
    Galtalor.getData().setSiteUsers(siteId, users.items)
  }

    @JvmStatic
    fun setSiteUser(siteId: String): Consumer<GaltalorSiteUser> = Consumer<GaltalorSiteUser> { user ->
    Galtalor.getData().setSiteUser(siteId, user)
  }

    @JvmStatic
    fun setNestInfo(siteId: String): Consumer<GaltalorNestInfo> = Consumer<GaltalorNestInfo> { nestInfo ->
    Galtalor.getData().setSiteNestInfo(siteId, nestInfo)
  }

    /**
     * The emitted value is ignored and only signals that the request succeeded; the change comes
     * from the updater given here. When the site is not cached or has no nestInfo, nothing is
     * written.
     */
    @JvmStatic
    fun setNestInfo(siteId: String, updater: UpdaterSiteNest): Consumer<Any> = Consumer<Any> {
    val site = Galtalor.getData().getSite(siteId)
    val nestInfo = site?.nestInfo
    if (nestInfo != null) {
      updater.writeTo(nestInfo)
    }
  }

    @JvmStatic
    fun setNestStructures(siteId: String): Consumer<GaltalorNestStructures> = Consumer<GaltalorNestStructures> { nestStructures ->
    Galtalor.getData().setSiteNestStructures(siteId, nestStructures)
  }

    /**
     * When extractAxaEmergencyData returns null, the cached emergency data is left as it was
     * rather than cleared.
     */
    @JvmStatic
    fun setEmergencyData(siteId: String): Consumer<GaltalorPartnerService> = Consumer<GaltalorPartnerService> { partnerService ->
    val emergencyData = partnerService.extractAxaEmergencyData()
    if (emergencyData != null) {
      Galtalor.getData().setSiteEmergency(siteId, emergencyData)
    }
  }

    /**
     * Same rule as setEmergencyData, but it reads the V2 pro config type.
     */
    @JvmStatic
    fun setEmergencyDataV2(siteId: String): Consumer<GaltalorServiceV2ProConfig> = Consumer<GaltalorServiceV2ProConfig> { partnerService ->
      val emergencyData = partnerService.extractAxaEmergencyData()
      if (emergencyData != null) {
        Galtalor.getData().setSiteEmergency(siteId, emergencyData)
      }
    }

    /**
     * Ends the cached alarm at the current time through setAlarmEndNow. The safe call skips a site
     * whose alarm is null.
     */
    @JvmStatic
    fun stopSiteAlarm(siteId: String): Consumer<Any> = Consumer<Any> {
    val site = Galtalor.getData().getSite(siteId)
    if (site != null) {
      site.alarm?.setAlarmEndNow()
    }
  }

    /**
     * The flag value is fixed when the Consumer is built; the emitted value plays no part.
     */
    @JvmStatic
    fun setDeviceTestingUpdated(siteId: String, deviceId:String, updated: Boolean): Consumer<Any> = Consumer<Any> {
    val galtalorDevice = Galtalor.getData().getSiteDevice(siteId, deviceId)
    if (null != galtalorDevice) {

      galtalorDevice.isTestingUpdated = updated

    }
  }


    /**
     * The safe call on status makes this a no-op for a cached device with no status object.
     */
    @JvmStatic
    fun setBatteryLevelState(siteId: String, deviceId:String, state: String): Consumer<Any> = Consumer<Any> {
    val galtalorDevice = Galtalor.getData().getSiteDevice(siteId, deviceId)
    if (null != galtalorDevice) {

      galtalorDevice.status?.setBatteryLevelState(state)

    }
  }

    @JvmStatic
    fun setDeviceSettings(siteId: String, deviceId:String, settings: UpdaterDeviceSettings): Consumer<Any> = Consumer<Any> {
      val galtalorDevice = Galtalor.getData().getSiteDevice(siteId, deviceId)
      if (null != galtalorDevice) {
        settings.writeTo(galtalorDevice)
      }
    }


    @JvmStatic
    fun setDeviceBehavior(siteId: String, deviceId:String, behavior: UpdaterHkpDeviceBehavior): Consumer<Any> = Consumer<Any> {
    val galtalorDevice = Galtalor.getData().getSiteDevice(siteId, deviceId)
    if (null != galtalorDevice) {
      behavior.writeTo(galtalorDevice)
    }
  }

    /**
     * The emitted value is ignored; the UpdaterSite writes its fields into the cached site object
     * in place.
     */
    @JvmStatic
    fun setSiteData(siteId: String, siteUpdate: UpdaterSite): Consumer<Any> = Consumer<Any> {
    val galtalorSite = Galtalor.getData().getSite(siteId)
    if (null != galtalorSite) {
      siteUpdate.writeTo(galtalorSite)
    }
  }

    /**
     * Unlike the site writers, this one does not need the site to be cached. A missing user list
     * is created and stored. Each emission appends without checking for an existing entry, so the
     * same user emitted twice appears twice in the list.
     */
    @JvmStatic
    fun addUserSiteData(siteId: String, profiles: List<GaltalorProfile>): Consumer<GaltalorSiteUser> = Consumer<GaltalorSiteUser>{ galtalorSiteUser ->
    var users = Galtalor.getData().sitesUsers[siteId]
    if (users == null) {
      users = ArrayList()
    }
    // Order matters here: isCommunity is read from the profiles the server returned before
    // setProfiles replaces them with the profiles given to the factory. For example, a returned
    // user whose profiles are community gets "pending", and any other gets "accepted".
    galtalorSiteUser.invitationStatus = if (galtalorSiteUser.profiles.isCommunity) "pending" else "accepted"
    galtalorSiteUser.setProfiles(profiles)
    users.add(galtalorSiteUser)
    // The put stores a newly created list. For a list that was already in the map, it stores the
    // same reference again.
    Galtalor.getData().sitesUsers.put(siteId, users)
  }

    @JvmStatic
    fun setScenarios(siteId: String): Consumer<GaltalorItems<GaltalorSiteScenario>> = Consumer<GaltalorItems<GaltalorSiteScenario>> { scenarios ->
    Galtalor.getData().setSiteScenario(siteId, scenarios.items)
  }

    /**
     * Same as setScenarios, but the server returns a plain list instead of a GaltalorItems
     * wrapper.
     */
    @JvmStatic
    fun setHkpScenarios(siteId: String): Consumer<List<GaltalorSiteScenario>> = Consumer<List<GaltalorSiteScenario>> { scenarios ->
    Galtalor.getData().setSiteScenario(siteId, scenarios)
  }

    /**
     * A new scenario is built from the updater on each emission and appended to sitesScenarios
     * without an id check. The list is created when the site has none.
     */
    @JvmStatic
    fun addScenario(siteId: String, updater: UpdaterSiteScenario): Consumer<Any> = Consumer<Any> {
    var scenarios = Galtalor.getData().sitesScenarios[siteId]
    if (scenarios == null) {
      scenarios = ArrayList()
    }
    val galtalorSiteScenario = GaltalorSiteScenario()
    updater.writeTo(galtalorSiteScenario)
    scenarios.add(galtalorSiteScenario)
    Galtalor.getData().sitesScenarios.put(siteId, scenarios)
  }

    /**
     * Every scenario whose id matches is written, not just the first. When no id matches, nothing
     * changes.
     */
    @JvmStatic
    fun updateScenario(siteId: String, scenarioId: String, updater: UpdaterSiteScenario): Consumer<Any> = Consumer<Any> {
    val galtalorSite = Galtalor.getData().getSite(siteId)
    if (null != galtalorSite) {
      galtalorSite.scenarios.forEach { galtalorScenario ->
        if (galtalorScenario.scenarioId == scenarioId) {
          updater.writeTo(galtalorScenario)
        }
      }
    }
  }

    @JvmStatic
    fun deleteScenario(siteId: String, scenarioId: String): Consumer<Any> = Consumer<Any> {
    val galtalorSite = Galtalor.getData().getSite(siteId)
    if (null != galtalorSite) {
      // removeAll drops every scenario with this id. The safe call skips a site with a null
      // scenarios list.
      galtalorSite.scenarios?.removeAll{ galtalorScenario ->
        (galtalorScenario.scenarioId == scenarioId)
      }
    }
  }


    /**
     * serviceId picks which member of the cached partner service the updater writes to. Any id
     * other than "cops" or "sotel" is ignored. The emitted GaltalorServiceCopsSotel itself is not
     * read.
     */
    @JvmStatic
    fun updateSiteService(siteId: String, serviceId: String, updater: UpdaterServiceCopsSotel): Consumer<GaltalorServiceCopsSotel> = Consumer<GaltalorServiceCopsSotel> {
    val galtalorSite = Galtalor.getData().getSite(siteId)
    val galtalorPartnerService = galtalorSite?.partnerService
    if (null != galtalorPartnerService) {
      when (serviceId) {
        "cops" -> {
          updater.writeTo(galtalorPartnerService.cops)
        }
        "sotel" -> {
          updater.writeTo(galtalorPartnerService.sotel)
        }
      }

    }
  }

    /**
     * The emitted value is not read; the updater's values go into the cached partner service's axa
     * member. Nothing happens when the site or its partnerService is missing.
     */
    @JvmStatic
    fun updateSiteAxa(siteId: String, updater: UpdaterServiceAxa): Consumer<GaltalorServiceAxa> = Consumer<GaltalorServiceAxa> {
      val galtalorSite = Galtalor.getData().getSite(siteId)
      val galtalorPartnerService = galtalorSite?.partnerService
      if (null != galtalorPartnerService) {
        updater.writeTo(galtalorPartnerService.axa)
      }
    }

    // SYNCHRONOUS UPDATES

    fun changeDeviceSettings(siteId: String, deviceId: String, settings: WsMsgDeviceSettingChange) {
      val device = Galtalor.getData().getSiteDevice(siteId, deviceId)
      if (null != device) {
        // Each of the three settings is optional in the message. Only non-null fields are copied,
        // so a message carrying only videoMode leaves sound recording and HD video unchanged.
        val settingsSoundRecordingEnabledAsBoolean = settings.soundRecordingEnabledAsBoolean
        if (null != settingsSoundRecordingEnabledAsBoolean) {
          device.settings.global.isSoundRecordingEnabled = settingsSoundRecordingEnabledAsBoolean
        }
        val isHdVideoEnabled = settings.isHdVideoEnabled
        if (null != isHdVideoEnabled) {
          device.settings.global.setHdVideoEnabled(isHdVideoEnabled)
        }
        val videoMode = settings.videoMode
        if (null != videoMode) {
          device.settings.global.videoMode = videoMode
        }
      }
    }

    fun changeDeviceShutter(siteId: String, deviceId: String, shutterOpen: Boolean) {
      val device = Galtalor.getData().getSiteDevice(siteId, deviceId)
      if (null != device) {
        // Both the state text and its matching timestamp are set. For example, shutterOpen true
        // stores "opened" and records now as the last opened time.
        if (shutterOpen)
        {
          device.status.shutterState = "opened"
          device.status.setLastShutterOpenedNow()

        } else {
          device.status.shutterState = "closed"
          device.status.setLastShutterClosedNow()
        }
      }
    }

    fun changeDeviceOnline(siteId: String, deviceId: String) {
      val device = Galtalor.getData().getSiteDevice(siteId, deviceId)
      if (null != device) {
        // The safe call skips a device with no status object; the same holds for
        // changeDeviceOffline.
        device.status?.setOnlineNow()
      }
    }

    fun changeDeviceOffline(siteId: String, deviceId: String) {
      val device = Galtalor.getData().getSiteDevice(siteId, deviceId)
      if (null != device) {
        device.status?.setOfflineNow()
      }
    }

    fun changeSitePrivacy(siteId: String, enabled: Boolean) {
      val site = Galtalor.getData().getSite(siteId)
      if (null != site) {
        site.isPrivacyActive = enabled
      }
    }

    /**
     * The first when maps the message key to an alarm type, folding the indoor, outdoor and plain
     * trespass keys into one "trespass" type. Keys not listed leave the type as it was.
     */
    fun changeSiteAlarm(wsAlarm: WsMsgAlarm) {
      val site = Galtalor.getData().getSite(wsAlarm.siteId)
      if (null != site) {
        when (wsAlarm.key) {
          "alarm.panic" -> site.alarm.setAlarmType("panic")
          "alarm.smoke" -> site.alarm.setAlarmType("smoke")
          "alarm.autoProtection" -> site.alarm.setAlarmType("autoProtection")
          "alarm.trespass.outdoor" -> site.alarm.setAlarmType("trespass")
          "alarm.trespass.indoor" -> site.alarm.setAlarmType("trespass")
          "alarm.trespass" -> site.alarm.setAlarmType("trespass")
        }
        // For the alarm keys, the start, siren start and end times and the manual flag are copied
        // from the message. For example, "alarm.trespass.indoor" stores type "trespass" plus all
        // four values. "alarm.end" only sets the end time and keeps the type, and any other key
        // changes nothing here.
        when ( wsAlarm.key) {
          "alarm.panic",
          "alarm.smoke",
          "alarm.autoProtection",
          "alarm.trespass.outdoor",
          "alarm.trespass.indoor",
          "alarm.trespass" -> {
            site.alarm.setStartAt(wsAlarm.start_at)
            site.alarm.setStartSirenAt(wsAlarm.start_siren_at)
            site.alarm.setEndAt(wsAlarm.end_at)
            site.alarm.setManualAlarm(wsAlarm.manual_alarm)
          }
          "alarm.end" -> {
            site.alarm.setEndAt(wsAlarm.end_at)
          }
        }
      }
    }

    /**
     * Domestic alarms are kept per site by alarm_id. A start key updates the entry with that id,
     * or appends a new one when there is none. An end key removes every entry with that id. For
     * example, a water message with an unknown id adds a "water" alarm; a second message with the
     * same id only updates its times; the end message removes it.
     */
    fun changeSiteDomesticAlarm(wsDomesticAlarm: WsMsgDomesticAlarm) {
      val site = Galtalor.getData().getSite(wsDomesticAlarm.siteId)
      if (null != site) {
        when ( wsDomesticAlarm.key) {
          "hkp.alarm.domestic.water" -> {
            // The match is by id only. An existing entry's times are overwritten, and its device
            // list is replaced only when the message carries one.
            val domesticAlarm: GaltalorDomesticAlarm? = site.domesticAlarms.firstOrNull { it.getAlarmId() ==  wsDomesticAlarm.alarm_id }
            if (null != domesticAlarm) {
              domesticAlarm.setStartAt(wsDomesticAlarm.start_at)
              domesticAlarm.setEndAt(wsDomesticAlarm.end_at)
              wsDomesticAlarm.devices?.let { domesticAlarm.setDevices(it) }
            } else {
              site.domesticAlarms.add(GaltalorWaterDomesticAlarm().apply {
                this.setAlarmType("water")
                this.setStartAt(wsDomesticAlarm.start_at)
                this.setEndAt(wsDomesticAlarm.end_at)
                this.setAlarmId(wsDomesticAlarm.alarm_id)
                wsDomesticAlarm.devices?.let { this.setDevices(it) }
              })
            }
          }

          "hkp.alarm.domestic.water.end" -> {
            site.domesticAlarms.removeAll { it.getAlarmId() == wsDomesticAlarm.alarm_id }
          }

          "alarm.domestic.fire" -> {
            // Same upsert as the water branch, but a new entry is a GaltalorFireDomesticAlarm with
            // type "fire".
            val domesticAlarm: GaltalorDomesticAlarm? = site.domesticAlarms.firstOrNull { it.getAlarmId() ==  wsDomesticAlarm.alarm_id }
            if (null != domesticAlarm) {
              domesticAlarm.setStartAt(wsDomesticAlarm.start_at)
              domesticAlarm.setEndAt(wsDomesticAlarm.end_at)
              wsDomesticAlarm.devices?.let { domesticAlarm.setDevices(it) }
            } else {
              site.domesticAlarms.add(GaltalorFireDomesticAlarm().apply {
                this.setAlarmType("fire")
                this.setStartAt(wsDomesticAlarm.start_at)
                this.setEndAt(wsDomesticAlarm.end_at)
                this.setAlarmId(wsDomesticAlarm.alarm_id)
                wsDomesticAlarm.devices?.let { this.setDevices(it) }
              })
            }
          }

          "alarm.domestic.fire.end" -> {
            site.domesticAlarms.removeAll { it.getAlarmId() == wsDomesticAlarm.alarm_id }
          }

        }
      }
    }

    fun changeSiteSecurityLevel(siteId: String, level: String) {
      val site = Galtalor.getData().getSite(siteId)
      if (null != site) {
        site.securityLevel = level
      }
    }


    fun testingStart(siteId: String, deviceId: String) {
      val device = Galtalor.getData().getSiteDevice(siteId, deviceId)
      if (device != null) {
        // Clearing isTestingUpdated on start means changeDeviceStatus, which sets it to true,
        // marks a device that has reported a status since the test began.
        device.isTestingStarted = true
        device.isTestingUpdated = false
      }
    }

    fun testingStop(siteId: String, deviceId: String) {
      val device = Galtalor.getData().getSiteDevice(siteId, deviceId)
      val site = Galtalor.getData().getSite(siteId)
      // Both the device and its site must be cached. Otherwise the flags stay as they are.
      if (device != null && site != null) {
        device.isTestingStarted = false
        device.isTestingUpdated = false
        // The site-wide check runs after this device's flags are cleared. When it passes, the
        // site's testingState is set to 13.
        if ( site.isAllDevicesTestingStopped ) {
          site.testingState = 13
        }
      }
    }

    fun changeDeviceStatus(siteId: String, deviceId: String, updater: UpdaterDeviceStatus) {
      val device = Galtalor.getData().getSiteDevice(siteId, deviceId)
      if (null != device) {
        // Status is written first, then the device is flagged as updated. That flag is what
        // testingStart and testingStop reset.
        updater.writeTo(device.status)
        device.isTestingUpdated = true
      }
    }

    fun changeDeviceTestingStatus(siteId: String, updater: UpdaterDeviceTestingStatus) {
      val site = Galtalor.getData().getSite(siteId)
      if (null != site) {
        // A site with no diagnosis object is skipped.
        site.diagnosis?.let { updater.writeTo(it) }
      }
    }

    fun removeDevice(siteId: String, deviceId: String) {
      val device = Galtalor.getData().getSiteDevice(siteId, deviceId)
      if (device != null) {
        // The cached instance found by the lookup is the one removed from the site's device list.
        // When sitesDevices has no list for the site, nothing happens.
        Galtalor.getData().sitesDevices.get(siteId)?.remove(device)
      }
    }

    fun changeDeviceLighting(siteId: String, deviceId: String, lightOn: Boolean) {
      val device = Galtalor.getData().getSiteDevice(siteId, deviceId)
      if (null != device) {
        // Assumes a non-null status, unlike changeDeviceOnline, which guards it with a safe call.
        device.status.lightingState = lightOn
      }
    }
  }
}
