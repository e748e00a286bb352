// Stand-in for mediarouter-v7's MediaRouteButton (not served): a button that picks the cast
// device when one is available, and opens the controller dialog once connected.
package android.support.v7.app;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

public class MediaRouteButton extends Button {
    private MediaRouteDialogFactory dialogFactory = new MediaRouteDialogFactory();

    public MediaRouteButton(Context context) {
        this(context, null);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Cast");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
    }

    public void setDialogFactory(MediaRouteDialogFactory factory) {
        dialogFactory = factory;
    }

    public boolean showDialog() {
        VideoCastManager manager = VideoCastManager.getInstance();
        if (!manager.isAnyRouteAvailable()) {
            return false;
        }
        if (!manager.isConnected()) {
            // Selects the one device directly, while mediarouter's button opens its chooser dialog
            // at this point.
            manager.selectDevice();
            return true;
        }
        dialogFactory.onCreateControllerDialogFragment().show(((FragmentActivity) getContext()).getSupportFragmentManager(), "MediaRouteControllerDialog");
        return true;
    }
}
