/*
 * Shows the best-of screen. On view creation it clears the list, shows a progress bar and asks
 * VideoPassModel to fetch best-of content, and BestOfLoadCallback calls populateList once that
 * fetch succeeds. populateList reads the model's top content sections and gives known slugs
 * localized titles. It takes the "most_viewed" section out of the list and embeds an
 * OffSeasonFragment in the top frame in its place. The remaining sections go to an EventAdapter on
 * tablets or large screens and to a SeasonAdapter on phones, while failed fetches go to
 * ErrorHandlingCallback's own handling.
 */
package com.sybelia.videopass;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sybelia.videopass.data.Section;
import com.sybelia.videopass.view.HotFixRecyclerView;

import java.util.ArrayList;
import java.util.Iterator;

public class BestOfFragment extends Fragment {

    /**
     * Holds the OffSeasonFragment placed in the top frame; it is replaced each time a
     * "most_viewed" section is found.
     */
    private Fragment shows;


    /**
     * Puts a fresh OffSeasonFragment into bestof_top_frame_layout, replacing whatever was there,
     * then hides bestof_layout_tapa_delantera; it is reached only from populateList, after the
     * view exists.
     */
    private void showBestOfFrame() {
        FragmentManager frgManager = getFragmentManager();
        FragmentTransaction transaction = frgManager.beginTransaction();

        shows = Fragment.instantiate(getActivity(), OffSeasonFragment.class.getName());

        transaction.replace(R.id.bestof_top_frame_layout, shows);
        transaction.commit();
        // Runs the commit at once rather than later on the main loop, so the top frame already
        // holds the fragment when populateList goes on to build the list.
        frgManager.executePendingTransactions();

        getView().findViewById(R.id.bestof_layout_tapa_delantera).setVisibility(View.GONE);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // pass in the container so we get the correct layout params from xml
        View view = inflater.inflate(R.layout.fragment_bestof, container, false);

        // initially hide error view
        view.findViewById(R.id.no_videos_found).setVisibility(View.GONE);

        // set up recycler view
        HotFixRecyclerView recyclerView = (HotFixRecyclerView) view.findViewById(R.id.events_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        loadVideos(view);

        return view;
    }


    /**
     * Resets the screen to its loading state and starts the fetch; the list is filled later,
     * asynchronously, from the callback, never from here.
     */
    private void loadVideos(final View view) {


        // Clear current data
        final HotFixRecyclerView recyclerView = ((HotFixRecyclerView) view.findViewById(R.id.events_list));
        // Dropping the adapter empties the list, so old rows are not shown while the new fetch
        // runs.
        recyclerView.setAdapter(null);
        view.findViewById(R.id.no_videos_found).setVisibility(View.GONE);
        view.findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);
        // fetch the videos

        VideoPassModel.getInstance().fetchBestOf(getActivity(), new BestOfLoadCallback(getActivity()));
    }

    /**
     * Callback target for a successful fetch; it reads the result from the VideoPassModel
     * singleton rather than from the callback's data argument.
     */
    private void populateList() {
        View view = getView();
        // The fetch can finish after the fragment's view is gone, and there is then nothing to
        // update.
        if (view == null) {
            return;
        }

        // populate the list
        ArrayList<Section> sections = VideoPassModel.getInstance().getTopContentSections();
        // With no sections the error view replaces the list and no adapter is set.
        if (sections.size() == 0) {
            view.findViewById(R.id.no_videos_found).setVisibility(View.VISIBLE);
            view.findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
        } else {
            //Set Titles for Bestof
            for (Iterator<Section> iterator = sections.iterator(); iterator.hasNext(); ) {
                Section section = iterator.next();

                String slug = section.getSlug();

                if (slug.equals("shows")) {
                    section.setTitle(getString(R.string.bestof_shows));
                }

                if (slug.equals("free_videos")) {
                    section.setTitle(getString(R.string.bestof_free));
                }

                if (slug.equals("full_races")) {
                    section.setTitle(getString(R.string.bestof_full));
                }

                if (slug.equals("classics")) {
                    section.setTitle(getString(R.string.bestof_classics));
                }

				/*Most Viewed goes to the top frame instead of the list*/
                if (slug.equals("most_viewed")) {
                    showBestOfFrame();
                    // Removes the section so it appears only in the top frame and not again as a
                    // list row.
                    iterator.remove();
                }
            }
            // The layout manager is set again here, replacing the one set in onCreateView.
            HotFixRecyclerView recyclerView = (HotFixRecyclerView) view.findViewById(R.id.events_list);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

				/* Tablet or large screen = season list
                 * Phone = three-video rows
				 */
            if (AppUtils.isTablet(getActivity()) || AppUtils.isLargeScreen(getActivity())) {
                recyclerView.setAdapter(new EventAdapter(sections, R.layout.list_item_season, "BestOf"));
            } else {
                recyclerView.setAdapter(new SeasonAdapter(sections, R.layout.list_item_3videos_showall, "BestOf"));
            }
        }
        // Runs for both branches, so the progress bar ends hidden whether or not sections were
        // found.
        view.findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
    }

    /**
     * Ties the fetch result back to this fragment; the two strings passed to the superclass
     * identify the request and the screen for ErrorHandlingCallback.
     */
    private class BestOfLoadCallback extends ErrorHandlingCallback {
        public BestOfLoadCallback(Activity activity) {
            super(activity, "videos/best_of", "BestOf");
        }

        @Override
        public void onComplete(boolean success, Throwable e, Object data) {
            // Only success fills the list; any failure is left to the superclass's onComplete.
            if (success) {
                populateList();
            } else {
                super.onComplete(success, e, data);
            }
        }
    }
}
