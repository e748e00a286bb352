// Stand-in for Google Tag Manager's DataLayer, under the names the app calls: it keeps the
// events pushed to it.
package com.google.android.gms.tagmanager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class c {
    private final List<Map<String, Object>> events = new ArrayList<Map<String, Object>>();

    /** pushEvent. */
    public void a(String event, Map<String, Object> update) {
        Map<String, Object> entry = new HashMap<String, Object>(update);
        entry.put("event", event);
        events.add(entry);
    }

    public List<Map<String, Object>> getEvents() {
        return events;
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
