package com.lorvivik.connexoon.sso

/**
 * The OAuth token service of an SSO login: its token URL and the app's client id and secret there.
 */
class SSOEnvironment(val serverUrl: String, val clientId: String, val clientSecret: String)
