/*
 * Supplies the media route button with a custom controller dialog for the active cast route. The
 * factory returns CastDialogFragment, which builds a CastDialog showing the cast device's name and
 * the selected route's description. The dialog registers a MediaRouter callback while it is
 * attached to a window and refreshes its two text views when a route changes or is unselected. Its
 * disconnect button unselects the current route and closes the dialog.
 */
package com.sybelia.videopass.videocast;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.MediaRouteControllerDialog;
import android.support.v7.app.MediaRouteControllerDialogFragment;
import android.support.v7.app.MediaRouteDialogFactory;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.View;
import android.widget.TextView;

import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.sybelia.videopass.R;

public class CastDialogFactory extends MediaRouteDialogFactory {

    @Override
    public MediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
        return new CastDialogFragment();
    }

    /**
     * Reads its device name from the shared VideoCastManager and its route details from the
     * MediaRouter singleton, not from the route it was opened for.
     */
    public static class CastDialog extends MediaRouteControllerDialog {

        private MediaRouter mediaRouter;
        private MediaRouter.Callback routeCallback;

        public CastDialog(Context context) {
            // Theme 0 passes the choice on to the parent dialog's own handling of a zero theme.
            this(context, 0);
        }

        public CastDialog(Context context, int theme) {
            super(context, theme);
            mediaRouter = MediaRouter.getInstance(getContext());
            // One callback instance is kept, so the same object that is added on attach can be
            // removed on detach.
            routeCallback = new MediaRouterCallback();
        }

        /**
         * Uses findViewById, so it only works once onCreate has set the dialog_cast layout; route
         * callbacks can only arrive after attach, which is later.
         */
        private void updateDeviceInfo() {
            TextView deviceNameText = (TextView) findViewById(R.id.textView_device_name);
            deviceNameText.setText(VideoCastManager.getInstance().getDeviceName());

            TextView deviceTypeText = (TextView) findViewById(R.id.textView_device_type);
            deviceTypeText.setText(mediaRouter.getSelectedRoute().getDescription());
        }

        protected void onDisconnectClicked() {
            // Unselects only while the selected route still reports itself selected; the dialog is
            // dismissed in both cases.
            if (mediaRouter.getSelectedRoute().isSelected()) {
                mediaRouter.unselect(2);
            }
            dismiss();
        }

        @Override
        public void onAttachedToWindow() {
            super.onAttachedToWindow();
            // Registered on attach and removed on detach, so route updates reach the text views
            // only while the dialog is on screen.
            mediaRouter.addCallback(MediaRouteSelector.EMPTY, routeCallback, 2);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_cast);

            // Fills the text views right after the layout is set, so the dialog opens with current
            // values instead of waiting for a route event.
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
            // The callback is removed before super runs, so no update can reach views that are
            // being torn down.
            mediaRouter.removeCallback(routeCallback);
            super.onDetachedFromWindow();
        }

        private final class MediaRouterCallback extends MediaRouter.Callback {

            @Override
            public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
                updateDeviceInfo();
            }

            @Override
            public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
                updateDeviceInfo();
            }

            /**
             * Volume changes are ignored: the dialog shows no volume, so there is nothing to
             * refresh.
             */
            @Override
            public void onRouteVolumeChanged(MediaRouter router, MediaRouter.RouteInfo route) {
            }

        }


    }

    public static class CastDialogFragment extends MediaRouteControllerDialogFragment {

        public CastDialogFragment() {
            // Lets the user dismiss the dialog with back or by touching outside it.
            setCancelable(true);
        }

        @Override
        public MediaRouteControllerDialog onCreateControllerDialog(Context context, Bundle savedInstanceState) {
            // Both factory methods build the same CastDialog; this one uses the given context, the
            // other uses getActivity().
            return new CastDialog(context);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Overrides the fragment's standard dialog hook, so the fragment shows a CastDialog
            // built from the hosting activity.
            return new CastDialog(getActivity());
        }
    }
}
