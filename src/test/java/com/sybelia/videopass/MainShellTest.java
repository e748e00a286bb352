/*
 * Drives the main screen's lateral menu and shell under Robolectric, against the platform server
 * that each test gets from PlatformTest. Each test reaches the main screen, clicks views by
 * resource id, and then checks which fragment is visible in tabs_frame_layout, the header texts,
 * the toggle states, the session held by VideoPassModel, or the next activity started.
 * shownSection is the shared lookup for the visible section fragment. MENU fixes the order of the
 * menu buttons, and the section and header arrays in the first test must follow that order.
 */
package com.sybelia.videopass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;


@RunWith(RobolectricTestRunner.class)
public class MainShellTest extends PlatformTest {
    /**
     * Menu button ids in the same order as the sections and headers arrays of the first test.
     * Index i means the same section in all three, so a new button needs an entry in each array.
     */
    private static final int[] MENU = {R.id.lateral_menu_home, R.id.lateral_menu_best_of, R.id.lateral_menu_all_videos,
            R.id.lateral_menu_grand_prix, R.id.lateral_menu_past_seasons, R.id.lateral_menu_shows,
            R.id.lateral_menu_no_spoiler_section, R.id.lateral_menu_my_likes};
    @Test
    public void eachMenuButtonShowsItsSectionWithItsHeader() throws Exception {
        MainActivity main = AppHost.launchToMain();
        // Expected visible fragment class for each MENU entry, matched by index.
        Class<?>[] sections = {HomeFragment.class, BestOfFragment.class, AllVideosFragment.class, CurrentSeasonFragment.class,
                PreviousSeasonsFragment.class, ShowsFragment.class, SpoilerFreeFragment.class, MyLikesFragment.class};
        // Expected header for each button. Null means the title is not checked, as for home and
        // all videos. The grand prix header is built as the current calendar year, a space, and
        // the Season string.
        String[] headers = {null, main.getString(R.string.section_bestof_title), null,
                Calendar.getInstance().get(Calendar.YEAR) + " " + main.getString(R.string.Season),
                main.getString(R.string.past_seasons), main.getString(R.string.section_shows_title),
                main.getString(R.string.spoiler_free), main.getString(R.string.my_likes)};
        // Walks from the last button to the first, so home is clicked last and each click changes
        // the shown section.
        for (int i = MENU.length - 1; i >= 0; i--) {
            main.findViewById(MENU[i]).performClick();
            AppHost.idleFor(300);

            // shownSection returns null when no section is visible, and getClass on null throws,
            // which fails the test.
            assertEquals(sections[i], shownSection(main).getClass());
            if (headers[i] != null) {
                assertEquals(headers[i], AppHost.text(main, R.id.title));
            }
            // The clicked toggle at index i must be the only one checked, so the menu behaves like
            // a radio group.
            for (int j = 0; j < MENU.length; j++) {
                assertEquals(i == j, ((ToggleButton) main.findViewById(MENU[j])).isChecked());
            }
        }
    }

    @Test
    public void allVideosShownAgainPutsBackItsOwnTitleAndCount() throws Exception {
        MainActivity main = AppHost.launchToMain();
        // The first visit waits 1500 ms, longer than later switches, so the title and count are in
        // place before they are read.
        main.findViewById(R.id.lateral_menu_all_videos).performClick();
        AppHost.idleFor(1500);
        String title = AppHost.text(main, R.id.title);
        String count = AppHost.text(main, R.id.subtitle);
        // The subtitle holds the video count in parentheses. Only the opening bracket is checked,
        // because the number depends on the server's list.
        assertTrue(count.startsWith("("));

        // Going to best of, which sets its own header, and then back checks that all videos writes
        // its own title and count again.
        main.findViewById(R.id.lateral_menu_best_of).performClick();
        AppHost.idleFor(300);
        main.findViewById(R.id.lateral_menu_all_videos).performClick();
        AppHost.idleFor(300);

        assertEquals(title, AppHost.text(main, R.id.title));
        assertEquals(count, AppHost.text(main, R.id.subtitle));
    }

