package com.galtalor.android.mss.sdk.model

/**
 * Objet portant le choix de statut pour la détection humaine.
 */
class GaltalorHumanDetectStatus(val choice: String)
