/*
 * Shows the schedule of one grand prix from VideoPassModel's list: a header with flag, name and
 * date range, then up to four day blocks of session rows. Each row is styled as live with a play
 * button, upcoming with a reminder toggle, or past with a play button only when it has a video id.
 * Two toggle buttons switch the four shared date formats between the device time zone and the
 * race's GMT offset, and each switch rebinds the whole view. selectGp changes which grand prix is
 * shown, and a Handler rebinds every 10 seconds until onDestroyView stops it.
 */
package com.sybelia.videopass;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenlenex.imageandroidasynchttp.widget.ETagImageView;
import com.sybelia.videopass.data.EventSession;
import com.sybelia.videopass.data.SessionTimeline;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class BottomSessionsFragment extends Fragment
{
    /**
     * All four formats are shared by every bind, and only useLocalTimeZone and useRaceTimeZone
     * change their zone, always all four together, so header and rows never mix zones. Locale.US
     * keeps day and month names in English whatever the device locale.
     */
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US);
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
    private final SimpleDateFormat dayOfMonthFormat = new SimpleDateFormat("d", Locale.US);
    private final SimpleDateFormat dayMonthFormat = new SimpleDateFormat("d MMMM", Locale.US);

    /**
     * Index into getGrandPrixList, read by bindSessions, useRaceTimeZone and the reminder checks.
     * It starts at the first entry and is changed only by selectGp; HomeFragment passes it already
     * reduced by one, because its own index 0 means the latest videos.
     */
    private int selectedIndex = 0;
    /**
     * Set to null in onDestroyView, and the refresh runnable checks for that before posting itself
     * again.
     */
    private Handler refreshHandler;

    public BottomSessionsFragment()
    {

    }

    /**
     * Sets all four formats to the device zone and rebinds before setting the toggles. The
     * explicit setChecked calls keep exactly one toggle on, because a click on a ToggleButton has
     * already flipped that button's own state.
     */
    private void useLocalTimeZone(View v)
    {
        this.dayFormat.setTimeZone(TimeZone.getDefault());
        this.timeFormat.setTimeZone(TimeZone.getDefault());
        this.dayOfMonthFormat.setTimeZone(TimeZone.getDefault());
        this.dayMonthFormat.setTimeZone(TimeZone.getDefault());

        this.bindSessions(v);

        ToggleButton sessionLocalButton = (ToggleButton)v.findViewById(R.id.convert_race_local_time_button);
        ToggleButton yourLocalButton = (ToggleButton)v.findViewById(R.id.convert_your_local_time_button);
        sessionLocalButton.setChecked(false);
        yourLocalButton.setChecked(true);
    }

    /**
     * Builds a fixed-offset zone from the selected grand prix's whole-hour timezone string. "+2"
     * loses its plus sign, parses to 2 and gives "GMT+02:00"; "-5" gives "GMT-05:00". A list that
     * is not loaded, or a string that does not parse, leaves the offset at 0.
     */
    private void useRaceTimeZone(View v)
    {
        int timezone = 0;
        try
        {
            ArrayList<SessionTimeline> sessions = (ArrayList<SessionTimeline>) VideoPassModel.getInstance().getGrandPrixList();
            if (sessions != null) {
                String timezoneString = sessions.get(this.selectedIndex).getTimezone();

                // Only the plus sign is stripped; a minus sign stays and parses as a negative
                // offset, and the sign is rebuilt from that value below.
                if (timezoneString.startsWith("+")) {
                    timezoneString = timezoneString.substring(1);
                }

                timezone = Integer.valueOf(timezoneString);
            }
        }
        catch(NumberFormatException e)
        {
            // an unparsable offset falls back to GMT+00:00
        }

        // %02d pads the absolute offset to two digits, so 9 becomes "GMT+09:00". A half-hour
        // string such as "5.5" never gets here as 5.5: Integer.valueOf throws, and the zone
        // becomes GMT+00:00.
        String timezoneId = "GMT" + (timezone<0?"-":"+") + String.format(Locale.US, "%02d", Math.abs(timezone)) + ":00";
        TimeZone tz = TimeZone.getTimeZone(timezoneId);
        this.dayFormat.setTimeZone(tz);
        this.timeFormat.setTimeZone(tz);
        this.dayOfMonthFormat.setTimeZone(tz);
        this.dayMonthFormat.setTimeZone(tz);

        this.bindSessions(v);

        ToggleButton sessionLocalButton = (ToggleButton)v.findViewById(R.id.convert_race_local_time_button);
        ToggleButton yourLocalButton = (ToggleButton)v.findViewById(R.id.convert_your_local_time_button);

        yourLocalButton.setChecked(false);
        sessionLocalButton.setChecked(true);
    }

    /**
     * Fills the header and day blocks for selectedIndex. If the list is not loaded, it returns
     * before touching any view. Because the day containers are cleared in bindSessionDays, it can
     * be called repeatedly, which the zone switches, selectGp and the refresh loop all do.
     */
    private void bindSessions(View v)
    {
        ArrayList<SessionTimeline> sessions = (ArrayList<SessionTimeline>)VideoPassModel.getInstance().getGrandPrixList();
        if (sessions == null)
        {
            return;
        }

        SessionTimeline session = sessions.get(this.selectedIndex);

        String countryCode = session.getCode();
        String grandPrixName = session.getName();
        String circuitFlag = session.getCircuitFlag();

        ETagImageView imgView = (ETagImageView)v.findViewById(R.id.gp_sessions_flag);
        int resource = AppUtils.getFlagResource(countryCode);
        imgView.showImage(circuitFlag, resource);

        // On tablets and large screens, the name and the date range go into separate views. On
        // phones, the date view is hidden and both are joined in the name view.
        if (AppUtils.isLargeScreen(this.getActivity()) || AppUtils.isTablet(getActivity()))
        {
            TextView sessionNameText = (TextView) v.findViewById(R.id.gp_sessions_name);
            sessionNameText.setText(grandPrixName + " / ");

            TextView sessionDatesText = (TextView) v.findViewById(R.id.gp_sessions_date);
            // The range puts the start reference's day of month before the practice start's day
            // and month; for example, the 12th and 14 June give "12 - 14 June".
            String sessionDates = dayOfMonthFormat.format(session.getStartReference()) + " - "
                    + dayMonthFormat.format(session.getPracticeStart());
            sessionDatesText.setText(sessionDates);
        }
        else
        {
            View sessionDatesInHeader = v.findViewById(R.id.gp_sessions_date);
            sessionDatesInHeader.setVisibility(View.GONE);

            TextView sessionNameText = (TextView) v.findViewById(R.id.gp_sessions_name);
            String sessionName = grandPrixName + " / ";
            String sessionDates = dayOfMonthFormat.format(session.getStartReference()) + " - "
                                    +dayMonthFormat.format(session.getPracticeStart());
            SpannableStringBuilder str = new SpannableStringBuilder(sessionName + sessionDates);
            StyleSpan fontRegular = new StyleSpan(Typeface.NORMAL);
            StyleSpan fontBold = new StyleSpan(Typeface.BOLD);
            // The regular span covers the name part and the bold span the dates. With the name
            // part "Name / " (7 characters), characters 0–6 are regular and everything from 7 on
            // is bold.
            str.setSpan(fontRegular, 0, sessionName.length(), SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE);
            str.setSpan(fontBold, sessionName.length(), sessionName.length()+sessionDates.length(), SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE);
            sessionNameText.setText(str);
        }

        // Days 0 to 2 are always bound into fixed views. Day 3's block and its separator are shown
        // only when that day has entries, and are hidden again when it has none, so a switch from
        // a four-day to a three-day event leaves no stale column.
        ArrayList<EventSession> sessionList = session.getEntriesForDay(0);

        View sessionDay1 = v.findViewById(R.id.gp_sessions_day1);
        bindSessionDays(sessionList, sessionDay1);

        sessionList = session.getEntriesForDay(1);
        View sessionDay2 = v.findViewById(R.id.gp_sessions_day2);
        bindSessionDays(sessionList, sessionDay2);

        sessionList = session.getEntriesForDay(2);
        View sessionDay3 = v.findViewById(R.id.gp_sessions_day3);
        bindSessionDays(sessionList, sessionDay3);

        sessionList = session.getEntriesForDay(3);

        if (sessionList.size() > 0)
        {
            View sessionDay4 = v.findViewById(R.id.gp_sessions_day4);
            sessionDay4.setVisibility(View.VISIBLE);


            View sessionDivider = v.findViewById(R.id.gp_sessions_day4_separator);
            sessionDivider.setVisibility(View.VISIBLE);

            bindSessionDays(sessionList, sessionDay4);
        }
        else
        {
            View sessionDay4 = v.findViewById(R.id.gp_sessions_day4);
            sessionDay4.setVisibility(View.GONE);

            View sessionDivider = v.findViewById(R.id.gp_sessions_day4_separator);
            sessionDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Fills one day block. The date label comes from the first session's start date and is not
     * written when the list is empty. The container is emptied first, so rebinding replaces rows
     * instead of adding to them.
     */
    private void bindSessionDays(ArrayList<EventSession> sessionLists, View dayView)
    {
        Context v = dayView.getContext();

        if (!sessionLists.isEmpty())
        {
            TextView dateView = (TextView)dayView.findViewById(R.id.gp_sessions_day_date);
            dateView.setText(dayFormat.format(sessionLists.get(0).getStartDate()));
        }

        LinearLayout sessionContainer= (LinearLayout)dayView.findViewById(R.id.gp_sessions_day_list);
        sessionContainer.removeAllViews();

        LayoutInflater vi = LayoutInflater.from(dayView.getContext());
        for (int i = 0; i < sessionLists.size(); ++i)
        {
            View layout = vi.inflate(R.layout.layout_gp_sessions_session, sessionContainer, false);

            EventSession session = sessionLists.get(i);

            TextView sessionName = (TextView)layout.findViewById(R.id.gp_sessions_session_name);
            // The row label is the category name, then the session code and a colon, for example
            // "category - FP1:".
            sessionName.setText(VideoPassModel.categoryName(session.getCategory()) + " - " + session.getSessionCode() + ":");

            TextView sessionTime = (TextView)layout.findViewById(R.id.gp_sessions_session_date);
            // races show only their start time
            if (session.getSessionCode().equals("RAC") || session.getSessionCode().equals("RAC1") || session.getSessionCode().equals("RAC2"))
            {
                // The match is exact and case-sensitive on RAC, RAC1 and RAC2; every other code
                // shows "start - end" in timeFormat's current zone.
                sessionTime.setText(timeFormat.format(session.getStartDate()));
            }
            else
            {
                sessionTime.setText(timeFormat.format(session.getStartDate()) + " - " + timeFormat.format(session.getEndDate()));
            }

            // The server date is fetched for each row. isLive is tested first, so a live session
            // is shown as live even if now is before its start; otherwise the row is upcoming when
            // now is before the start, and past in every other case.
            Date now = VideoPassModel.getInstance().getCurrentServerDate();

            if (session.isLive())
            {
                sessionName.setTextAppearance(v, R.style.NoSpoilerSessionNameLive);
                sessionTime.setTextAppearance(v, R.style.NoSpoilerSessionDateLive);
                layout.findViewById(R.id.gp_sessions_session_play).setVisibility(View.VISIBLE);
                layout.findViewById(R.id.gp_sessions_session_reminder).setVisibility(View.GONE);
                // A live row passes video id 0 and isLive true; PlayClickListener then sends only
                // the live flag and no video id.
                layout.findViewById(R.id.gp_sessions_session_play).setOnClickListener(new PlayClickListener(true, 0,
                    dayView.getContext().getString(AppUtils.getMotoClassName(session.getCategory()))+ " - " + session.getName()));
            }
            else if (now.before(session.getStartDate()))
            {
                sessionName.setTextAppearance(v, R.style.NoSpoilerSessionName);
                sessionTime.setTextAppearance(v, R.style.NoSpoilerSessionDate);
                layout.findViewById(R.id.gp_sessions_session_play).setVisibility(View.GONE);

                ToggleButton reminderButton = (ToggleButton)layout.findViewById(R.id.gp_sessions_session_reminder);
                layout.findViewById(R.id.gp_sessions_session_reminder).setVisibility(View.VISIBLE);
                // The old listener is removed before setChecked restores the saved reminder state.
                // Without this, every rebind, including the 10-second refresh, would call
                // scheduleReminder or removeReminder. The new listener is attached only after the
                // state is set.
                reminderButton.setOnCheckedChangeListener(null);

                if (VideoPassModel.getInstance().isReminderSet(this.selectedIndex, session)) {
                    reminderButton.setChecked(true);
                }
                else {
                    reminderButton.setChecked(false);
                }

                reminderButton.setOnCheckedChangeListener(new ReminderCheckListener(session,this.selectedIndex));
            }
            else
            {
                sessionName.setTextAppearance(v, R.style.NoSpoilerSessionName);
                sessionTime.setTextAppearance(v, R.style.NoSpoilerSessionDate);
                // With video id 0, the play button is INVISIBLE rather than GONE, so it keeps its
                // space and the row lines up with rows that have a button.
                if (session.getVideoId() == 0) {
                    layout.findViewById(R.id.gp_sessions_session_play).setVisibility(View.INVISIBLE);
                    layout.findViewById(R.id.gp_sessions_session_reminder).setVisibility(View.GONE);
                }
                else
                {
                    layout.findViewById(R.id.gp_sessions_session_play).setVisibility(View.VISIBLE);
                    layout.findViewById(R.id.gp_sessions_session_reminder).setVisibility(View.GONE);
                    layout.findViewById(R.id.gp_sessions_session_play).setOnClickListener(new PlayClickListener(false, session.getVideoId(),
                        dayView.getContext().getString(AppUtils.getMotoClassName(session.getCategory()))+ " - "+ session.getName()));
                }
            }

            // On phones, a separator is shown under every row but the last; for three rows, rows 0
            // and 1 get one.
            if (!AppUtils.isTablet(dayView.getContext()) && !AppUtils.isLargeScreen(dayView.getContext()) && i != (sessionLists.size()-1))
            {
                View separator = layout.findViewById(R.id.video_item_separator);
                separator.setVisibility(View.VISIBLE);
            }

            sessionContainer.addView(layout);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_home_bottom_sessions, container, false);

        ToggleButton yourLocal = (ToggleButton)view.findViewById(R.id.convert_your_local_time_button);
        ToggleButton raceLocal = (ToggleButton)view.findViewById(R.id.convert_race_local_time_button);
        yourLocal.setOnClickListener(new LocalTimeClickListener());
        raceLocal.setOnClickListener(new RaceTimeClickListener());

        // The initial bind below uses the formats' default zone, which is the device zone,
        // matching the checked "your local" toggle; onActivityCreated then applies that zone
        // explicitly.
        yourLocal.setChecked(true);
        raceLocal.setChecked(false);

        this.bindSessions(view);

        // Refresh loop. The first run comes after 10 s, then every 10 s while refreshHandler is
        // non-null. Rebinding is skipped when getView() returns null.
        refreshHandler = new Handler();
        refreshHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                View view = getView();
                if (view != null)
                {
                    bindSessions(view);
                }
                if (refreshHandler != null)
                {
                    refreshHandler.postDelayed(this, 10 * 1000);
                }
            }
        }, 10 * 1000);

        return view;
    }

    /**
     * The index must be stored before the zone is applied, because useRaceTimeZone reads the new
     * grand prix's offset through it. With no view yet, only the index is stored, and the next
     * bind from onCreateView uses it. With a view, the zone of the checked toggle is reapplied,
     * which binds once, and the bindSessions call then binds again.
     */
    public void selectGp(int gpIndex)
    {
        this.selectedIndex = gpIndex;

        View view = getView();
        if (view != null)
        {
            ToggleButton yourLocal = (ToggleButton)view.findViewById(R.id.convert_your_local_time_button);
            if (yourLocal.isChecked())
            {
                this.useLocalTimeZone(view);
            }
            else
            {
                this.useRaceTimeZone(view);
            }

            this.bindSessions(view);
        }
    }

    @Override
    public void onDestroyView()
    {
        if (refreshHandler != null)
        {
            // Removing callbacks drops the pending refresh. Nulling the field stops a runnable
            // that is already running from posting itself again.
            refreshHandler.removeCallbacksAndMessages(null);
            refreshHandler = null;
        }
        super.onDestroyView();
    }

    /**
     * Reapplies the zone of whichever toggle is checked once the view exists; on first creation
     * that is the device zone.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        View view = getView();
        if (view != null)
        {
            ToggleButton yourLocal = (ToggleButton)view.findViewById(R.id.convert_your_local_time_button);
            if (yourLocal.isChecked())
            {
                this.useLocalTimeZone(view);
            }
            else
            {
                this.useRaceTimeZone(view);
            }
        }
    }

    private class LocalTimeClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            View root = getView();
            if (root != null)
            {
                useLocalTimeZone(root);
            }
        }
    }

    private class RaceTimeClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            View root = getView();
            if (root != null)
            {
                useRaceTimeZone(root);
            }
        }
    }

    /**
     * Opens VideoPlayerActivity. A live session sends only the IS_LIVE flag; otherwise VIDEO_UID
     * carries the video id. Both cases send player type 2, start time 0 and the title, with extra
     * keys taken from string resources.
     */
    private class PlayClickListener implements View.OnClickListener
    {
        private boolean isLive;
        private int videoId;
        private String title;

        public PlayClickListener(boolean isLive, int videoId, String title)
        {
            this.isLive = isLive;
            this.videoId = videoId;
            this.title = title;
        }

        @Override
        public void onClick(View v)
        {
            Context ctx = v.getContext();

            Intent intent = new Intent(ctx, VideoPlayerActivity.class);
            if (this.isLive)
            {
                intent.putExtra(ctx.getString(R.string.IS_LIVE), this.isLive);
            }
            else
            {
                intent.putExtra(ctx.getString(R.string.VIDEO_UID), this.videoId);
            }
            intent.putExtra(ctx.getString(R.string.VIDEO_PLAYER_TYPE), 2);
            intent.putExtra(ctx.getString(R.string.VIDEO_PLAYER_TIME), 0);
            intent.putExtra(ctx.getString(R.string.VIDEO_PLAYER_TITLE), this.title);
            ctx.startActivity(intent);
        }
    }

    /**
     * Keeps the session and grand prix index from bind time, so a later selectGp does not change
     * which reminder a toggle schedules or removes.
     */
    private class ReminderCheckListener implements CompoundButton.OnCheckedChangeListener
    {
        private final EventSession session;
        private final int gpIndex;
        public ReminderCheckListener(EventSession session, int gpIndex)
        {
            this.session = session;
            this.gpIndex = gpIndex;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            if (isChecked)
            {
                VideoPassModel.getInstance().scheduleReminder(buttonView.getContext(), this.gpIndex, this.session);
            }
            else
            {
                VideoPassModel.getInstance().removeReminder(buttonView.getContext(), this.gpIndex, this.session);
            }
        }
    }
}
