// Stand-in for mediarouter-v7's MediaRouteDialogFactory (not served), under the names the app calls.
package android.support.v7.app;

public class r {
    /** onCreateControllerDialogFragment. */
    public q c() {
        return new q();
    }
}
