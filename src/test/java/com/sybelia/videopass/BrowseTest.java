/*
 * Robolectric tests of browsing: each test launches the app to its main screen, opens a section
 * from the side menu, checks the lists filled from the platform's data, then follows the activity
 * that a tap starts. The sw600dp-land qualifier runs a test as a tablet, where other layouts and
 * activities are used. Other tests bind one adapter row twice, as a list reuses a row, to check
 * that the second bind undoes what the first one set. Counts such as 13 videos or 2 events depend
 * on the data the platform serves.
 */
package com.sybelia.videopass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sybelia.videopass.data.EventDetail;
import com.sybelia.videopass.data.ScheduleDay;
import com.sybelia.videopass.data.Section;
import com.sybelia.videopass.data.VideoDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends PlatformTest {
    @Test
    public void bestOfShowsItsTopPagerAndASectionPage() throws Exception {
        MainActivity main = AppHost.launchToMain();
        Fragment bestOf = AppHost.openSection(main, R.id.lateral_menu_best_of);
        assertEquals(View.VISIBLE, bestOf.getView().findViewById(R.id.off_season_pager).getVisibility());
        assertEquals(2, VideoPassModel.getInstance().getMostViewed().size());

        RecyclerView sections = (RecyclerView) bestOf.getView().findViewById(R.id.events_list);
        // Show all on the first section row starts a page; on a phone this is the mobile page
        // activity, which follow builds and loads.
        sections.getChildAt(0).findViewById(R.id.show_all_button).performClick();
        Activity page = AppHost.follow(main);

        assertTrue(page instanceof VideoPageMobileActivity);
        assertTrue(AppHost.visibleTexts(page.getWindow().getDecorView()).contains("Qatar: interview with the winner"));
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void showsOpenTheirGridPageOnTablets() throws Exception {
        MainActivity main = AppHost.launchToMain();
        Fragment shows = AppHost.openSection(main, R.id.lateral_menu_shows);
        RecyclerView sections = (RecyclerView) shows.getView().findViewById(R.id.events_list);
        assertEquals(3, sections.getAdapter().getItemCount());
        // On a tablet the section rows have no show all button, so the section name opens the grid
        // page, whose two video cards hide their menu button.
        assertNull(sections.getChildAt(0).findViewById(R.id.show_all_button));

        sections.getChildAt(0).findViewById(R.id.gp_sessions_name).performClick();
        Activity page = AppHost.follow(main);

        assertTrue(page instanceof VideoPageActivity);
        RecyclerView videos = (RecyclerView) page.findViewById(R.id.events_list);
        assertEquals(2, videos.getAdapter().getItemCount());
        assertEquals(View.GONE, videos.getChildAt(0).findViewById(R.id.menu_button).getVisibility());
    }

    @Test
    public void allVideosFiltersByTypeAndEventAndSaysWhenNothingMatches() throws Exception {
        MainActivity main = AppHost.launchToMain();
        Fragment all = AppHost.openSection(main, R.id.lateral_menu_all_videos);
        // The subtitle counts the videos that pass both filters: 13 with no filter, 6 for the
        // first type, 2 once the Argentina grand prix is also chosen.
        assertEquals("(13 videos)", AppHost.text(main, R.id.subtitle));
        assertNull(((RecyclerView) all.getView().findViewById(R.id.videos_grid)).getChildAt(0).findViewById(R.id.video_share));

        AppHost.pick(all.getView().findViewById(R.id.all_types_selector), main.getString(R.string.allvideos_type1));
        assertEquals("(6 videos)", AppHost.text(main, R.id.subtitle));
        AppHost.pick(all.getView().findViewById(R.id.all_time_selector), "Grand Prix of Argentina");
        assertEquals("(2 videos)", AppHost.text(main, R.id.subtitle));
        // The time selector's list holds group headings as options with a "header:" prefix;
        // picking one leaves both the grand prix choice and the count unchanged.
        AppHost.pick(all.getView().findViewById(R.id.all_time_selector), "header:" + main.getString(R.string.all_videos_grands_prix));
        assertEquals("(2 videos)", AppHost.text(main, R.id.subtitle));
        assertEquals("Grand Prix of Argentina", ((TextView) all.getView().findViewById(R.id.all_time_selector)).getText().toString());

        // With Argentina still chosen, the sixth type matches nothing, and the no videos view is
        // shown.
        AppHost.pick(all.getView().findViewById(R.id.all_types_selector), main.getString(R.string.allvideos_type6));
        assertEquals("(0 videos)", AppHost.text(main, R.id.subtitle));
        assertEquals(View.VISIBLE, all.getView().findViewById(R.id.no_videos_found).getVisibility());
    }

    @Test
    public void theGrandPrixSectionListsTheSeasonsEventsAndOpensAnEventPage() throws Exception {
        MainActivity main = AppHost.launchToMain();
        Fragment season = AppHost.openSection(main, R.id.lateral_menu_grand_prix);
        RecyclerView events = (RecyclerView) season.getView().findViewById(R.id.events_list);
        assertEquals(2, events.getAdapter().getItemCount());

        // The first event's show all opens its page, titled with the grand prix and holding six
        // section rows; that page's first show all opens the all videos page with three rows.
        events.getChildAt(0).findViewById(R.id.show_all_button).performClick();
        Activity event = AppHost.follow(main);

        assertEquals("Grand Prix of Argentina", AppHost.text(event, R.id.title));
        RecyclerView sections = (RecyclerView) event.findViewById(R.id.events_list);
        assertEquals(6, sections.getAdapter().getItemCount());
        sections.getChildAt(0).findViewById(R.id.show_all_button).performClick();
        // Robolectric's getNextStartedActivity removes the intent it returns, so this follow takes
        // the day page and the follow below takes the page started after the category pick.
        Activity day = AppHost.follow(event);
        assertTrue(day instanceof VideoEventAllVideosActivity);
        assertEquals(3, ((RecyclerView) day.findViewById(R.id.events_list)).getAdapter().getItemCount());

        // The category chosen on the event page carries into its full list.
        AppHost.pick(event.findViewById(R.id.all_categories_selector), "SybeLia");
        sections.getChildAt(0).findViewById(R.id.show_all_button).performClick();
        assertEquals("SybeLia", AppHost.text(AppHost.follow(event), R.id.all_categories_selector));
    }

    @Test
    public void anEventDayCardReboundFromAnEmptyDayShowsAgain() throws Exception {
        MainActivity main = AppHost.launchToMain();
        assertACardShowsAgain(main, new ContentSectionAdapter(emptyThenFullDay(), R.layout.list_item_season, false, "", ""));
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void anEventDayCardReboundFromAnEmptyDayShowsAgainOnTablets() throws Exception {
        MainActivity main = AppHost.launchToMain();
        assertACardShowsAgain(main, new HomeSectionAdapter(emptyThenFullDay(), R.layout.list_item_season, false));
    }

    /** An event of two days: the first without videos, the second with the home's videos. */
    private static EventDetail emptyThenFullDay() {
        ScheduleDay empty = new ScheduleDay();
        empty.setClips(new ArrayList<VideoDetail>());
        ScheduleDay full = new ScheduleDay();
        // The clips come from the model, so a test must launch the app before it builds this
        // event.
        full.setClips(VideoPassModel.getInstance().getVideosList());
        full.setDate(new Date());
        EventDetail event = new EventDetail();
        event.setDays(new ArrayList<ScheduleDay>(Arrays.asList(empty, full)));
        return event;
    }

    /** One card bound to the empty day and then to the full one, as a recycled card is. */
    private static void assertACardShowsAgain(MainActivity main, RecyclerView.Adapter adapter) {
        RecyclerView.ViewHolder card = row(main, adapter);
        // Position 0 is the empty day, which hides the card; binding the full day to the same
        // holder must show it again.
        adapter.bindViewHolder(card, 0);
        assertEquals(View.GONE, card.itemView.getVisibility());
        adapter.bindViewHolder(card, 1);
        assertEquals(View.VISIBLE, card.itemView.getVisibility());
        // A card shown again with zero height would pass the visibility check but take no space,
        // so the height is checked too.
        assertTrue(card.itemView.getLayoutParams().height != 0);
    }

    /** A row of the adapter's, made as a list makes it. */
    private static RecyclerView.ViewHolder row(MainActivity main, RecyclerView.Adapter adapter) {
        RecyclerView list = new RecyclerView(main);
        list.setLayoutManager(new LinearLayoutManager(main));
        // The list with a layout manager gives the row a parent to be created against; view type 0
        // is the only type these tests use.
        return adapter.createViewHolder(list, 0);
    }

    @Test
    public void aSectionRowReboundToAnEmptySectionShowsNoneOfItsEarlierVideos() throws Exception {
        MainActivity main = AppHost.launchToMain();
        Section full = new Section();
        full.setItems(VideoPassModel.getInstance().getVideosList());
        Section empty = new Section();
        empty.setItems(new ArrayList<VideoDetail>());
        // The full section comes first; rebinding its row to the empty section must hide the whole
        // row rather than keep its earlier videos.
        SeasonAdapter adapter = new SeasonAdapter(new ArrayList<Section>(Arrays.asList(full, empty)), R.layout.list_item_3videos_showall, "BestOf");
        RecyclerView.ViewHolder row = row(main, adapter);
        adapter.bindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.itemView.getVisibility());
        adapter.bindViewHolder(row, 1);
        assertEquals(View.GONE, row.itemView.getVisibility());
    }

    @Test
    public void aPairRowReboundAsALoneLastVideoOffersNoSecondOne() throws Exception {
        MainActivity main = AppHost.launchToMain();
        // The copy holds the same VideoDetail objects as the model, so setFeatured on the second
        // video also changes the model's video for the rest of this test.
        ArrayList<VideoDetail> videos = new ArrayList<VideoDetail>(VideoPassModel.getInstance().getVideosList().subList(0, 3));
        videos.get(1).setFeatured(true);
        VideoPairAdapter adapter = new VideoPairAdapter(videos, R.layout.list_item_event_video_action_clip);
        RecyclerView.ViewHolder row = row(main, adapter);
        // Row 0 is bound first, so the second slot is filled; after row 1 is bound to the same
        // holder, that slot's button and multiscreen image must be hidden.
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        assertTrue(row.itemView.findViewById(R.id.video_button1).getVisibility() != View.VISIBLE);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.multiscreen_image_view2).getVisibility());
    }

    @Test
    public void pastSeasonsListTheLastSeasonsEvents() throws Exception {
        MainActivity main = AppHost.launchToMain();
        Fragment past = AppHost.openSection(main, R.id.lateral_menu_past_seasons);

        // The season selector must show the year before the current calendar year, as read from
        // the device clock.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1), AppHost.text(main, R.id.season_selector));
        assertTrue(AppHost.visibleTexts(past.getView()).contains("Grand Prix of Italy"));
    }

    @Test
    public void anUnknownEventShowsNoVideos() throws Exception {
        MainActivity main = AppHost.launchToMain();
        AppHost.openSection(main, R.id.lateral_menu_grand_prix);
        // Built directly with TITLE_INDEX "XXX" once the grand prix section has loaded; an index
        // that matches no event leaves the no videos view showing.
        Activity event = Robolectric.buildActivity(VideoEventActivity.class,
                new Intent(main, VideoEventActivity.class).putExtra("TITLE_INDEX", "XXX")).setup().get();
        assertEquals(View.VISIBLE, event.findViewById(R.id.no_videos_found).getVisibility());
    }

    @Test
    public void relatedVideosOpenFromTheComingGrandPrixOnPhones() throws Exception {
        // The server field is inherited from PlatformTest; the mode is set before launch so the
        // top content the app loads is served in "pregp" mode, which the related button below
        // relies on.
        server.setTopContentMode("pregp");
        MainActivity main = AppHost.launchToMain();
        main.findViewById(R.id.pregp_go_related).performClick();
        Activity related = AppHost.follow(main);

        assertTrue(related instanceof VideoRelatedVideosActivity);
        List<String> texts = AppHost.visibleTexts(related.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Grand Prix of Spain"));

        // Made again after a restart of the app, with no grand prix held, it says there are no videos.
        AppHost.restartProcess();
        // No intent extras are given, and restartProcess has cleared the model's singleton, so the
        // page starts from an empty model.
        related = Robolectric.buildActivity(VideoRelatedVideosActivity.class).setup().get();
        assertEquals(View.VISIBLE, related.findViewById(R.id.no_videos_found).getVisibility());
    }
}
