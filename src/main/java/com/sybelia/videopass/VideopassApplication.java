/*
 * Runs once when the process starts. It registers Crashlytics with Fabric, then initializes
 * VideoCastManager with a single configuration.
 */
package com.sybelia.videopass;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.google.android.libraries.cast.companionlibrary.cast.CastConfiguration;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

public class VideopassApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		Fabric.with(this, new Crashlytics());

		// Enables the Cast notification, lock-screen controls, auto reconnect, the caption
		// preference and debug output, with an immersive controller and the device's default
		// locale.
		VideoCastManager.initialize(this,
				new CastConfiguration.Builder("YOUR_CAST_APP_ID")
						.enableNotification()
						.enableLockScreen()
						.enableAutoReconnect()
						.enableCaptionsPreference()
						.enableDebug().setCastControllerImmersive(true)
						.setLaunchOptions(false, Locale.getDefault())
						.setNextPrevVisibilityPolicy(2)
						.setForwardStep(10)
						.build());
	}
}
