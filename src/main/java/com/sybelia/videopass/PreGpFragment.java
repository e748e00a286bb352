/*
 * Home screen shown before a grand prix. It has a header (flag, background image, grand prix
 * name), a countdown of days, hours, minutes and seconds, and related videos. Tablets and large
 * screens show the related videos as a horizontal list; other devices get a button that opens a
 * separate screen. onCreateView resolves a session timeline for the event, starts a one-second
 * CountdownTimer toward a target time taken from the timeline or the event, and starts a Handler
 * loop that rebinds the header and list. onDestroyView cancels both the timer and the loop. Timer
 * and refresh callbacks read the view through getView() and do nothing once it is gone.
 */
package com.sybelia.videopass;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlenex.imageandroidasynchttp.widget.AsyncImageView;
import com.fenlenex.imageandroidasynchttp.widget.ETagImageView;
import com.sybelia.videopass.data.Broadcast;
import com.sybelia.videopass.data.SessionTimeline;
import com.sybelia.videopass.data.VideoDetail;
import com.sybelia.videopass.view.HotFixRecyclerView;

import java.util.ArrayList;
import java.util.Date;

public class PreGpFragment extends Fragment {

    /**
     * Non-null only while the view exists; the refresh runnable checks it before reposting.
     */
    private Handler         refreshHandler;
    /**
     * At most one timer runs: any held one is cancelled before a new one is created, and
     * onDestroyView cancels it and clears the field.
     */
    private CountdownTimer  countDownTimer;

    public PreGpFragment() {
    }

    private void bindHeader(View rootView, Broadcast event, SessionTimeline eventTimeLine)
    {
        ETagImageView flag = (ETagImageView) rootView.findViewById(R.id.pregp_flag);
        // The flag image source here is the event's share URL, alongside the value
        // AppUtils.getFlagResource gives for its thumbnail.
        flag.showImage(event.getShareUrl(), AppUtils.getFlagResource(event.getThumbnail()));

        AsyncImageView background = (AsyncImageView) rootView.findViewById(R.id.video_background);
        background.setImageUrl(event.getImageUrl());

        TextView gpName = (TextView) rootView.findViewById(R.id.pregp_gp_name);
        // eventTimeLine must be non-null; if both lookups in onCreateView fail, this line throws.
        gpName.setText(eventTimeLine.getName());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_pre_grand_prix,container,false);

        Broadcast event =  VideoPassModel.getInstance().getEventInfo();
        // The timeline is looked up first through findGrandPrixBySlug with the event's thumbnail,
        // then, only if that finds nothing, through getGrandPrixById with the event's position.
        SessionTimeline eventTimeLine = VideoPassModel.getInstance().findGrandPrixBySlug(event.getThumbnail());
        if(eventTimeLine == null){
            eventTimeLine = VideoPassModel.getInstance().getGrandPrixById(event.getPosition());
        }

        bindHeader(rootView, event, eventTimeLine);

        if(AppUtils.isTablet(getActivity()) || AppUtils.isLargeScreen(getActivity())){
            HotFixRecyclerView pregpVideosList = (HotFixRecyclerView) rootView.findViewById(R.id.pregp_related_videos);
            pregpVideosList.setHasFixedSize(true);
            pregpVideosList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            pregpVideosList.setAdapter(new PreGpRelatedVideosAdapter(event.getChapters()));
        }
        else{
            // Devices that are neither tablets nor large screens skip the list and get a tap
            // target that opens VideoRelatedVideosActivity.
            View pregpRelatedVideos = rootView.findViewById(R.id.pregp_go_related);
            pregpRelatedVideos.setOnClickListener(new PreGpRelatedClickListener());
        }

