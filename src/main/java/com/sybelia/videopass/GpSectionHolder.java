/*
 * Holds one row of a vertical list: a clickable session title, an optional flag image and a
 * horizontal list of videos. bind picks the row's form from the session URL: a known country code
 * gives a 270 dp row with a flag and a SeasonRecyclerAdapter, otherwise a 127 dp row with no flag
 * and a VideoAdapter. Tapping the title opens VideoEventActivity for an event looked up by index
 * in the shared model.
 */
package com.sybelia.videopass;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlenex.imageandroidasynchttp.widget.ETagImageView;
import com.sybelia.videopass.data.Session;
import com.sybelia.videopass.data.SessionTimeline;
import com.sybelia.videopass.view.HotFixRecyclerView;

public class GpSectionHolder extends RecyclerView.ViewHolder{
    private final int largeHeightDp = 270;
    private final int smallHeightDp = 137-10;
    private View rootView;
    private HotFixRecyclerView videosList;
    private ETagImageView flagView;
    private TextView titleView;
    private String competitionFilter;

    public GpSectionHolder(View itemView, String filter) {
        super(itemView);
        rootView = itemView;
        competitionFilter = filter;

        titleView = (TextView) rootView.findViewById(R.id.gp_sessions_name);
        flagView = (ETagImageView) rootView.findViewById(R.id.gp_sessions_flag);
        videosList = (HotFixRecyclerView) rootView.findViewById(R.id.gp_season_videos_recycling);

        // Set once per holder; each bind only swaps the adapter, height and flag.
        videosList.setLayoutManager(new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    public void bind(Session session, int sessionIndex) {
        titleView.setText(session.getTitle() + " >");
        titleView.setOnClickListener(new SessionClickListener(sessionIndex));

        ViewGroup.LayoutParams layoutParams = videosList.getLayoutParams();
        final SessionTimeline timeline = VideoPassModel.getInstance().findGrandPrixBySlug(session.getUrl());

        // Flag visibility, height and adapter are set in both branches because a recycled holder
        // may still carry the other form's values.
        if(AppUtils.getFlagResource(session.getUrl()) != -1) {
            SeasonRecyclerAdapter seasonAdapter = new SeasonRecyclerAdapter(session, R.layout.list_item_event_gp_video);

            // With a timeline, both its circuit flag and the local drawable id go to
            // ETagImageView; without one, only the local drawable is shown.
            if(timeline != null)
                flagView.showImage(timeline.getCircuitFlag(), AppUtils.getFlagResource(session.getUrl()));
            else
                flagView.setImageDrawable(rootView.getContext().getResources().getDrawable(AppUtils.getFlagResource(session.getUrl())));
            flagView.setVisibility(View.VISIBLE);
            layoutParams.height = (int)AppUtils.dpToPx(largeHeightDp, rootView.getContext());
            videosList.setLayoutParams(layoutParams);
            videosList.setAdapter(seasonAdapter);

        } else {
            VideoAdapter videoAdapter = new VideoAdapter(session, R.layout.list_item_event_test_video);

            flagView.setVisibility(View.GONE);
            layoutParams.height = (int)AppUtils.dpToPx(smallHeightDp, rootView.getContext());
            videosList.setLayoutParams(layoutParams);
            videosList.setAdapter(videoAdapter);
        }
    }



    private class SessionClickListener implements View.OnClickListener {
        private int sessionIndex;

        public SessionClickListener(int sessionIndex) {
            this.sessionIndex = sessionIndex;
        }

        @Override
        public void onClick(View view) {
            Intent i = new Intent(view.getContext(), VideoEventActivity.class);
            // The extra takes the URL of the model's event at sessionIndex rather than of the
            // bound Session, so the index must line up with getEvents().
            i.putExtra("TITLE_INDEX", VideoPassModel.getInstance().getEvents().get(sessionIndex).getUrl());
            // An empty filter adds no COMPETITION_FILTER extra; a null filter would throw here.
            if(!competitionFilter.equals(""))
                i.putExtra("COMPETITION_FILTER", competitionFilter);
            view.getContext().startActivity(i);
        }
    }
}
