/*
 * Shows the videos of one past season, picked from a dropdown of past years. onCreateView selects
 * the year before the latest one and asks VideoPassModel for that season; when the request
 * succeeds, loadEvents reads the model's event list and attaches a tablet or phone adapter.
 * Picking another year clears the list, shows the progress bar and repeats the request. The chosen
 * year is kept in selectedSeason as text and parsed to an int for each request.
 */
package com.sybelia.videopass;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sybelia.videopass.data.Session;
import com.sybelia.videopass.view.HotFixRecyclerView;

import java.util.ArrayList;

public class PreviousSeasonsFragment extends Fragment {

    private String selectedSeason;
    private ArrayList<String> seasonNames;

    /**
     * Runs from the request callback, which may arrive after the fragment's view is gone; a null
     * view means nothing is updated. An empty event list shows the no-videos message instead of a
     * list.
     */
    private void loadEvents() {
        View v = getView();
        if(v != null) {
            ArrayList<Session> events = VideoPassModel.getInstance().getEvents();
            if(events.size() == 0) {
                v.findViewById(R.id.no_videos_found).setVisibility(View.VISIBLE);
                v.findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
            } else {
                HotFixRecyclerView list = (HotFixRecyclerView)v.findViewById(R.id.events_list);
                list.setLayoutManager(new LinearLayoutManager(getActivity()));
                RecyclerView.Adapter adapter;
                // Tablets and large screens use TabletEventAdapter, other devices
                // PhoneEventAdapter; both get an empty competition filter.
                if(AppUtils.isTablet(getActivity()) || AppUtils.isLargeScreen(getActivity())) {
                    adapter = new TabletEventAdapter(events, R.layout.list_item_season, "");
                } else {
                    adapter = new PhoneEventAdapter(events, R.layout.list_item_season, "");
                }
                list.setAdapter(adapter);
                v.findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
            }
        }
    }

    private void showSeasonLabel(View v) {
        Button seasonSelector = ((Button)v.findViewById(R.id.season_selector));
        seasonSelector.setText(selectedSeason);
    }

    private void setSeasonSelectorListener(View v, boolean enabled) {
        if(enabled) {
            SeasonChangeListener listener = new SeasonChangeListener();
            DropdownPopup popup = new DropdownPopup(seasonNames, listener, (int) AppUtils.dpToPx(150, getActivity()));
            v.findViewById(R.id.season_selector).setOnClickListener(popup);
        }
    }

    private void requestSeasonVideos(View v) {
        HotFixRecyclerView list = (HotFixRecyclerView)v.findViewById(R.id.events_list);
        // Dropping the adapter clears the previous season's rows while the new ones load.
        list.setAdapter(null);
        v.findViewById(R.id.no_videos_found).setVisibility(View.GONE);
        v.findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);
        // selectedSeason must parse as an int here, so every season name offered by the dropdown
        // is expected to be a plain year number.
        VideoPassModel.getInstance().fetchSeasonVideos(getActivity(), Integer.parseInt(selectedSeason), null, new SeasonVideosCallback(getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_previous_seasons, container, false);

        // Starts one year before the latest year the model reports, stored as text so it can be
        // shown on the selector and compared with dropdown choices.
        selectedSeason = String.valueOf(VideoPassModel.getInstance().getLatestYear() - 1);
        seasonNames = VideoPassModel.getInstance().getPastYears();

        showSeasonLabel(v);
        v.findViewById(R.id.no_videos_found).setVisibility(View.GONE);

        HotFixRecyclerView vpList = (HotFixRecyclerView)v.findViewById(R.id.events_list);
        vpList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        vpList.setLayoutManager(llm);

        requestSeasonVideos(v);

        setSeasonSelectorListener(v, true);

        return v;
    }

    /**
     * Success fills the list from the model; a failure is handed to ErrorHandlingCallback's own
     * handling.
     */
    private class SeasonVideosCallback extends ErrorHandlingCallback {

        public SeasonVideosCallback(Activity activity) {
            super(activity, "videos/season", "PreviousSeasons");
        }

        @Override
        public void onComplete(boolean success, Throwable t, Object response) {
            if (success) {
                loadEvents();
            } else {
                super.onComplete(success, t, response);
            }
        }
    }

    private class SeasonChangeListener implements DropdownPopup.SelectionListener {

        @Override
        public void onOptionSelected(int id, String selection) {
            // Reselecting the current season does nothing; only a different season triggers a new
            // request.
            if(!PreviousSeasonsFragment.this.selectedSeason.equals(selection)) {
                PreviousSeasonsFragment.this.selectedSeason = selection;
                View v = PreviousSeasonsFragment.this.getView();
                if(v != null) {
                    requestSeasonVideos(v);
                    // Passing false leaves the popup listener attached in onCreateView in place,
                    // since the method only acts when enabled is true.
                    setSeasonSelectorListener(v, false);
                    showSeasonLabel(v);
                }
            }
        }
    }
}
