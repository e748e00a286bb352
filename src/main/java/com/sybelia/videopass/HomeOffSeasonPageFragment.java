/*
 * Builds one pager page: it reads its position from the argument bundle, fetches that video from
 * the model list, shows the video's top-content image and wires the play button. A tap on play
 * starts VideoPlayerActivity with the video's id and title, plus a player type of 2 for featured
 * videos and 0 for all others.
 */
package com.sybelia.videopass;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlenex.imageandroidasynchttp.widget.AsyncImageView;
import com.sybelia.videopass.data.VideoDetail;

public class HomeOffSeasonPageFragment extends android.support.v4.app.Fragment {

    public HomeOffSeasonPageFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_off_season_grand_prix_page,container,false);

        // Needs the argument bundle that the pager adapter sets; without it getArguments() is null
        // and this line throws. The index must still be inside the model list when the page is
        // created, or get() throws.
        int videoIndex = getArguments().getInt(getString(R.string.VIDEO_HOME_OFF_SEASON_INDEX));
        VideoDetail video = VideoPassModel.getInstance().getVideosList().get(videoIndex);

        AsyncImageView background = (AsyncImageView) rootView.findViewById(R.id.video_background);
        background.setImageUrl(video.getTopContentImageUrl());

        View playButton = rootView.findViewById(R.id.play_button);
        // The listener keeps the VideoDetail instance found at creation, so later changes to the
        // model list do not change what this button plays.
        playButton.setOnClickListener(new OffSeasonPlayListener(video));

        return rootView;
    }

    private class OffSeasonPlayListener implements View.OnClickListener {

        private final VideoDetail video;

        public OffSeasonPlayListener(final VideoDetail video){
            this.video = video;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(view.getContext(), VideoPlayerActivity.class);

            intent.putExtra(view.getContext().getString(R.string.VIDEO_UID), this.video.getId());
            intent.putExtra(view.getContext().getString(R.string.VIDEO_PLAYER_TITLE), this.video.getTitle());
            // The player type is the only extra that varies by video: featured gives 2, anything
            // else gives 0.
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
