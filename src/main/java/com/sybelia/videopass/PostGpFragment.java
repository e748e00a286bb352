/*
 * Home screen shown after a grand prix. It has a header (circuit flag, background image, event
 * slug), up to three full-race buttons and, on tablets or large screens, a horizontal list of the
 * event's chapter videos. onCreateView binds all of these once from the singleton model, then
 * starts a Handler loop that rebinds the same views from fresh model data. onDestroyView ends that
 * loop by removing every pending post and clearing the handler field. Each play tap starts
 * VideoPlayerActivity with the video id, title and player type 2 for featured videos or 0
 * otherwise.
 */
package com.sybelia.videopass;

import android.content.Intent;
import android.os.Bundle;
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

public class PostGpFragment extends Fragment {

    /**
     * Non-null only between onCreateView and onDestroyView; the refresh runnable checks it before
     * posting itself again.
     */
    private Handler         refreshHandler;

    public PostGpFragment() {
    }

    /**
     * Called at creation and on every refresh, so it must only overwrite view state, never add to
     * it.
     */
    private void bindGrandPrix(View rootView, Broadcast event)
    {
        ETagImageView flag = (ETagImageView) rootView.findViewById(R.id.postgp_flag);
        SessionTimeline eventTimeLine = VideoPassModel.getInstance().findGrandPrix(event);
        // When findGrandPrix finds no timeline, an empty string goes in place of the circuit flag.
        // The second argument, from AppUtils.getFlagResource on the event thumbnail, is passed
        // alongside it either way.
        String circuitFlag = eventTimeLine != null ? eventTimeLine.getCircuitFlag() : "";
        flag.showImage(circuitFlag, AppUtils.getFlagResource(event.getThumbnail()));

        AsyncImageView background = (AsyncImageView) rootView.findViewById(R.id.video_background);
        background.setImageUrl(event.getImageUrl());

        TextView gpName = (TextView) rootView.findViewById(R.id.postgp_gp_name);
        gpName.setText(event.getSlug());
    }

