// Stand-in for Google Tag Manager's DataLayer, under the names the app calls. The default
// container has no tags, so a pushed event fires nothing.
package com.google.android.gms.tagmanager;

import java.util.HashMap;
import java.util.Map;

public class c {
    /** pushEvent. */
    public void a(String event, Map<String, Object> update) {
    }

    /** mapOf: keys and values in turn. */
    public static Map<String, Object> a(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