    @Test
    public void aRecreatedMainScreenHoldsOneFragmentPerSection() throws Exception {
        // Built through a controller rather than launchToMain, so the test can call recreate on
        // this same activity.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                AppHost.launchToMainIntent(new Intent(Intent.ACTION_MAIN))).setup();
        main.get().findViewById(R.id.lateral_menu_best_of).performClick();
        AppHost.idleFor(300);

        main.recreate();
        AppHost.idleFor(300);

        // Counts the fragments in the section container, and the visible ones among them. Exactly
        // two must exist and only one may be shown, so recreation neither duplicates a section nor
        // shows two at once.
        int sections = 0;
        int shown = 0;
        for (Fragment fragment : main.get().getSupportFragmentManager().getFragments()) {
            sections += fragment.getId() == R.id.tabs_frame_layout ? 1 : 0;
            shown += fragment.getId() == R.id.tabs_frame_layout && fragment.isVisible() ? 1 : 0;
        }
        assertEquals(2, sections);
        assertEquals(1, shown);

        // Made again in a new process, before the splash has loaded anything, it goes to the splash.
        AppHost.restartProcess();
        // After restartProcess, a MainActivity built with no intent must hand off to the splash
        // and finish itself.
        MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(SplashActivity.class.getName(), shadowOf(restored).getNextStartedActivity().getComponent().getClassName());
        assertTrue(restored.isFinishing());
    }

    @Test
    public void logoutAsksThenDropsTheSessionAndShowsTheLogin() throws Exception {
        // The account gets a pass on the server before the login is submitted.
        server.grantPass("rider@mail.example");
        MainActivity main = AppHost.launchToMain();
        // The last argument is true here, while the player tests pass false. After logout,
        // isRemembered must read false.
        AppHost.submitLogin(main, "rider@mail.example", "pitlane", true);
        assertEquals(View.GONE, main.findViewById(R.id.loging_layout).getVisibility());

        main.findViewById(R.id.logout_button).performClick();
        AppHost.idleFor(100);
        // The logout click asks first, so the newest dialog must carry the logout question.
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.logout_question), shadowOf(question).getMessage().toString());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleFor(100);

        // Confirming clears both the remembered login and the session, and shows the login layout
        // again.
        assertFalse(VideoPassModel.getInstance().isRemembered(main));
        assertNull(VideoPassModel.getInstance().getSessionData());
        assertEquals(View.VISIBLE, main.findViewById(R.id.loging_layout).getVisibility());

        // Advances the main looper by 61 seconds so that delayed work gets to run. The session
        // must still be null afterwards, so nothing logs back in by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        AppHost.idleFor(1500);
        assertNull(VideoPassModel.getInstance().getSessionData());
        // A newly built main screen also opens with the login layout shown.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, next.findViewById(R.id.loging_layout).getVisibility());
    }

    @Test
    public void theSpoilerFreeDefaultDecidesTheStartSection() throws Exception {
        MainActivity main = AppHost.launchToMain();
        // The spoiler-free default toggle starts unchecked before the click sets it.
        ToggleButton toggle = (ToggleButton) main.findViewById(R.id.spoiler_free_set_default);
        assertFalse(toggle.isChecked());
        toggle.performClick();

        // The second launch reads the default the click set. It must open on the spoiler-free
        // section with that section's menu button checked.
        MainActivity next = AppHost.launchToMain();

        assertTrue(shownSection(next) instanceof SpoilerFreeFragment);
        assertTrue(((ToggleButton) next.findViewById(R.id.lateral_menu_no_spoiler_section)).isChecked());
    }

    /**
     * Returns the first visible fragment in the section container, or null when none is visible.
     */
    private static Fragment shownSection(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible() && fragment.getId() == R.id.tabs_frame_layout) {
                return fragment;
            }
        }
        return null;
    }
}
