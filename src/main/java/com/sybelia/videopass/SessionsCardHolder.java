/*
 * Fills a card for one race weekend: a flag, the name with a bold date range, and up to four day
 * sections, each listing that day's videos with a play button. bind takes a SparseArray of
 * weekends, each a SparseArray of days holding video lists, and reads the weekend's timeline from
 * VideoPassModel's grand prix list in reverse order. bindDay rebuilds a day's rows from scratch on
 * each bind, and VideoClickListener opens the player for the chosen video.
 */
package com.sybelia.videopass;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlenex.imageandroidasynchttp.widget.ETagImageView;
import com.sybelia.videopass.data.EventSession;
import com.sybelia.videopass.data.SessionTimeline;
import com.sybelia.videopass.data.VideoDetail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class SessionsCardHolder extends RecyclerView.ViewHolder {

    private View rootView;
    /**
     * Formats for the day header (weekday, month, day, year), the start day of the range, and its
     * end as day plus month; the US locale keeps names in English.
     */
    private final SimpleDateFormat fullDateFormat = new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US);
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("d", Locale.US);
    private final SimpleDateFormat dayMonthFormat = new SimpleDateFormat("d MMMM", Locale.US);

    public SessionsCardHolder(View itemView) {
        super(itemView);
        rootView = itemView;
    }

    /**
     * Weekends are read newest first: the timeline index is videos.size() - 1 - position, e.g. 3
     * weekends and position 0 give timeline 2. Nothing is bound when the model has no grand prix
     * list.
     */
    private void bindSeason(int position, SparseArray<SparseArray<ArrayList<VideoDetail>>> videos) {
        ArrayList<SessionTimeline> timelines = (ArrayList<SessionTimeline>) VideoPassModel.getInstance().getGrandPrixList();
        if(timelines != null) {
            SessionTimeline sessionTimeline = timelines.get(videos.size() - 1 - position);
            ((ETagImageView) rootView.findViewById(R.id.gp_sessions_flag)).showImage(sessionTimeline.getCircuitFlag(), AppUtils.getFlagResource(sessionTimeline.getCode()));
            String countryString = sessionTimeline.getName() + " / ";
            // The range runs from the start reference's day number to the practice start's day and
            // month, e.g. "21 - 23 May", and follows a plain "Name / " prefix.
            String dateString = dayFormat.format(sessionTimeline.getStartReference()) + " - " +
                dayMonthFormat.format(sessionTimeline.getPracticeStart());
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(countryString + dateString);
            StyleSpan fontLight = new StyleSpan(android.graphics.Typeface.NORMAL);
            StyleSpan fontBold = new StyleSpan(android.graphics.Typeface.BOLD);
            // The plain span covers exactly the prefix and the bold span starts where it ends and
            // covers the date text, so the two styles never overlap.
            stringBuilder.setSpan(fontLight, 0, countryString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            stringBuilder.setSpan(fontBold, countryString.length(), countryString.length() + dateString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            ((TextView) rootView.findViewById(R.id.gp_sessions_name)).setText(stringBuilder);
            rootView.findViewById(R.id.gp_sessions_date).setVisibility(View.GONE);

            // Skip a missing first season entry and a missing first day
            if(videos.get(0) == null) position++;
            // The weekend shift above happens after the timeline index was chosen, so it only
            // changes which video entry is read. In the same way, a missing day key 0 means days
            // are read from key 1, so all four day lookups move up by one.
            int dayOffset = 0;
            if(videos.get(position).get(0) == null) dayOffset = 1;

            ArrayList<EventSession> schedule = sessionTimeline.getEntriesForDay(0);
            // Unlike the later days there is no null check here, so the first day's list must
            // exist at dayOffset.
            ArrayList<VideoDetail> sessions = videos.get(position).get(dayOffset + 0);
            if(sessions.size() > 0) {
                rootView.findViewById(R.id.gp_sessions_day1).setVisibility(View.VISIBLE);
                bindDay(schedule, rootView.findViewById(R.id.gp_sessions_day1), sessions);
            } else {
                rootView.findViewById(R.id.gp_sessions_day1).setVisibility(View.GONE);
            }

            schedule = sessionTimeline.getEntriesForDay(1);
            sessions = videos.get(position).get(dayOffset + 1);
            // Missing or empty days hide their section, so a recycled card does not keep a
            // previous weekend's day.
            if(sessions != null && sessions.size() > 0) {
                rootView.findViewById(R.id.gp_sessions_day2).setVisibility(View.VISIBLE);
                bindDay(schedule, rootView.findViewById(R.id.gp_sessions_day2), sessions);
            } else {
                rootView.findViewById(R.id.gp_sessions_day2).setVisibility(View.GONE);
            }

            schedule = sessionTimeline.getEntriesForDay(2);
            sessions = videos.get(position).get(dayOffset + 2);
            if(sessions != null && sessions.size() > 0) {
                rootView.findViewById(R.id.gp_sessions_day3).setVisibility(View.VISIBLE);
                bindDay(schedule, rootView.findViewById(R.id.gp_sessions_day3), sessions);
            } else {
                rootView.findViewById(R.id.gp_sessions_day3).setVisibility(View.GONE);
            }

            schedule = sessionTimeline.getEntriesForDay(3);
            sessions = videos.get(position).get(dayOffset + 3);
            if(sessions != null && sessions.size() > 0) {
                rootView.findViewById(R.id.gp_sessions_day4).setVisibility(View.VISIBLE);
                // The fourth day's separator shows only on tablets and large screens, and is
                // hidden together with the section when that day has no videos.
                if(AppUtils.isTablet(rootView.getContext()) || AppUtils.isLargeScreen(rootView.getContext())) {
                    rootView.findViewById(R.id.gp_sessions_day4_separator).setVisibility(View.VISIBLE);
                } else {
                    rootView.findViewById(R.id.gp_sessions_day4_separator).setVisibility(View.GONE);
                }
                bindDay(schedule, rootView.findViewById(R.id.gp_sessions_day4), sessions);
            } else {
                rootView.findViewById(R.id.gp_sessions_day4).setVisibility(View.GONE);
                rootView.findViewById(R.id.gp_sessions_day4_separator).setVisibility(View.GONE);
            }
        }
    }

    /**
     * The header date comes from the first schedule entry, so events must be non-empty. Old rows
     * are removed first because the day view is reused across binds.
     */
    private void bindDay(ArrayList<EventSession> events, View day, ArrayList<VideoDetail> sessions) {
        Context context = day.getContext();
        ((TextView) day.findViewById(R.id.gp_sessions_day_date)).setText(fullDateFormat.format(events.get(0).getDate()));
        LinearLayout dayView = (LinearLayout) day.findViewById(R.id.gp_sessions_day_list);
        dayView.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(day.getContext());
        for(int i=0; i<sessions.size(); i++) {
            View view = inflater.inflate(R.layout.layout_gp_sessions_session, dayView, false);
            TextView sessionName = (TextView) view.findViewById(R.id.gp_sessions_session_name);
            sessionName.setText(sessions.get(i).getTitle());
            view.findViewById(R.id.gp_sessions_session_date).setVisibility(View.GONE);

            TextView newSessionName = ((TextView) view.findViewById(R.id.gp_sessions_session_name));
            newSessionName.setTextAppearance(context, R.style.NoSpoilerSessionName);

            view.findViewById(R.id.gp_sessions_session_play).setVisibility(View.VISIBLE);
            view.findViewById(R.id.gp_sessions_session_reminder).setVisibility(View.GONE);
            view.findViewById(R.id.gp_sessions_session_play).setOnClickListener(new VideoClickListener(false, sessions.get(i).getId(), sessions.get(i).getTitle()));

            // Phones put a separator under every row except the last, e.g. 3 videos get separators
            // after rows 0 and 1; on tablets the freshly inflated rows keep their layout default.
            if(!AppUtils.isTablet(rootView.getContext()) && !AppUtils.isLargeScreen(rootView.getContext())) {
                if(i != sessions.size() - 1) {
                    view.findViewById(R.id.video_item_separator).setVisibility(View.VISIBLE);
                }
            }

            dayView.addView(view);
        }
    }

    public void bind(SparseArray<SparseArray<ArrayList<VideoDetail>>> videos, int position) {
        bindSeason(position, videos);
    }

    /**
     * Opens the player at time 0 with type 2 and the title; a live stream would send IS_LIVE
     * instead of the video id, but bindDay always passes isLive false.
     */
    private class VideoClickListener implements View.OnClickListener {

        private boolean isLive;
        private int videoUid;
        private String title;

        public VideoClickListener(boolean isLive, int videoUid, String title) {
            this.isLive = isLive;
            this.videoUid = videoUid;
            this.title = title;
        }

        @Override
        public void onClick(View view) {
            Context context = view.getContext();
            Intent intent = new Intent(context, VideoPlayerActivity.class);
            if(isLive) {
                intent.putExtra(context.getString(R.string.IS_LIVE), isLive);
            } else {
                intent.putExtra(context.getString(R.string.VIDEO_UID), videoUid);
            }
            intent.putExtra(context.getString(R.string.VIDEO_PLAYER_TYPE), 2);
            intent.putExtra(context.getString(R.string.VIDEO_PLAYER_TIME), 0);
            intent.putExtra(context.getString(R.string.VIDEO_PLAYER_TITLE), title);
            context.startActivity(intent);
        }
    }
}
