/*
 * Keeps SSO access and refresh tokens, and their expiry timestamps, in private shared preferences,
 * with one set of entries per server URL and login. init must run first: it stores the context and
 * loads or creates a base key, from which cryptKey is derived. Every later read or write goes
 * through getPreferences, which throws until init has run. Entry names and values both pass
 * through CryptUtils.encode with cryptKey. Expiries are saved as decimal strings and parsed back
 * to Long, with 0 standing for a missing or unparsable value.
 */
package com.lorvivik.connexoon.sso

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.lorvivik.drarefen.encryption.CryptUtils

class SSOPreferenceManager private constructor() : SSOTokenManager.SSOTokenPreference {

    lateinit var context: Context
    /**
     * Derived in init from the stored base key and used for every entry name and value, so an
     * entry can only be found again under the same key.
     */
    private var cryptKey = ""

    fun init(context: Context) {
        this.context = context

        getPreferences()?.apply {
            var key = getString(Companion.PREFERENCE_KEY, "")
            // When no base key is stored, the whole preference file is cleared before a new key is
            // generated and saved, so no entry written under a different key remains.
            if (TextUtils.isEmpty(key)) {
                edit().clear().apply()
                key = CryptUtils.generateBaseKey()
                edit().putString(Companion.PREFERENCE_KEY, key).apply()
            }
            cryptKey = CryptUtils.createKey(key)
        } ?: throw NullPointerException("Set context to SSOPreferenceManager. Set on Application OnCreate")
    }

    private fun getPreferences(): SharedPreferences? {
        if (!::context.isInitialized) {
            throw NullPointerException("Make sure you called the init() method to initialise the manager")
        }
        return context.getSharedPreferences(Companion.PREFERENCE_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Looks the entry up by its encoded name and decodes the stored value; an empty key, a missing
     * entry or a failed decode all yield an empty string.
     */
    private fun getCrypt(key: String): String {
        if (key.isEmpty()) return ""

        val cryptValue = getPreferences()?.getString(CryptUtils.encode(cryptKey, key), "")
        return if (cryptValue == null) "" else CryptUtils.decode(cryptKey, cryptValue) ?: ""
    }

    private fun removeKey(key: String) {
        getPreferences()?.edit()?.remove(CryptUtils.encode(cryptKey, key))?.apply()
    }

    /**
     * A null value removes the entry instead of storing it.
     */
    private fun saveCrypt(key: String, toSave: String?) {
        toSave?.let {
            getPreferences()?.edit()?.putString(CryptUtils.encode(cryptKey, key), CryptUtils.encode(cryptKey, toSave))
                ?.apply()
        }
            ?: removeKey(key)
    }

    /**
     * Parts are joined without separators; for example, the access token for server "srv" and
     * login "bob" is stored under KEY_APPLICATION_NAME + KEY_ACCESS_TOKEN + "srv" + "bob". The
     * expiry name inserts KEY_EXPIRY before the server URL.
     */
    private fun getSSOTokenKey(getAccessToken: Boolean, serverUrl: String, login: String): String {
        return Companion.KEY_APPLICATION_NAME + (if (getAccessToken) Companion.KEY_ACCESS_TOKEN else Companion.KEY_REFRESH_TOKEN) + serverUrl + login
    }

    private fun getSSOTokenExpiryKey(getAccessToken: Boolean, serverUrl: String, login: String): String {
        return Companion.KEY_APPLICATION_NAME + (if (getAccessToken) Companion.KEY_ACCESS_TOKEN else Companion.KEY_REFRESH_TOKEN) + Companion.KEY_EXPIRY + serverUrl + login
    }

    override fun setSSOAccessToken(
        serverUrl: String,
        login: String,
        accessToken: String,
        accessTokenExpiryTimeStamp: Long,
        refreshToken: String,
        refreshTokenExpiryTimeStamp: Long
    ) {
        saveCrypt(getSSOTokenKey(true, serverUrl, login), accessToken)
        saveCrypt(getSSOTokenKey(false, serverUrl, login), refreshToken)
        saveCrypt(getSSOTokenExpiryKey(true, serverUrl, login), accessTokenExpiryTimeStamp.toString())
        saveCrypt(getSSOTokenExpiryKey(false, serverUrl, login), refreshTokenExpiryTimeStamp.toString())
    }

    /**
     * Removes the same four entries that setSSOAccessToken writes for this server and login.
     */
    override fun clearSSOToken(serverUrl: String, login: String) {
        removeKey(getSSOTokenKey(true, serverUrl, login))
        removeKey(getSSOTokenKey(false, serverUrl, login))
        removeKey(getSSOTokenExpiryKey(true, serverUrl, login))
        removeKey(getSSOTokenExpiryKey(false, serverUrl, login))
    }

    override fun getSSOAccessToken(serverUrl: String, login: String): String {
        return getCrypt(getSSOTokenKey(true, serverUrl, login))
    }

    override fun getSSORefreshToken(serverUrl: String, login: String): String {
        return getCrypt(getSSOTokenKey(false, serverUrl, login))
    }

    override fun getSSOAccessTokenExpiry(serverUrl: String, login: String): Long {
        return getSSOTokenExpiry(getCrypt(getSSOTokenExpiryKey(true, serverUrl, login)))
    }

    override fun getSSORefreshTokenExpiry(serverUrl: String, login: String): Long {
        return getSSOTokenExpiry(getCrypt(getSSOTokenExpiryKey(false, serverUrl, login)))
    }

    /**
     * A string that does not parse, such as the empty result getCrypt returns for a missing entry,
     * leaves timestamp at 0, while "12345" gives 12345L.
     */
    private fun getSSOTokenExpiry(timestampFromPreference: String?): Long {
        if (timestampFromPreference == null) return 0
        var timestamp: Long = 0
        try {
            timestamp = java.lang.Long.parseLong(timestampFromPreference)
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }

        return timestamp
    }

    companion object {

        private const val KEY_APPLICATION_NAME = "t4h0m4"
        private const val KEY_ACCESS_TOKEN = "acc3ssT0k3n"
        private const val KEY_REFRESH_TOKEN = "r3fr3s4T0k3n"
        private const val KEY_EXPIRY = "3xp1r7"
        private const val PREFERENCE_NAME = "pref_auth" + "_connexoon_wind0w"
        private const val PREFERENCE_KEY = "pre4_04ut4_k37" + "_c0nnn3x00n_wind0w"

        /**
         * Created on first access; init still has to be called on it before any token method.
         */
        val instance: SSOPreferenceManager by lazy { SSOPreferenceManager() }
    }
}
