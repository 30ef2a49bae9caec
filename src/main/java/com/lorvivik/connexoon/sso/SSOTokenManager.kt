/*
 * Tokens flow from one shared instance: init must hand over the store and listener first, or
 * prepareForLogin returns without doing anything. prepareForLogin either answers at once from the
 * store on the caller's thread, or posts one form to the token service. The answer comes back on
 * an OkHttp thread and is moved to the main thread. There onTokenAnswer saves the new tokens and
 * tells the listener. Each call produces at most one listener callback.
 */
package com.lorvivik.connexoon.sso

import android.os.Handler
import android.os.Looper
import com.drarefen.epos.manager.InitManager
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

/**
 * The access token of an SSO login (OAuth 2 token service of [SSOEnvironment]): a stored token that has
 * not expired is used as it is; else a stored refresh token gets a new one; else the login and password
 * do (password grant). The tokens are kept per server and login in the [SSOTokenPreference].
 */
class SSOTokenManager private constructor() {

    /**
     * Token-service answers and network failures reach these methods on the main thread. A
     * still-valid stored token reaches onTokenStartLogin on whatever thread called
     * prepareForLogin.
     */
    interface SSOTokenManagerListener {
        fun onTokenStartLogin(serverUrl: String, login: String, accessToken: String)
        fun onTokenInitError(error: InitManager.InitError)
    }

    /**
     * Expiry values are epoch milliseconds. A refresh expiry of 0 means unknown, which is what
     * onTokenAnswer stores when the service sends no positive refresh_expires_in.
     */
    interface SSOTokenPreference {
        fun setSSOAccessToken(
            serverUrl: String,
            login: String,
            accessToken: String,
            accessTokenExpiryTimeStamp: Long,
            refreshToken: String,
            refreshTokenExpiryTimeStamp: Long
        )

        fun clearSSOToken(serverUrl: String, login: String)
        fun getSSOAccessToken(serverUrl: String, login: String): String?
        fun getSSORefreshToken(serverUrl: String, login: String): String?
        fun getSSOAccessTokenExpiry(serverUrl: String, login: String): Long
        fun getSSORefreshTokenExpiry(serverUrl: String, login: String): Long
    }

    /**
     * One client is shared by all requests, so its connection pool is reused between logins.
     */
    private val client = OkHttpClient()
    /**
     * OkHttp runs callbacks on its own threads, so results are posted here before the listener or
     * the store is touched.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private var preference: SSOTokenPreference? = null
    private var listener: SSOTokenManagerListener? = null

    /**
     * The fields are read again when an answer arrives, so calling init again also redirects
     * answers to requests already in flight.
     */
    fun init(preference: SSOTokenPreference, listener: SSOTokenManagerListener) {
        this.preference = preference
        this.listener = listener
    }

    /**
     * The password is sent only in the password grant, when no usable refresh token is stored.
     */
    fun prepareForLogin(serverUrl: String, login: String, password: String, ssoEnvironment: SSOEnvironment) {
        val preference = preference ?: return
        val now = System.currentTimeMillis()

        val accessToken = preference.getSSOAccessToken(serverUrl, login)
        // The stored expiry is the answer time plus expires_in seconds. For example, expires_in
        // 300 at time t gives t + 300000 ms; from then on, this call goes to the refresh branch.
        if (!accessToken.isNullOrEmpty() && preference.getSSOAccessTokenExpiry(serverUrl, login) > now) {
            listener?.onTokenStartLogin(serverUrl, login, accessToken)
            return
        }

        // The client id and secret go in the form body for both grant types.
        val form = FormBody.Builder()
            .add("client_id", ssoEnvironment.clientId)
            .add("client_secret", ssoEnvironment.clientSecret)
        val refreshToken = preference.getSSORefreshToken(serverUrl, login)
        val refreshExpiry = preference.getSSORefreshTokenExpiry(serverUrl, login)
        // A refresh token without a known expiry (0) is tried until the service refuses it.
        if (!refreshToken.isNullOrEmpty() && (refreshExpiry == 0L || refreshExpiry > now)) {
            form.add("grant_type", "refresh_token").add("refresh_token", refreshToken)
        } else {
            form.add("grant_type", "password").add("username", login).add("password", password)
        }

        // The request goes to the environment's token URL. The serverUrl argument is only the key
        // under which tokens are stored.
        val request = Request.Builder().url(ssoEnvironment.serverUrl).post(form.build()).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // With no answer at all, the stored tokens are left untouched.
                mainHandler.post { listener?.onTokenInitError(InitManager.InitError.errorServerDown) }
            }

            override fun onResponse(call: Call, response: Response) {
                val code = response.code()
                // string() reads the network stream, so it runs here on the background thread
                // before posting. A missing body becomes empty text.
                val body = response.body()?.string() ?: ""
                mainHandler.post { onTokenAnswer(serverUrl, login, code, body) }
            }
        })
    }

    private fun onTokenAnswer(serverUrl: String, login: String, code: Int, body: String) {
        // Text that is not JSON becomes an empty object, so only the status code decides the
        // error.
        val json = try {
            JSONObject(body)
        } catch (e: Exception) {
            JSONObject()
        }
        if (code in 200..299 && json.has("access_token")) {
            val now = System.currentTimeMillis()
            val accessToken = json.getString("access_token")
            // For example, expires_in 3600 with no refresh_expires_in stores the access expiry as
            // now + 3600000 and the refresh expiry as 0. A missing refresh_token is stored as
            // empty text, which sends the next login through the password grant.
            val refreshExpiresIn = json.optLong("refresh_expires_in", 0)
            preference?.setSSOAccessToken(
                serverUrl, login,
                accessToken, now + json.optLong("expires_in", 0) * 1000,
                json.optString("refresh_token", ""), if (refreshExpiresIn > 0) now + refreshExpiresIn * 1000 else 0
            )
            listener?.onTokenStartLogin(serverUrl, login, accessToken)
        } else {
            // OAuth 2: a refused grant (wrong password, expired refresh token) is 400/401 "invalid_grant".
            val error = when {
                // This check comes first, so even a 5xx answer carrying invalid_grant counts as
                // bad credentials. A refused refresh token stays stored and is tried again unless
                // clearTokensForLogin removes it.
                json.optString("error") == "invalid_grant" || code == 401 -> InitManager.InitError.errorBadCredentials
                code >= 500 -> InitManager.InitError.errorServerDown
                else -> InitManager.InitError.errorServer
            }
            listener?.onTokenInitError(error)
        }
    }

    fun clearTokensForLogin(serverUrl: String, login: String) {
        preference?.clearSSOToken(serverUrl, login)
    }

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so the instance is created once, on the first
         * getInstance.
         */
        private val sInstance by lazy { SSOTokenManager() }

        @JvmStatic
        fun getInstance(): SSOTokenManager = sInstance
    }
}
