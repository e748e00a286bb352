package com.npaw.plugin;

/**
 * The plugin's version, sent with every event and config request.
 */
public class PluginInfo {
    public static String getVersion() {
        return "2.0.0-android";
    }
}