    private void bindVideoButtons(View rootView, ArrayList<VideoDetail> fullRaceVideos)
    {
        // All three buttons are reset first so each call reflects only the current list: on a
        // refresh, a button whose video has left the list goes back to disabled.
        rootView.findViewById(R.id.postgp_moto3).setEnabled(false);
        rootView.findViewById(R.id.postgp_moto2).setEnabled(false);
        rootView.findViewById(R.id.postgp_sybelia).setEnabled(false);

        // getViewCount() values 1, 2 and 3 select the moto3, moto2 and sybelia buttons; any other
        // value enables nothing. If two videos share a value, the later one in the list wins.
        for(VideoDetail video : fullRaceVideos)
        {
            if(video.getViewCount() == 1) {
                rootView.findViewById(R.id.postgp_moto3).setEnabled(true);
                rootView.findViewById(R.id.postgp_moto3).setOnClickListener(new PostGpVideoClickListener(video));
            }
            else if(video.getViewCount() == 2) {
                rootView.findViewById(R.id.postgp_moto2).setEnabled(true);
                rootView.findViewById(R.id.postgp_moto2).setOnClickListener(new PostGpVideoClickListener(video));
            }
            else if(video.getViewCount() == 3) {
                rootView.findViewById(R.id.postgp_sybelia).setEnabled(true);
                rootView.findViewById(R.id.postgp_sybelia).setOnClickListener(new PostGpVideoClickListener(video));
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_post_grand_prix,container,false);

        // getEventInfo() must return an event: bindGrandPrix and getChapters() dereference it
        // without a null check.
        Broadcast event =  VideoPassModel.getInstance().getEventInfo();
        bindGrandPrix(rootView,event);

        ArrayList<VideoDetail> fullRaceVideos =  VideoPassModel.getInstance().getFullRacesEvent();
        bindVideoButtons(rootView,fullRaceVideos);

        if(AppUtils.isTablet(getActivity()) || AppUtils.isLargeScreen(getActivity())) {
            HotFixRecyclerView postgpVideosList = (HotFixRecyclerView) rootView.findViewById(R.id.postgp_related_videos);
            postgpVideosList.setHasFixedSize(true);
            postgpVideosList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            // The related list and its adapter exist only under this device condition. The refresh
            // runnable looks the adapter up under the same condition, so the two checks must stay
            // identical or getAdapter() could be null there.
            postgpVideosList.setAdapter(new PostGpRelatedVideosAdapter(event.getChapters()));
        }

        // Refresh the displayed data after 10 s, then every minute while the view exists.
        refreshHandler = new Handler();
        // A Handler made with no arguments posts to the looper of the thread creating it, here the
        // main thread, so the runnable can touch views.
        refreshHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // A null view means the view was destroyed. The runnable then does nothing and
                // does not post again, which also ends the loop.
                View updated = getView();
                if (updated != null)
                {
                    Broadcast event =  VideoPassModel.getInstance().getEventInfo();
                    bindGrandPrix(updated,event);

                    ArrayList<VideoDetail> fullRaceVideos =  VideoPassModel.getInstance().getFullRacesEvent();
                    bindVideoButtons(updated, fullRaceVideos);

                    if (AppUtils.isTablet(getActivity()) || AppUtils.isLargeScreen(getActivity())) {
                        HotFixRecyclerView postgpVideosList = (HotFixRecyclerView) updated.findViewById(R.id.postgp_related_videos);
                        PostGpRelatedVideosAdapter adapter = (PostGpRelatedVideosAdapter) postgpVideosList.getAdapter();
                        // Swaps in the event's current chapter list; setVideos calls
                        // notifyDataSetChanged so the rows rebind.
                        adapter.setVideos(event.getChapters());
                    }

                    // onDestroyView() nulls the handler, so a run already in progress cannot post
                    // again after teardown.
                    if (refreshHandler != null) {
                        // Reposts this same runnable, giving one refresh every 60000 ms after the
                        // first one at 10000 ms.
                        refreshHandler.postDelayed(this, 60 * 1000);
                    }
                }
            }
        }, 10 * 1000);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (refreshHandler != null) {
            // Passing null removes every pending callback and message on this handler, including
            // the next scheduled refresh.
            refreshHandler.removeCallbacksAndMessages(null);
            refreshHandler = null;
        }
        super.onDestroyView();
    }

    /**
     * Built per button with the video it should play. Rebinding replaces the listener, so a tap
     * plays the video from the latest refresh.
     */
    private class PostGpVideoClickListener implements View.OnClickListener {

        private final VideoDetail video;

        public PostGpVideoClickListener(final VideoDetail video){
            this.video = video;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(view.getContext(), VideoPlayerActivity.class);

            intent.putExtra(view.getContext().getString(R.string.VIDEO_UID), this.video.getId());
            intent.putExtra(view.getContext().getString(R.string.VIDEO_PLAYER_TITLE), this.video.getTitle());
            // Featured videos get player type 2; all others get 0.
            if(this.video.isFeatured()){
                intent.putExtra(view.getContext().getString(R.string.VIDEO_PLAYER_TYPE),2);
            }
            else{
                intent.putExtra(view.getContext().getString(R.string.VIDEO_PLAYER_TYPE),0);
            }

            view.getContext().startActivity(intent);
        }
    }

    /**
     * Finds the three row views once per inflated row. bind() then overwrites every one of them,
     * so a recycled row shows only the new video.
     */
    private class PostGpRelatedVideoHolder extends RecyclerView.ViewHolder
    {
        private Button          playButton;
        private AsyncImageView  background;
        private ImageView       isMultiScreen;

        public PostGpRelatedVideoHolder(View itemView){
            super(itemView);
            this.background = (AsyncImageView) itemView.findViewById(R.id.related_video_background);
            this.playButton = (Button) itemView.findViewById(R.id.related_video_play_button);
            this.isMultiScreen = (ImageView) itemView.findViewById(R.id.multiscreen_image_view);
        }

        public void bind(VideoDetail video) {
            this.background.setImageUrl(video.getImageUrl());
            this.playButton.setText(video.getTitle());
            this.playButton.setOnClickListener(new PostGpRelatedVideoClickListener(video));
            // Visibility is set in both branches because a recycled holder keeps the badge state
            // of the row it showed before.
            if(video.isFeatured()){
                this.isMultiScreen.setVisibility(View.VISIBLE);
            }
            else{
                this.isMultiScreen.setVisibility(View.GONE);
            }
        }

        /**
         * Keeps the video bound at bind() time; a recycled row gets a fresh listener on its next
         * bind.
         */
        private class PostGpRelatedVideoClickListener implements View.OnClickListener {

            private final VideoDetail video;

            public PostGpRelatedVideoClickListener(final VideoDetail video){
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

    /**
     * Works on the list reference it is given and replaces that reference on setVideos; it does
     * not copy.
     */
    private class PostGpRelatedVideosAdapter extends RecyclerView.Adapter
    {
        private ArrayList<VideoDetail> videos;

        public PostGpRelatedVideosAdapter(ArrayList<VideoDetail> videos){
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
            // The cast holds because onCreateViewHolder always returns a PostGpRelatedVideoHolder,
            // whatever the viewType.
            bindItem((PostGpRelatedVideoHolder)holder, position);
        }

        public void bindItem(PostGpRelatedVideoHolder holder, int position){
            holder.bind(this.videos.get(position));
        }

        public void setVideos(ArrayList<VideoDetail> videos){
            this.videos = videos;
            notifyDataSetChanged();
        }

        public PostGpRelatedVideoHolder inflateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
            // only so the layout params resolve.
            View view = inflater.inflate(R.layout.list_item_top_content_related_video, parent, false);
            return new PostGpRelatedVideoHolder(view);
        }
    }
}
