/*
 * Binds two videos side by side in one row, each with a title, an image, a multiscreen badge shown
 * only for featured videos, and a play button that opens VideoPlayerActivity. The second slot is
 * optional. With no second video it is blanked without changing the layout, and its play button is
 * removed.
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

public class VideoPairViewHolder extends RecyclerView.ViewHolder{

    private TextView title1;
    private TextView title2;
    private AsyncImageView image1;
    private AsyncImageView image2;
    private ImageView multiscreenImage1;
    private ImageView multiscreenImage2;
    private ImageView gradientView;
    private Button playButton;
    private Button playButton1;

    public VideoPairViewHolder(View view){
        super(view);

        multiscreenImage1 = (ImageView) view.findViewById(R.id.multiscreen_image_view1);
        multiscreenImage2 = (ImageView) view.findViewById(R.id.multiscreen_image_view2);
        gradientView = (ImageView) view.findViewById(R.id.gradient_second_element);

        title1 = (TextView) view.findViewById(R.id.gp_secondary_title_name1);
        image1 = (AsyncImageView) view.findViewById(R.id.gp_secondary_image_preview1);
        title2 = (TextView) view.findViewById(R.id.gp_secondary_title_name2);
        image2 = (AsyncImageView) view.findViewById(R.id.gp_secondary_image_preview2);

        playButton = (Button) view.findViewById(R.id.video_button);
        playButton1 = (Button) view.findViewById(R.id.video_button1);
    }

    /**
     * The first video must be non-null; video1 may be null for the last row of an odd-sized list.
     */
    public void bindPair(VideoDetail video, VideoDetail video1){
        title1.setText(video.getTitle());
        image1.setImageUrl(video.getImageUrl());

        if(video.isFeatured()){
            multiscreenImage1.setVisibility(View.VISIBLE);
        }else{
            multiscreenImage1.setVisibility(View.GONE);
        }

        // A new listener on each bind keeps a recycled holder from playing the video it showed
        // before.
        playButton.setOnClickListener(new PlayClickListener(video));

        // Every view hidden by the null branch is shown again here, so a holder reused after an
        // odd last row is fully restored.
        if(video1 != null) {
            playButton1.setVisibility(View.VISIBLE);
            playButton1.setOnClickListener(new PlayClickListener(video1));

            title2.setVisibility(View.VISIBLE);
            image2.setVisibility(View.VISIBLE);
            gradientView.setVisibility(View.VISIBLE);
            title2.setText(video1.getTitle());
            image2.setImageUrl(video1.getImageUrl());
            if(video1.isFeatured()){
                multiscreenImage2.setVisibility(View.VISIBLE);
            }else{
                multiscreenImage2.setVisibility(View.GONE);
            }
        }else{
            // The title, image and gradient become INVISIBLE so they keep their space and the
            // first slot stays where it is. The play button becomes GONE so there is nothing to
            // tap.
            playButton1.setVisibility(View.GONE);
            multiscreenImage2.setVisibility(View.GONE);
            title2.setVisibility(View.INVISIBLE);
            image2.setVisibility(View.INVISIBLE);
            gradientView.setVisibility(View.INVISIBLE);
        }
    }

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
            // Featured videos use player type 2 and all others 0. The extra keys come from string
            // resources shared with the player activity.
            if(video.isFeatured()){
                intent.putExtra(v.getContext().getString(R.string.VIDEO_PLAYER_TYPE), 2);
            }else{
                intent.putExtra(v.getContext().getString(R.string.VIDEO_PLAYER_TYPE), 0);
            }
            v.getContext().startActivity(intent);
        }
    }
}
