/*
 * Activity that shows the items of one section in a grid without fetching anything. onCreate reads
 * TITLE_INDEX and SECTION. loadShow then takes the section list named by SECTION from
 * VideoPassModel, finds the entry whose slug matches and sets the title. It then runs showLoading,
 * which clears the list and calls loadVideos straight away.
 */
package com.sybelia.videopass;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sybelia.videopass.data.Section;
import com.sybelia.videopass.view.HotFixRecyclerView;

import java.util.ArrayList;

public class VideoPageActivity extends Activity {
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

        ((TextView) findViewById(R.id.title)).setText(show.getTitle());

        this.findViewById(R.id.no_videos_found).setVisibility(View.GONE);

        showLoading();
    }

    /**
     * The spinner shown here is hidden by loadVideos in the same call, since the section already
     * holds its items.
     */
    private void showLoading() {
        ((HotFixRecyclerView) findViewById(R.id.events_list)).setAdapter(null);
        this.findViewById(R.id.no_videos_found).setVisibility(View.GONE);
        findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);

        loadVideos();
    }

    private void loadVideos() {
        HotFixRecyclerView videosLayout = (HotFixRecyclerView) this.findViewById(R.id.events_list);

        if (show.getItems().size() < 1) {
            this.findViewById(R.id.no_videos_found).setVisibility(View.VISIBLE);
            findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
        } else {
            float displayWidth = AppUtils.getScreenWidth(videosLayout.getContext());
            float itemWidth = AppUtils.dpToPx(249, videosLayout.getContext());

            // Example: a screen 1080 px wide at density 3, where 249dp is 747 px, gives
            // floor(1.45) = 1. Math.max keeps at least one column when the screen is narrower than
            // one item.
            int numberOfColumns = (int) Math.floor(displayWidth / itemWidth);

            videosLayout.setLayoutManager(new GridLayoutManager(this, Math.max(1, numberOfColumns)));
            videosLayout.setAdapter(new ShowVideoListAdapter(show.getItems(), R.layout.list_item_video_info));
        }

        findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_video_bestof_all_videos);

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

        // This manager stays in use only when the section is empty; otherwise loadVideos swaps in
        // the grid.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        loadShow();
    }
}
