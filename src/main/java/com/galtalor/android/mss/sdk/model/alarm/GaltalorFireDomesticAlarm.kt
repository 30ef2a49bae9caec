package com.galtalor.android.mss.sdk.model.alarm

/**
 * Fire domestic alarm.
 */
class GaltalorFireDomesticAlarm : GaltalorDomesticAlarm()
