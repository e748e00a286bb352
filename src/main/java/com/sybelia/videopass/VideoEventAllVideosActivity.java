/*
 * Activity that lists one event's videos of one kind, with a category filter. onCreate reads the
 * intent extras, then redirectToSplash finds the Session whose URL equals TITLE_INDEX and shows
 * its flag and subtitle. It then derives the season from the event's first item, builds the
 * category list and starts fetchEventVideos. On success EventVideosCallback calls loadEventVideos,
 * which picks one list of the model's EventDetail by eventType. Choosing a category refetches for
 * the same event with the new filter.
 */
package com.sybelia.videopass;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenlenex.imageandroidasynchttp.widget.ETagImageView;
import com.sybelia.videopass.data.ChannelInfo;
import com.sybelia.videopass.data.EventDetail;
import com.sybelia.videopass.data.Session;
import com.sybelia.videopass.data.SessionTimeline;
import com.sybelia.videopass.view.HotFixRecyclerView;

import java.util.ArrayList;

public class VideoEventAllVideosActivity extends SessionCheckActivity {
    private Session event;
    /**
     * Matched against Session.getUrl to find the event.
     */
    private String eventTitleIndex;
    private String selectedCategory;
    private String seasonYear;
    private ArrayList<String> eventFieldsView;
    /**
     * Picks the list shown: 0 a day's clips, 1 interviews, 2 related, 3 extras, 4 highlights, 5
     * replays.
     */
    private int eventType;
    /**
     * Used only when eventType is 0. It stays 0 when the intent has no DAY_INDEX.
     */
    private int dayIndex;

    /**
     * Needs a session in getEvents whose URL equals eventTitleIndex. With several matches the last
     * one wins.
     */
    private void redirectToSplash() {
        for (Session s : VideoPassModel.getInstance().getEvents()) {
            if (s.getUrl().equals(eventTitleIndex)) {
                event = s;
            }
        }

        ETagImageView flag = (ETagImageView) this.findViewById(R.id.gp_sessions_flag);
        // The flag comes from the grand prix found by the event's URL, with the bundled resource
        // as fallback. Without a grand prix, a bundled resource is used if getFlagResource returns
        // other than -1; otherwise the flag is hidden.
        SessionTimeline gp = VideoPassModel.getInstance().findGrandPrixBySlug(event.getUrl());

        if (gp != null) {
            flag.showImage(gp.getCircuitFlag(), AppUtils.getFlagResource(event.getUrl()));
        } else if (AppUtils.getFlagResource(event.getUrl()) != -1) {
            flag.setImageResource(AppUtils.getFlagResource(event.getUrl()));
        } else {
            flag.setVisibility(View.GONE);
        }

        ((TextView) findViewById(R.id.title)).setText(event.getSubtitle());

        // The season is the first item's getDurationSeconds as text, which loadCategories parses
        // as a year, so the event needs at least one item. This must run before loadCategories and
        // updateCategoryButton, which depend on seasonYear and on the default category.
        seasonYear = String.valueOf(event.getItems().get(0).getDurationSeconds());
        loadCategories();
        updateCategoryButton();

        this.findViewById(R.id.no_videos_found).setVisibility(View.GONE);
        requestEventVideos();
        setupCategoryButton();
    }

    private void loadCategories() {
        eventFieldsView = new ArrayList<String>();
        eventFieldsView.add(this.getResources().getString(R.string.all_categories));

        ArrayList<ChannelInfo> eventChannels = VideoPassModel.getInstance().getCategoriesBySeason(Integer.parseInt(seasonYear));
        for (ChannelInfo channel : eventChannels) {
            eventFieldsView.add(channel.getName());
        }

        // Keeps a COMPETITION_FILTER from the intent. Only when none was given does the filter
        // default to "all categories".
        if (selectedCategory == null) selectedCategory = eventFieldsView.get(0);
    }

    /**
     * Phones show the shorter label for "all categories". Any other choice on phones, and every
     * choice on tablets, shows as is.
     */
    private void updateCategoryButton() {
        if (!AppUtils.isTablet(this) && !AppUtils.isLargeScreen(this)) {
            if (this.getResources().getString(R.string.all_categories).equals(selectedCategory)) {
                ((Button) findViewById(R.id.all_categories_selector)).setText(this.getResources().getString(R.string.all_categories_mobile));
            } else {
                ((Button) findViewById(R.id.all_categories_selector)).setText(selectedCategory);
            }
        } else {
            ((Button) findViewById(R.id.all_categories_selector)).setText(selectedCategory);
        }
    }

