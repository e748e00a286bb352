// Stand-in for mediarouter-v7's MediaRouteControllerDialog (not served): a plain dialog.
package android.support.v7.app;

import android.app.Dialog;
import android.content.Context;

public class MediaRouteControllerDialog extends Dialog {
    public MediaRouteControllerDialog(Context context, int theme) {
        super(context, theme);
    }
}
