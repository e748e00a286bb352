// Stand-in for Google Tag Manager's DataLayer. The default container has no tags, so a pushed
// event fires nothing.
package com.google.android.gms.tagmanager;

import java.util.HashMap;
import java.util.Map;

public class DataLayer {
    public void pushEvent(String event, Map<String, Object> update) {
    }

    /** Keys and values in turn. */
    public static Map<String, Object> mapOf(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
