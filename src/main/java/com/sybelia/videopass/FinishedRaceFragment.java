/*
 * Shows one finished grand prix, picked by raceIndex from the model's grand prix list. populate
 * fills the header views (tablet or large screen only), the weekday of the event's end time, and a
 * recycler of full-race videos whose event id matches. onCreateView sets the list to scroll
 * horizontally on tablets and large screens and vertically otherwise, then calls populate.
 * selectRace changes the index and repopulates when the view exists. The show-all button opens
 * VideoEventActivity for the selected race's code.
 */
package com.sybelia.videopass;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlenex.imageandroidasynchttp.widget.AsyncImageView;
import com.fenlenex.imageandroidasynchttp.widget.ETagImageView;
import com.sybelia.videopass.data.SessionTimeline;
import com.sybelia.videopass.data.VideoDetail;
import com.sybelia.videopass.view.HotFixRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class FinishedRaceFragment extends Fragment {

    /**
     * Defaults to 0; populate and the show-all button both index the grand prix list with it.
     */
    private int raceIndex;

    /**
     * Keeps the input order; returns an empty list when no video matches, which gives the recycler
     * no rows.
     */
    private ArrayList<VideoDetail> filterByEvent(int eventId, ArrayList<VideoDetail> all) {
        ArrayList<VideoDetail> filtered = new ArrayList<VideoDetail>();

        for (VideoDetail video : all) {
            if (video.getEventId() == eventId) {
                filtered.add(video);
            }
        }

        return filtered;
    }

    private void populate(View rootView) {
        // A null list skips all population, which leaves the views as inflated.
        ArrayList<SessionTimeline> gps = (ArrayList<SessionTimeline>) VideoPassModel.getInstance().getGrandPrixList();
        if (gps != null) {
            // raceIndex must be within the list's bounds or get throws.
            SessionTimeline gp = gps.get(raceIndex);
            if (AppUtils.isTablet(getActivity()) || AppUtils.isLargeScreen(getActivity())) {
                ((TextView) rootView.findViewById(R.id.bottom_finished_title)).setText(gp.getName());
                ((TextView) rootView.findViewById(R.id.bottom_finished_track)).setText((gp.getTrackName() + " | " + gp.getCountryName()).toUpperCase());
                // Only tablets load the event thumbnail; large-screen devices that are not tablets
                // hide it.
                if (AppUtils.isTablet(getActivity())) {
                    String thumb = gp.getEventImage();
                    if (!thumb.startsWith("http")) {
                        thumb = "http://" + thumb;
                    }
                    ((AsyncImageView) rootView.findViewById(R.id.bottom_finished_thumbnail)).setImageUrl(thumb);
                } else {
                    rootView.findViewById(R.id.bottom_finished_thumbnail).setVisibility(View.GONE);
                }
                ((ETagImageView) rootView.findViewById(R.id.bottom_finished_flag))
                        .showImage(gp.getCircuitFlag(), AppUtils.getFlagResource(gp.getCode()));
            }
            // Locale.US fixes English weekday names such as "Sunday" whatever the device language.
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.US);
            Date date = gp.getEndTime();
            ((TextView) rootView.findViewById(R.id.bottom_finished_race_day)).setText(sdf.format(date));

            HotFixRecyclerView list = (HotFixRecyclerView) rootView.findViewById(R.id.bottom_finished_race_list);

            ArrayList<VideoDetail> all = VideoPassModel.getInstance().getFullRaces();
            ArrayList<VideoDetail> filtered = filterByEvent(gp.getId(), all);

            RecyclerView.Adapter adapter = null;

            // Phones use the list_item_video_info row layout; tablets and large screens use
            // list_item_video_info_home.
            if (!AppUtils.isTablet(getActivity()) && !AppUtils.isLargeScreen(getActivity())) {
                adapter = new FavoriteVideoAdapter(filtered, R.layout.list_item_video_info);
            } else {
                adapter = new FavoriteVideoAdapter(filtered, R.layout.list_item_video_info_home);
            }

            list.setAdapter(adapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_bottom_finished, container, false);

        HotFixRecyclerView list = (HotFixRecyclerView) rootView.findViewById(R.id.bottom_finished_race_list);
        // The list's size does not depend on its contents, so the recycler can skip re-measuring
        // itself when items change.
        list.setHasFixedSize(true);

        if (AppUtils.isTablet(getActivity()) || AppUtils.isLargeScreen(getActivity())) {
            list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        } else {
            list.setLayoutManager(new LinearLayoutManager(getActivity()));
        }

        rootView.findViewById(R.id.bottom_finished_show_all).setOnClickListener(new ShowAllClickListener());

        populate(rootView);

        return rootView;
    }

    private class ShowAllClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent showAllActivityIntent = new Intent(getActivity(), VideoEventActivity.class);
            showAllActivityIntent.putExtra("TITLE_INDEX", ((ArrayList<SessionTimeline>)
                    VideoPassModel.getInstance().getGrandPrixList()).get(raceIndex).getCode());
            // Marks the launched activity as opened from the show-all button, with the value 0.
            showAllActivityIntent.putExtra("FROM_SHOW_ALL", 0);
            startActivity(showAllActivityIntent);
        }
    }

    /**
     * Repopulates immediately when the view exists. Otherwise onCreateView shows this race, also
     * when the view is made again.
     */
    public void selectRace(int race) {
        // Stored even without a view, so the next onCreateView shows this race.
        raceIndex = race;
        View rootView = getView();
        if (rootView != null) {
            populate(rootView);
        }
    }
}
