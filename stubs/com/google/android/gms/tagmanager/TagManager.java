// Stand-in for Google Tag Manager's TagManager: one data layer per process.
package com.google.android.gms.tagmanager;

import android.content.Context;

public class TagManager {
    private static TagManager instance;
    private final c dataLayer = new c();

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager();
        }
        return instance;
    }

    public c getDataLayer() {
        return dataLayer;
    }
}
