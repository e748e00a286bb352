/*
 * Base activity that checks the session again each time the activity is restarted after being
 * stopped. If the model then reports no app permissions, the activity opens SplashActivity and
 * finishes itself. The paused flag, set in onPause and cleared in onResume, limits that redirect
 * to an activity in the foreground. Subclasses can also call checkSession directly.
 */
package com.sybelia.videopass;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

public abstract class SessionCheckActivity extends FragmentActivity {

    private static final String tag = SessionCheckActivity.class.getSimpleName();

    /**
     * Starts true, so no redirect can happen before the first onResume.
     */
    private boolean paused = true;

    private void redirectToSplash(){
        // A response that comes back while the activity is paused or already finishing does not
        // redirect, so a background screen never opens the splash screen.
        if(!isFinishing() && !paused) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
    }

    private class SessionCheckCallback extends ErrorHandlingCallback{

        public SessionCheckCallback(Context context, String method, String tag) {
            super(context, method, tag);
        }

        @Override
        public void onComplete(boolean succeeded, Throwable throwable, Object o) {
            TagLogger.logWarning(tag, "responseReceived.ok = " + succeeded);

            if (succeeded) {
                TagLogger.logDebug(tag, "isValidSession: " + VideoPassModel.getInstance().hasAppPermissions());
                if (!VideoPassModel.getInstance().hasAppPermissions()) {
                    redirectToSplash();
                }
            } else {
                // Failed requests go to ErrorHandlingCallback's own handling instead of
                // redirecting.
                super.onComplete(succeeded, throwable, o);
            }
        }
    }

    protected void checkSession(){
        // check if there is a valid session
        VideoPassModel.getInstance().fetchSession(this, new SessionCheckCallback(this, "checkSession", tag));
    }

    @Override
    protected void onPause(){
        TagLogger.logWarning(tag, "onPause() was called");
        paused = true;
        super.onPause();
    }

    @Override
    protected void onRestart(){
        TagLogger.logWarning(tag, "onRestart");
        // onRestart runs before onResume, so the redirect happens only if the response arrives
        // after onResume has cleared paused.
        checkSession();

        super.onRestart();
    }

    @Override
    protected void onResume(){
        paused = false;
        super.onResume();
    }
}
