/*
 * Adds the stored access token as an access_token query parameter to each outgoing OkHttp request,
 * and leaves a request unchanged when no token is stored.
 */
package com.galtalor.android.mss.sdk;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

class AuthInterceptor implements Interceptor {

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request requestWithAccessToken = cloneRequestWithAccessToken(chain.request());
		return chain.proceed(requestWithAccessToken);
	}

	static Request cloneRequestWithAccessToken(Request request) {
		String accessToken = Galtalor.getTokenStore().getToken(Galtalor.getAppContext());
		// A null or empty token skips the rewrite.
		if (!TextUtils.isEmpty(accessToken)) {
			return setRequestAccessToken(request, accessToken);
		} else {
			return request;
		}
	}

	static Request setRequestAccessToken(Request request, String accessToken) {
		// setQueryParameter replaces any access_token already in the URL rather than adding a
		// second one.
		HttpUrl newUrl = request.url().newBuilder()
				.setQueryParameter("access_token", accessToken)
				.build();
		return request.newBuilder()
				.url(newUrl)
				.build();
	}
}
