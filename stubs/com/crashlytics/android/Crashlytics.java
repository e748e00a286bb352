// Stand-in for Crashlytics (crash reporting): a kit that does nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Fabric;

public class Crashlytics implements Fabric.Kit {
}
