package com.galtalor.android.mss.sdk;

import android.annotation.TargetApi;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.galtalor.android.mss.sdk.model.ApiException;
import com.galtalor.android.mss.sdk.model.AuthResponseToken;

/**
 * Activity showing a WebView with a client delegating the SSO redirect to the application
 * to log in with the received auth code.
 */
public class WebLoginActivity extends AppCompatActivity
{
    private static final String TAG = "WebLoginActivity";

    /**
     * These are custom codes distinct from RESULT_OK and RESULT_CANCELED. Leaving with back gives
     * the caller RESULT_CANCELED instead.
     */
    public final static int RESULT_LOGIN_OK = 20;
    public final static int RESULT_LOGIN_ERROR = 21;

    public final static String EXTRA_ERROR = "error";

    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.galtalor_sdk_activity_weblogin);

        WebView webView = (WebView) findViewById(R.id.webview);
        mLoadingDialog = new LoadingDialog();
        mLoadingDialog.show(getSupportFragmentManager(), "load");

        // Cookies, cache and history are cleared so the SSO page starts without a prior session.
        removeAllCookies();
        webView.clearCache(true);
        webView.clearHistory();
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebViewClient(new CustomWebViewClient());
        webView.loadUrl(Galtalor.getApi().auth.getAuthCodeUrl());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels in-flight requests tagged TAG, which matches getTag() of the login callback
        // below.
        Galtalor.getApi().stopRequests(TAG);
    }

    /**
     * Client analyzing navigation URL to detect redirectUrlSso.
     * - On success: return RESULT_LOGIN_OK
     * - On failure: return RESULT_LOGIN_ERROR
     * On top of that, it manages a loading dialog.
     */
    private class CustomWebViewClient extends WebViewClient
    {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mLoadingDialog.dismiss();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Both overloads go through handleUri, so the redirect is caught whichever one the
            // WebView calls.
            return handleUri(Uri.parse(url));
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUri(request.getUrl());
        }

        /**
         * Returns true if the host application should override the browser loading this URL:
         * - Return true if redirectUrlSso detected
         * - Return false otherwise (to let the WebVew navigate to the desired URL)
         * @param uri new URL intercepted
         * @return true if URL should be overriden
         */
        private boolean handleUri(Uri uri) {
            String url = uri.toString();
            // Query is left out of the log since it may carry the auth code
            GaltalorLog.d(TAG, "WebView loading " + uri.buildUpon().clearQuery().build());

            // Check if starts with redirectUrlSSO
            if (url.startsWith(Galtalor.getCurrentEnvironment().getRedirectUrlSso())) {

                // Parse URL to access data
                UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
                // A non-empty error parameter fails the login even if a code is also present. A
                // missing or empty code fails it too.
                String errorResponse = sanitizer.getValue(EXTRA_ERROR);
                String authCodeResponse = sanitizer.getValue("code");
                // The code is masked when present and printed only when empty or null.
                GaltalorLog.d(TAG, "WebView results : error=" + errorResponse + ", code=" + (TextUtils.isEmpty(authCodeResponse) ? authCodeResponse : "***"));
                if (!TextUtils.isEmpty(errorResponse) || TextUtils.isEmpty(authCodeResponse)) {
                    exit(RESULT_LOGIN_ERROR);
                }
                else {
                    Galtalor.getApi().auth.loginWithCode(authCodeResponse).subscribe(new ApiCallback<AuthResponseToken>() {
                        @Override
                        public String getTag() {
                            return TAG;
                        }

                        @Override
                        public void onApiError(ApiException error) {
                            exit(RESULT_LOGIN_ERROR);
                        }

                        @Override
                        public void onApiSuccess(AuthResponseToken result) {
                            exit(RESULT_LOGIN_OK);
                        }
                    });
                }
                // Returns true so the WebView never loads the redirect URL itself, whatever the
                // login outcome.
                return true;
            }
            return false;
        }

        /**
         * Set result and finish associated activity
         * @param success result to pass to activity
         */
        private void exit(int success) {
            // The caller reads the result through onActivityResult. No data Intent is attached.
            setResult(success);
            finish();
        }
    }

    /**
     * This method removes all cookies
     */
    private void removeAllCookies() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(null);
        } else {
            //noinspection deprecation
            CookieManager.getInstance().removeAllCookie();
        }
    }


    /**
     * Forced `transparent` background loading dialog
     */
    public static class LoadingDialog extends DialogFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.galtalor_sdk_dialog_loading, container, false);
            if (getDialog() != null && getDialog().getWindow() != null) {
                // The dialog window's own background is cleared so only the inflated layout is
                // visible.
                getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            return view;
        }
    }
}
