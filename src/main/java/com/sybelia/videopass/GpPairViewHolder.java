/*
 * Holds one row layout that shows either a single large video (mode 0) or a pair of smaller ones
 * (any other mode), and wires share, like and play actions to the bound videos. The constructor
 * looks up all views once and shows only the container that fits the mode. The caller then uses
 * bindMain or bindPair to match that mode. A like click sets the toggle at once, then asks
 * VideoPassModel to add or remove the favorite; on success the favorites list is fetched again. A
 * play click starts VideoPlayerActivity with the video's id, title and a player type.
 */
package com.sybelia.videopass;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenlenex.imageandroidasynchttp.widget.AsyncImageView;
import com.sybelia.videopass.data.VideoDetail;

public class GpPairViewHolder extends RecyclerView.ViewHolder {

    private TextView title;
    private AsyncImageView image;
    private TextView secondaryTitle1;
    private AsyncImageView secondaryImage1;
    private TextView secondaryTitle2;
    private AsyncImageView secondaryImage2;
    private TextView text;
    private ImageView multiscreenImage;
    private ImageView multiscreenImage1;
    private ImageView multiscreenImage2;
    private ImageView gradientView;
    private Button shareButton;
    private ToggleButton likeToggle;
    private TextView viewsText;
    private Button playButton;
    private Button playButton1;
    private Button playButton2;
    private Button playButton3;

    public GpPairViewHolder(View view, int mode) {
        super(view);

        title = (TextView) view.findViewById(R.id.gp_title_name);
        // The subtitle view exists only in mode 0; in other modes it stays null and bindMain skips
        // the subtitle.
        if(mode == 0) {
            text = (TextView) view.findViewById(R.id.gp_text_name);
        }else{
            text = null;
        }
        image = (AsyncImageView) view.findViewById(R.id.gp_image_preview);

        secondaryTitle1 = (TextView) view.findViewById(R.id.gp_secondary_title_name1);
        secondaryImage1 = (AsyncImageView) view.findViewById(R.id.gp_secondary_image_preview1);

        secondaryTitle2 = (TextView) view.findViewById(R.id.gp_secondary_title_name2);
        secondaryImage2 = (AsyncImageView) view.findViewById(R.id.gp_secondary_image_preview2);

        // Views from both containers are looked up whatever the mode, so only visibility decides
        // which half the user sees.
        if(mode == 0){
            view.findViewById(R.id.gp_main_view).setVisibility(View.VISIBLE);
            view.findViewById(R.id.gp_secondary_view).setVisibility(View.GONE);
        }else{
            view.findViewById(R.id.gp_main_view).setVisibility(View.GONE);
            view.findViewById(R.id.gp_secondary_view).setVisibility(View.VISIBLE);
        }

        multiscreenImage = (ImageView) view.findViewById(R.id.multiscreen_image_view);
        multiscreenImage1 = (ImageView) view.findViewById(R.id.multiscreen_image_view1);
        multiscreenImage2 = (ImageView) view.findViewById(R.id.multiscreen_image_view2);
        gradientView = (ImageView) view.findViewById(R.id.gradient_second_element);

        shareButton = (Button) view.findViewById(R.id.video_share);
        likeToggle = (ToggleButton) view.findViewById(R.id.video_like);
        viewsText = (TextView) view.findViewById(R.id.video_views);
        playButton = (Button) view.findViewById(R.id.video_button);
        playButton1 = (Button) view.findViewById(R.id.video_button1);
        playButton2 = (Button) view.findViewById(R.id.video_button2);
        playButton3 = (Button) view.findViewById(R.id.video_button3);
    }

    /**
     * Expects a non-null video. Listeners are replaced on every call because recycled holders are
     * bound again with different videos, and an old listener would act on the previous video.
     */
    public void bindMain(VideoDetail video){

        title.setText(video.getTitle());
        // The main slot loads the big image URL, while bindPair uses the regular image URL.
        image.setImageUrl(video.getBigImageUrl());

        if(text != null) {
            text.setText(video.getSubtitle());
        }

        if(video.isFeatured()){
            multiscreenImage.setVisibility(View.VISIBLE);
        }else{
            multiscreenImage.setVisibility(View.GONE);
        }

        shareButton.setOnClickListener(new ShareClickListener(video, image));

        // Shows the like state from VideoPassModel's favorites at bind time; the server is not
        // asked here.
        likeToggle.setChecked(VideoPassModel.getInstance().hasFavorite(video.getId()));
        likeToggle.setOnClickListener(new LikeClickListener(video));

        viewsText.setText(String.valueOf(video.getViews()));

        playButton.setOnClickListener(new PlayClickListener(video));
        // Both play buttons in the main container start the same video.
        playButton1.setOnClickListener(new PlayClickListener(video));
    }

