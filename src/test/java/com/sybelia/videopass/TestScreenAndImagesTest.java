/*
 * Covers TestActivity's login button and two image views, the async one and the ETag one, against
 * the platform server. The first test finds the login button by its position in the content view,
 * then checks the server's request log and VideoPassModel. The image tests create views in a bare
 * Activity and load URLs from the server's images path. They wait with AppHost.idleUntil for a
 * bitmap or a listener call. The ETag tests share ETagImageStore state across views, which lets
 * them check revalidation and the progress bar of a cached image.
 */
package com.sybelia.videopass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.fenlenex.imageandroidasynchttp.widget.AsyncImageView;
import com.fenlenex.imageandroidasynchttp.widget.ETagImageStore;
import com.fenlenex.imageandroidasynchttp.widget.ETagImageView;
import com.sybelia.videopass.test.TestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class TestScreenAndImagesTest extends PlatformTest {
    @Test
    public void theTestScreensLoginButtonSendsTheLogin() throws Exception {
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        // The buttons sit in the first child of the content view, and the third child is the login
        // button. Reordering that layout changes which button gets clicked.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);

        buttons.getChildAt(2).performClick();
        AppHost.idleFor(1500);

        // The login goes to the url-encoded login path and creates a session, but grants no app
        // permissions.
        assertTrue(server.getRequests().contains("/en/videopassapp/login&url_encoded=1"));
        assertTrue(VideoPassModel.getInstance().getSessionData() != null);
        assertTrue(!VideoPassModel.getInstance().hasAppPermissions());
    }

    @Test
    public void anAsyncImageIsLoadedIntoTheCacheAndShown() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AsyncImageView image = new AsyncImageView(activity, null);
        String url = server.getAddress() + "/images/1001.png";

        image.setImageUrl(url);
        // Waits up to 5 seconds for the drawable to become a bitmap.
        AppHost.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable, 5000);

        // The served image is 16 pixels wide, and loading it writes at least one file to the cache
        // directory.
        assertEquals(16, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertTrue(activity.getCacheDir().list().length > 0);
    }

    @Test
    public void anETagImageIsRevalidatedAndShownFromTheCache() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String url = server.getAddress() + "/images/flag-QAT.png";
        ETagImageView first = new ETagImageView(activity, null);
        first.showImage(url, -1);
        AppHost.idleUntil(() -> shown(first) instanceof BitmapDrawable, 5000);
        // Reads the ETag stored by the first load to check the header of the next request.
        String etag = ETagImageStore.getInstance(activity).getEtag(url);

        // Backdating the stored timestamp by two hours makes the second view ask the server again,
        // with If-None-Match and the saved ETag.
        ETagImageStore.getInstance(activity).setTimestamp(url, System.currentTimeMillis() - 2 * 3600 * 1000);
        ETagImageView second = new ETagImageView(activity, null);
        second.showImage(url, -1);
        AppHost.idleUntil(() -> shown(second) instanceof BitmapDrawable, 5000);

        List<String> requests = server.getRequests();
        // The server logs each request as its path plus the conditional header, and the last entry
        // must be this revalidation.
        assertEquals("/images/flag-QAT.png If-None-Match: " + etag, requests.get(requests.size() - 1));
    }

    @Test
    public void aCachedETagImageHidesItsProgressBarAndAnOffThreadOneIsShown() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String url = server.getAddress() + "/images/1001.png";
        List<String> loaded = new ArrayList<>();
        ETagImageView first = new ETagImageView(activity, null);
        first.setOnImageLoadedListener(ok -> loaded.add("first"));
        first.setImageUrl(url);
        // Waits until the first view has loaded the image, so it is cached before the next view
        // asks for it.
        AppHost.idleUntil(() -> loaded.contains("first"), 5000);

        ETagImageView cached = new ETagImageView(activity, null);
        ProgressBar bar = new ProgressBar(activity);
        cached.setProgressBar(bar);
        cached.setImageUrl(url);
        // The cached image is shown at once, so the progress bar is already GONE right after
        // setImageUrl, with no idling.
        assertEquals(View.GONE, bar.getVisibility());

        ETagImageView offThread = new ETagImageView(activity, null);
        // Loading on another thread must still call the loaded listener.
        offThread.setLoadImageInOtherThread(true);
        offThread.setOnImageLoadedListener(ok -> loaded.add("off-thread"));
        offThread.showImage(server.getAddress() + "/images/flag-QAT.png", -1);
        AppHost.idleUntil(() -> loaded.contains("off-thread"), 5000);
    }

    /**
     * Reads the drawable of the view's current child, which must be an ImageView or the cast
     * throws.
     */
    private static android.graphics.drawable.Drawable shown(ETagImageView view) {
        return ((android.widget.ImageView) view.getCurrentView()).getDrawable();
    }
}
