// Stand-in for Google Tag Manager's Container, under the names the app calls: it keeps the
// function-call macro and tag callbacks registered on it.
package com.google.android.gms.tagmanager;

import java.util.HashMap;
import java.util.Map;

public class a {
    private final Map<String, a_2> macros = new HashMap<String, a_2>();
    private final Map<String, b> tags = new HashMap<String, b>();

    a() {
    }

    /** registerFunctionCallMacroCallback. */
    public void a(String name, a_2 callback) {
        macros.put(name, callback);
    }

    /** registerFunctionCallTagCallback. */
    public void a(String name, b callback) {
        tags.put(name, callback);
    }

    /** FunctionCallMacroCallback. */
    public interface a_2 {
        Object a(String functionName, Map<String, Object> parameters);
    }

    /** FunctionCallTagCallback. */
    public interface b {
        void a(String tagName, Map<String, Object> parameters);
    }
}
