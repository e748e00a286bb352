// Stand-in for Google Tag Manager's TagManager entry point, under the names the app calls. The
// container is the default one that ships as a raw resource; nothing is fetched.
package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.io.InputStream;

public class d {
    private final Context context;

    private d(Context context) {
        this.context = context.getApplicationContext();
    }

    /** getInstance. */
    public static d a(Context context) {
        return new d(context);
    }

    /** loadContainerPreferNonDefault: opens the default container resource. */
    public PendingResult<b> a(String containerId, int defaultContainerResource) {
        boolean loaded;
        try {
            InputStream in = context.getResources().openRawResource(defaultContainerResource);
            loaded = in.read() != -1;
            in.close();
        } catch (IOException e) {
            loaded = false;
        }
        return new PendingResult<b>(new b(new a(containerId), new Status(loaded)));
    }
}
