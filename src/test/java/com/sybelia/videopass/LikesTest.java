/*
 * Robolectric tests of liking, unliking and sharing videos through each row's popup menu, of
 * removing a like from My Likes after a confirmation, and of the spoiler-free section. The menu
 * helper finds an item by its title, calls the popup's click listener directly and then waits.
 * Like checks read both the server's favourites for user 101 and the model singleton.
 */
package com.sybelia.videopass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;


@RunWith(RobolectricTestRunner.class)
public class LikesTest extends PlatformTest {
    @Test
    public void aVideoIsLikedThenUnlikedFromItsRowMenu() throws Exception {
        MainActivity main = loggedInMain();
        Fragment all = AppHost.openSection(main, R.id.lateral_menu_all_videos);
        View row = ((RecyclerView) all.getView().findViewById(R.id.videos_grid)).getChildAt(0);

        // Liking must reach both the server and the model; unliking must empty both.
        chooseFromMenu(row, main.getString(R.string.like));
        assertEquals("[1001]", server.getFavorites(101).toString());
        assertTrue(VideoPassModel.getInstance().hasFavorite(1001));

        chooseFromMenu(row, main.getString(R.string.unlike));
        assertTrue(server.getFavorites(101).isEmpty());
        assertFalse(VideoPassModel.getInstance().hasFavorite(1001));

        // Without a picture to attach, the share offers the text.
        ((ImageView) row.findViewById(R.id.video_thumbnail)).setImageDrawable(new ColorDrawable(Color.BLACK));
        chooseFromMenu(row, main.getString(R.string.share));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The chooser carries the share intent in EXTRA_INTENT, so the type is read from there.
        assertEquals("text/plain", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    public void myLikesRemovesAVideoAfterTheConfirmation() throws Exception {
        MainActivity main = loggedInMain();
        Fragment all = AppHost.openSection(main, R.id.lateral_menu_all_videos);
        RecyclerView videos = (RecyclerView) all.getView().findViewById(R.id.videos_grid);
        chooseFromMenu(videos.getChildAt(0), main.getString(R.string.like));
        Fragment likes = AppHost.openSection(main, R.id.lateral_menu_my_likes);
        // One like gives one row in My Likes.
        assertEquals(1, ((RecyclerView) likes.getView().findViewById(R.id.events_list)).getAdapter().getItemCount());
        AppHost.openSection(main, R.id.lateral_menu_all_videos);
        // The grid found on the first opening is reused to like the second video after returning
        // to All videos.
        chooseFromMenu(videos.getChildAt(1), main.getString(R.string.like));

        AppHost.openSection(main, R.id.lateral_menu_my_likes);
        RecyclerView list = (RecyclerView) likes.getView().findViewById(R.id.events_list);
        assertEquals(2, list.getAdapter().getItemCount());
        // Unliking from My Likes asks first. Only the positive button removes the video, which
        // leaves 1002 on the server and one row.
        chooseFromMenu(list.getChildAt(0), main.getString(R.string.unlike));
        AlertDialog confirmation = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.favdel_question), shadowOf(confirmation).getMessage().toString());
        confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleFor(1500);

        assertEquals("[1002]", server.getFavorites(101).toString());
        assertEquals(1, ((RecyclerView) likes.getView().findViewById(R.id.events_list)).getAdapter().getItemCount());
    }

    @Test
    public void spoilerFreeListsTheSeasonsGrandsPrixAndPlaysTheirRaces() throws Exception {
        // This section is opened without logging in.
        MainActivity main = AppHost.launchToMain();
        Fragment spoilerFree = AppHost.openSection(main, R.id.lateral_menu_no_spoiler_section);
        RecyclerView cards = (RecyclerView) spoilerFree.getView().findViewById(R.id.events_list);
        assertEquals(3, cards.getAdapter().getItemCount());

        assertTrue(AppHost.text(main, R.id.gp_sessions_name).startsWith("Grand Prix of Spain"));
        // Scrolling lays out position 2 so its holder exists; without it
        // findViewHolderForAdapterPosition returns null.
        cards.scrollToPosition(2);
        AppHost.idleFor(200);
        View qatar = cards.findViewHolderForAdapterPosition(2).itemView;
        assertTrue(AppHost.visibleTexts(qatar).contains("Qatar: qualifying"));
        qatar.findViewById(R.id.gp_sessions_session_play).performClick();
        // Robolectric records the started player rather than opening it, and its extras must carry
        // video 1003.
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(1003, player.getIntExtra(main.getString(R.string.VIDEO_UID), 0));
    }

    private MainActivity loggedInMain() throws Exception {
        server.grantPass("rider@mail.example");
        MainActivity main = AppHost.launchToMain();
        AppHost.submitLogin(main, "rider@mail.example", "pitlane", false);
        return main;
    }

    private static void chooseFromMenu(View row, String title) throws InterruptedException {
        row.findViewById(R.id.menu_button).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            MenuItem item = menu.getMenu().getItem(i);
            if (title.equals(item.getTitle())) {
                // The item's listener is called directly rather than clicking a popup view.
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
                AppHost.idleFor(1500);
                return;
            }
        }
        // A title with no matching item fails the test and names that title.
        throw new AssertionError("no menu item " + title);
    }
}
