// Stand-in for Firebase Remote Config (firebase-config, not served by any registry): only the members this app
// calls.
package com.google.firebase.remoteconfig;

/** The settings only throttle fetches from the config server, and there is none here: they hold nothing. */
public class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {
        /**
         * In this stub the value is ignored, even a negative one; Firebase throws
         * IllegalArgumentException for a negative one.
         */
        public Builder setMinimumFetchIntervalInSeconds(long duration) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
