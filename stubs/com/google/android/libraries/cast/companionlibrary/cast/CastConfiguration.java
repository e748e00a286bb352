// Stand-in for the Cast Companion Library's configuration, under the names the app calls.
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

        /** The enable switches (reconnect, captions, debug, lock screen, notification): no device here needs them. */
        public Builder b() { return this; }
        public Builder c() { return this; }
        public Builder d() { return this; }
        public Builder e() { return this; }
        public Builder f() { return this; }

        /** Immersive controller. */
        public Builder a(boolean immersive) { return this; }

        /** Launch options. */
        public Builder a(boolean relaunch, Locale locale) { return this; }

        /** Next and previous buttons' visibility policy. */
        public Builder a(int policy) { return this; }

        /** Forward step in seconds: the app's own controls seek, not the library's. */
        public Builder b(int seconds) {
            return this;
        }

        public CastConfiguration a() {
            return new CastConfiguration(this);
        }
    }
}
