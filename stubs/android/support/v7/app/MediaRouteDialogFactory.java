// Stand-in for mediarouter-v7's MediaRouteDialogFactory (not served).
package android.support.v7.app;

public class MediaRouteDialogFactory {
    public MediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
        return new MediaRouteControllerDialogFragment();
    }
}
