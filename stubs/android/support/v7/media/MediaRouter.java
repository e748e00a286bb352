// Stand-in for mediarouter-v7's MediaRouter (not served), under the names the app calls. Its one
// route is the cast device of the VideoCastManager stand-in.
package android.support.v7.c;

import android.content.Context;

import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

import java.util.ArrayList;
import java.util.List;

public class g {
    private static g instance;
    private final List<a> callbacks = new ArrayList<a>();

    /** getInstance. */
    public static g a(Context context) {
        if (instance == null) {
            instance = new g();
        }
        return instance;
    }

    /** getSelectedRoute. */
    public f c() {
        return new f();
    }

    /** unselect: the device disconnects. */
    public void a(int reason) {
        VideoCastManager.A().disconnectDevice();
        for (a callback : new ArrayList<a>(callbacks)) {
            callback.c(this, c());
        }
    }

    /** addCallback. */
    public void a(android.support.v7.c.f selector, a callback, int flags) {
        callbacks.add(callback);
    }

    /** removeCallback. */
    public void a(a callback) {
        callbacks.remove(callback);
    }

    /** MediaRouter.Callback. */
    public abstract static class a {
        /** onRouteUnselected. */
        public void c(g router, f route) {
        }

        /** onRouteChanged. */
        public void e(g router, f route) {
        }

        /** onRouteVolumeChanged. */
        public void f(g router, f route) {
        }
    }

    /** MediaRouter.RouteInfo. */
    public static class f {
        /** The route's description. */
        public String c() {
            return isSelectedRoute() ? "Cast device" : "This device";
        }

        /** isSelected. */
        public boolean f() {
            return isSelectedRoute();
        }

        private boolean isSelectedRoute() {
            return VideoCastManager.A().f();
        }
    }
}
