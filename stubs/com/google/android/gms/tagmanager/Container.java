// Stand-in for Google Tag Manager's Container: it keeps the function-call macro and tag callbacks
// registered on it.
package com.google.android.gms.tagmanager;

import java.util.HashMap;
import java.util.Map;

public class Container {
    /**
     * Registered callbacks are only kept in these maps; Tag Manager calls them when the container
     * evaluates a macro or fires a tag.
     */
    private final Map<String, FunctionCallMacroCallback> macros = new HashMap<String, FunctionCallMacroCallback>();
    private final Map<String, FunctionCallTagCallback> tags = new HashMap<String, FunctionCallTagCallback>();

    Container() {
    }

    public void registerFunctionCallMacroCallback(String name, FunctionCallMacroCallback callback) {
        macros.put(name, callback);
    }

    public void registerFunctionCallTagCallback(String name, FunctionCallTagCallback callback) {
        tags.put(name, callback);
    }

    public interface FunctionCallMacroCallback {
        Object getValue(String functionName, Map<String, Object> parameters);
    }

    public interface FunctionCallTagCallback {
        void execute(String tagName, Map<String, Object> parameters);
    }
}
