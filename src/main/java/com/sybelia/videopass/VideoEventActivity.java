/*
 * Lists the videos of one event, picked by the TITLE_INDEX extra from the model's events, with a
 * category dropdown to filter them. Launched with FROM_SHOW_ALL, it first fetches the first listed
 * season's videos and resolves the event once SeasonCallback reports success; otherwise it
 * resolves at once. When the event is found, loadVideos requests its videos and EventCallback
 * renders them through showEventList; with no match it only shows the empty state and the category
 * list. Choosing a category reloads through the same loadVideos path.
 */
package com.sybelia.videopass;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenlenex.imageandroidasynchttp.widget.ETagImageView;
import com.sybelia.videopass.data.ChannelInfo;
import com.sybelia.videopass.data.EventDetail;
import com.sybelia.videopass.data.Session;
import com.sybelia.videopass.data.SessionTimeline;
import com.sybelia.videopass.data.VideoDetail;
import com.sybelia.videopass.view.HotFixRecyclerView;

import java.util.ArrayList;

public class VideoEventActivity extends SessionCheckActivity {
    /**
     * The selected category label; null until populateCategories defaults it to the first entry of
     * categories, the all-categories label.
     */
    private String selectedCategory;
    private ArrayList<String> categories;
    private Session selectedEvent;
    /**
     * The URL value from TITLE_INDEX that identifies the event among the model's events.
     */
    private String titleIndex;
    /**
     * Season year kept as a string and parsed with Integer.parseInt wherever it is used.
     */
    private String seasonId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_video_event);

        if (AppUtils.isTablet(this) || AppUtils.isLargeScreen(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The intent must carry extras; a missing TITLE_INDEX leaves titleIndex null, which
        // matches no event.
        titleIndex = getIntent().getExtras()
                                .getString("TITLE_INDEX");

        // An empty filter string counts as no filter, leaving the default to populateCategories.
        if (getIntent().getExtras()
                       .containsKey("COMPETITION_FILTER") && !getIntent().getExtras()
                                                                         .getString(
                                                                                 "COMPETITION_FILTER")
                                                                         .equals("")) {
            selectedCategory = getIntent().getExtras()
                                          .getString("COMPETITION_FILTER");
        } else {
            selectedCategory = null;
        }

        final HotFixRecyclerView eventUI = (HotFixRecyclerView) findViewById(R.id.events_list);
        eventUI.setHasFixedSize(true);
        eventUI.setLayoutManager(new LinearLayoutManager(this));

        // This path returns early, and redirectToSplash runs later from SeasonCallback, so event
        // resolution waits for the season's videos.
        if (getIntent().getExtras()
                       .containsKey("FROM_SHOW_ALL")) {
            findViewById(R.id.no_videos_found).setVisibility(View.GONE);
            findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);
            // Takes the first year from the model, whose year list must not be empty.
            seasonId = VideoPassModel.getInstance()
                                     .getYears()
                                     .get(0);
            VideoPassModel.getInstance()
                          .fetchSeasonVideos(this, Integer.parseInt(seasonId), null,
                                  new SeasonCallback(this));
            return;
        }
        redirectToSplash();
    }

    /**
     * Scans all events and keeps the last one whose URL equals titleIndex, then shows either that
     * event (flag, title, categories, videos) or the empty state. It runs directly from onCreate
     * or after the season fetch, and in both cases ends by wiring the dropdown.
     */
    private void redirectToSplash() {
        for (Session s : VideoPassModel.getInstance()
                                       .getEvents()) {
            if (s.getUrl()
                 .equals(titleIndex)) {
                selectedEvent = s;
            }
        }

        if (selectedEvent != null) {
            ETagImageView flag = (ETagImageView) findViewById(R.id.gp_sessions_flag);
            SessionTimeline svxs = VideoPassModel.getInstance()
                                                 .findGrandPrixBySlug(selectedEvent.getUrl());
            // Flag choice: the timeline's flag with the local resource as fallback, else the local
            // resource alone when one exists (not -1), else no flag.
            if (svxs != null) {
                flag.showImage(svxs.getCircuitFlag(), AppUtils.getFlagResource(selectedEvent.getUrl()));
            } else if (AppUtils.getFlagResource(selectedEvent.getUrl()) != -1)
            {
                flag.setImageResource(AppUtils.getFlagResource(selectedEvent.getUrl()));
            } else {
                flag.setVisibility(View.GONE);
            }
            ((TextView) findViewById(R.id.title)).setText(selectedEvent.getTitle());

            VideoDetail event = selectedEvent.getItems()
                                             .get(0);

            // seasonId comes from the first item's getDurationSeconds value, the same value
            // loadVideos sends, so the event needs at least one item.
            seasonId = String.valueOf(event.getDurationSeconds());
            populateCategories();

            updateCategoryButton();

            findViewById(R.id.no_videos_found).setVisibility(View.GONE);

            loadVideos();
        } else {
            // Without "show all" no season was fetched here; the categories are the latest season's.
            if (seasonId == null) seasonId = VideoPassModel.getInstance().getYears().get(0);
            populateCategories();
            updateCategoryButton();

            findViewById(R.id.no_videos_found).setVisibility(View.VISIBLE);
            findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
        }

        setupCategoryClick();
    }

    /**
     * Rebuilds the list from scratch: the all-categories label first, then the season's channel
     * names; e.g. channels A and B give [all categories, A, B].
     */
    private void populateCategories() {
        categories = new ArrayList<>();
        categories.add(this.getResources()
                           .getString(R.string.all_categories));
        for (ChannelInfo c : VideoPassModel.getInstance()
                                           .getCategoriesBySeason(Integer.parseInt(seasonId))) {
            categories.add(c.getName());
        }

        if (selectedCategory == null) {
            selectedCategory = categories.get(0);
        }
    }

    /**
     * Tablets show the label as is; phones swap the all-categories label for its shorter mobile
     * string and show any other category unchanged.
     */
    private void updateCategoryButton() {
        if (AppUtils.isTablet(this) || AppUtils.isLargeScreen(this)) {
            ((Button) findViewById(R.id.all_categories_selector)).setText(selectedCategory);
        } else {
            if (this.getResources()
                     .getString(R.string.all_categories)
                     .equals(selectedCategory)) {
                ((Button) findViewById(R.id.all_categories_selector)).setText(
                        this.getResources()
                            .getString(R.string.all_categories_mobile));
            } else {
                ((Button) findViewById(R.id.all_categories_selector)).setText(selectedCategory);
            }
        }
    }

    /**
     * On success it resumes event resolution; on failure the base class handles the error and the
     * progress bar stays visible.
     */
    private class SeasonCallback extends ErrorHandlingCallback {
        public SeasonCallback(final Activity activity) {
            super(activity, "videos/season", "VideoEvent");
        }

        @Override
        public void onComplete(final boolean success, final Throwable error, Object result) {
            if (success) {
                redirectToSplash();
            } else {
                super.onComplete(success, error, result);
            }
        }
    }

    /**
     * Successful event video loads are rendered by showEventList.
     */
    private class EventCallback extends ErrorHandlingCallback {
        public EventCallback(final Activity activity) {
            super(activity, "videos/event", "VideoEvent");
        }

        @Override
        public void onComplete(final boolean success, final Throwable error, Object result) {
            if (success) {
                showEventList();
            } else {
                super.onComplete(success, error, result);
            }
        }
    }

    /**
     * getEventDetail must return a non-null detail for the selected session, since its lists are
     * read without a check.
     */
    private void showEventList() {
        final EventDetail gdvd = VideoPassModel.getInstance()
                                               .getEventDetail(selectedEvent.getSessionId());
        final HotFixRecyclerView eventUI = (HotFixRecyclerView) findViewById(R.id.events_list);

        // The empty state appears only when all six sections are null or empty; one video in any
        // of them shows the list.
        if ((gdvd.getHighlights() == null || gdvd.getHighlights()
                                                 .size() == 0) && (gdvd.getInterviews() == null || gdvd.getInterviews()
                                                                                                       .size() == 0) && (gdvd.getDays() == null || gdvd.getDays()
                                                                                                                                                       .size() == 0) && (gdvd.getRelated() == null || gdvd.getRelated()
                                                                                                                                                                                                          .size() == 0) && (gdvd.getExtras() == null || gdvd.getExtras()
                                                                                                                                                                                                                                                            .size() == 0) && (gdvd.getReplays() == null || gdvd.getReplays()
                                                                                                                                                                                                                                                                                                               .size() == 0)) {
            findViewById(R.id.no_videos_found).setVisibility(View.VISIBLE);
            findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
            return;
        }

        eventUI.setLayoutManager(new LinearLayoutManager(this));
        // Tablets get the home-style adapter; phones get the content adapter with the event and
        // category, and the recycling background is hidden.
        if (AppUtils.isTablet(this) || AppUtils.isLargeScreen(this)) {
            eventUI.setAdapter(new HomeSectionAdapter(gdvd, R.layout.list_item_season, false));
        } else {
            eventUI.setAdapter(
                    new ContentSectionAdapter(gdvd, R.layout.list_item_season, false, titleIndex,
                            selectedCategory));
            findViewById(R.id.recycling_background).setVisibility(View.GONE);
        }

        findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
    }

    /**
     * The button label updates with or without a matched event, but videos reload only if one was
     * found.
     */
    private class CategorySelectedListener implements DropdownPopup.SelectionListener {
        @Override
        public void onOptionSelected(final int index, final String category) {
            selectedCategory = category;
            if (selectedEvent != null) {
                loadVideos();
            }
            updateCategoryButton();
        }
    }

    /**
     * Must run after populateCategories, since the popup receives the categories list and current
     * selection; its width is 200 dp converted to pixels.
     */
    private void setupCategoryClick() {
        findViewById(R.id.all_categories_selector).setOnClickListener(
                new DropdownPopup(categories, new CategorySelectedListener(), selectedCategory,
                        (int) AppUtils.dpToPx(200f, this)));
    }

    /**
     * Clears the old adapter and shows the progress bar before the request, so earlier videos are
     * not shown while loading. The request passes the first item's getDurationSeconds value, the
     * event subtitle and the selected category.
     */
    private void loadVideos() {
        final HotFixRecyclerView eventUI = (HotFixRecyclerView) findViewById(R.id.events_list);
        eventUI.setAdapter(null);
        findViewById(R.id.no_videos_found).setVisibility(View.GONE);
        findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);
        VideoPassModel.getInstance()
                      .fetchEventVideos(this, selectedEvent.getItems()
                                                           .get(0)
                                                           .getDurationSeconds(),
                              selectedEvent.getSubtitle(), selectedCategory, new EventCallback(this));
    }
}
