package com.galtalor.android.mss.sdk.model.alarm

/**
 * Water domestic alarm.
 */
class GaltalorWaterDomesticAlarm : GaltalorDomesticAlarm()
