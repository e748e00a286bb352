package com.sybelia.videopass.videocast;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.p;
import android.support.v7.app.q;
import android.support.v7.app.r;
import android.support.v7.c.f;
import android.support.v7.c.g;
import android.view.View;
import android.widget.TextView;

import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.sybelia.videopass.R;

public class CastDialogFactory extends r {

    @Override
    public q c() {
        return new CastDialogFragment();
    }

    public static class CastDialog extends p {

        private g mediaRouter;
        private g.a routeCallback;

        public CastDialog(Context context) {
            // Theme 0 leaves the choice of theme to the superclass.
            this(context, 0);
        }

        public CastDialog(Context context, int theme) {
            super(context, theme);
            mediaRouter = g.a(getContext());
            routeCallback = new MediaRouterCallback();
        }

        /**
         * Needs the layout from onCreate in place; it also runs on route callbacks, so it must
         * stay safe to repeat.
         */
        private void updateDeviceInfo() {
            TextView deviceNameText = (TextView) findViewById(R.id.textView_device_name);
            deviceNameText.setText(VideoCastManager.A().i());

            TextView deviceTypeText = (TextView) findViewById(R.id.textView_device_type);
            deviceTypeText.setText(mediaRouter.c().c());
        }

        protected void onDisconnectClicked() {
            // The dialog is dismissed whether or not the disconnect branch runs.
            if (mediaRouter.c().f()) {
                mediaRouter.a(2);
            }
            dismiss();
        }

        @Override
        public void onAttachedToWindow() {
            super.onAttachedToWindow();
            // The same routeCallback is passed again in onDetachedFromWindow, keeping the two
            // calls paired over the window lifetime.
            mediaRouter.a(f.a, routeCallback, 2);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_cast);

            // Called after setContentView, because the text views must exist before they are
            // filled.
            updateDeviceInfo();

            findViewById(R.id.btn_disconnect).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDisconnectClicked();
                }
            });
        }

        @Override
        public void onDetachedFromWindow() {
            mediaRouter.a(routeCallback);
            super.onDetachedFromWindow();
        }

        private final class MediaRouterCallback extends g.a {

            @Override
            public void c(g router, g.f route) {
                updateDeviceInfo();
            }

            @Override
            public void e(g router, g.f route) {
                updateDeviceInfo();
            }

            /**
             * Deliberately empty: this route event needs no refresh of the shown device details.
             */
            @Override
            public void f(g router, g.f route) {
            }

        }


    }

    public static class CastDialogFragment extends q {

        public CastDialogFragment() {
            b(true);
        }

        @Override
        public p a(Context context, Bundle savedInstanceState) {
            // Both factory methods build the same CastDialog; this one uses the given context, the
            // other uses k().
            return new CastDialog(context);
        }

        @Override
        public Dialog c(Bundle savedInstanceState) {
            return new CastDialog(k());
        }
    }
}
