/*
 * Renders one page of the most-viewed pager: it reads its index from the arguments, takes the
 * matching video from the model's most-viewed list, loads that video's background image and wires
 * the play button to open VideoPlayerActivity for it.
 */
package com.sybelia.videopass;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlenex.imageandroidasynchttp.widget.AsyncImageView;
import com.sybelia.videopass.data.VideoDetail;

public class OffSeasonPageFragment extends Fragment {
    /**
     * Captures the page's video so a tap opens the player with its id, title and a player type.
     */
    private class PlayClickListener implements View.OnClickListener {
        private final VideoDetail video;

        public PlayClickListener(VideoDetail item) {
            video = item;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(view.getContext(), VideoPlayerActivity.class);
            intent.putExtra(view.getContext().getString(R.string.VIDEO_UID), video.getId());
            intent.putExtra(view.getContext().getString(R.string.VIDEO_PLAYER_TITLE), video.getTitle());
            // Featured videos open with player type 2 and all others with type 0.
            if(video.isFeatured()) {
                intent.putExtra(view.getContext().getString(R.string.VIDEO_PLAYER_TYPE), 2);
            } else {
                intent.putExtra(view.getContext().getString(R.string.VIDEO_PLAYER_TYPE), 0);
            }
            view.getContext().startActivity(intent);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_off_season_grand_prix_page, container, false);

        // Read the item index
        int index = getArguments().getInt(getString(R.string.VIDEO_HOME_OFF_SEASON_INDEX));

        // Uses the model's current list rather than anything passed in, so the index is only
        // correct while that list keeps the order it had when the pager was built.
        VideoDetail item = VideoPassModel.getInstance().getMostViewed().get(index);

        AsyncImageView videoBackground = (AsyncImageView) view.findViewById(R.id.video_background);
        // The background URL is taken from getTopContentImageUrl.
        videoBackground.setImageUrl(item.getTopContentImageUrl());

        View playButton = view.findViewById(R.id.play_button);
        playButton.setOnClickListener(new PlayClickListener(item));

        return view;
    }
}
