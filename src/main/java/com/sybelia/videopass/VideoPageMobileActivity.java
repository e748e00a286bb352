/*
 * Phone counterpart of the section screen. It looks up a section by SECTION and slug in the same
 * way, but puts the items into a single-column list with MobileVideoAdapter. It reuses the
 * event-list layout, so the flag view there is hidden. The items are already in the model, so no
 * fetch is made.
 */
package com.sybelia.videopass;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sybelia.videopass.data.Section;
import com.sybelia.videopass.view.HotFixRecyclerView;

import java.util.ArrayList;

public class VideoPageMobileActivity extends Activity {
    private Section show;
    private String showId;
    private String section;

    private void loadShow() {
        ArrayList<Section> temp = null;

        // SECTION must be "BestOf" or "Shows"; any other value leaves temp null for the loop
        // below. With several matching slugs the last one wins.
        if (section.equals("BestOf"))
            temp = VideoPassModel.getInstance().getTopContentSections();
        if (section.equals("Shows")) temp = VideoPassModel.getInstance().getShows();

        for (Section s : temp) {
            if (s.getSlug().equals(showId)) {
                show = s;
            }
        }

        // The reused layout has a flag view that this screen never fills, so it is hidden.
        findViewById(R.id.gp_sessions_flag).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title)).setText(show.getTitle());

        this.findViewById(R.id.no_videos_found).setVisibility(View.GONE);

        showLoading();
    }

    /**
     * The spinner shown here is hidden again by loadVideos in the same call.
     */
    private void showLoading() {
        ((HotFixRecyclerView) findViewById(R.id.events_list)).setAdapter(null);
        this.findViewById(R.id.no_videos_found).setVisibility(View.GONE);
        findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);

        loadVideos();
    }

    private void loadVideos() {
        HotFixRecyclerView videosLayout = (HotFixRecyclerView) this.findViewById(R.id.events_list);

        // An empty section shows "no videos". The list then keeps the layout manager from onCreate
        // and has no adapter.
        if (show.getItems().size() < 1) {
            this.findViewById(R.id.no_videos_found).setVisibility(View.VISIBLE);
            findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
        } else {
            videosLayout.setLayoutManager(new LinearLayoutManager(this));
            videosLayout.setAdapter(new MobileVideoAdapter(show.getItems(), R.layout.list_item_video_info, false));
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

        showId = this.getIntent().getExtras().getString("TITLE_INDEX");
        section = this.getIntent().getExtras().getString("SECTION");

        HotFixRecyclerView recyclerView = (HotFixRecyclerView) findViewById(R.id.events_list);
        recyclerView.setHasFixedSize(true);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
        params.bottomMargin = (int) AppUtils.dpToPx(12, this);
        params.topMargin = (int) AppUtils.dpToPx(12, this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        loadShow();
    }
}
