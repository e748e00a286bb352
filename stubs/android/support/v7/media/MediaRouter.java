// Stand-in for mediarouter-v7's MediaRouter (not served). Its one route is the cast device of the
// VideoCastManager stand-in.
package android.support.v7.media;

import android.content.Context;

import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

import java.util.ArrayList;
import java.util.List;

public class MediaRouter {
    private static MediaRouter instance;
    private final List<Callback> callbacks = new ArrayList<Callback>();

    public static MediaRouter getInstance(Context context) {
        if (instance == null) {
            instance = new MediaRouter();
        }
        return instance;
    }

    public RouteInfo getSelectedRoute() {
        return new RouteInfo();
    }

    /** The device disconnects. */
    public void unselect(int reason) {
        VideoCastManager.getInstance().disconnectDevice();
        for (Callback callback : new ArrayList<Callback>(callbacks)) {
            callback.onRouteUnselected(this, getSelectedRoute());
        }
    }

    /**
     * Selector and flags are ignored, and a callback added twice is kept twice; the library
     * filters callbacks by selector and keeps one record per callback.
     */
    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        callbacks.add(callback);
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public abstract static class Callback {
        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteChanged(MediaRouter router, RouteInfo route) {
        }

        public void onRouteVolumeChanged(MediaRouter router, RouteInfo route) {
        }
    }

    public static class RouteInfo {
        public String getDescription() {
            return isSelected() ? "Cast device" : "This device";
        }

        public boolean isSelected() {
            return VideoCastManager.getInstance().isConnected();
        }
    }
}
