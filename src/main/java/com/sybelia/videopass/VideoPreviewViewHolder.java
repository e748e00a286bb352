/*
 * Holds one video row of title, preview image, featured badge and watch button. bind fills it from
 * a VideoDetail, and the button starts VideoPlayerActivity with the video id, title and player
 * type 2 for featured videos or 0 otherwise.
 */
package com.sybelia.videopass;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlenex.imageandroidasynchttp.widget.AsyncImageView;
import com.sybelia.videopass.data.VideoDetail;

public class VideoPreviewViewHolder extends RecyclerView.ViewHolder  {
	
	private TextView titleText;
	private AsyncImageView previewImage;
    private ImageView thumbnailImage;
	private Button watchButton;
	
	public VideoPreviewViewHolder(View v) {
        super(v);

        // Get view references
        titleText = (TextView) v.findViewById(R.id.gp_title_name);
        previewImage = (AsyncImageView) v.findViewById(R.id.gp_image_preview);
        // The featured badge is shown or hidden on every bind.
        thumbnailImage = (ImageView) v.findViewById(R.id.multiscreen_image_view);
        watchButton = (Button) v.findViewById(R.id.video_button);
	}
	
	public void bind(VideoDetail video) {
		// Set item views based on the data model
		titleText.setText(video.getTitle());
		previewImage.setImageUrl(video.getImageUrl());
        // A new listener on each bind replaces the one from the row's previous video.
        watchButton.setOnClickListener(new VideoPlayClickListener(video));

        // The visibility is set in both branches, so a recycled row does not keep the badge from
        // another video.
        if(video.isFeatured()){
            thumbnailImage.setVisibility(View.VISIBLE);
        } else {
            thumbnailImage.setVisibility(View.GONE);
        }
	}

    private class VideoPlayClickListener implements View.OnClickListener {

        private final VideoDetail video;

        public VideoPlayClickListener(VideoDetail video) {
            this.video = video;
        }

        @Override
        public void onClick(View v) {
            Intent playerActivityIntent = new Intent(v.getContext(), VideoPlayerActivity.class);
            playerActivityIntent.putExtra(v.getContext().getString(R.string.VIDEO_UID), video.getId());
            playerActivityIntent.putExtra(v.getContext().getString(R.string.VIDEO_PLAYER_TITLE), video.getTitle());

            // Featured videos open with player type 2 and all others with type 0, the same choice
            // EventPairViewHolder makes.
            if(video.isFeatured()) {
                playerActivityIntent.putExtra(v.getContext().getString(R.string.VIDEO_PLAYER_TYPE), 2);
            } else {
                playerActivityIntent.putExtra(v.getContext().getString(R.string.VIDEO_PLAYER_TYPE), 0);
            }

            v.getContext().startActivity(playerActivityIntent);
        }
    }
}
