/*
 * Activity that lists the chapters of the broadcast held by VideoPassModel.getEventInfo. The
 * broadcast's description is the title, and the flag is looked up by its thumbnail value. onCreate
 * sets up the header and list, then redirectToSplash binds the chapters or shows "no videos";
 * nothing is fetched.
 */
package com.sybelia.videopass;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenlenex.imageandroidasynchttp.widget.ETagImageView;
import com.sybelia.videopass.data.Broadcast;
import com.sybelia.videopass.data.SessionTimeline;
import com.sybelia.videopass.view.HotFixRecyclerView;

public class VideoRelatedVideosActivity extends SessionCheckActivity {

    /**
     * Reads the broadcast again. A null broadcast, a null chapter list or an empty one shows "no
     * videos"; otherwise the chapters go to a VideoListAdapter. The spinner is hidden either way.
     */
    private void redirectToSplash() {
        Broadcast broadcast = VideoPassModel.getInstance().getEventInfo();

        HotFixRecyclerView videosLayout = (HotFixRecyclerView) this.findViewById(R.id.events_list);

        if (broadcast == null || broadcast.getChapters() == null || broadcast.getChapters().size() == 0) {
            this.findViewById(R.id.no_videos_found).setVisibility(View.VISIBLE);
            findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
        } else {
            videosLayout.setLayoutManager(new LinearLayoutManager(this));
            videosLayout.setAdapter(new VideoListAdapter(broadcast.getChapters(), R.layout.list_item_video_info, false));
        }

        findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_video_event_all_videos);

        if (AppUtils.isTablet(this) || AppUtils.isLargeScreen(this)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        this.findViewById(R.id.no_videos_found).setVisibility(View.GONE);

        HotFixRecyclerView recyclerView = (HotFixRecyclerView) findViewById(R.id.events_list);
        recyclerView.setHasFixedSize(true);

        // Without a broadcast, as after a restart of the app, only the "no videos" message shows.
        Broadcast broadcast = VideoPassModel.getInstance().getEventInfo();
        if (broadcast == null) {
            redirectToSplash();
            return;
        }

        ((TextView) findViewById(R.id.title)).setText(broadcast.getDescription());

        ETagImageView flag = (ETagImageView) this.findViewById(R.id.gp_sessions_flag);
        // The thumbnail value serves as both the grand-prix slug and the flag resource key. The
        // grand prix's circuit flag comes first, then a bundled resource when getFlagResource is
        // not -1; otherwise the flag is hidden.
        SessionTimeline gp = VideoPassModel.getInstance().findGrandPrixBySlug(broadcast.getThumbnail());

        if (gp != null) {
            flag.showImage(gp.getCircuitFlag(), AppUtils.getFlagResource(broadcast.getThumbnail()));
        } else if (AppUtils.getFlagResource(broadcast.getThumbnail()) != -1) {
            flag.setImageDrawable(getResources().getDrawable(
                    AppUtils.getFlagResource(broadcast.getThumbnail())));
        } else {
            flag.setVisibility(View.GONE);
        }

        // FrameLayout params are required by this cast. Margins of 12dp go above and below.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
        params.bottomMargin = (int) AppUtils.dpToPx(12, this);
        params.topMargin = (int) AppUtils.dpToPx(12, this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        redirectToSplash();
    }
}
