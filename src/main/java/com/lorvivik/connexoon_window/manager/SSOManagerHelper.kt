/*
 * Acts as the SSO login manager's API-key delegate, giving a new EPOvkApi for each of the prod,
 * preprod and recette environments on every call, each built from an app id and a key.
 */
package com.lorvivik.connexoon_window.manager

import com.drarefen.epos.models.EPOvkApi
import com.lorvivik.connexoon.sso.SSOLoginManager

object SSOManagerHelper : SSOLoginManager.SSOApiKeyDelegate {
    override fun getProdApiKey(): EPOvkApi {
        return EPOvkApi("YOUR_APP_ID", "YOUR_PROD_API_KEY")
    }
    override fun getPreprodApiKey(): EPOvkApi {
        return EPOvkApi("YOUR_APP_ID", "YOUR_PREPROD_API_KEY")
    }
    override fun getRecetteApiKey(): EPOvkApi {
        return EPOvkApi("YOUR_APP_ID", "YOUR_RECETTE_API_KEY")
    }
}
