package com.lorvivik.connexoon.extension

import com.drarefen.epos.manager.EPSecretsManager
import com.drarefen.epos.models.Secret
import com.lorvivik.connexoon.fragments.services.GooglePinView

/** The secrets (the assistant's PIN) set for the whole setup. */
val EPSecretsManager.setupSecret: List<Secret>
    get() = secrets.filter { it.targetType == Secret.SecretTargetType.SETUP }

/** The PIN view's state from the secrets: no PIN set yet, or set (a blocked PIN is known from the server only). */
val EPSecretsManager.currentPinType: GooglePinView.PinViewType
    get() = if (setupSecret.isEmpty()) GooglePinView.PinViewType.NOT_INITIALIZED else GooglePinView.PinViewType.INITIALIZED
