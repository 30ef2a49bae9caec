/*
 * Sets up the shared Connexoon Firebase push service for this app by overriding the values its
 * base class reads: the splash activity class, the notification group key, the channel id and
 * name, the icons and the title.
 */
package com.lorvivik.connexoon_window.push

import android.os.Build
import com.lorvivik.connexoon.Connexoon
import com.lorvivik.connexoon.activities.ConnexoonSplashActivityNew
import com.lorvivik.connexoon.push.ConnexoonFirebaseMessagingService
import com.lorvivik.connexoon_window.R
import com.lorvivik.connexoon_window.activities.SplashActivity

class WindowFirebaseMessagingService : ConnexoonFirebaseMessagingService() {

    override val splashActivity: Class<out ConnexoonSplashActivityNew> get() = SplashActivity::class.java

    override val groupKey = "W1nd0wGroup"

    override val channelId: String get() = "connexoon_window_protection_channel"

    /**
     * This is a getter, so the string resource is read from Connexoon.CONTEXT again on each
     * access.
     */
    override val channelName: String get() = Connexoon.CONTEXT.getString(R.string.connexoon_push_channel_protection)

    /**
     * API 21 and later get the white icon, and older releases fall back to the launcher icon.
     */
    override val smallIcon: Int get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) R.drawable.ic_launcher_white_test else R.drawable.ic_launcher

    override val bigIcon: Int get() = R.drawable.ic_launcher

    override val contentTitle: String get() = "ConnexoonWindow"
}
