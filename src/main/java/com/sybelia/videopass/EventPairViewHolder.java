/*
 * Holds the views of one recycler row in one of two forms chosen by the type passed in. Type 0
 * shows the main view with a single large video; any other type shows the secondary view with two
 * videos side by side. bind fills the main form and bindPair fills the pair form, where the second
 * video may be absent. Each watch button starts VideoPlayerActivity with the video id, title and a
 * player type. The like toggle adds or removes a favorite through VideoPassModel and, on success,
 * fetches the favorites list again.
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

public class EventPairViewHolder extends RecyclerView.ViewHolder {

	private TextView titleText;
	private TextView nameText;
	private AsyncImageView previewImage;
	private ImageView multiscreenImage;
	private ImageView multiscreenImage1;
	private ImageView multiscreenImage2;
	private Button shareButton;
	private ToggleButton likeButton;
	private TextView viewsText;
	private Button watchButton;
	private Button watchButton1;
	private Button watchButton2;
	private Button watchButton3;
	private TextView secondaryTitle;
	private AsyncImageView secondaryImage;
	private TextView secondaryName;
	private AsyncImageView secondaryPreview;
    private ImageView gradientView;

	public EventPairViewHolder(View v, int type) {
        super(v);

        // Get view references
        titleText = (TextView) v.findViewById(R.id.gp_title_name);

        // Only type 0 rows have a subtitle view; bind relies on the null here to skip it.
        if(type == 0) {
            nameText = (TextView) v.findViewById(R.id.gp_text_name);
        } else {
            nameText = null;
        }

        previewImage = (AsyncImageView) v.findViewById(R.id.gp_image_preview);

        secondaryTitle = (TextView) v.findViewById(R.id.gp_secondary_title_name1);
        secondaryImage = (AsyncImageView) v.findViewById(R.id.gp_secondary_image_preview1);

        secondaryName = (TextView) v.findViewById(R.id.gp_secondary_title_name2);
        secondaryPreview = (AsyncImageView) v.findViewById(R.id.gp_secondary_image_preview2);

        // Both containers exist in the one layout, and the type decides which one is visible.
        if(type == 0) {
            v.findViewById(R.id.gp_main_view).setVisibility(View.VISIBLE);
            v.findViewById(R.id.gp_secondary_view).setVisibility(View.GONE);
        } else {
            v.findViewById(R.id.gp_main_view).setVisibility(View.GONE);
            v.findViewById(R.id.gp_secondary_view).setVisibility(View.VISIBLE);
        }

        multiscreenImage = (ImageView) v.findViewById(R.id.multiscreen_image_view);
        multiscreenImage1 = (ImageView) v.findViewById(R.id.multiscreen_image_view1);
        multiscreenImage2 = (ImageView) v.findViewById(R.id.multiscreen_image_view2);

        gradientView = (ImageView) v.findViewById(R.id.gradient_second_element);

        shareButton = (Button) v.findViewById(R.id.video_share);
        likeButton = (ToggleButton) v.findViewById(R.id.video_like);
        viewsText = (TextView) v.findViewById(R.id.video_views);
        watchButton = (Button) v.findViewById(R.id.video_button);
        watchButton1 = (Button) v.findViewById(R.id.video_button1);
        watchButton2 = (Button) v.findViewById(R.id.video_button2);
        watchButton3 = (Button) v.findViewById(R.id.video_button3);
	}
	
	/**
	 * Fills the main-form views. The subtitle is skipped when nameText is null, which happens for
	 * holders built with a type other than 0.
	 */
	public void bind(VideoDetail event) {
		// Set item views based on the data model
		titleText.setText(event.getTitle());
		previewImage.setImageUrl(event.getBigImageUrl());

        if(nameText != null) {
            nameText.setText(event.getSubtitle());
        }

        if(event.isFeatured()){
            multiscreenImage.setVisibility(View.VISIBLE);
        } else {
            multiscreenImage.setVisibility(View.GONE);
        }

        // Sharing passes the preview image view along, so it uses whatever that view is currently
        // showing.
        shareButton.setOnClickListener(new ShareClickListener(event, previewImage));

        // The checked state is read from the model on every bind, so a recycled row does not keep
        // the previous item's like state.
        likeButton.setChecked(VideoPassModel.getInstance().hasFavorite(event.getId()));
        likeButton.setOnClickListener(new FavoriteClickListener(event));

        viewsText.setText(String.valueOf(event.getViews()));

        // Both buttons start playback of the same event.
        watchButton.setOnClickListener(new EventPlayClickListener(event));
        watchButton1.setOnClickListener(new EventPlayClickListener(event));
	}

    /**
     * event must be non-null; a null event1 hides the second slot.
     */
    public void bindPair(VideoDetail event, VideoDetail event1) {
        secondaryTitle.setText(event.getTitle());
        secondaryImage.setImageUrl(event.getImageUrl());

        watchButton2.setOnClickListener(new EventPlayClickListener(event));

        if (event.isFeatured()) {
            multiscreenImage1.setVisibility(View.VISIBLE);
        } else {
            multiscreenImage1.setVisibility(View.GONE);
        }

        // Every view is set in both branches, so a recycled holder that last showed two videos is
        // fully reset when only one is left.
        if(event1 != null) {
            gradientView.setVisibility(View.VISIBLE);

            secondaryName.setText(event1.getTitle());
            secondaryPreview.setVisibility(View.VISIBLE);
            secondaryName.setVisibility(View.VISIBLE);
            secondaryPreview.setImageUrl(event1.getImageUrl());
            watchButton3.setVisibility(View.VISIBLE);
            watchButton3.setOnClickListener(new EventPlayClickListener(event1));

            if(event1.isFeatured()){
                multiscreenImage2.setVisibility(View.VISIBLE);
            } else {
                multiscreenImage2.setVisibility(View.GONE);
            }
        } else {
            watchButton3.setVisibility(View.GONE);
            // INVISIBLE keeps the space the second slot takes up, while its button and featured
            // badge use GONE.
            gradientView.setVisibility(View.INVISIBLE);
            secondaryPreview.setVisibility(View.INVISIBLE);
            secondaryName.setVisibility(View.INVISIBLE);
            multiscreenImage2.setVisibility(View.GONE);
        }
    }

    private class EventPlayClickListener implements View.OnClickListener {

        private final VideoDetail video;

        public EventPlayClickListener(VideoDetail video) {
            this.video = video;
        }

        @Override
        public void onClick(View v) {
            Intent playerActivityIntent = new Intent(v.getContext(), VideoPlayerActivity.class);
            playerActivityIntent.putExtra(v.getContext().getString(R.string.VIDEO_UID), video.getId());
            playerActivityIntent.putExtra(v.getContext().getString(R.string.VIDEO_PLAYER_TITLE), video.getTitle());

            // Featured videos open with player type 2 and all others with type 0.
            if(video.isFeatured()) {
                playerActivityIntent.putExtra(v.getContext().getString(R.string.VIDEO_PLAYER_TYPE), 2);
            } else {
                playerActivityIntent.putExtra(v.getContext().getString(R.string.VIDEO_PLAYER_TYPE), 0);
            }

            v.getContext().startActivity(playerActivityIntent);
        }
    }

    private class ShareClickListener implements View.OnClickListener {

        private final VideoDetail video;
        private final ImageView image;

        public ShareClickListener(VideoDetail video, ImageView image) {
            this.video = video;
            this.image = image;
        }

        @Override
        public void onClick(View v) {
            AppUtils.share(v.getContext(), video.getTitle(), video.getSubtitle(), image);
        }
    }

    private class FavoriteClickListener implements View.OnClickListener {

        private final VideoDetail video;

        public FavoriteClickListener(VideoDetail video) {
            this.video = video;
        }

        @Override
        public void onClick(View v) {
            // The toggle state is set from the model's current favorite state before the request,
            // not from the button's own toggled state.
            if (!VideoPassModel.getInstance().hasFavorite(video.getId())) {
                ((ToggleButton)v).setChecked(true);
                VideoPassModel.getInstance().addFavorite(v.getContext(), video.getId(), new FavoriteAddCallback(v.getContext()));
            } else {
                ((ToggleButton)v).setChecked(false);
                // Removal also uses FavoriteAddCallback, so a successful add or remove both
                // trigger the favorites refetch.
                VideoPassModel.getInstance().removeFavorite(v.getContext(), video.getId(), new FavoriteAddCallback(v.getContext()));
            }
        }
    }

    private class FavoriteAddCallback extends ErrorHandlingCallback {

        /**
         * A separate field from the context kept by ErrorHandlingCallback, holding the same value.
         */
        private final Context context;

        public FavoriteAddCallback(Context context) {
            // With an empty service name, any message the parent built would read "in  service".
            super(context, "", "EventInfo");

            this.context = context;
        }

        @Override
        public void onComplete(boolean success, Throwable error, Object object) {
            // This override replaces the parent's handling completely, so a failed add or remove
            // sends no report and shows no dialog.
            if (success) {
                // The fetch uses the row's itemView context, while the callback gets the context
                // captured from the click.
                VideoPassModel.getInstance().fetchFavorites(itemView.getContext(), new FavoritesListCallback(context));
            }
        }
    }

    private class FavoritesListCallback extends ErrorHandlingCallback {

        public FavoritesListCallback(Context context) {
            super(context, "favorites/list", "EventInfo");
        }

        /**
         * Empty override: the refetched list is not used here, and a failed refetch raises no
         * dialog or report.
         */
        @Override
        public void onComplete(boolean success, Throwable error, Object object) {
        }
    }
}
