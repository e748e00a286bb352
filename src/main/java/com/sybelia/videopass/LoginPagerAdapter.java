/*
 * Supplies the two pages of the login pager. Page 0 collects credentials or a Facebook profile,
 * sends them to the VideoPassModel login calls and handles the answer in LoginCallback, and its
 * link moves the pager to page 1. LoginCallback always hides the progress shown at the start of an
 * attempt, then either closes the login layout or shows an error on the form.
 */
package com.sybelia.videopass;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.sybelia.videopass.data.User;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * The pages of the login overlay: page 0 the login form, page 1 the forgotten password form.
 */
public class LoginPagerAdapter extends FragmentPagerAdapter {

    /**
     * Requires MainActivity for its support fragment manager; the form fragment also casts its
     * host to MainActivity.
     */
    public LoginPagerAdapter(MainActivity activity) {
        super(activity.getSupportFragmentManager());
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 gives the forgotten password page, which works because
        // getCount fixes the pages at two.
        return position == 0 ? new LoginFormFragment() : new ForgotPasswordFragment();
    }

    /**
     * E-mail and password, remember me, and Facebook log in. A user with the app's permissions
     * closes the overlay; any other answer stays on the form with its message.
     */
    public static class LoginFormFragment extends Fragment implements View.OnClickListener {
        /**
         * Kept from onCreateView so onClick can find the form's fields and error text.
         */
        private View rootView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.viewpager_login, container, false);
            ((CheckBox) rootView.findViewById(R.id.login_remember_me))
                    .setChecked(VideoPassModel.getInstance().isRemembered(getActivity()));
            // The fragment is the one click handler for all three controls; onClick tells them
            // apart by view id.
            rootView.findViewById(R.id.login_button).setOnClickListener(this);
            rootView.findViewById(R.id.login_facebook_button).setOnClickListener(this);
            rootView.findViewById(R.id.login_forgot_password_page_link).setOnClickListener(this);
            return rootView;
        }

        @Override
        public void onClick(View view) {
            final MainActivity activity = (MainActivity) getActivity();
            switch (view.getId()) {
                case R.id.login_button:
                    // The previous attempt's error is hidden before a new one starts.
                    rootView.findViewById(R.id.login_error_text).setVisibility(View.GONE);
                    // The remember choice is saved before the login request is sent.
                    VideoPassModel.getInstance().setRemember(activity,
                            ((CheckBox) rootView.findViewById(R.id.login_remember_me)).isChecked());
                    activity.setLoginProgressVisibility(View.VISIBLE);
                    VideoPassModel.getInstance().login(activity,
                            ((EditText) rootView.findViewById(R.id.login_user_text)).getText().toString(),
                            ((EditText) rootView.findViewById(R.id.login_password_text)).getText().toString(),
                            new LoginCallback(activity));
                    break;
                case R.id.login_facebook_button:
                    // The listener is registered before the Facebook flow starts; the profile
                    // comes back later through MainActivity, and only then is the model login made
                    // with the current access token.
                    activity.setResultListener(new MainActivity.JsonResultListener() {
                        @Override
                        public void onResult(JSONObject profile) {
                            activity.setLoginProgressVisibility(View.VISIBLE);
                            VideoPassModel.getInstance().loginWithFacebook(activity, profile,
                                    AccessToken.getCurrentAccessToken().getToken(), new LoginCallback(activity));
                        }
                    });
                    LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
                    break;
                case R.id.login_forgot_password_page_link:
                    ((ViewPager) activity.findViewById(R.id.login_view_pager)).setCurrentItem(1);
                    break;
                default:
                    break;
            }
        }

        private class LoginCallback extends ErrorHandlingCallback {
            private final MainActivity activity;

            LoginCallback(MainActivity activity) {
                super(activity, "login", "Login");
                this.activity = activity;
            }

            @Override
            public void onComplete(boolean success, Throwable error, Object result) {
                // Hidden first, so the progress shown by either login path goes away on every
                // outcome.
                activity.setLoginProgressVisibility(View.GONE);
                if (!success) {
                    // Failures go to ErrorHandlingCallback's default handling, which was given the
                    // service name "login".
                    super.onComplete(success, error, result);
                } else if (VideoPassModel.getInstance().hasAppPermissions()) {
                    activity.findViewById(R.id.loging_layout).setVisibility(View.GONE);
                    activity.showUsername();
                } else if (getView() != null) {
                    User user = VideoPassModel.getInstance().getSessionData();
                    TextView message = (TextView) getView().findViewById(R.id.login_error_text);
                    // The error message held on the session user wins; otherwise the generic
                    // login_error string is shown.
                    message.setText(user != null && user.getErrorMessage() != null ? user.getErrorMessage() : getString(R.string.login_error));
                    message.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
