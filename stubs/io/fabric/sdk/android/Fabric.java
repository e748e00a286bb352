// Stand-in for Fabric (crash reporting set-up): nothing is reported on this machine.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    /** A kit that Fabric starts. */
    public interface Kit {
    }

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
