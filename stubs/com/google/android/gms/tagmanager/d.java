// Stand-in for Google Tag Manager's TagManager entry point, under the names the app calls. The
// container is the default one that ships as a raw resource; nothing is fetched. A container
// that does not parse as JSON fails to load.
package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import standin.HttpForms;

import org.json.JSONException;
import org.json.JSONObject;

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

    /** loadContainerPreferNonDefault: opens and parses the default container resource. */
    public PendingResult<b> a(String containerId, int defaultContainerResource) {
        boolean loaded;
        try (InputStream in = context.getResources().openRawResource(defaultContainerResource)) {
            new JSONObject(new String(HttpForms.readAll(in), "UTF-8"));
            loaded = true;
        } catch (IOException | JSONException e) {
            loaded = false;
        }
        return new PendingResult<b>(new b(new a(), new Status(loaded)));
    }
}
