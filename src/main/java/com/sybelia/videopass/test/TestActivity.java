/*
 * Manual test screen whose buttons each start one VideoPassModel request and log its name.
 * onCreate first sets up the shared model with this context, stored preferences and the app's
 * version name, so every button press that follows uses that setup. Each request gets an
 * ErrorHandlingCallback whose onComplete only defers to the base class, so results and errors are
 * handled there and nothing here reads the response.
 */
package com.sybelia.videopass.test;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.sybelia.videopass.ErrorHandlingCallback;
import com.sybelia.videopass.R;
import com.sybelia.videopass.VideoPassModel;

public class TestActivity extends AppCompatActivity {

    private static final String TAG = TestActivity.class.getSimpleName();

    /**
     * Prints a separator before the action name, so each request's log lines start a visibly new
     * block in logcat.
     */
    private void logAction(String action) {
        logSeparator();
        Log.d(TAG, action);
    }

    /**
     * The model is given this activity as its client and loads preferences before any version is
     * set, and all of it runs from onCreate, so the setup is in place before a button can be
     * pressed.
     */
    private void loadVersionInfo() {
        VideoPassModel.getInstance().useClient(this);
        VideoPassModel.getInstance().loadPreferences(this);

        try {
            // The version name is used twice, as the user agent suffix and as the app version.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            VideoPassModel.getInstance().setUserAgentSuffix(versionName);
            VideoPassModel.getInstance().setAppVersion(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package lookup fails, only the suffix falls back to "unknown"; the app
            // version is left as it was.
            VideoPassModel.getInstance().setUserAgentSuffix("unknown");
        }
    }

    private void logSeparator() {
        Log.d(TAG, " \n ------------------------------------ \n");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        loadVersionInfo();
    }

    /**
     * Public, void and taking one View: the form Android requires for a handler named in a
     * layout's onClick attribute.
     */
    public void requestCheckSession(View view) {

        logAction("requestCheckSession");
        // The empty strings go to ErrorHandlingCallback unchanged; the override adds nothing
        // beyond calling super.
        VideoPassModel.getInstance().fetchSession(this, new ErrorHandlingCallback(this, "", "") {

            @Override
            public void onComplete(boolean success, Throwable t, Object response) {
                super.onComplete(success, t, response);
            }
        });
    }

    public void requestFavorites(View view) {

        logAction("requestFavorites");
        VideoPassModel.getInstance().fetchFavorites(this, new ErrorHandlingCallback(this, "", "") {

            @Override
            public void onComplete(boolean success, Throwable t, Object response) {
                super.onComplete(success, t, response);
            }
        });
    }

    public void requestLogin(View view) {

        logAction("requestLogin");
        // Fixed test credentials are sent each time the button is pressed.
        VideoPassModel.getInstance().login(this, "tester@mail.example", "PASSWORD_PLACEHOLDER", new ErrorHandlingCallback(this, "", "") {

            @Override
            public void onComplete(boolean success, Throwable t, Object response) {
                super.onComplete(success, t, response);
            }
        });
    }

    public void requestVideoOnDemand(View view) {

        logAction("requestVideoOnDemand");
        // A fixed id is requested each time, so repeated presses fetch the same item.
        VideoPassModel.getInstance().fetchDemand(this, 190147, new ErrorHandlingCallback(this, "", "") {

            @Override
            public void onComplete(boolean success, Throwable t, Object response) {
                super.onComplete(success, t, response);
            }
        });
    }

}
