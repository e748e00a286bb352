/*
 * Robolectric tests of login on MainActivity against the local platform server, which must grant a
 * pass before a user gets in. They cover password and Facebook login, the error texts, and a
 * remembered login across a simulated process restart. They also cover a login ended by the server
 * before a restart, and the forgot-password page in its success and error states.
 */
package com.sybelia.videopass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


@RunWith(RobolectricTestRunner.class)
public class LoginTest extends PlatformTest {
    @Test
    public void aUserWithPermissionLogsInAndSeesTheName() throws Exception {
        server.grantPass("rider@mail.example");
        MainActivity main = AppHost.launchToMain();

        AppHost.submitLogin(main, "rider@mail.example", "pitlane", false);

        assertEquals(View.GONE, main.findViewById(R.id.loging_layout).getVisibility());
        assertEquals("Ana", AppHost.text(main, R.id.username_text));
    }

    @Test
    public void aWrongPasswordOrAUserWithoutPermissionStaysOnTheForm() throws Exception {
        MainActivity main = AppHost.launchToMain();
        // Correct credentials without a pass keep the form open and show the server's permission
        // message.
        AppHost.submitLogin(main, "rider@mail.example", "pitlane", false);
        assertEquals(View.VISIBLE, main.findViewById(R.id.loging_layout).getVisibility());
        assertEquals("User does not have required permissions", AppHost.text(main, R.id.login_error_text));

        // A wrong password shows the app's own login_error string instead.
        AppHost.submitLogin(main, "rider@mail.example", "wrong", false);
        assertEquals(View.VISIBLE, main.findViewById(R.id.loging_layout).getVisibility());
        assertEquals(main.getString(R.string.login_error), AppHost.text(main, R.id.login_error_text));

        // The guest account has no pass either.
        AppHost.submitLogin(main, "guest@mail.example", "guest", false);
        assertEquals(View.VISIBLE, main.findViewById(R.id.loging_layout).getVisibility());
        assertEquals("User does not have required permissions", AppHost.text(main, R.id.login_error_text));

        // Granting the pass lets the same form succeed without reopening it.
        server.grantPass("rider@mail.example");
        AppHost.submitLogin(main, "rider@mail.example", "pitlane", false);
        assertEquals(View.GONE, main.findViewById(R.id.loging_layout).getVisibility());
    }

    @Test
    public void facebookLogInUsesTheSignedInProfile() throws Exception {
        server.grantPass("rider@mail.example");
        MainActivity main = AppHost.launchToMain();
        // The profile is set statically on LoginManager before the click and cleared in finally,
        // so it does not carry into other tests. Its first name is the one shown afterwards.
        LoginManager.setProfile(new JSONObject().put("id", "9001").put("uid", 101).put("first_name", "Ana").put("username", "ana"));
        try {
            main.findViewById(R.id.login_facebook_button).performClick();
            AppHost.idleFor(1500);
        } finally {
            LoginManager.setProfile(null);
        }

        assertEquals(View.GONE, main.findViewById(R.id.loging_layout).getVisibility());
        assertEquals("Ana", AppHost.text(main, R.id.username_text));
    }

    @Test
    public void aRememberedLoginIsRestoredAtTheNextStart() throws Exception {
        server.grantPass("rider@mail.example");
        MainActivity main = AppHost.launchToMain();
        // True asks for the login to be remembered, so after restartProcess a fresh MainActivity
        // must show the user without logging in again.
        AppHost.submitLogin(main, "rider@mail.example", "pitlane", true);

        AppHost.restartProcess();
        MainActivity next = AppHost.launchToMain();

        assertEquals(View.GONE, next.findViewById(R.id.loging_layout).getVisibility());
        assertEquals("Ana", AppHost.text(next, R.id.username_text));
    }

    @Test
    public void aRestartWithAWithdrawnLoginGoesBackToTheSplash() throws Exception {
        server.grantPass("rider@mail.example");
        Intent mainIntent = AppHost.launchToMainIntent(new Intent(Intent.ACTION_MAIN));
        // Built through a controller so the test can drive the lifecycle steps itself.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup();
        AppHost.submitLogin(main.get(), "rider@mail.example", "pitlane", false);
        // The server ends logins after this activity has logged in.
        server.endLogins();

        // Stopping and restarting the activity must lead it to start the splash screen and finish
        // itself, because the login was withdrawn.
        main.pause().stop().restart().start().resume();
        AppHost.idleFor(1500);

        assertEquals(SplashActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void forgotPasswordSendsTheAddressOrShowsTheError() throws Exception {
        MainActivity main = AppHost.launchToMain();
        main.findViewById(R.id.login_forgot_password_page_link).performClick();
        AppHost.idleFor(200);
        // The pager must move to page 1, the forgot-password form.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.login_view_pager)).getCurrentItem());

        ((android.widget.TextView) main.findViewById(R.id.user_text)).setText("nobody@mail.example");
        // An address the server does not know shows the error view.
        main.findViewById(R.id.send_new_password_button).performClick();
        AppHost.idleFor(1000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.send_new_password_error).getVisibility());

        ((android.widget.TextView) main.findViewById(R.id.user_text)).setText("rider@mail.example");
        // A known address shows the completed view, whose text names the address.
        main.findViewById(R.id.send_new_password_button).performClick();
        AppHost.idleFor(1000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.Login_forgot_password_completed_left_side).getVisibility());
        assertTrue(AppHost.text(main, R.id.forgotten_password_success1).contains("rider@mail.example"));

        // Back on the forgot-password page returns the pager to page 0 rather than closing the
        // activity.
        main.onBackPressed();
        assertEquals(0, ((ViewPager) main.findViewById(R.id.login_view_pager)).getCurrentItem());
    }

    @Test
    public void aFailedForgotPasswordRequestShowsTheError() throws Exception {
        MainActivity main = AppHost.launchToMain();
        main.findViewById(R.id.login_forgot_password_page_link).performClick();
        // Pointing the account host property at a path under /gone makes the request fail, so the
        // error shows and the completed view stays gone.
        System.setProperty("videopass.account.host", server.getAddress() + "/gone");

        ((android.widget.TextView) main.findViewById(R.id.user_text)).setText("rider@mail.example");
        main.findViewById(R.id.send_new_password_button).performClick();
        AppHost.idleFor(1000);

        assertEquals(View.VISIBLE, main.findViewById(R.id.send_new_password_error).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.Login_forgot_password_completed_left_side).getVisibility());
    }
}
