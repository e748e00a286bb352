/*
 * Holds the views of one phone-style video row and fills them from a VideoDetail: title, creation
 * date, duration, thumbnail, featured icon and a like mark taken from the VideoPassModel
 * singleton's favorites. Taps on the play button open VideoPlayerActivity. Taps on the menu button
 * open a popup offering like or unlike plus share. Like and unlike go through
 * VideoPassModel.addFavorite or removeFavorite with an AllVideosInfoCallback. When that call
 * succeeds, it fetches the favorites again through an AllVideosCallback, so later hasFavorite
 * checks see the change. The favorites held by that singleton are the state that all rows share.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fenlenex.imageandroidasynchttp.widget.AsyncImageView;
import com.sybelia.videopass.data.VideoDetail;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class MobileVideoViewHolder extends RecyclerView.ViewHolder {
    /**
     * Month names are always spelled in English because the locale is fixed to US, whatever the
     * device language.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
    private View rootView;
    private AsyncImageView thumbnail;
    private TextView titleText;
    private TextView descriptionText;
    private TextView durationText;
    private ImageButton menuButton;
    private ImageView likeMark;

    public MobileVideoViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;

        titleText = (TextView) itemView.findViewById(R.id.video_title);
        descriptionText = (TextView) itemView.findViewById(R.id.video_description);
        durationText = (TextView) itemView.findViewById(R.id.video_duration);
        thumbnail = (AsyncImageView) itemView.findViewById(R.id.video_thumbnail);
        likeMark = (ImageView) itemView.findViewById(R.id.video_like_mark);
        menuButton = (ImageButton) itemView.findViewById(R.id.menu_button);
    }

    public void bind(VideoDetail video, int position) {
        // A null video hides the whole row, so adapters may keep empty slots in their lists.
        if (video != null) {
            rootView.setVisibility(View.VISIBLE);
            titleText.setText(video.getTitle());
            descriptionText.setText(dateFormat.format(video.getCreatedAt()));
            // Duration text comes from getDurationText and is set even when null; the label is never
            // hidden.
            durationText.setText(video.getDurationText());
            thumbnail.setImageUrl(video.getImageUrl());
            // The mark shows the favorite state at bind time only; after that, only the menu
            // actions below change it.
            if(VideoPassModel.getInstance().hasFavorite(video.getId())) {
                likeMark.setVisibility(View.VISIBLE);
            } else {
                likeMark.setVisibility(View.GONE);
            }
            // The like mark is passed as the listener's itemView, so the visibility changes in the
            // menu act on the mark, not the row. Because confirmUnlike is false and the listener
            // is null, choosing unlike hides the mark and removes the favorite at once.
            menuButton.setOnClickListener(new AllVideosMenuClickListener(video, likeMark, thumbnail, false, null));
            if(video.isFeatured()){
                // The featured icon is looked up by id on every bind because no field keeps it.
                rootView.findViewById(R.id.multiscreen_image_view).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.multiscreen_image_view).setVisibility(View.GONE);
            }
            rootView.findViewById(R.id.video_button).setOnClickListener(new AllVideosPlayClickListener(video));

        } else {
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * Callback that the confirm-unlike dialog calls with the video id; that dialog branch does not
     * call removeFavorite itself.
     */
    public interface OnAllVideosRemovedListener {
        void onFavoriteRemoved(int videoId);
    }

    /**
     * Opens VideoPlayerActivity. The extra keys are string resources, so the player must read them
     * with the same resources. The player type is 2 for featured videos and 0 otherwise.
     */
    private class AllVideosPlayClickListener implements View.OnClickListener {
        private final VideoDetail video;

        public AllVideosPlayClickListener(VideoDetail video) {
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
     * Last step of the favorite-update chain; onComplete does nothing with the result, so any
     * reaction to errors comes from ErrorHandlingCallback.
     */
    private class AllVideosCallback extends ErrorHandlingCallback {
        private final RecyclerView.Adapter<VideoViewHolder> adapter;

        public AllVideosCallback(Context context, RecyclerView.Adapter<VideoViewHolder> adapter) {
            super(context, "", "AllVideosMobile");
            this.adapter = adapter;
        }

        @Override
        public void onComplete(boolean success, Throwable e, Object obj) {
        }
    }

    /**
     * Runs after addFavorite or removeFavorite. Only on success does it fetch the favorites again,
     * so hasFavorite answers with the updated set.
     */
    private class AllVideosInfoCallback extends ErrorHandlingCallback {
        private final RecyclerView.Adapter<VideoViewHolder> adapter;

        private Context context;

        public AllVideosInfoCallback(Context context, RecyclerView.Adapter<VideoViewHolder> adapter) {
            super(context, "", "AllVideosMobile");
            this.adapter = adapter;
            this.context = context;
        }

        @Override
        public void onComplete(boolean success, Throwable e, Object obj) {
            if (success) {
                // On success, refresh the favorite videos
                VideoPassModel.getInstance().fetchFavorites(MobileVideoViewHolder.this.itemView.getContext(), new AllVideosCallback(context, adapter));
            }
        }
    }

    /**
     * The labels are read once in the constructor, so the item listener can match a clicked item
     * by comparing its title with the same strings.
     */
    private class AllVideosMenuClickListener implements View.OnClickListener {
        private final VideoDetail video;
        private final View itemView;
        private final ImageView thumbnail;
        private final boolean confirmUnlike;
        private final String likeLabel;
        private final String unlikeLabel;
        private final String shareLabel;
        private final OnAllVideosRemovedListener removeListener;

        public AllVideosMenuClickListener(VideoDetail video, View itemView, ImageView thumbnail, boolean confirmUnlike, OnAllVideosRemovedListener removeListener) {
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
            // The first item depends on the favorite state when the menu opens: unlike if the
            // video is already a favorite, like otherwise. Share always comes second.
            if (VideoPassModel.getInstance().hasFavorite(video.getId())) {
                menu.add(unlikeLabel);
            } else {
                menu.add(likeLabel);
            }

            menu.add(shareLabel);
            popup.setOnMenuItemClickListener(new AllVideosMenuItemListener());

            popup.show();
        }

        private class AllVideosMenuItemListener implements PopupMenu.OnMenuItemClickListener {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Share is matched by its title. The other item is handled by the favorite state
                // at click time, not by its label, so the action still follows the model if that
                // state changed while the menu was open.
                if (item.getTitle().equals(shareLabel)) {
                    AppUtils.share(itemView.getContext(), video.getTitle(), video.getSubtitle(), thumbnail);
                } else if (!VideoPassModel.getInstance().hasFavorite(video.getId())) {
                    // The view is made visible before the asynchronous add returns; the callback
                    // is given a null adapter.
                    itemView.setVisibility(View.VISIBLE);
                    VideoPassModel.getInstance().addFavorite(itemView.getContext(), video.getId(), new AllVideosInfoCallback(itemView.getContext(), null));
                } else if (confirmUnlike) {
                    Context context = itemView.getContext();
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
                    // A null listener on No just closes the dialog and changes nothing.
                    builder.setNegativeButton(context.getString(R.string.no), null);
                    builder.create().show();
                } else {
                    // The view is hidden first, then removal starts; if the server call fails,
                    // nothing shown here makes the view visible again.
                    itemView.setVisibility(View.GONE);
                    VideoPassModel.getInstance().removeFavorite(itemView.getContext(), video.getId(), new AllVideosInfoCallback(itemView.getContext(), null));
                }
                // Returning true marks the click as handled for every item, share included.
                return true;
            }
        }
    }
}
