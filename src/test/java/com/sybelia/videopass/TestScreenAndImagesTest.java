package com.sybelia.videopass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;

import com.fenlenex.imageandroidasynchttp.widget.AsyncImageView;
import com.fenlenex.imageandroidasynchttp.widget.ETagImageStore;
import com.fenlenex.imageandroidasynchttp.widget.ETagImageView;
import com.sybelia.videopass.test.TestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class TestScreenAndImagesTest extends PlatformTest {
    @Test
    public void theTestScreensLoginButtonSendsTheLogin() throws Exception {
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        ViewGroup buttons = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);

        buttons.getChildAt(2).performClick();
        AppHost.idleFor(1500);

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
        AppHost.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable, 5000);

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
        String etag = ETagImageStore.getInstance(activity).getEtag(url);

        ETagImageStore.getInstance(activity).setTimestamp(url, System.currentTimeMillis() - 2 * 3600 * 1000);
        ETagImageView second = new ETagImageView(activity, null);
        second.showImage(url, -1);
        AppHost.idleUntil(() -> shown(second) instanceof BitmapDrawable, 5000);

        List<String> requests = server.getRequests();
        assertEquals("/images/flag-QAT.png If-None-Match: " + etag, requests.get(requests.size() - 1));
    }

    private static android.graphics.drawable.Drawable shown(ETagImageView view) {
        return ((android.widget.ImageView) view.getCurrentView()).getDrawable();
    }
}
