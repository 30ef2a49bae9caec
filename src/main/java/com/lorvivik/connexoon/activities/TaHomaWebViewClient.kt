/*
 * Shows a web page in a WebView, using the address stored under webview_url. newIntent writes that
 * address and getUrl reads it back. JavaScript and zoom controls are switched on before the page
 * is loaded.
 */
package com.lorvivik.connexoon.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView

import com.lorvivik.connexoon.R

class TaHomaWebViewClient : ConnexoonActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        val url = getUrl(intent)
        // When the extra is missing, the layout is shown with nothing loaded.
        if (url != null) {
            findViewById<WebView>(R.id.web_view).settings.apply {
                javaScriptEnabled = true
                displayZoomControls = true
            }
           findViewById<WebView>(R.id.web_view).loadUrl(url)
        }
    }

    companion object {

        const val INTENT_URL = "webview_url"

        /**
         * Returns null for a null intent or an absent extra.
         */
        fun getUrl(intent: Intent?) = intent?.getStringExtra(INTENT_URL)

        @JvmStatic
        fun newIntent(context: Context, url: String): Intent {
            return Intent(context, TaHomaWebViewClient::class.java).apply {
                putExtra(INTENT_URL, url)
            }
        }
    }
}
