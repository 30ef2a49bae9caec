package com.drarefen.epos.models.local

import com.drarefen.epos.manager.InitManager
import com.drarefen.epos.models.EPOvkApi
import java.net.URLEncoder

/**
 * What a login needs: who logs in ([UserIdPassword] or [AccessToken]), the server, the init data to load
 * ([initMask]) and the data sets to keep in a cache ([cacheInitMask] in [initCache]), and the API keys of the server.
 * The setters return the credential, for chaining.
 */
sealed class EPLoginCredential {
    /** The server the login goes to (a bare origin such as https://host). */
    var primaryServer: String? = null
        private set

    /** The credential carries one server URL; the backup is the same server. */
    val backupServer: String?
        get() = primaryServer

    /**
     * Null until initMask() is called.
     */
    var initMask: Long? = null
        private set
    /**
     * 0 means no data set is cached. The mask and the cache are only set together, by cache().
     */
    var cacheInitMask: Long = 0L
        private set
    var initCache: InitManager.InitCache? = null
        private set
    var apiKeys: EPOvkApi? = null
        private set

    fun serverUrl(serverUrl: String): EPLoginCredential {
        primaryServer = serverUrl.trimEnd('/')
        return this
    }

    fun initMask(mask: Long): EPLoginCredential {
        initMask = mask
        return this
    }

    fun cache(mask: Long, cache: InitManager.InitCache): EPLoginCredential {
        cacheInitMask = mask
        initCache = cache
        return this
    }

    fun apiKeys(keys: EPOvkApi): EPLoginCredential {
        apiKeys = keys
        return this
    }

    /** Throws an IllegalArgumentException when the credential cannot be sent. */
    open fun validate() {
        // Subclasses call this first, so a missing server fails before their own fields are
        // checked.
        require(!primaryServer.isNullOrEmpty()) { "No server URL" }
    }

    /** The body of POST login (application/x-www-form-urlencoded). */
    abstract fun getQuery(): String

    /**
     * Form encoding turns a space into '+' and '&' into %26, so a value cannot add a field to the
     * query.
     */
    protected fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")

    /** A login with the account's user id and password: `userId=<login>&userPassword=<password>`. */
    class UserIdPassword(val userId: String, val password: String) : EPLoginCredential() {
        override fun validate() {
            super.validate()
            require(userId.isNotEmpty() && password.isNotEmpty()) { "Empty user id or password" }
        }

        override fun getQuery(): String = "userId=${encode(userId)}&userPassword=${encode(password)}"
    }

    /** A login with an access token from the account server (SSO): `accessToken=<token>`. */
    class AccessToken(val accessToken: String) : EPLoginCredential() {
        override fun validate() {
            super.validate()
            require(accessToken.isNotEmpty()) { "Empty access token" }
        }

        override fun getQuery(): String = "accessToken=${encode(accessToken)}"
    }
}
