// Stand-in for the Cast Companion Library's Utils, under the names the app calls.
package com.google.android.libraries.cast.companionlibrary.a;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.cast.c;

import java.util.HashMap;
import java.util.Map;

public class d {
    private static final Map<String, c> MEDIA = new HashMap<String, c>();

    /** MediaInfo to a bundle. */
    public static Bundle a(c info) {
        Bundle bundle = new Bundle();
        if (info != null) {
            bundle.putString("contentId", info.getContentId());
            MEDIA.put(info.getContentId(), info);
        }
        return bundle;
    }

    /** A bundle back to its MediaInfo. */
    public static c a(Bundle bundle) {
        return bundle == null ? null : MEDIA.get(bundle.getString("contentId"));
    }

    /** Shows a toast. */
    public static void a(Context context, int resourceId) {
        Toast.makeText(context, context.getString(resourceId), Toast.LENGTH_SHORT).show();
    }
}
