/*
 * Shows the list of video shows: creating the view clears the list, shows a progress bar and asks
 * the shared model to fetch shows. On success the callback fills the list; on failure the
 * ErrorHandlingCallback superclass handles it. Known slugs get localized titles before display,
 * screen width picks between two adapters and layouts, and an empty result shows the no videos
 * message instead.
 */
package com.sybelia.videopass;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sybelia.videopass.data.Section;
import com.sybelia.videopass.view.HotFixRecyclerView;

import java.util.ArrayList;

public class ShowsFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View result = inflater.inflate(R.layout.fragment_shows, container, false);

        result.findViewById(R.id.no_videos_found).setVisibility(View.GONE);

        HotFixRecyclerView listView = (HotFixRecyclerView) result.findViewById(R.id.events_list);
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The inflated view is passed in because getView() still returns null until onCreateView
        // returns.
        refreshShows(result);

        return result;
    }

    private void loadShows() {
        View rootView = getView();

        // When the fragment has no view at the time the callback runs, nothing is updated.
        if (rootView != null) {

            ArrayList<Section> shows = VideoPassModel.getInstance().getShows();

            if(shows.size()==0) {
                rootView.findViewById(R.id.no_videos_found).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
            }else {
                // Each slug matches at most one branch; unknown slugs keep the title they came
                // with.
                for (Section s : shows) {
                    String slug = s.getSlug();
                    if (slug.equals("last_shows"))
                        s.setTitle(getString(R.string.shows_latest));
                    if (slug.equals("offseason"))
                        s.setTitle(getString(R.string.shows_offseason));
                    if (slug.equals("aftertheflag"))
                        s.setTitle(getString(R.string.shows_aftertheflag));
                    if (slug.equals("workshop"))
                        s.setTitle(getString(R.string.shows_workshop));
                    if (slug.equals("tech_talk"))
                        s.setTitle(getString(R.string.shows_tech_talk));
                    if (slug.equals("talking_point"))
                        s.setTitle(getString(R.string.shows_talking_point));
                }

                HotFixRecyclerView listView = (HotFixRecyclerView) rootView.findViewById(R.id.events_list);
                listView.setLayoutManager(new LinearLayoutManager(getActivity()));

                // Since isTablet's 720 dp test implies isLargeScreen's 600 dp test, EventAdapter
                // is used exactly when the smallest width is at least 600 dp.
                if (AppUtils.isTablet(getActivity()) || AppUtils.isLargeScreen(getActivity()))
                    listView.setAdapter(new EventAdapter(shows, R.layout.list_item_season, "Shows"));
                else
                    listView.setAdapter(new SeasonAdapter(shows, R.layout.list_item_3videos_showall, "Shows"));
            }
            // Hides the progress bar in both branches, ending the loading state that refreshShows
            // started.
            rootView.findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
        }
    }

    private void refreshShows(View rootView) {
        HotFixRecyclerView listView = (HotFixRecyclerView) rootView.findViewById(R.id.events_list);
        // Clearing the adapter removes any earlier list while the fetch runs.
        listView.setAdapter(null);
        rootView.findViewById(R.id.no_videos_found).setVisibility(View.GONE);
        rootView.findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);

        VideoPassModel.getInstance().fetchShows(getActivity(), new ShowsLoadCallback(getActivity()));
    }

    private class ShowsLoadCallback extends ErrorHandlingCallback {

        public ShowsLoadCallback(Activity activity) {
            super(activity, "videos/shows", "Shows");
        }

        @Override
        public void onComplete(boolean success, Throwable error, Object result) {
            // Only success reloads the list; a failure goes to ErrorHandlingCallback with the two
            // strings given in the constructor.
            if (success) {
                loadShows();
            } else {
                super.onComplete(success, error, result);
            }
        }
    }
}
