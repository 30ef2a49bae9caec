package com.drarefen.epos.provider.notification

import com.drarefen.epos.models.InteractiveNotification
import com.drarefen.epos.models.PushSubscribedDevice
import com.drarefen.epos.parsers.JSONInteractiveNotificationParser
import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder
import org.json.JSONArray
import org.json.JSONObject

/** Push subscriptions (enduser/pushSubscriptions/...) and interactive notifications; each call returns the request id. */
object EPNotificationRequest {

    /** The phones subscribed for [appName]/[provider]; the result is a `List<PushSubscribedDevice>`. */
    @JvmStatic
    fun getPushSubscriptions(appName: String, provider: String): Int = EPRequestBuilder.create()
        .setUrl("enduser", "pushSubscriptions", appName, provider)
        .setParser { body ->
            val array = JSONArray(body)
            (0 until array.length()).map { PushSubscribedDevice(array.getJSONObject(it)) }
        }
        .send()

    /** Subscribes a phone; [subscription] is `{"bundleId","udid","name","model","osVersion","token","fcmDevice"}`. */
    @JvmStatic
    fun subscribe(appName: String, provider: String, subscription: JSONObject): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.post)
        .headerContentTypeJsonUtf8()
        .setUrl("enduser", "pushSubscriptions", appName, provider)
        .setPostData(subscription)
        .setLogRestricted(true)
        .send()

    /**
     * Removes one push subscription by its oid. The delete is sent without a body.
     */
    @JvmStatic
    fun deletePushSubscription(oid: String): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.delete)
        .setUrl("enduser", "pushSubscriptions", oid)
        .send()

    /** The pending interactive notifications; the result is a `List<InteractiveNotification>`. */
    @JvmStatic
    fun getInteractiveNotifications(): Int = EPRequestBuilder.create()
        .setUrl("interactiveNotifications")
        .setParser { parseNotifications(it) }
        .send()

    /** Every interactive notification, answered or not; the result is a `List<InteractiveNotification>`. */
    @JvmStatic
    fun getInteractiveNotificationHistory(): Int = EPRequestBuilder.create()
        .setUrl("interactiveNotifications", "history")
        .setParser { parseNotifications(it) }
        .send()

    /**
     * Marks notification oid as answered. The put sends an empty body, and the success value is
     * the answer's text.
     */
    @JvmStatic
    fun completeInteractiveNotification(oid: String): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.put)
        .setUrl("interactiveNotifications", oid, "complete")
        .send()

    /** Reads a `[InteractiveNotification]` answer. */
    @JvmStatic
    fun parseNotifications(body: String): List<InteractiveNotification> {
        // A new parser is made for each call, so nothing carries over between bodies. The text is
        // turned back into UTF-8 bytes, the default of byteInputStream.
        val parser = JSONInteractiveNotificationParser()
        parser.parse(body.byteInputStream())
        return parser.getNotifications()
    }
}
