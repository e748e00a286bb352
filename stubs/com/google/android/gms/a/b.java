// Stand-in for GCM's obfuscated client entry, under the names the app calls.
package com.google.android.gms.a;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class b {
    private final GoogleCloudMessaging gcm;

    private b(Context context) {
        gcm = GoogleCloudMessaging.getInstance(context);
    }

    /** getInstance. */
    public static b a(Context context) {
        return new b(context);
    }

    /** getMessageType. */
    public String a(Intent intent) {
        return gcm.getMessageType(intent);
    }
}
