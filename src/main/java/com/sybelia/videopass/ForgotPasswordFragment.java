/*
 * A password-reset form page. The send button, or the keyboard's Done action, submits the text in
 * user_text to VideoPassModel.requestPasswordReset. On a successful reply the form side is swapped
 * for the completed side, the right side is dimmed, and a success text built from the entered
 * value is shown as HTML. The link button opens the reset page in a browser. rootView is set in
 * onCreateView and used by every handler and by the request callback afterwards.
 */
package com.sybelia.videopass;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlenex.extendedandroidasynchttp.CompletionListener;

public class ForgotPasswordFragment extends Fragment implements View.OnClickListener {

    private View rootView;

    private class ForgotPasswordEditorListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int id, KeyEvent evt) {
            if (id == EditorInfo.IME_ACTION_DONE) {
                sendNewPassword();
            }
            // Returning false leaves the action unconsumed, so the system's default handling of
            // Done still runs.
            return false;
        }
    }

    private void sendNewPassword() {
        // The application context is passed, so the request does not hold the activity.
        VideoPassModel.getInstance().requestPasswordReset(getActivity().getApplicationContext(),
                ((TextView) rootView.findViewById(R.id.user_text)).getText().toString(),
                new CompletionListener() {

                    @Override
                    public void onComplete(boolean success, Throwable error, Object response) {
                        // The error shows for a failed request or a response code of 1; any other
                        // reply switches to the completed state.
                        if (!success || VideoPassModel.getInstance().getLastResponseCode() == 1) {
                            rootView.findViewById(R.id.send_new_password_error).setVisibility(View.VISIBLE);
                        } else {
                            rootView.findViewById(R.id.send_new_password_error).setVisibility(View.GONE);
                            // Half opacity dims the right side, while the left form is swapped for
                            // the completed panel.
                            rootView.findViewById(R.id.Login_forgot_password_right_side).setAlpha(.5f);
                            rootView.findViewById(R.id.Login_forgot_password_left_side).setVisibility(View.GONE);
                            rootView.findViewById(R.id.Login_forgot_password_completed_left_side).setVisibility(View.VISIBLE);
                            TextView mForgotDescription = (TextView) ForgotPasswordFragment.this.rootView.findViewById(R.id.forgotten_password_success1);
                            // The entered text is formatted into the success string resource, and
                            // Html.fromHtml renders any markup in the result.
                            mForgotDescription.setText(Html.fromHtml(String.format(
                                    ForgotPasswordFragment.this.getString(R.string.forgotten_password_success1),
                                    ((EditText) ForgotPasswordFragment.this.rootView.findViewById(R.id.user_text)).getText())));
                        }
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout parameters from the XML are not
        // applied.
        rootView = inflater.inflate(R.layout.viewpager_forgot_password, null);
        rootView.findViewById(R.id.send_new_password_button).setOnClickListener(this);
        rootView.findViewById(R.id.login_forgot_password_link).setOnClickListener(this);
        EditText mNewPasswordText = (EditText) rootView.findViewById(R.id.user_text);
        mNewPasswordText.setOnEditorActionListener(new ForgotPasswordEditorListener());
        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_new_password_button:
                sendNewPassword();
                break;
            case R.id.login_forgot_password_link:
                // Opens the reset page with the standard VIEW action, so an installed browser
                // handles it.
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://secure.racingportal.example/en/user/password/forgotpass")));
                break;
            default:
                break;
        }
    }
}
