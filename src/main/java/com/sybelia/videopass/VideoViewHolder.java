/*
 * Holds one video row in one of two forms, chosen by AppUtils.isTablet or isLargeScreen. Tablets
 * and large screens get a share button, a like toggle and a view count. Other screens get a
 * duration label, a like mark, an overflow menu and a separator. The constructor finds only the
 * views of its chosen form, and bind repeats the same screen check, so each form touches only
 * fields that were set. Favorite changes go to the VideoPassModel singleton. A successful add or
 * remove triggers a fresh fetchFavorites, whose VideoViewCallback ignores the result.
 */
package com.sybelia.videopass;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenlenex.imageandroidasynchttp.widget.AsyncImageView;
import com.sybelia.videopass.data.VideoDetail;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class VideoViewHolder extends RecyclerView.ViewHolder {
    /**
     * The locale is fixed to US, so month names appear in English on every device.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
    private AsyncImageView thumbnail;
    private TextView titleText;
    private TextView descriptionText;
    private TextView durationText;
    private ImageView multiscreenImage;
    private View playButton;
    private ImageButton menuButton;
    private Button shareButton;
    private ToggleButton likeToggle;
    private TextView viewsText;
    private View separator;
    private ImageView likeMark;

    public VideoViewHolder(View itemView) {
        super(itemView);
        thumbnail = (AsyncImageView) itemView.findViewById(R.id.video_thumbnail);
        titleText = (TextView) itemView.findViewById(R.id.video_title);
        descriptionText = (TextView) itemView.findViewById(R.id.video_description);
        multiscreenImage = (ImageView) itemView.findViewById(R.id.multiscreen_image_view);
        playButton = itemView.findViewById(R.id.video_button);

        // Only the fields for the chosen form are assigned and the others stay null, so bind must
        // take the same branch or it would dereference null views.
        if(AppUtils.isTablet(itemView.getContext()) || AppUtils.isLargeScreen(itemView.getContext())) {
            this.shareButton = (Button) itemView.findViewById(R.id.video_share);
            this.likeToggle = (ToggleButton) itemView.findViewById(R.id.video_like);
            this.viewsText = (TextView) itemView.findViewById(R.id.video_views);
            // Where the row shares VideoItemViewHolder's layout, its menu and like mark give way
            // to the share button and the like toggle.
            for (int shared : new int[] {R.id.menu_button, R.id.video_like_mark}) {
                // Checked for null because a layout may not contain these ids.
                if (itemView.findViewById(shared) != null) {
                    itemView.findViewById(shared).setVisibility(View.GONE);
                }
            }
        } else {
            durationText = (TextView) itemView.findViewById(R.id.video_duration);
            likeMark = (ImageView) itemView.findViewById(R.id.video_like_mark);
            menuButton = (ImageButton) itemView.findViewById(R.id.menu_button);
            separator = itemView.findViewById(R.id.video_item_separator);
        }
    }

    /**
     * showSeparator only matters on the phone form. confirmUnlike and listener decide what
     * unliking does. adapter goes to the like toggle's callbacks.
     */
    public void bind(VideoDetail video, RecyclerView.Adapter<VideoViewHolder> adapter, boolean confirmUnlike, OnFavoriteRemovedListener listener, boolean showSeparator) {
        String duration;

        // A null image URL leaves the thumbnail untouched instead of clearing it.
        if (video.getImageUrl() != null) {
            thumbnail.setImageUrl(video.getImageUrl());
        }

        titleText.setText(video.getTitle());
        // Tablets show the subtitle here; phones show the creation date in the format above.
        if(AppUtils.isTablet(itemView.getContext()) || AppUtils.isLargeScreen(itemView.getContext())) {
            descriptionText.setText(video.getSubtitle());
        } else {
            descriptionText.setText(dateFormat.format(video.getCreatedAt()));
        }
        if(video.isFeatured()) {
            multiscreenImage.setVisibility(View.VISIBLE);
        } else {
            multiscreenImage.setVisibility(View.GONE);
        }

        if(AppUtils.isTablet(itemView.getContext()) || AppUtils.isLargeScreen(itemView.getContext())) {
            shareButton.setOnClickListener(new ShareClickListener(video, thumbnail));
            // The toggle's checked state is set from the model on each bind, since a recycled
            // holder may still show a previous video's state.
            likeToggle.setChecked(VideoPassModel.getInstance().hasFavorite(video.getId()));
            likeToggle.setOnClickListener(new LikeClickListener(video, adapter, confirmUnlike, listener));
            // The views label shows the video's view count as text.
            viewsText.setText(String.valueOf(video.getViews()));
        } else {
            // Duration label text comes from getDurationText; a null or empty value hides the label.
            duration = video.getDurationText();
            // Null and the empty string hide the label; any other text, even a single space, shows
            // it.
            if(duration != null && !duration.equals("")) {
                durationText.setVisibility(View.VISIBLE);
                durationText.setText(duration);
            } else {
                durationText.setVisibility(View.GONE);
            }
            if(VideoPassModel.getInstance().hasFavorite(video.getId())) {
                likeMark.setVisibility(View.VISIBLE);
            } else {
                likeMark.setVisibility(View.GONE);
            }
            // The like mark is passed as the listener's itemView, so the menu's visibility changes
            // act on the mark, not on the whole row.
            menuButton.setOnClickListener(new MenuClickListener(video, likeMark, thumbnail, confirmUnlike, listener));
            if(showSeparator) {
                separator.setVisibility(View.VISIBLE);
            } else {
                separator.setVisibility(View.GONE);
            }
        }

        // Play Button
        playButton.setOnClickListener(new PlayClickListener(video));
    }

    /**
     * Given the video id after the user confirms an unlike; neither confirmation path calls
     * removeFavorite, so the implementer has to do the removal.
     */
    public interface OnFavoriteRemovedListener {
        void onFavoriteRemoved(int videoId);
    }

    /**
     * Opens VideoPlayerActivity with the video id, its title and a player type of 2 for featured
     * videos or 0 otherwise, using string resources as extra keys.
     */
    private class PlayClickListener implements View.OnClickListener {
        private final VideoDetail video;

        public PlayClickListener(VideoDetail video) {
            this.video = video;
        }

        @Override
        public void onClick(View view) {
            Intent videoIntent = new Intent(view.getContext(), VideoPlayerActivity.class);
            videoIntent.putExtra(view.getContext().getString(R.string.VIDEO_UID), video.getId());
            videoIntent.putExtra(view.getContext().getString(R.string.VIDEO_PLAYER_TITLE), video.getTitle());
            if(video.isFeatured()) {
                videoIntent.putExtra(view.getContext().getString(R.string.VIDEO_PLAYER_TYPE), 2);
            } else {
                videoIntent.putExtra(view.getContext().getString(R.string.VIDEO_PLAYER_TYPE), 0);
            }
            view.getContext().startActivity(videoIntent);
        }
    }

    /**
     * Hands the title, subtitle and thumbnail view to AppUtils.share.
     */
    private class ShareClickListener implements View.OnClickListener {
        private final VideoDetail video;
        private final ImageView thumbnail;

        public ShareClickListener(VideoDetail video, ImageView thumbnail) {
            this.video = video;
            this.thumbnail = thumbnail;
        }

        @Override
        public void onClick(View view) {
            AppUtils.share(view.getContext(), video.getTitle(), video.getSubtitle(), thumbnail);
        }
    }

    /**
     * tablet - like button clicks
     */
    private class LikeClickListener implements View.OnClickListener {
        private final VideoDetail video;
        private final RecyclerView.Adapter<VideoViewHolder> adapter;
        private final boolean confirmUnlike;
        private final OnFavoriteRemovedListener listener;

        public LikeClickListener(VideoDetail video, RecyclerView.Adapter<VideoViewHolder> adapter, boolean confirmUnlike, OnFavoriteRemovedListener listener) {
            this.video = video;
            this.adapter = adapter;
            this.confirmUnlike = confirmUnlike;
            this.listener = listener;
        }

        /**
         * A ToggleButton flips its own checked state before this listener runs. Each branch
         * therefore sets the state explicitly from the model, not from what the tap did.
         */
        @Override
        public void onClick(View view) {
            final View v = view;
            Context context;
            // The action is chosen from the model: true means the video is already a favorite, so
            // this tap is an unlike.
            boolean remove = VideoPassModel.getInstance().hasFavorite(video.getId());
            if (!remove) {
                ((ToggleButton) view).setChecked(true);
                // The toggle is forced on at once; the add runs asynchronously, and
                // VideoInfoCallback fetches the favorites again on success.
                VideoPassModel.getInstance().addFavorite(view.getContext(), video.getId(), new VideoInfoCallback(view.getContext(), adapter));
            } else if(confirmUnlike) {
                context = view.getContext();
                ((ToggleButton) view).setChecked(true);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.my_likes));
                builder.setMessage(context.getString(R.string.favdel_question));
                builder.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ((ToggleButton) v).setChecked(false);
                        if(listener != null) {
                            listener.onFavoriteRemoved(video.getId());
                        }
                    }
                });
                // No leaves the toggle on, which matches the still-favorite state.
                builder.setNegativeButton(context.getString(R.string.no), null);
                builder.create().show();
            } else {
                ((ToggleButton) view).setChecked(false);
                // Unchecks at once and starts the removal; the toggle does not go back on by
                // itself if the call fails.
                VideoPassModel.getInstance().removeFavorite(view.getContext(), video.getId(), new VideoInfoCallback(view.getContext(), adapter));
            }
        }
    }

    /**
     * Runs after an add or remove. Only on success does it fetch the favorites again, so later
     * hasFavorite calls and binds see the change.
     */
    private class VideoInfoCallback extends ErrorHandlingCallback {
        private final RecyclerView.Adapter<VideoViewHolder> adapter;

        private Context context;

        public VideoInfoCallback(Context context, RecyclerView.Adapter<VideoViewHolder> adapter) {
            super(context, "", "VideoInfo");
            this.adapter = adapter;
            this.context = context;
        }

        @Override
        public void onComplete(boolean success, Throwable e, Object obj) {
            if (success) {
                // On success, refresh the favorite videos
                VideoPassModel.getInstance().fetchFavorites(VideoViewHolder.this.itemView.getContext(), new VideoViewCallback(context, adapter));
            }
        }
    }

    /**
     * Last step of the chain; onComplete ignores both success and failure, so any error handling
     * comes from ErrorHandlingCallback.
     */
    private class VideoViewCallback extends ErrorHandlingCallback {
        private final RecyclerView.Adapter<VideoViewHolder> adapter;

        public VideoViewCallback(Context context, RecyclerView.Adapter<VideoViewHolder> adapter) {
            super(context, "", "VideoView");
            this.adapter = adapter;
        }

        @Override
        public void onComplete(boolean success, Throwable e, Object obj) {
        }
    }

    /**
     * Popup menu for the phone form. The labels are resolved once so that clicked items can be
     * matched by title.
     */
    private class MenuClickListener implements View.OnClickListener {
        private final VideoDetail video;
        private final View itemView;
        private final ImageView thumbnail;
        private final boolean confirmUnlike;
        private final String likeLabel;
        private final String unlikeLabel;
        private final String shareLabel;
        private final OnFavoriteRemovedListener removeListener;

        public MenuClickListener(VideoDetail video, View itemView, ImageView thumbnail, boolean confirmUnlike, OnFavoriteRemovedListener removeListener) {
            this.video = video;
            this.itemView = itemView;
            this.thumbnail = thumbnail;
            this.confirmUnlike = confirmUnlike;
            this.likeLabel = itemView.getContext().getString(R.string.like);
            this.unlikeLabel = itemView.getContext().getString(R.string.unlike);
            this.shareLabel = itemView.getContext().getString(R.string.share);
            this.removeListener = removeListener;
        }

        @Override
        public void onClick(View view) {
            Context context = view.getContext();
            PopupMenu popup = new PopupMenu(context, view);
            Menu menu = popup.getMenu();
            // Unlike or like is decided by the favorite state when the menu opens, and share is
            // always added after it.
            if (VideoPassModel.getInstance().hasFavorite(video.getId())) {
                menu.add(unlikeLabel);
            } else {
                menu.add(likeLabel);
            }

            menu.add(shareLabel);
            popup.setOnMenuItemClickListener(new MenuItemListener());

            popup.show();
        }

        private class MenuItemListener implements PopupMenu.OnMenuItemClickListener {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only share is matched by title. The other item acts on the current favorite
                // state, whatever label it showed.
                if (item.getTitle().equals(shareLabel)) {
                    AppUtils.share(itemView.getContext(), video.getTitle(), video.getSubtitle(), thumbnail);
                } else if (!VideoPassModel.getInstance().hasFavorite(video.getId())) {
                    itemView.setVisibility(View.VISIBLE);
                    // Shows the view and starts the add; the callback gets a null adapter.
                    VideoPassModel.getInstance().addFavorite(itemView.getContext(), video.getId(), new VideoInfoCallback(itemView.getContext(), null));
                } else if (confirmUnlike) {
                    Context context = itemView.getContext();
                    // The view stays visible while the user decides; only yes hides it and
                    // notifies removeListener, which does the removal.
                    itemView.setVisibility(View.VISIBLE);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(context.getString(R.string.my_likes));
                    builder.setMessage(context.getString(R.string.favdel_question));
                    builder.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            itemView.setVisibility(View.GONE);
                            if(removeListener != null) {
                                removeListener.onFavoriteRemoved(video.getId());
                            }
                        }
                    });
                    // No closes the dialog without any change.
                    builder.setNegativeButton(context.getString(R.string.no), null);
                    builder.create().show();
                } else {
                    // Hides the view first, then removes the favorite asynchronously; a failed
                    // call leaves the view hidden.
                    itemView.setVisibility(View.GONE);
                    VideoPassModel.getInstance().removeFavorite(itemView.getContext(), video.getId(), new VideoInfoCallback(itemView.getContext(), null));
                }
                // Every item click counts as handled, so the menu consumes it.
                return true;
            }
        }
    }
}
