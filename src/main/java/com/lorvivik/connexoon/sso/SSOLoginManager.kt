/*
 * Starts a login through the InitManager singleton, either with an SSO access token or with a user
 * id and password. On the SSO path, the token callbacks are registered and prepareForLogin starts
 * the token flow. onTokenStartLogin then builds an access-token credential, attaches API keys
 * chosen by server URL, and starts the login. If a token or init step fails, the stored tokens for
 * that server and login are cleared. Both paths share one lazily created instance and a static API
 * key delegate.
 */
package com.lorvivik.connexoon.sso

import android.util.Log

import com.drarefen.epos.listeners.InitListener
import com.drarefen.epos.manager.InitManager
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.EPOvkApi
import com.drarefen.epos.models.local.EPLoginCredential
import com.lorvivik.connexoon.manager.LoginManager

class SSOLoginManager {

    fun startLogin(
        serverUrl: String,
        login: String,
        password: String,
        ssoEnvironment: SSOEnvironment,
        loginListener: LoginManager.LoginListener,
        loginManagerListener: InitListener
    ) {
        // Forwards init callbacks to the caller and unregisters itself after success or error, so
        // a later login does not notify it again; on error it also drops the tokens saved for this
        // server and login.
        val loginManagerListener2 = object : InitListener {
            override fun onInitSuccess() {
                InitManager.getInstance().unregisterListener(this)
                loginManagerListener.onInitSuccess()
            }

            override fun onInitError(error: InitManager.InitError?, epError: EPError?) {
                SSOTokenManager.getInstance().clearTokensForLogin(serverUrl, login)
                InitManager.getInstance().unregisterListener(this)
                loginManagerListener.onInitError(error, epError)
            }

            override fun onReadyToLaunch() {
                loginManagerListener.onReadyToLaunch()
            }

            override fun onProgress(initMask: InitManager.AppInitMask) {
                loginManagerListener.onProgress(initMask)
            }
        }

        // Registers the token-flow callbacks before prepareForLogin below starts that flow.
        SSOTokenManager.getInstance().init(SSOPreferenceManager.instance,
            object : SSOTokenManager.SSOTokenManagerListener {
                override fun onTokenStartLogin(serverUrl: String, login: String, accessToken: String) {
                    // The wrapper is registered only once a token exists, so token failures reach
                    // the caller through onTokenInitError instead.
                    InitManager.getInstance().registerListener(loginManagerListener2)
                    val credential = EPLoginCredential
                        .AccessToken(accessToken=accessToken)
                        .serverUrl(serverUrl)
                        .initMask(LoginManager.instance.initMask)
                        .cache(LoginManager.instance.cacheInitMask, InitManager.InitCache.PREFERENCE)

                    // Each branch yields null when apiKeyDelegate is null, which triggers the log
                    // below. An unlisted URL with a delegate set yields Unit, so no keys are
                    // attached and nothing is logged.
                    when (serverUrl) {
                        "https://ha101-1.overkiz.com" -> {
                            apiKeyDelegate?.let {
                                credential.apiKeys(it.getProdApiKey())
                            }
                        }
                        "https://ha102-1.overkiz.com" -> {
                            apiKeyDelegate?.let {
                                credential.apiKeys(it.getPreprodApiKey())
                            }
                        }
                        "https://std5-1.overkiz.com" -> {
                            apiKeyDelegate?.let {
                                credential.apiKeys(it.getRecetteApiKey())
                            }
                        }
                        else -> {
                            apiKeyDelegate?.let { Unit }
                        }
                    } ?: run {
                        Log.e("SSOLogin", "No API KEYS")
                    }
                    // The caller can veto the login here; when proceedWithLogin returns false, the
                    // credential is built but no login starts.
                    if (loginListener.proceedWithLogin()) {
                        InitManager.getInstance().startLogin(credential)
                    }
                }

                // A token failure comes with no EPError, so null is passed on.
                override fun onTokenInitError(error: InitManager.InitError) {
                    SSOTokenManager.getInstance().clearTokensForLogin(serverUrl, login)
                    loginManagerListener.onInitError(error, null)
                }

            }
        )

        SSOTokenManager.getInstance().prepareForLogin(serverUrl, login, password, ssoEnvironment)
    }

    /**
     * Password login skips SSOTokenManager and registers the caller's listener unchanged, so it
     * gets no automatic unregistering or token clearing.
     */
    fun startLogin(
        serverUrl: String,
        login: String,
        password: String,
        loginManagerListener: InitListener
    ) {
        InitManager.getInstance().registerListener(loginManagerListener)
        val credential = EPLoginCredential
            .UserIdPassword(userId = login, password = password)
            .serverUrl(serverUrl = serverUrl)
            .initMask(LoginManager.instance.initMask)
            .cache(LoginManager.instance.cacheInitMask, InitManager.InitCache.PREFERENCE)

        // Uses the same key selection as the SSO path: an unlisted URL gets no keys, and a null
        // delegate only logs.
        when (serverUrl) {
            "https://ha101-1.overkiz.com" -> {
                apiKeyDelegate?.let {
                    credential.apiKeys(it.getProdApiKey())
                }
            }
            "https://ha102-1.overkiz.com" -> {
                apiKeyDelegate?.let {
                    credential.apiKeys(it.getPreprodApiKey())
                }
            }
            "https://std5-1.overkiz.com" -> {
                apiKeyDelegate?.let {
                    credential.apiKeys(it.getRecetteApiKey())
                }
            }
            else -> {
                apiKeyDelegate?.let { Unit }
            }
        } ?: run {
            Log.e("SSOLogin", "No API KEYS")
        }

        InitManager.getInstance().startLogin(credential)
    }

    fun clearTokensForLogin(serverUrl: String, login: String) {
        SSOTokenManager.getInstance().clearTokensForLogin(serverUrl, login)
    }

    interface SSOApiKeyDelegate {
        fun getPreprodApiKey(): EPOvkApi
        fun getProdApiKey(): EPOvkApi
        fun getRecetteApiKey(): EPOvkApi
    }

    companion object {
        /**
         * lazy creates the instance on the first getInstance call and is synchronized by default.
         */
        private val instance = lazy { SSOLoginManager() }

        fun getInstance(): SSOLoginManager {
            return instance.value
        }

        /**
         * While this is null, every credential starts without API keys and the missing-keys
         * message is logged.
         */
        var apiKeyDelegate : SSOApiKeyDelegate? = null
    }
}
