// Stand-in for Google Tag Manager's TagManager: one data layer per process. The container is the
// default one that ships as a raw resource; nothing is fetched. A container that does not parse as
// JSON fails to load.
package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import standin.HttpForms;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;

public class TagManager {
    private static final DataLayer dataLayer = new DataLayer();
    private final Context context;

    private TagManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static TagManager getInstance(Context context) {
        return new TagManager(context);
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }

    /** Opens and parses the default container resource. */
    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResource) {
        boolean loaded;
        try (InputStream in = context.getResources().openRawResource(defaultContainerResource)) {
            new JSONObject(new String(HttpForms.readAll(in), "UTF-8"));
            loaded = true;
        } catch (IOException | JSONException e) {
            loaded = false;
        }
        return new PendingResult<ContainerHolder>(new ContainerHolder(new Container(), new Status(loaded)));
    }
}