    /**
     * Shows "no videos" only when all six lists of the EventDetail are null or empty. Otherwise
     * eventType picks one list, e.g. 4 binds the highlights. Type 0 reads the day at dayIndex, and
     * any value outside 0 to 5 leaves the adapter null. The spinner is hidden in both branches.
     */
    private void loadEventVideos() {
        EventDetail eventDetail = VideoPassModel.getInstance().getEventDetail(event.getSessionId());

        HotFixRecyclerView videosLayout = (HotFixRecyclerView) this.findViewById(R.id.events_list);

        if (!((eventDetail.getHighlights() != null && eventDetail.getHighlights().size() != 0) || (eventDetail.getInterviews() != null && eventDetail.getInterviews().size() != 0) || (eventDetail.getDays() != null && eventDetail.getDays().size() != 0) ||
                (eventDetail.getRelated() != null && eventDetail.getRelated().size() != 0) || (eventDetail.getExtras() != null && eventDetail.getExtras().size() != 0) || (eventDetail.getReplays() != null && eventDetail.getReplays().size() != 0))) {
            this.findViewById(R.id.no_videos_found).setVisibility(View.VISIBLE);
            findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
        } else {
            videosLayout.setLayoutManager(new LinearLayoutManager(this));
            VideoListAdapter adapter = null;
            switch (this.eventType) {
                case 0:
                    adapter = new VideoListAdapter(eventDetail.getDays().get(this.dayIndex).getClips(), R.layout.list_item_video_info, false);
                    break;
                case 1:
                    adapter = new VideoListAdapter(eventDetail.getInterviews(), R.layout.list_item_video_info, false);
                    break;
                case 2:
                    adapter = new VideoListAdapter(eventDetail.getRelated(), R.layout.list_item_video_info, false);
                    break;
                case 3:
                    adapter = new VideoListAdapter(eventDetail.getExtras(), R.layout.list_item_video_info, false);
                    break;
                case 4:
                    adapter = new VideoListAdapter(eventDetail.getHighlights(), R.layout.list_item_video_info, false);
                    break;
                case 5:
                    adapter = new VideoListAdapter(eventDetail.getReplays(), R.layout.list_item_video_info, false);
                    break;
            }
            videosLayout.setAdapter(adapter);
        }
        findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
    }

    private void setupCategoryButton() {
        findViewById(R.id.all_categories_selector).setOnClickListener(
                new DropdownPopup(eventFieldsView, new EventCategoryListener(), selectedCategory, (int) AppUtils.dpToPx(200, this)));
    }

    /**
     * Sends the same first-item value used for seasonYear, the event subtitle and the current
     * category. The list and spinner stay in their loading state until EventVideosCallback runs.
     */
    private void requestEventVideos() {
        ((HotFixRecyclerView) findViewById(R.id.events_list)).setAdapter(null);
        this.findViewById(R.id.no_videos_found).setVisibility(View.GONE);
        findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);

        VideoPassModel.getInstance().fetchEventVideos(this, event.getItems().get(0).getDurationSeconds(), event.getSubtitle(), selectedCategory,
                new EventVideosCallback(VideoEventAllVideosActivity.this));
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

        // getExtras must not be null, since TITLE_INDEX and GET_TYPE_EVENT are read without a
        // check.
        eventTitleIndex = this.getIntent().getExtras().getString("TITLE_INDEX");
        eventType = this.getIntent().getExtras().getInt("GET_TYPE_EVENT");

        if (this.getIntent().getExtras().containsKey("COMPETITION_FILTER")) {
            selectedCategory = this.getIntent().getExtras().getString("COMPETITION_FILTER");
        } else {
            selectedCategory = null;
        }

        if (this.getIntent().getExtras().containsKey("DAY_INDEX")) {
            dayIndex = this.getIntent().getExtras().getInt("DAY_INDEX");
        }

        HotFixRecyclerView recyclerView = (HotFixRecyclerView) findViewById(R.id.events_list);
        recyclerView.setHasFixedSize(true);

        // The list's layout params must be FrameLayout params for this cast. Margins of 12dp go
        // above and below.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
        params.bottomMargin = (int) AppUtils.dpToPx(12, this);
        params.topMargin = (int) AppUtils.dpToPx(12, this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        redirectToSplash();
    }

    /**
     * Sets the filter before requestEventVideos reads it, then relabels the button.
     */
    private class EventCategoryListener implements DropdownPopup.SelectionListener {
        @Override
        public void onOptionSelected(int index, String filter) {
            VideoEventAllVideosActivity.this.selectedCategory = filter;

            VideoEventAllVideosActivity.this.requestEventVideos();
            VideoEventAllVideosActivity.this.updateCategoryButton();
        }
    }

    /**
     * Success loads the fetched lists; failure is left to ErrorHandlingCallback.
     */
    private class EventVideosCallback extends ErrorHandlingCallback {
        public EventVideosCallback(Activity activity) {
            super(activity, "videos/event", "VideoEventAllVideos");
        }

        @Override
        public void onComplete(boolean success, Throwable error, Object result) {
            if (success) {
                VideoEventAllVideosActivity.this.loadEventVideos();
            } else {
                super.onComplete(success, error, result);
            }
        }
    }
}
