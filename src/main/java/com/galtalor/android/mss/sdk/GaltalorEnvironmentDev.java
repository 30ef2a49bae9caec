/*
 * Supplies development server addresses, either the default dev5 set or a set built from a
 * developer number, plus a fixed sign-on scope and token-store prefix.
 */
package com.galtalor.android.mss.sdk;

public class GaltalorEnvironmentDev extends GaltalorEnvironment {

        /**
         * These URLs are static, so every instance shares them: a numbered constructor rewrites
         * them for all instances, including ones created later with the no-argument constructor.
         */
        private static String apiUrl = "https://dev5-api.vendor.example" ;
        private static String infoUrl = "https://dev5-status-api.vendor.example";
        private static String ssoUrl = "https://dev5-sso.vendor.example/oauth";
        private static String redirSsoUrl = "https://dev5-api.vendor.example";
        private static String wsUrl = "ws://dev5-api.vendor.example:8001/events/websocket";
        private static String videoUrl = "https://dev5-video.vendor.example";

    public GaltalorEnvironmentDev() {}

        public GaltalorEnvironmentDev(int developerNumber) {
            // Zero or a negative number leaves the current values in place; for 7, each URL gets
            // dev7 where the default has dev5.
            if (developerNumber > 0) {
                apiUrl = "https://dev"+developerNumber+"-api.vendor.example";
                infoUrl = "https://dev"+developerNumber+"-status-api.vendor.example";
                ssoUrl = "https://dev"+developerNumber+"-sso.vendor.example/oauth";
                redirSsoUrl = "https://dev"+developerNumber+"-api.vendor.example";
                wsUrl = "ws://dev"+developerNumber+"-api.vendor.example:8001/events/websocket";
                videoUrl = "https://dev"+developerNumber+"-video.vendor.example";
            }
        }

        @Override
        public String getApiUrl() {
            return apiUrl;
        }

        @Override
        public String getInfoUrl() {
            return infoUrl;
        }

        @Override
        public String getSsoUrl() {
            return ssoUrl;
        }

        @Override
        public String getRedirectUrlSso() {
            return redirSsoUrl;
        }

        @Override
        public String getWebsocketUrl() {
            // Unlike production, this websocket URL uses the plain ws scheme on port 8001.
            return wsUrl;
        }

        @Override
        public String getVideoServerURL() {
            return videoUrl;
        }

        @Override
        public String getSSoScope() {
            return "api.full";
        }

        @Override
        public String getTokenStorePrefix() {
            return "dev";
        }
}
