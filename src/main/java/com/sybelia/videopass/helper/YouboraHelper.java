/*
 * Static wrapper over the Youbora plugin: initPlugin sets it up with the application context,
 * createSession starts monitoring a player with metadata from createSessionData, and stopSession
 * and resumeSession forward straight to the plugin.
 */
package com.sybelia.videopass.helper;

import android.content.Context;

import com.sybelia.videopass.LanguageCodes;
import com.sybelia.videopass.TagLogger;
import com.npaw.plugin.Youbora;
import com.npaw.plugin.PlayerData;

import java.util.HashMap;

public class YouboraHelper {

    private static final String TAG = YouboraHelper.class.getSimpleName();

    /**
     * Builds the PlayerData with an empty extra map, the current language code and streamer type
     * app; the user argument goes to the constructor, while the media id is what setUsername
     * receives.
     */
    private static PlayerData createSessionData(String user, boolean isLive, String title, String mediaId) {
        PlayerData playerData = new PlayerData(user, isLive, new HashMap());
        playerData.setTitle(title);
        playerData.setLanguage(LanguageCodes.getLanguageCode());
        playerData.setStreamerType("app");
        playerData.setUsername(mediaId);
        return playerData;
    }

    public static void stopSession() {
        Youbora.stop();
    }

    public static void initPlugin(Context applicationContext) {
        Youbora.init("YOUR_ACCOUNT_CODE", "", applicationContext);
    }

    public static void createSession(String account, boolean isLive, Object player, String title, String mediaId) {
        // Writes all four arguments through TagLogger.logError before the plugin starts, so each
        // session start leaves a log line.
        TagLogger.logError(TAG, String.format("YouboraHelper.createSession[%b][%s][%s][%s]", isLive, title, mediaId, account));
        Youbora.start(player, createSessionData(account, isLive, title, mediaId));
    }

    public static void resumeSession() {
        Youbora.resume();
    }
}
