// Stand-in for the Cast Companion Library's configuration.
package com.google.android.libraries.cast.companionlibrary.cast;

import java.util.Locale;

public class CastConfiguration {
    private final String applicationId;

    private CastConfiguration(Builder builder) {
        applicationId = builder.applicationId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public static class Builder {
        private final String applicationId;

        public Builder(String applicationId) {
            this.applicationId = applicationId;
        }

        /** The enable switches: no device here needs them. */
        public Builder enableAutoReconnect() { return this; }
        public Builder enableCaptionsPreference() { return this; }
        public Builder enableDebug() { return this; }
        public Builder enableLockScreen() { return this; }
        public Builder enableNotification() { return this; }

        /**
         * These settings are dropped too: only the application id reaches the built configuration,
         * while the library's configuration keeps each of them.
         */
        public Builder setCastControllerImmersive(boolean immersive) { return this; }

        public Builder setLaunchOptions(boolean relaunch, Locale locale) { return this; }

        public Builder setNextPrevVisibilityPolicy(int policy) { return this; }

        /** In seconds: the app's own controls seek, not the library's. */
        public Builder setForwardStep(int seconds) {
            return this;
        }

        public CastConfiguration build() {
            return new CastConfiguration(this);
        }
    }
}
