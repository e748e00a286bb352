// Stand-in for mediarouter-v7's MediaRouteControllerDialogFragment (not served), under the names
// the app calls.
package android.support.v7.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

public class q extends DialogFragment {
    /** setCancelable. */
    public void b(boolean cancelable) {
        setCancelable(cancelable);
    }

    /** getActivity. */
    public FragmentActivity k() {
        return getActivity();
    }

    /** onCreateControllerDialog. */
    public p a(Context context, Bundle savedInstanceState) {
        return new p(context, 0);
    }

    /** onCreateDialog. */
    public Dialog c(Bundle savedInstanceState) {
        return a(getActivity(), savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return c(savedInstanceState);
    }
}