    /**
     * The first video must be non-null; video1 is null when an odd list leaves the last slot
     * empty.
     */
    public void bindPair(VideoDetail video, VideoDetail video1){
        secondaryTitle1.setText(video.getTitle());
        secondaryImage1.setImageUrl(video.getImageUrl());
        playButton2.setOnClickListener(new PlayClickListener(video));

        if(video.isFeatured()){
            multiscreenImage1.setVisibility(View.VISIBLE);
        }else{
            multiscreenImage1.setVisibility(View.GONE);
        }

        // When video1 is null, the title, image and gradient become INVISIBLE so they still take
        // up space and the first slot keeps its place. The play button becomes GONE so it cannot
        // be tapped.
        if(video1 != null) {
            gradientView.setVisibility(View.VISIBLE);
            secondaryTitle2.setText(video1.getTitle());
            secondaryImage2.setVisibility(View.VISIBLE);
            secondaryTitle2.setVisibility(View.VISIBLE);
            secondaryImage2.setImageUrl(video1.getImageUrl());
            playButton3.setVisibility(View.VISIBLE);
            playButton3.setOnClickListener(new PlayClickListener(video1));
            if(video1.isFeatured()){
                multiscreenImage2.setVisibility(View.VISIBLE);
            }else{
                multiscreenImage2.setVisibility(View.GONE);
            }
        }else{
            playButton3.setVisibility(View.GONE);
            gradientView.setVisibility(View.INVISIBLE);
            secondaryImage2.setVisibility(View.INVISIBLE);
            secondaryTitle2.setVisibility(View.INVISIBLE);
            multiscreenImage2.setVisibility(View.GONE);
        }
    }

    private class ShareClickListener implements View.OnClickListener{
        private final VideoDetail video;
        private final ImageView imageView;

        public ShareClickListener(VideoDetail video, ImageView image){
            this.video = video;
            this.imageView = image;
        }

        @Override
        public void onClick(View v){
            AppUtils.share(v.getContext(), video.getTitle(), video.getSubtitle(), imageView);
        }
    }

    private class LikeClickListener implements View.OnClickListener{
        private final VideoDetail video;

        public LikeClickListener(VideoDetail video){
            this.video = video;
        }

        @Override
        public void onClick(View v){
            // Chooses add or remove from the model's current favorites, not from the toggle. The
            // checked state is then set to match the action taken, so the toggle shows the new
            // state before the request finishes.
            if(!VideoPassModel.getInstance().hasFavorite(video.getId())){
                ((ToggleButton)v).setChecked(true);
                VideoPassModel.getInstance().addFavorite(v.getContext(), video.getId(), new FavoriteToggleCallback(v.getContext()));
            }else{
                ((ToggleButton)v).setChecked(false);
                VideoPassModel.getInstance().removeFavorite(v.getContext(), video.getId(), new FavoriteToggleCallback(v.getContext()));
            }
        }
    }

    /**
     * Passes an empty method name to ErrorHandlingCallback. On success it fetches favorites again
     * so that later hasFavorite checks reflect the change. On failure this override does nothing,
     * so the toggle keeps the state it was given on click.
     */
    private class FavoriteToggleCallback extends ErrorHandlingCallback{

        private final Context context;

        public FavoriteToggleCallback(Context context){
            super(context, "", "EventInfo");
            this.context = context;
        }

        @Override
        public void onComplete(boolean succeeded, Throwable throwable, Object o) {
            if(succeeded) {
                // The request uses the outer holder's itemView context, while the callback gets
                // the context stored from the click.
                VideoPassModel.getInstance().fetchFavorites(itemView.getContext(), new FavoritesListCallback(this.context));
            }
        }
    }

    private class FavoritesListCallback extends ErrorHandlingCallback{

        public FavoritesListCallback(Context context){
            super(context, "favorites/list", "EventInfo");
        }

        @Override
        public void onComplete(boolean succeeded, Throwable throwable, Object o) {
            // the result is ignored
        }
    }

    /**
     * Featured videos are sent with player type 2 and all others with 0. The extra keys come from
     * string resources, so the player must read the same resource strings.
     */
    private class PlayClickListener implements View.OnClickListener{
        private final VideoDetail video;

        public PlayClickListener(VideoDetail video){
            this.video = video;
        }

        @Override
        public void onClick(View v){
            Intent intent = new Intent(v.getContext(), VideoPlayerActivity.class);
            intent.putExtra(v.getContext().getString(R.string.VIDEO_UID), video.getId());
            intent.putExtra(v.getContext().getString(R.string.VIDEO_PLAYER_TITLE), video.getTitle());
            if(video.isFeatured()){
                intent.putExtra(v.getContext().getString(R.string.VIDEO_PLAYER_TYPE), 2);
            }else{
                intent.putExtra(v.getContext().getString(R.string.VIDEO_PLAYER_TYPE), 0);
            }
            v.getContext().startActivity(intent);
        }
    }
}