        // Remaining time is measured against the model's server date, not the device clock.
        Date now = VideoPassModel.getInstance().getCurrentServerDate();
        // The target is chosen in this order: practice end, then the event publish date, then the
        // timeline start reference. If none is set, it stays 0. For example, a practice end 90000
        // ms after the server's now gives 90000.
        long eventStartMillis = 0;
        if (eventTimeLine.getPracticeEnd() != null){
            eventStartMillis = eventTimeLine.getPracticeEnd().getTime() - now.getTime();
        }
        else if(event.getPublishDate() != null){
            eventStartMillis = event.getPublishDate().getTime() - now.getTime();
        }
        else if(eventTimeLine.getStartReference() != null){
            eventStartMillis = eventTimeLine.getStartReference().getTime() - now.getTime();
        }

        // Cancels any timer still held before replacing it, so two timers never write the same
        // digits.
        if(countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // A one-second interval gives roughly one onTick per second. A zero or negative duration
        // (target already passed, or no target) makes CountDownTimer.start() call onFinish at
        // once, which shows all zeros.
        countDownTimer = new CountdownTimer(eventStartMillis, 1000);
        countDownTimer.start();

        // Refresh the displayed data after 10 s, then every minute while the view exists.
        final SessionTimeline headerSession = eventTimeLine;
        refreshHandler = new Handler();
        refreshHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                View updated = getView();
                if (updated != null)
                {
                    Broadcast event =  VideoPassModel.getInstance().getEventInfo();

                    // Reuses the timeline resolved at creation. The refresh rereads the event but
                    // does not repeat the slug and id lookups, so the displayed name does not
                    // change.
                    bindHeader(updated,event,headerSession);

                    if (AppUtils.isTablet(getActivity()) || AppUtils.isLargeScreen(getActivity())) {
                        HotFixRecyclerView pregpVideosList = (HotFixRecyclerView) updated.findViewById(R.id.pregp_related_videos);
                        PreGpRelatedVideosAdapter adapter = (PreGpRelatedVideosAdapter) pregpVideosList.getAdapter();
                        // The adapter exists only when the same device condition held in
                        // onCreateView; the two checks must stay identical.
                        adapter.setVideos(event.getChapters());
                    }

                    // onDestroyView() nulls the handler, so a run already in progress cannot post
                    // again after teardown.
                    if (refreshHandler != null) {
                        // Reposts this runnable every 60000 ms after the first run at 10000 ms,
                        // until onDestroyView clears the handler.
                        refreshHandler.postDelayed(this, 60 * 1000);
                    }
                }
            }
        }, 10 * 1000);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops further onTick and onFinish calls for this view.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (refreshHandler != null) {
            // A null argument removes every pending post on this handler, ending the refresh loop.
            refreshHandler.removeCallbacksAndMessages(null);
            refreshHandler = null;
        }
        super.onDestroyView();
    }

    /**
     * An inner class so its callbacks can reach getView(); both callbacks return early once the
     * view is gone.
     */
    private class CountdownTimer extends CountDownTimer{

        public CountdownTimer(long millis, long interval){
            super(millis, interval);
        }

        @Override
        public void onFinish() {
            View updated = getView();
            if(updated != null) {
                TextView countDays = (TextView) updated.findViewById(R.id.countdown_day);
                // The zeros match the widths onTick writes: three digits for days, two for hours,
                // minutes and seconds.
                countDays.setText("000");

                TextView countHours = (TextView) updated.findViewById(R.id.countdown_hour);
                countHours.setText("00");

                TextView countMinutes = (TextView) updated.findViewById(R.id.countdown_minute);
                countMinutes.setText("00");

                TextView countSeconds = (TextView) updated.findViewById(R.id.countdown_second);
                countSeconds.setText("00");
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            View updated = getView();
            if(updated != null) {
                TextView countDay = (TextView) updated.findViewById(R.id.countdown_day);
                // %03d pads to three digits and %02d to two, so a value of 5 shows as "005" for
                // days and "05" in the other fields.
                countDay.setText(String.format("%03d", AppUtils.toDays(millisUntilFinished)));

                TextView countHour = (TextView) updated.findViewById(R.id.countdown_hour);
                countHour.setText(String.format("%02d", AppUtils.hourOfDay(millisUntilFinished)));

                TextView countMinute = (TextView) updated.findViewById(R.id.countdown_minute);
                countMinute.setText(String.format("%02d", AppUtils.minuteOfHour(millisUntilFinished)));

                TextView countSecond = (TextView) updated.findViewById(R.id.countdown_second);
                countSecond.setText(String.format("%02d", AppUtils.secondOfMinute(millisUntilFinished)));
            }
        }
    }

    /**
     * Caches the three row views once. bind() overwrites them all, so a recycled row holds nothing
     * from its previous video.
     */
    private class PreGpRelatedVideoHolder extends RecyclerView.ViewHolder
    {
        private Button          playButton;
        private AsyncImageView  background;
        private ImageView       isMultiScreen;

        public PreGpRelatedVideoHolder(View itemView){
            super(itemView);
            this.background = (AsyncImageView) itemView.findViewById(R.id.related_video_background);
            this.playButton = (Button) itemView.findViewById(R.id.related_video_play_button);
            this.isMultiScreen = (ImageView) itemView.findViewById(R.id.multiscreen_image_view);
        }

        public void bind(VideoDetail video) {
            this.background.setImageUrl(video.getImageUrl());
            this.playButton.setText(video.getTitle());
            this.playButton.setOnClickListener(new PreGpRelatedVideoClickListener(video));
            // Visibility is set in both branches because a recycled holder keeps the previous
            // row's badge state.
            if(video.isFeatured()){
                this.isMultiScreen.setVisibility(View.VISIBLE);
            }
            else{
                this.isMultiScreen.setVisibility(View.GONE);
            }
        }

        private class PreGpRelatedVideoClickListener implements View.OnClickListener {

            /**
             * Keeps the video from bind() time; the tap sends its id, title, and player type 2 if
             * featured or 0 otherwise.
             */
            private final VideoDetail video;

            public PreGpRelatedVideoClickListener(final VideoDetail video){
                this.video = video;
            }

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), VideoPlayerActivity.class);

                intent.putExtra(view.getContext().getString(R.string.VIDEO_UID), this.video.getId());
                intent.putExtra(view.getContext().getString(R.string.VIDEO_PLAYER_TITLE), this.video.getTitle());
                if(this.video.isFeatured()){
                    intent.putExtra(view.getContext().getString(R.string.VIDEO_PLAYER_TYPE),2);
                }
                else{
                    intent.putExtra(view.getContext().getString(R.string.VIDEO_PLAYER_TYPE),0);
                }

                view.getContext().startActivity(intent);
            }
        }
    }

    private class PreGpRelatedVideosAdapter extends RecyclerView.Adapter
    {
        /**
         * Holds the list reference it is given; setVideos replaces it and triggers a full rebind.
         */
        private ArrayList<VideoDetail> videos;

        public PreGpRelatedVideosAdapter(ArrayList<VideoDetail> videos){
            this.videos = videos;
        }

        @Override
        public int getItemCount() {
            // Expects a non-null list; the chapters list from the event is used as-is.
            return videos.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder always returns a PreGpRelatedVideoHolder,
            // whatever the viewType.
            bindItem((PreGpRelatedVideoHolder)holder, position);
        }

        public void bindItem(PreGpRelatedVideoHolder holder, int position){
            holder.bind(this.videos.get(position));
        }

        public void setVideos(ArrayList<VideoDetail> videos){
            this.videos = videos;
            notifyDataSetChanged();
        }

        public PreGpRelatedVideoHolder inflateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
            // only for layout params.
            View view = inflater.inflate(R.layout.list_item_top_content_related_video, parent, false);
            return new PreGpRelatedVideoHolder(view);
        }
    }

    /**
     * Only set on devices without the inline list; it starts the related-videos screen with no
     * extras.
     */
    private class PreGpRelatedClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), VideoRelatedVideosActivity.class);
            startActivity(intent);
        }
    }
}
