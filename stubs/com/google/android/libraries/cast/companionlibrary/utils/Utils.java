// Stand-in for the Cast Companion Library's Utils.
package com.google.android.libraries.cast.companionlibrary.utils;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.cast.MediaInfo;

import java.util.HashMap;
import java.util.Map;

public class Utils {
    private static final Map<String, MediaInfo> MEDIA = new HashMap<String, MediaInfo>();

    /**
     * Unlike the library, which copies MediaInfo fields into the Bundle, this stub stores only the
     * content id and caches the object.
     */
    public static Bundle mediaInfoToBundle(MediaInfo info) {
        Bundle bundle = new Bundle();
        if (info != null) {
            bundle.putString("contentId", info.getContentId());
            MEDIA.put(info.getContentId(), info);
        }
        return bundle;
    }

    public static MediaInfo bundleToMediaInfo(Bundle bundle) {
        return bundle == null ? null : MEDIA.get(bundle.getString("contentId"));
    }

    public static void showToast(Context context, int resourceId) {
        Toast.makeText(context, context.getString(resourceId), Toast.LENGTH_SHORT).show();
    }
}
