/*
 * Declares the server addresses, sign-on scope and token-store prefix that each environment,
 * development or production, must supply.
 */
package com.galtalor.android.mss.sdk;

public abstract class GaltalorEnvironment {
	public abstract String getApiUrl() ;
	public abstract String getSsoUrl() ;
	public abstract String getRedirectUrlSso();
	public abstract String getWebsocketUrl();
	public abstract String getVideoServerURL();
	public abstract String getSSoScope();
	public abstract String getTokenStorePrefix();
	public abstract String getInfoUrl();
}
