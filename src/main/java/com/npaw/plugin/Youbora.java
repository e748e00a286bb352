package com.npaw.plugin;

import android.content.Context;

import com.npaw.plugin.controller.EventSender;
import com.npaw.plugin.player.EventDispatcher;
import com.npaw.plugin.player.PlayerAdapter;
import com.npaw.plugin.player.PlayerAdapterFactoryImpl;
import com.npaw.plugin.utils.DeviceInfo;
import com.npaw.plugin.utils.YouboraLog;

/**
 * The plugin's entry: it keeps the account, user and context, and for each stream creates the
 * player's adapter and joins its events to the event sender.
 */
public class Youbora {
    private static String system;
    private static String user;
    private static Context context;
    private static PlayerAdapter adapter;
    private static PlayerData data;
    // The stream's player, kept after stop() so that resume() can report the same stream again.
    private static Object player;
    private static boolean resumed;

    /** The account code, the user and the context. */
    public static void init(String accountCode, String userName, Context appContext) {
        system = accountCode;
        user = userName;
        context = appContext;
    }

    /** Starts reporting a stream played by the given player. */
    public static void start(Object streamPlayer, PlayerData playerData) {
        stop();
        player = streamPlayer;
        data = playerData;
        report(false);
    }

    /** Creates the adapter of the kept player and joins its events to the event sender. */
    private static void report(boolean resume) {
        data.setContext(context);
        resumed = resume;
        // Each listener keeps the adapter it was made for; stop() may clear the field meanwhile.
        final PlayerAdapter streamAdapter = new PlayerAdapterFactoryImpl().createAdapter(player, data);
        adapter = streamAdapter;
        if (adapter == null) {
            YouboraLog.logInfo("No adapter for " + player);
            return;
        }
        final EventSender sender = EventSender.getInstance();
        sender.setOptions(data);
        // The config request carries the account code as its system code.
        sender.initialize(system, null);
        final PlayerData streamData = data;
        adapter.setStartListener(new EventDispatcher.StartListener() {
            public void onStart() {
                sender.sendStart(system, user, streamData, new DeviceInfo(context), false, resumed);
            }
        });
        adapter.setJoinListener(new EventDispatcher.JoinListener() {
            public void onJoin(long joinTime) {
                sender.sendJoinTime(joinTime, streamAdapter.getPlayheadPosition());
            }
        });
        adapter.setTickListener(new EventDispatcher.TickListener() {
            public void onTick() {
                sender.sendPing("-1", String.valueOf(streamAdapter.getPlayheadPosition() / 1000.0));
            }
        });
        adapter.setPauseListener(new EventDispatcher.PauseListener() {
            public void onPause() {
                sender.sendPause();
            }
        });
        adapter.setResumeListener(new EventDispatcher.ResumeListener() {
            public void onResume() {
                sender.sendResume();
            }
        });
        adapter.setSeekListener(new EventDispatcher.SeekListener() {
            public void onSeek(long lastPosition, long newPosition) {
                sender.sendSeek(Math.abs(newPosition - lastPosition), newPosition);
            }
        });
        adapter.setBufferUnderrunListener(new EventDispatcher.BufferUnderrunListener() {
            public void onBufferUnderrun(long totalDuration, long lastPosition) {
                sender.sendBufferUnderrun(totalDuration, lastPosition);
            }
        });
        adapter.setErrorListener(new EventDispatcher.ErrorListener() {
            public void onError(String errorCode, String errorMessage) {
                sender.sendError(system, user, streamData, new DeviceInfo(context), errorCode, errorMessage);
            }
        });
        // A completion is followed by the adapter's stop, which sends the one stop.
        adapter.setStopListener(new EventDispatcher.StopListener() {
            public void onStop() {
                sender.sendStop();
            }
        });
    }

    /** Stops reporting the current stream. */
    public static void stop() {
        if (adapter != null) {
            adapter.cancelTasks();
            EventSender.getInstance().sendStop();
            adapter = null;
        }
    }

    /** Resumes reporting after the app comes back: a stream stopped by stop() starts again, resumed. */
    public static void resume() {
        if (adapter != null) {
            resumed = true;
            adapter.startChecks();
        } else if (player != null) {
            report(true);
        }
    }
}
