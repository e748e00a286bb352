/*
 * Shows a live grand prix screen: a header with flag, background image and name, then either a
 * "live now" panel or a countdown to the next session, and, on tablets or large screens, a per-day
 * session list with four day toggles and a switch between device and race time zones. onCreateView
 * reads the event, the schedule days and the grand prix timeline from the VideoPassModel
 * singleton, binds the header and wires the listeners. It then posts a Runnable that re-reads the
 * same data every 10 seconds and rebinds. onActivityCreated picks the starting day and creates the
 * SessionAdapter, which updateSelectedDate and the refresh loop both need to be set first. The
 * three SimpleDateFormat fields are shared state: a time zone switch changes them in place and the
 * list is rebound so its times show in the new zone.
 */
package com.sybelia.videopass;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenlenex.imageandroidasynchttp.widget.AsyncImageView;
import com.fenlenex.imageandroidasynchttp.widget.ETagImageView;
import com.sybelia.videopass.data.Broadcast;
import com.sybelia.videopass.data.Clip;
import com.sybelia.videopass.data.ContentGroup;
import com.sybelia.videopass.data.EventSession;
import com.sybelia.videopass.data.SessionTimeline;
import com.sybelia.videopass.data.Weather;
import com.sybelia.videopass.view.HotFixRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class LiveGrandPrixFragment extends Fragment
{
    /**
     * Posts the 10-second refresh; onDestroyView nulls it so a refresh that is still running does
     * not post itself again.
     */
    private Handler handler;
    /**
     * Current broadcast from the model; its thumbnail value serves as the slug for the grand prix
     * lookup and as the key for the flag and weather icon resources.
     */
    private Broadcast event;
    /**
     * One ContentGroup per schedule day; indexes 0 to 3 match the four day toggles and the day
     * index passed to grandPrix.getEntriesForDay.
     */
    private ArrayList<ContentGroup> days;
    /**
     * Created only by showDaySessions and replaced on every day switch, so it stays null until
     * onActivityCreated has shown a day.
     */
    private SessionAdapter sessionAdapter;
    /**
     * At most one countdown is kept; showNextLayout cancels the old one before starting another.
     */
    private SessionCountdown countdown;
    /**
     * Timeline resolved in loadEventData; it supplies the name, the circuit flag and the
     * EventSession entries for each day.
     */
    private SessionTimeline grandPrix;
    /**
     * Formats session start and end times in the zone last chosen by useDeviceTimeZone or
     * useRaceTimeZone; Locale.US keeps the output of all three formats in English whatever the
     * device language.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
    /**
     * Full weekday name used as the day toggle label.
     */
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.US);
    /**
     * Weekday, two-digit day of month and full month name, used for the date heading above the
     * list.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE dd MMMM", Locale.US);


    /**
     * Returns the first clip, in schedule order, whose published time is still after the server's
     * current time, or null when none is left; this is the earliest upcoming clip only if days and
     * items are stored in time order.
     */
    private Clip findNextSession()
    {

        Clip nextSession = null;
        // Server time, not the device clock, decides which clips are still ahead.
        Date now = VideoPassModel.getInstance().getCurrentServerDate();

        for (ContentGroup day : days)
        {
            for (Clip s : day.getItems())
            {
                if (now.before(s.getPublishedAt()))
                {
                    nextSession = s;
                    // This break only leaves the clip loop; the check below stops the day loop as
                    // well.
                    break;
                }
            }
            if (nextSession != null)
                break;
        }

        return nextSession;
    }

    /**
     * Returns the index of the first clip that is live or not yet published, or -1 when every clip
     * has passed or the list is empty. With clips at 09:00, 10:00 and 14:00, none live, and server
     * time 11:00, the result is 2.
     */
    private int indexOfRelevantSession(ArrayList<Clip> sessions)
    {
        int idx = -1;

        Date now = VideoPassModel.getInstance().getCurrentServerDate();
        for (int i = 0; i < sessions.size(); i++)
        {
            Clip s = sessions.get(i);
            if (s.isLive() || now.before(s.getPublishedAt()))
            {
                idx = i;
                break;
            }
        }

        return idx;
    }

    /**
     * Sets grandPrix: in the "gplive_test" mode the model's test grand prix is used, otherwise the
     * timeline is looked up with the event's thumbnail value. The lookup must yield a timeline,
     * because its name is read right after.
     */
    private void loadEventData()
    {
        TagLogger.logDebug(LiveGrandPrixFragment.class.getSimpleName(), "setEventData");

        // equals is called on the mode string, so the model must return a non-null mode.
        if( VideoPassModel.getInstance().getTopContentMode().equals("gplive_test")){
            TagLogger.logDebug(LiveGrandPrixFragment.class.getSimpleName(), "setEventData is TOP_CONTENT_GP_LIVE_TEST");
            grandPrix = VideoPassModel.getInstance().getTestGrandPrix();
            TagLogger.logDebug(LiveGrandPrixFragment.class.getSimpleName(), "setEventData is NOT TOP_CONTENT_GP_LIVE_TEST");
        }
        else {
            TagLogger.logDebug(LiveGrandPrixFragment.class.getSimpleName(), "setEventData is NOT TOP_CONTENT_GP_LIVE_TEST");
            grandPrix = VideoPassModel.getInstance().findGrandPrixBySlug(event.getThumbnail());
        }

        TagLogger.logDebug(LiveGrandPrixFragment.class.getSimpleName(), "setEventData gp name: " + grandPrix.getName());
    }

    /**
     * The live panel wins if any schedule clip is live or the model itself reports live; only when
     * neither holds does the countdown panel show.
     */
    private void showSessionInfo(View rootView)
    {
        if ( (!hasLiveSession() && !VideoPassModel.getInstance().isLive()))
            showNextLayout(rootView);
        else
            showLiveLayout(rootView);

    }

    /**
     * Shows one day in the list: dayidx indexes days and the timeline, and selectedidx is the row
     * scrolled into view. The date heading uses the day's first clip, so the day must not be
     * empty. A new adapter is built each time and stored, so later notifies and refreshes reach
     * the day being shown.
     */
    private void showDaySessions(View rootView, int dayidx, int selectedidx)
    {
        ((TextView)rootView.findViewById(R.id.live_date)).setText(dateFormat.format(days.get(dayidx).getItems().get(0).getPublishedAt()));
        HotFixRecyclerView sessionListView = (HotFixRecyclerView)rootView.findViewById(R.id.live_session_list);
        // Timeline entries and schedule clips for the same day are paired by position when rows
        // are bound.
        ArrayList<EventSession> sessions = grandPrix.getEntriesForDay(dayidx);
        ContentGroup day = days.get(dayidx);
        sessionAdapter = new SessionAdapter(sessions, day);
        sessionListView.setAdapter(sessionAdapter);
        sessionListView.scrollToPosition(selectedidx);
    }

    /**
     * Hides the countdown panel and shows the live one, with weather only on tablets or large
     * screens. The play button starts the live player, and the label names the live clip when one
     * is found.
     */
    private void showLiveLayout(View rootView)
    {
        rootView.findViewById(R.id.live_next_info).setVisibility(View.GONE);
        View liveLayout = rootView.findViewById(R.id.live_live_info);
        liveLayout.setVisibility(View.VISIBLE);

        // hasGoodLight holds the tablet check and hasSession the large screen check; weather is
        // shown if either is true.
        boolean hasGoodLight = AppUtils.isTablet(getActivity());
        boolean hasSession = AppUtils.isLargeScreen(getActivity());

        if (hasGoodLight || hasSession)
        {
            showWeather(liveLayout);
        }

        View liveImage = rootView.findViewById(R.id.live_play_now);
        liveImage.setOnClickListener(new LivePlayListener());

        Clip liveNow = findLiveSession();
        if (liveNow != null)
        {
            TextView liveText = (TextView)rootView.findViewById(R.id.live_live_text);
            // For example the live_now string, a colon, then the clip's thumbnail value and
            // session name.
            String label = getString(R.string.live_now) + ": " + liveNow.getThumbnail() + " " + liveNow.getSessionName();
            liveText.setText(label);
        }
        else
        {
            TextView liveText = (TextView)rootView.findViewById(R.id.live_live_text);
            // The model reports live but no schedule clip does, so a generic watch label is used.
            liveText.setText(R.string.watch_live);
        }
    }

    /**
     * Returns true at the first clip in any day that reports live; false for an empty schedule.
     */
    private boolean hasLiveSession()
    {

        for (ContentGroup day : days)
        {
            for (Clip s : day.getItems())
                if (s.isLive()) return true;
        }

        return false;
    }

    /**
     * Same scan as hasLiveSession but returns the first live clip in schedule order, or null.
     */
    private Clip findLiveSession()
    {
        Clip liveSession = null;

        for (ContentGroup day : days)
        {
            for (Clip s : day.getItems())
            {
                if (s.isLive())
                {
                    liveSession = s;
                    break;
                }
            }
            if (liveSession != null)
                break;
        }

        return liveSession;
    }

    /**
     * Hides the live panel, shows the countdown panel with optional weather, and starts a
     * one-second countdown to the next clip's published time. With no upcoming clip the whole
     * panel is hidden again.
     */
    private void showNextLayout(View rootView)
    {
        rootView.findViewById(R.id.live_live_info).setVisibility(View.GONE);
        View nextLayout = rootView.findViewById(R.id.live_next_info);
        nextLayout.setVisibility(View.VISIBLE);

        boolean hasGoodLight = AppUtils.isTablet(getActivity());
        boolean hasSession = AppUtils.isLargeScreen(getActivity());
        if (hasGoodLight || hasSession)
        {
            showWeather(nextLayout);
        }

        Clip nextSession = findNextSession();
        if (nextSession != null)
        {
            TextView nextText = (TextView)rootView.findViewById(R.id.live_next_session);
            String label = nextSession.getThumbnail() + " " + nextSession.getSessionName();
            nextText.setText(label);

            // showSessionInfo runs every 10 seconds, so without this cancel several timers would
            // pile up, all writing to the same text view.
            if (countdown != null)
            {
                countdown.cancel();
                countdown = null;
            }

            Date now = VideoPassModel.getInstance().getCurrentServerDate();
            // Milliseconds left by the server clock; for a clip due at 14:00:00 with server time
            // 13:15:30 this is 2,670,000, which is under an hour, so the countdown shows two
            // fields.
            long time = nextSession.getPublishedAt().getTime() - now.getTime();

            countdown = new SessionCountdown(time, 1000);
            countdown.start();
        }
        else
        {
            nextLayout.setVisibility(View.GONE);
        }
    }

    /**
     * rootView here is the live or countdown panel, so the lookups find the weather views inside
     * that panel. Without weather data the panel's weather block is hidden.
     */
    private void showWeather(View rootView)
    {
        Weather w = VideoPassModel.getInstance().getWeather();
        if (w != null)
        {
            TextView airTemp = (TextView)rootView.findViewById(R.id.air_temp_text);
            // Rounded to a whole degree before the º sign and C are added; 23.6 becomes "24ºC".
            String air = String.valueOf(Math.round(w.getAirTemperature())) + "\u00baC";
            airTemp.setText(air);
            TextView groundTemp = (TextView)rootView.findViewById(R.id.ground_temp_text);
            String ground = String.valueOf(Math.round(w.getTrackTemperature())) + "\u00baC";
            groundTemp.setText(ground);
            ImageView weatherImage = (ImageView)rootView.findViewById(R.id.weather_image);
            // The icon depends on both the weather condition and the event's thumbnail value.
            weatherImage.setImageResource(AppUtils.getWeatherIcon(w.getWeatherCondition(),event.getThumbnail()));
        }
        else
        {
            rootView.findViewById(R.id.weather_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Binds the header: the flag view gets the circuit flag plus a local flag resource picked by
     * the event's thumbnail value, the background loads the event image URL and the title shows
     * the grand prix name.
     */
    private void bindEventHeader(View rootView)
    {
        ETagImageView flagImage = (ETagImageView)rootView.findViewById(R.id.live_flag );
        flagImage.showImage(grandPrix.getCircuitFlag(), AppUtils.getFlagResource(event.getThumbnail()));

        AsyncImageView imageView = (AsyncImageView)rootView.findViewById(R.id.video_background);
        imageView.setImageUrl(event.getImageUrl());

        TextView name = (TextView)rootView.findViewById(R.id.live_gp_name);
        name.setText(grandPrix.getName());
    }

    /**
     * Labels each day toggle with the weekday of that day's first clip, so every day needs at least
     * one clip. Toggles of the days there are show, those beyond the day count are hidden, and days
     * after the fourth are never shown. The last visible toggle gets the right-end background.
     */
    private void updateDayToggles(View rootView)
    {
        ToggleButton day1Toggle = (ToggleButton)rootView.findViewById(R.id.live_day1_toggle);
        ToggleButton day2Toggle = (ToggleButton)rootView.findViewById(R.id.live_day2_toggle);
        ToggleButton day3Toggle = (ToggleButton)rootView.findViewById(R.id.live_day3_toggle);
        ToggleButton day4Toggle = (ToggleButton)rootView.findViewById(R.id.live_day4_toggle);
        // The toggles of the days there are show again; each branch hides the ones past the count.
        day2Toggle.setVisibility(View.VISIBLE);
        day3Toggle.setVisibility(View.VISIBLE);
        day4Toggle.setVisibility(View.VISIBLE);

        // A single toggle is both the left and the right end, so it takes the centre background.
        if (days.size() == 1)
        {
            day1Toggle.setBackgroundResource(R.drawable.top_selector_center);

            day2Toggle.setVisibility(View.GONE);
            day3Toggle.setVisibility(View.GONE);
            day4Toggle.setVisibility(View.GONE);

            String day = dayFormat.format(days.get(0).getItems().get(0).getPublishedAt());
            day1Toggle.setText(day);
            day1Toggle.setTextOn(day);
            day1Toggle.setTextOff(day);
        }
        else if (days.size() == 2)
        {
            // With two days the second toggle is the last visible one and gets the right-end
            // background.
            day2Toggle.setBackgroundResource(R.drawable.top_selector_right);
            day3Toggle.setVisibility(View.GONE);
            day4Toggle.setVisibility(View.GONE);

            String day0 = dayFormat.format(days.get(0).getItems().get(0).getPublishedAt());
            day1Toggle.setText(day0);
            day1Toggle.setTextOn(day0);
            day1Toggle.setTextOff(day0);

            String day1 = dayFormat.format(days.get(1).getItems().get(0).getPublishedAt());
            day2Toggle.setText(day1);
            day2Toggle.setTextOn(day1);
            day2Toggle.setTextOff(day1);
        }
        else if (days.size() == 3)
        {
            // With three days the third toggle gets the right-end background and the fourth is
            // hidden.
            day3Toggle.setBackgroundResource(R.drawable.top_selector_right);
            day4Toggle.setVisibility(View.GONE);

            String day0 = dayFormat.format(days.get(0).getItems().get(0).getPublishedAt());
            day1Toggle.setText(day0);
            day1Toggle.setTextOn(day0);
            day1Toggle.setTextOff(day0);

            String day1 = dayFormat.format(days.get(1).getItems().get(0).getPublishedAt());
            day2Toggle.setText(day1);
            day2Toggle.setTextOn(day1);
            day2Toggle.setTextOff(day1);

            String day2 = dayFormat.format(days.get(2).getItems().get(0).getPublishedAt());
            day3Toggle.setText(day2);
            day3Toggle.setTextOn(day2);
            day3Toggle.setTextOff(day2);
        }
        else if (days.size() > 3)
        {
            // With four or more days no background is set here, so the fourth toggle keeps the one
            // it already has, and days past the fourth get no toggle.
            String day0 = dayFormat.format(days.get(0).getItems().get(0).getPublishedAt());
            day1Toggle.setText(day0);
            day1Toggle.setTextOn(day0);
            day1Toggle.setTextOff(day0);

            String day1 = dayFormat.format(days.get(1).getItems().get(0).getPublishedAt());
            day2Toggle.setText(day1);
            day2Toggle.setTextOn(day1);
            day2Toggle.setTextOff(day1);

            String day2 = dayFormat.format(days.get(2).getItems().get(0).getPublishedAt());
            day3Toggle.setText(day2);
            day3Toggle.setTextOn(day2);
            day3Toggle.setTextOff(day2);

            String day3 = dayFormat.format(days.get(3).getItems().get(0).getPublishedAt());
            day4Toggle.setText(day3);
            day4Toggle.setTextOn(day3);
            day4Toggle.setTextOff(day3);
        }
    }

    /**
     * Points all three formats at the device's default zone, then rebinds the list, toggle labels
     * and date heading. It calls updateSelectedDate, which needs sessionAdapter, so it can only
     * run after a day has been shown. The two zone toggles are then set so only the device one is
     * checked.
     */
    private void useDeviceTimeZone(View rootView)
    {
        TimeZone tz = TimeZone.getDefault();
        timeFormat.setTimeZone(tz);
        dayFormat.setTimeZone(tz);
        dateFormat.setTimeZone(tz);

        updateSelectedDate(rootView);

        ToggleButton timeToggle = (ToggleButton)rootView.findViewById(R.id.convert_race_local_time_button);
        timeToggle.setChecked(false);

        timeToggle = (ToggleButton)rootView.findViewById(R.id.convert_your_local_time_button);
        timeToggle.setChecked(true);
    }

    /**
     * Builds a whole-hour GMT zone from the first day's description and applies it to all three
     * formats. "+2" has its plus removed, parses to 2 and gives "GMT+02:00"; "-5" gives
     * "GMT-05:00". A value that does not parse leaves tzval at 0, giving "GMT+00:00".
     */
    private void useRaceTimeZone(View rootView)
    {
        int tzval = 0;
        try
        {
            String timezone = days.get(0).getDescription();
            String tz = timezone.startsWith("+") ? timezone.substring(1) : timezone;
            tzval = Integer.valueOf(tz);
        }
        catch (NumberFormatException ignore) {}

        // The sign is taken before abs so that the two-digit padding sees only the size of the
        // offset.
        String sign = tzval < 0 ? "-" : "+";
        int offset = Math.abs(tzval);
        String formatted = String.format(Locale.US, "%02d", offset);
        // "GMT" with a sign and hh:mm is the custom ID form that TimeZone.getTimeZone accepts.
        String tzid = "GMT" + sign + formatted + ":00";

        timeFormat.setTimeZone(TimeZone.getTimeZone(tzid));
        dayFormat.setTimeZone(TimeZone.getTimeZone(tzid));
        dateFormat.setTimeZone(TimeZone.getTimeZone(tzid));

        updateSelectedDate(rootView);

        ToggleButton timeToggle = (ToggleButton)rootView.findViewById(R.id.convert_your_local_time_button);
        timeToggle.setChecked(false);

        timeToggle = (ToggleButton)rootView.findViewById(R.id.convert_race_local_time_button);
        timeToggle.setChecked(true);
    }

    /**
     * Rebinds every visible row so the times reformat in the current zone, relabels the day
     * toggles, then sets the date heading from the first clip of whichever toggle is checked. If
     * none is checked, the heading is left as it was.
     */
    private void updateSelectedDate(View rootView)
    {

        sessionAdapter.notifyDataSetChanged();
        updateDayToggles(rootView);

        ToggleButton day1Toggle = (ToggleButton)rootView.findViewById(R.id.live_day1_toggle);
        ToggleButton day2Toggle = (ToggleButton)rootView.findViewById(R.id.live_day2_toggle);
        ToggleButton day3Toggle = (ToggleButton)rootView.findViewById(R.id.live_day3_toggle);
        ToggleButton day4Toggle = (ToggleButton)rootView.findViewById(R.id.live_day4_toggle);

        if (day1Toggle.isChecked())
        {
            ((TextView)rootView.findViewById(R.id.live_date)).setText(dateFormat.format(days.get(0).getItems().get(0).getPublishedAt()));
        }
        else if (day2Toggle.isChecked())
        {
            ((TextView)rootView.findViewById(R.id.live_date)).setText(dateFormat.format(days.get(1).getItems().get(0).getPublishedAt()));
        }
        else if (day3Toggle.isChecked())
        {
            ((TextView)rootView.findViewById(R.id.live_date)).setText(dateFormat.format(days.get(2).getItems().get(0).getPublishedAt()));
        }
        else if (day4Toggle.isChecked())
        {
            ((TextView)rootView.findViewById(R.id.live_date)).setText(dateFormat.format(days.get(3).getItems().get(0).getPublishedAt()));
        }

    }

    /**
     * Inflates the layout, loads the model data into the fields, binds the header and, on tablets
     * or large screens, sets up the day toggles, zone toggles and list layout. It then shows the
     * live or countdown panel and starts the 10-second refresh. The adapter is not created here;
     * onActivityCreated does that.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_home_live_grand_prix, container, false);

        event = VideoPassModel.getInstance().getEventInfo();
        days = VideoPassModel.getInstance().getSchedule();

        loadEventData();

        bindEventHeader(rootView);

        // On other devices only the header and the live or countdown panel are used, so the list,
        // day toggles and zone toggles are never touched.
        if (AppUtils.isTablet(getActivity()) || AppUtils.isLargeScreen(getActivity()))
        {
            ToggleButton day1Toggle = (ToggleButton)rootView.findViewById(R.id.live_day1_toggle);
            ToggleButton day2Toggle = (ToggleButton)rootView.findViewById(R.id.live_day2_toggle);
            ToggleButton day3Toggle = (ToggleButton)rootView.findViewById(R.id.live_day3_toggle);
            ToggleButton day4Toggle = (ToggleButton)rootView.findViewById(R.id.live_day4_toggle);

            day1Toggle.setOnClickListener(new DayToggleListener());
            day2Toggle.setOnClickListener(new DayToggleListener());
            day3Toggle.setOnClickListener(new DayToggleListener());
            day4Toggle.setOnClickListener(new DayToggleListener());
            updateDayToggles(rootView);

            ToggleButton tz1 = (ToggleButton)rootView.findViewById(R.id.convert_your_local_time_button);
            ToggleButton tz2 = (ToggleButton)rootView.findViewById(R.id.convert_race_local_time_button);
            tz1.setOnClickListener(new DeviceTimeListener());
            tz2.setOnClickListener(new RaceTimeListener());

            // The device zone starts selected; onActivityCreated reads this toggle to decide which
            // zone to apply.
            tz1.setChecked(true);
            tz2.setChecked(false);

            HotFixRecyclerView scheduleListView = (HotFixRecyclerView)rootView.findViewById(R.id.live_session_list);
            scheduleListView.setHasFixedSize(true);
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            scheduleListView.setLayoutManager(llm);
        }

        // The first panel is shown at once instead of waiting for the first refresh.
        showSessionInfo(rootView);      // update UI info

        // Refresh the event data and the UI every 10 seconds
        handler = new Handler();
        // Each run re-reads the event, schedule and timeline, rebinds the header, toggles and
        // list, and re-picks the panel. It posts itself again only while the view exists and
        // handler is still set, so the loop stops once onDestroyView has run or the view is gone.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                event = VideoPassModel.getInstance().getEventInfo();
                days = VideoPassModel.getInstance().getSchedule();
                loadEventData();
                
                View rootView = getView();
                if (rootView != null)
                {
                    bindEventHeader(rootView);

                    if (AppUtils.isTablet(getActivity()) || AppUtils.isLargeScreen(getActivity()))
                    {
                        updateDayToggles(rootView);

                        ToggleButton day1Toggle = (ToggleButton)rootView.findViewById(R.id.live_day1_toggle);
                        ToggleButton day2Toggle = (ToggleButton)rootView.findViewById(R.id.live_day2_toggle);
                        ToggleButton day3Toggle = (ToggleButton)rootView.findViewById(R.id.live_day3_toggle);
                        ToggleButton day4Toggle = (ToggleButton)rootView.findViewById(R.id.live_day4_toggle);


                        // Keeps the checked day but swaps in its fresh entries and clips; if the
                        // schedule now has fewer days than the checked toggle's index, days.get
                        // fails.
                        if (day1Toggle.isChecked())
                        {
                            ContentGroup d = days.get(0);
                            sessionAdapter.setDay(grandPrix.getEntriesForDay(0), d);
                        }
                        else if (day2Toggle.isChecked())
                        {
                            ContentGroup d = days.get(1);
                            sessionAdapter.setDay(grandPrix.getEntriesForDay(1), d);
                        }
                        else if (day3Toggle.isChecked())
                        {
                            ContentGroup d = days.get(2);
                            sessionAdapter.setDay(grandPrix.getEntriesForDay(2), d);
                        }
                        else if (day4Toggle.isChecked())
                        {
                            ContentGroup d = days.get(3);
                            sessionAdapter.setDay(grandPrix.getEntriesForDay(3), d);
                        }
                    }

                    showSessionInfo(rootView);

                    if (handler != null)
                    {
                        // Next refresh in 10,000 ms, measured from the end of this run.
                        handler.postDelayed(this, 10000);
                    }
                }
            }
        }, 10000);

        return rootView;
    }


    /**
     * Cancels the countdown and, by passing a null token, removes every pending callback and
     * message on the handler, so no tick or refresh runs against the view being torn down.
     */
    @Override
    public void onDestroyView()
    {
        if (countdown != null)
        {
            countdown.cancel();
            countdown = null;
        }

        if (handler != null)
        {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        super.onDestroyView();
    }


    /**
     * Picks the starting day: the first of the first four days that has a live or upcoming clip is
     * checked and its list scrolled to that clip; if none has one, day one is shown from the top.
     * Then the checked zone toggle decides which time zone is applied, and that also sets the
     * toggle labels and the date heading.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
        if (AppUtils.isTablet(getActivity()) || AppUtils.isLargeScreen(getActivity()))
        {
            View rootView = getView();
            if (rootView != null)
            {

                ToggleButton day1Toggle = (ToggleButton)rootView.findViewById(R.id.live_day1_toggle);
                ToggleButton day2Toggle = (ToggleButton)rootView.findViewById(R.id.live_day2_toggle);
                ToggleButton day3Toggle = (ToggleButton)rootView.findViewById(R.id.live_day3_toggle);
                ToggleButton day4Toggle = (ToggleButton)rootView.findViewById(R.id.live_day4_toggle);
                day1Toggle.setChecked(false);
                day2Toggle.setChecked(false);
                day3Toggle.setChecked(false);
                day4Toggle.setChecked(false);

                // days.get(0) needs a schedule with at least one day.
                int idx = indexOfRelevantSession(days.get(0).getItems());
                if (idx != -1)
                {
                    day1Toggle.setChecked(true);
                    showDaySessions(rootView, 0, idx);
                }
                else
                {
                    // For example, if every clip of day one has passed and day two's fourth clip
                    // is upcoming, idx becomes 3, the second toggle is checked and the list
                    // scrolls to row 3.
                    idx = days.size() > 1 ? indexOfRelevantSession(days.get(1).getItems()) : -1;
                    if (idx != -1)
                    {
                        day2Toggle.setChecked(true);
                        showDaySessions(rootView, 1, idx);
                    }
                    else if (days.size() > 2 && (idx = indexOfRelevantSession(days.get(2).getItems())) != -1)
                    {
                        day3Toggle.setChecked(true);
                        showDaySessions(rootView, 2, idx);
                    }
                    else if (days.size() > 3)
                    {
                        idx = indexOfRelevantSession(days.get(3).getItems());
                        if (idx != -1)
                        {
                            day4Toggle.setChecked(true);
                            showDaySessions(rootView, 3, idx);
                        }
                        else
                        {
                            // No day among the first four has a live or upcoming clip, so the list
                            // falls back to the start of day one.
                            day1Toggle.setChecked(true);
                            showDaySessions(rootView, 0, 0);
                        }
                    }
                    else
                    {
                        day1Toggle.setChecked(true);
                        showDaySessions(rootView, 0, 0);
                    }
                }

                ToggleButton checked = (ToggleButton)rootView.findViewById(R.id.convert_your_local_time_button);
                if (checked.isChecked())
                    useDeviceTimeZone(rootView);
                else
                    useRaceTimeZone(rootView);
            }
        }

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Switches the list, labels and heading to the device's time zone on click.
     */
    private class DeviceTimeListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            View rootView = getView();
            if (rootView != null)
            {
                useDeviceTimeZone(rootView);
            }
        }
    }

    /**
     * Switches the list, labels and heading to the race time zone on click.
     */
    private class RaceTimeListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            View rootView = getView();
            if (rootView != null)
            {
                useRaceTimeZone(rootView);
            }
        }
    }

    /**
     * Makes the four day toggles act as a single choice: all are cleared, then only the clicked
     * one is checked and its day shown from the first row. A click on an already checked toggle
     * unchecks it first, and this listener checks it again, so one toggle stays checked.
     */
    private class DayToggleListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            View rootView = getView();
            if (rootView != null)
            {
                ToggleButton day1Toggle = (ToggleButton)rootView.findViewById(R.id.live_day1_toggle);
                ToggleButton day2Toggle = (ToggleButton)rootView.findViewById(R.id.live_day2_toggle);
                ToggleButton day3Toggle = (ToggleButton)rootView.findViewById(R.id.live_day3_toggle);
                ToggleButton day4Toggle = (ToggleButton)rootView.findViewById(R.id.live_day4_toggle);

                day1Toggle.setChecked(false);
                day2Toggle.setChecked(false);
                day3Toggle.setChecked(false);
                day4Toggle.setChecked(false);

                if (v == day1Toggle) {
                    day1Toggle.setChecked(true);
                    showDaySessions(rootView, 0, 0);
                }
                else if (v == day2Toggle)
                {
                    day2Toggle.setChecked(true);
                    showDaySessions(rootView, 1, 0);
                }
                else if (v == day3Toggle)
                {
                    day3Toggle.setChecked(true);
                    showDaySessions(rootView, 2, 0);
                }
                else if (v == day4Toggle)
                {
                    day4Toggle.setChecked(true);
                    showDaySessions(rootView, 3, 0);
                }
            }
        }
    }


    /**
     * Writes the time left before the next clip into the countdown text every interval. Each
     * callback checks getView, because the timer can still fire after the view is gone.
     */
    private class SessionCountdown extends CountDownTimer
    {
        public SessionCountdown(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish()
        {
            View rootView = getView();
            if (rootView != null)
            {
                TextView countdownText = (TextView) rootView.findViewById(R.id.live_next_session_time);
                // When the timer ends the text settles at zero; the next refresh then shows
                // whichever panel now applies.
                countdownText.setText("00:00");
            }
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
            View rootView = getView();
            if (rootView != null)
            {
                // Under one hour (3,600,000 ms) the text shows minutes and seconds; from one hour
                // up it shows hours as well, so 5,400,000 ms uses the three-field form.
                if (millisUntilFinished < 1 * 60 * 60 * 1000)
                {
                    TextView countdownText = (TextView) rootView.findViewById(R.id.live_next_session_time);
                    String value = String.format("%02d:%02d", AppUtils.minuteOfHour(millisUntilFinished), AppUtils.secondOfMinute(millisUntilFinished) );
                    countdownText.setText(value);
                }
                else
                {
                    TextView countdownText = (TextView) rootView.findViewById(R.id.live_next_session_time);
                    String value = String.format("%02d:%02d:%02d", AppUtils.toHours(millisUntilFinished),
                                                                            AppUtils.minuteOfHour(millisUntilFinished),
                                                                            AppUtils.secondOfMinute(millisUntilFinished));
                    countdownText.setText(value);
                }
            }
        }
    }


    /**
     * Holds the four views of one session row so bind does not look them up again.
     */
    private class SessionHolder extends RecyclerView.ViewHolder
    {
        private TextView championshipText;
        private TextView sessionText;
        private TextView timeText;
        private ImageButton videoButton;
        private View itemView;

        public SessionHolder(View rootView)
        {
            super(rootView);
            this.itemView = rootView;
            this.championshipText = (TextView)rootView.findViewById(R.id.session_championship);
            this.sessionText = (TextView)rootView.findViewById(R.id.session_session);
            this.timeText = (TextView)rootView.findViewById(R.id.session_time);
            this.videoButton = (ImageButton)rootView.findViewById(R.id.session_video);
        }

        /**
         * Styles a row in one of three ways: live (blue background, live style, button opens the
         * live player), passed with a recorded video (videoUid above 0: transparent background,
         * passed style, button opens that video) or not yet passed (time range shown, no button).
         * Each branch sets background, text style and visibility every time, because a recycled
         * holder keeps whatever its last bind left.
         */
        public void bind(EventSession session, Clip clip)
        {
            if (session.isLive())
            {
                // setBackground exists only from Jelly Bean on, so older versions use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    this.itemView.setBackgroundDrawable(new ColorDrawable(itemView.getContext().getResources().getColor(R.color.blue_live_background)));
                else
                    this.itemView.setBackground(new ColorDrawable(itemView.getContext().getResources().getColor(R.color.blue_live_background)));

                this.championshipText.setTextAppearance(itemView.getContext(), R.style.LiveSessionListLive);
                this.sessionText.setTextAppearance(itemView.getContext(), R.style.LiveSessionListLive);
                this.timeText.setTextAppearance(itemView.getContext(), R.style.LiveSessionListLive);
                this.timeText.setVisibility(View.GONE);
                this.videoButton.setVisibility(View.VISIBLE);
                this.videoButton.setOnClickListener(new LivePlayListener());
            }
            else if (session.getVideoUid() > 0)
            {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    this.itemView.setBackgroundDrawable(new ColorDrawable(itemView.getContext().getResources().getColor(android.R.color.transparent)));
                else
                    this.itemView.setBackground(new ColorDrawable(itemView.getContext().getResources().getColor(android.R.color.transparent)));

                this.championshipText.setTextAppearance(itemView.getContext(), R.style.LiveSessionListPassed);
                this.sessionText.setTextAppearance(itemView.getContext(), R.style.LiveSessionListPassed);
                this.timeText.setTextAppearance(itemView.getContext(), R.style.LiveSessionListPassed);
                this.timeText.setVisibility(View.GONE);
                this.videoButton.setVisibility(View.VISIBLE);
                this.videoButton.setOnClickListener(new SessionVideoListener(session));
            }
            else
            {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    this.itemView.setBackgroundDrawable(new ColorDrawable(itemView.getContext().getResources().getColor(android.R.color.transparent)));
                else
                    this.itemView.setBackground(new ColorDrawable(itemView.getContext().getResources().getColor(android.R.color.transparent)));

                this.championshipText.setTextAppearance(itemView.getContext(), R.style.LiveSessionListNotPassed);
                this.sessionText.setTextAppearance(itemView.getContext(), R.style.LiveSessionListNotPassed);
                this.timeText.setTextAppearance(itemView.getContext(), R.style.LiveSessionListNotPassed);
                this.timeText.setVisibility(View.VISIBLE);
                this.videoButton.setVisibility(View.GONE);
            }

            // Names come from the clip and times from the session, so the clip and session at one
            // position must describe the same session.
            this.championshipText.setText(clip.getThumbnail());
            this.sessionText.setText(clip.getSessionName());

            // For example "09:00-09:45" in the zone timeFormat holds now; the text is set even
            // when the time view is hidden.
            String time  = timeFormat.format(session.getStartTime()) + "-" + timeFormat.format(session.getEndTime());
            this.timeText.setText(time);
        }
    }

    /**
     * Opens the player for one session's recorded video, passing its video uid, player type 2 and
     * a title made of the string resource AppUtils.getMotoClassName returns for the category, a
     * dash and the session title.
     */
    private class SessionVideoListener implements View.OnClickListener
    {
        private final EventSession session;

        public SessionVideoListener(EventSession session)
        {
            this.session = session;
        }

        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent(v.getContext(), VideoPlayerActivity.class);
            intent.putExtra(v.getContext().getString(R.string.VIDEO_UID) , session.getVideoUid());
            intent.putExtra(v.getContext().getString(R.string.VIDEO_PLAYER_TITLE), getActivity().getString(AppUtils.getMotoClassName(session.getCategory()))
                                                                                    + " - " + session.getTitle());
            intent.putExtra(v.getContext().getString(R.string.VIDEO_PLAYER_TYPE), 2);
            v.getContext().startActivity(intent);
        }
    }

    /**
     * Binds the timeline's EventSession entries and the day's schedule clips side by side, one row
     * per position.
     */
    private class SessionAdapter extends RecyclerView.Adapter
    {
        private ArrayList<EventSession> sessions;
        private ContentGroup day;

        public SessionAdapter(ArrayList<EventSession> sessions, ContentGroup day)
        {
            this.sessions = sessions;
            this.day = day;
        }

        @Override
        public int getItemCount()
        {
            // The row count follows the day's clips, so the sessions list must have at least that
            // many entries or bindSession fails.
            return day.getItems().size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return createSessionHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            bindSession((SessionHolder)holder, position);
        }

        /**
         * The refreshed day's sessions and clips replace the ones the adapter was built with.
         */
        public void setDay(ArrayList<EventSession> sessions, ContentGroup day)
        {
            this.sessions = sessions;
            this.day = day;
            notifyDataSetChanged();
        }

        /**
         * The same position indexes both lists, pairing session and clip for the row.
         */
        public void bindSession(SessionHolder holder, int position)
        {
            EventSession session = this.sessions.get(position);
            Clip clip = this.day.getItems().get(position);
            holder.bind(session, clip);
        }

        /**
         * There is only one row type; the row is inflated with attachToRoot false because the
         * RecyclerView adds it itself.
         */
        public SessionHolder createSessionHolder(ViewGroup parent, int type)
        {
            View v;
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_top_session, parent, false);
            return new SessionHolder(v);
        }
    }

    /**
     * Starts the player in live mode with IS_LIVE true, player type 2, start time 0 and the live
     * title; both the live panel button and live rows use it.
     */
    private class LivePlayListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            Intent nuevoIntent = new Intent(getActivity(), VideoPlayerActivity.class);
            nuevoIntent.putExtra(getString(R.string.IS_LIVE), true);
            nuevoIntent.putExtra(getString(R.string.VIDEO_PLAYER_TYPE), 2);
            nuevoIntent.putExtra(getString(R.string.VIDEO_PLAYER_TIME), 0);
            nuevoIntent.putExtra(getString(R.string.VIDEO_PLAYER_TITLE), getString(R.string.live));
            startActivity(nuevoIntent);
        }
    }
}
