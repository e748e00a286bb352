/*
 * Binds one video row: title, creation date, duration, thumbnail, a like mark, a multiscreen
 * badge, a play button and an overflow menu. bind replaces every listener on each call. The menu
 * is built fresh on each click: it offers Like or Unlike based on VideoPassModel's current
 * favorites, plus Share. The chosen item is matched by its title text. Adding or removing a
 * favorite goes through VideoPassModel with LikeStatusCallback, which fetches favorites again on
 * success.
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

public class VideoItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * Formats the creation date with the full English month name, the day without padding and a
     * four-digit year. Locale.US keeps the month in English whatever the device language.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, yyyy", Locale.US);

    private View rootView;
    private TextView titleView;
    private TextView descriptionView;
    private ImageView likeMarkView;
    private ImageButton menuButton;
    private AsyncImageView thumbnailView;
    private TextView durationView;

    public VideoItemViewHolder(View itemView) {
        super(itemView);

        rootView = itemView;

        titleView = (TextView) itemView.findViewById(R.id.video_title);
        descriptionView = (TextView) itemView.findViewById(R.id.video_description);
        durationView = (TextView) itemView.findViewById(R.id.video_duration);
        thumbnailView = (AsyncImageView) itemView.findViewById(R.id.video_thumbnail);
        likeMarkView = (ImageView) itemView.findViewById(R.id.video_like_mark);
        menuButton = (ImageButton) itemView.findViewById(R.id.menu_button);
    }

    /**
     * Used for both add and remove. On success it fetches favorites again so the model's favorites
     * match the change; the adapter it holds is only passed on to AllVideosCallback.
     */
    private class LikeStatusCallback extends ErrorHandlingCallback{

        private final RecyclerView.Adapter<VideoViewHolder> adapter;
        private Context context;

        public LikeStatusCallback(Context context, RecyclerView.Adapter<VideoViewHolder> adapter){
            super(context, "", "AllVideosMobile");
            this.adapter = adapter;
            this.context = context;
        }

        @Override
        public void onComplete(boolean succeeded, Throwable throwable, Object o) {
            if(succeeded) {
                VideoPassModel.getInstance().fetchFavorites(itemView.getContext(), new AllVideosCallback(context, adapter));
            }
        }
    }


    /**
     * Ends the chain started by LikeStatusCallback, and its onComplete does nothing with the
     * result.
     */
    private class AllVideosCallback extends ErrorHandlingCallback{

        private final RecyclerView.Adapter<VideoViewHolder> adapter;

        public AllVideosCallback(Context context, RecyclerView.Adapter<VideoViewHolder> adapter){
            super(context, "", "AllVideosMobile");
            this.adapter = adapter;
        }

        @Override
        public void onComplete(boolean succeeded, Throwable throwable, Object o) {
            // the result is ignored
        }
    }

    /**
     * Starts the player with the video id and title, and player type 2 for featured videos or 0
     * for all others.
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

    /**
     * anchorView is the row's like mark, shown or hidden at once to reflect the choice. When
     * favoritesList is true, a remove asks for confirmation and hands the removal to
     * removeListener instead of calling the model.
     */
    private class MenuClickListener implements View.OnClickListener{

        private final VideoDetail video;
        private final View anchorView;
        private final ImageView thumbnailView;
        private final boolean favoritesList;
        private final String shareLabel;
        private final String likeLabel;
        private final String unlikeLabel;
        private final OnRemoveListener removeListener;

        public MenuClickListener(VideoDetail video, View anchor, ImageView thumbnail, boolean favoritesList, OnRemoveListener removeListener){
            this.video = video;
            this.anchorView = anchor;
            this.thumbnailView = thumbnail;
            this.favoritesList = favoritesList;
            this.removeListener = removeListener;

            // The labels are read once and used both to build the menu and to find which item was
            // picked, so the share text must differ from the like and unlike texts.
            likeLabel = anchor.getContext().getString(R.string.like);
            unlikeLabel = anchor.getContext().getString(R.string.unlike);
            shareLabel = anchor.getContext().getString(R.string.share);
        }

        @Override
        public void onClick(View v){

            Context wrapper = v.getContext();

            PopupMenu popupMenu = new PopupMenu(wrapper, v);

            Menu menu = popupMenu.getMenu();

            // Decided at each click, so the menu follows favorites that changed since the row was
            // bound.
            if(VideoPassModel.getInstance().hasFavorite(video.getId())){
                menu.add(unlikeLabel);
            }else{
                menu.add(likeLabel);
            }
            menu.add(shareLabel);

            popupMenu.setOnMenuItemClickListener(new MenuItemClickListener());

            popupMenu.show();
        }

        private class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                // Branch order matters: share is tested first. The model is then checked again at
                // click time, so a video not yet in favorites is added no matter which label the
                // menu showed.
                if(menuItem.getTitle().equals(shareLabel)){
                    AppUtils.share(anchorView.getContext(), video.getTitle(), video.getSubtitle(), thumbnailView);
                }else if(!VideoPassModel.getInstance().hasFavorite(video.getId())){
                    // The mark appears before the server confirms, and LikeStatusCallback does not
                    // hide it again on failure.
                    anchorView.setVisibility(View.VISIBLE);
                    VideoPassModel.getInstance().addFavorite(anchorView.getContext(), video.getId(), new LikeStatusCallback(anchorView.getContext(), null));
                }else if(favoritesList) {
                    Context context = anchorView.getContext();

                    anchorView.setVisibility(View.VISIBLE);
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setTitle(context.getString(R.string.my_likes));
                    alert.setMessage(context.getString(R.string.favdel_question));
                    alert.setPositiveButton(context.getString(R.string.yes),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            anchorView.setVisibility(View.GONE);
                            if (removeListener != null) {
                                removeListener.onRemove(video.getId());
                            }
                        }
                    });
                    alert.setNegativeButton(context.getString(R.string.no), null);
                    alert.create().show();
                }else{
                    anchorView.setVisibility(View.GONE);
                    VideoPassModel.getInstance().removeFavorite(anchorView.getContext(), video.getId(), new LikeStatusCallback(anchorView.getContext(), null));
                }

                // Returning true marks the menu click as handled.
                return true;
            }
        }
    }

    /**
     * A null video hides the whole row instead of failing, so callers may bind empty positions.
     */
    public void bind(VideoDetail video, int position){
        if(video == null){
            rootView.setVisibility(View.GONE);
            return;
        }
        rootView.setVisibility(View.VISIBLE);

        titleView.setText(video.getTitle());
        // getCreatedAt must return a value SimpleDateFormat can format, or format throws.
        descriptionView.setText(sdf.format(video.getCreatedAt()));
        durationView.setText(video.getDurationText());
        thumbnailView.setImageUrl(video.getImageUrl());

        if(VideoPassModel.getInstance().hasFavorite(video.getId())) {
            likeMarkView.setVisibility(View.VISIBLE);
        }else{
            likeMarkView.setVisibility(View.GONE);
        }

        // Rows bound here always pass favoritesList false and no remove listener, so removing from
        // this row calls the model directly.
        menuButton.setOnClickListener(new MenuClickListener(video, likeMarkView, thumbnailView, false, null));

        if(video.isFeatured()){
            // The badge and play button are looked up on each bind rather than kept in fields.
            rootView.findViewById(R.id.multiscreen_image_view).setVisibility(View.VISIBLE);
        }else{
            rootView.findViewById(R.id.multiscreen_image_view).setVisibility(View.GONE);
        }
        rootView.findViewById(R.id.video_button).setOnClickListener(new PlayClickListener(video));
    }

    /**
     * Receives the id of the video whose removal the user confirmed in the favorites-list dialog.
     */
    public interface OnRemoveListener{
        public void onRemove(int videoId);
    }
}
