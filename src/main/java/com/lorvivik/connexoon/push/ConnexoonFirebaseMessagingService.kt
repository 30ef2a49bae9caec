/*
 * Shows incoming push data messages as system notifications while the app is in the background.
 * onMessageReceived takes the value under the first data key and, unless the app is in the
 * foreground, hands it to sendNotification. sendNotification builds a grouped, auto-cancelling
 * notification that opens the splash activity. Subclasses supply the channel, group, icons, title
 * and target activity through the abstract properties.
 */
package com.lorvivik.connexoon.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.drarefen.epos.agent.EPOSAgent
import com.lorvivik.connexoon.activities.ConnexoonSplashActivityNew

abstract class ConnexoonFirebaseMessagingService : FirebaseMessagingService() {

    abstract val groupKey : String
    abstract val channelId : String
    abstract val channelName : String
    abstract val splashActivity : Class<out ConnexoonSplashActivityNew>
    abstract val smallIcon : Int
    abstract val bigIcon : Int
    abstract val contentTitle : String

    override fun onMessageReceived(message: RemoteMessage) {
        Log.i("Connexoon","Push Received!")
        // Check if message contains a data payload.
        if (message.data.isNotEmpty()) {
            // Only the value under the first key is shown and any other entries are ignored; if
            // that key maps to null, nothing is shown.
            val firstPart = message.data.keys.first()
            message.data[firstPart]?.let {
                if (!EPOSAgent.isAppInForeground()) {
                    Log.i("Connexoon","Push notified!")
                    sendNotification(it)
                } else {
                    Log.i("Connexoon","Push not shown as app in foreground")
                }
            }
        }
        super.onMessageReceived(message)
    }

    private fun sendNotification(messageBody: String) {
        val intent = Intent(this, splashActivity)
        // If the splash activity is already in the task, the activities above it are closed
        // instead of a new copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Request code 0 is shared by all notifications; the intent can fire any number of times.
        val pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
            PendingIntent.FLAG_IMMUTABLE)

        val icon = BitmapFactory.decodeResource(resources, bigIcon)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(smallIcon)
            .setLargeIcon(icon)
            .setContentTitle(contentTitle)
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setStyle(NotificationCompat.BigTextStyle().bigText(messageBody))
            .setContentIntent(pendingIntent)
            .setGroup(groupKey)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Notification channels exist only from Android O, so older devices skip this step.
        // Creating a channel again with the same id does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
            notificationBuilder.setChannelId(channel.id)
            try {
                notificationManager.createNotificationChannel(channel)
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
        }
        // The id comes from the clock and runs from 0 to 9999; for example, 1700000012345 ms gives
        // 2345. Separate pushes usually get separate ids, but two pushes whose times differ by an
        // exact multiple of 10 seconds replace each other.
        val notificationId = (System.currentTimeMillis() % 10000).toInt()
        try {
            notificationManager.notify(notificationId, notificationBuilder.build())
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }
}
