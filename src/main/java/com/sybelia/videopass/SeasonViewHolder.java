/*
 * Binds one section row as a preview of at most three videos, plus a show-all button that appears
 * only when the section has more than three. Each video cell gets a title, formatted creation
 * date, duration, thumbnail, a like mark matching the model's favorites, and a featured marker. It
 * also gets two listeners: one starts VideoPlayerActivity and one opens a like-or-share menu. Like
 * and unlike change the mark at once and then call the model, and a successful call triggers a
 * reload of the favorites. Show all looks up a slug in the model by row position and opens
 * VideoPageMobileActivity.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fenlenex.imageandroidasynchttp.widget.AsyncImageView;
import com.sybelia.videopass.data.Section;
import com.sybelia.videopass.data.VideoDetail;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class SeasonViewHolder extends RecyclerView.ViewHolder
{
    private TextView titleText;
    private FrameLayout firstElement;
    private FrameLayout secondElement;
    private FrameLayout thirdElement;
    private Button showAllButton;
    /**
     * Dates come out as the full month name, the day without padding and a four-digit year. The US
     * locale keeps the month names in English whatever the device language is.
     */
    private final SimpleDateFormat dateFormat =
            new SimpleDateFormat("MMMM d, yyyy", Locale.US);
    private String section;
    private View rootView;

    public SeasonViewHolder(View root, String section)
    {
        super(root);
        this.section = section;
        rootView = root;
        titleText = (TextView) root.findViewById(R.id.gp_sessions_name);
        firstElement = (FrameLayout) root.findViewById(R.id.list_first_element);
        secondElement = (FrameLayout) root.findViewById(R.id.list_second_element);
        thirdElement = (FrameLayout) root.findViewById(R.id.list_third_element);
        showAllButton = (Button) root.findViewById(R.id.show_all_button);
    }

    /**
     * Every visibility a previous binding could have changed is set again here, because holders
     * are recycled between sections with different item counts. A row bound to an empty section
     * only hides itself, and the next non-empty binding sets the rest.
     */
    public void bindSession(Section session, int position)
    {
        titleText.setText(session.getTitle());
        // The show-all listener is replaced on each bind so that it carries this row's position.
        showAllButton.setOnClickListener(new ShowAllClickListener(position));
        // A section with null or empty items hides the whole row.
        if(session.getItems() != null && session.getItems().size() > 0)
        {
            // A row recycled from an empty section shows again.
            itemView.setVisibility(View.VISIBLE);
            // First element
            TextView title = (TextView) firstElement.findViewById(R.id.video_title);
            title.setText(session.getItems().get(0).getTitle());

            TextView description = (TextView) firstElement.findViewById(R.id.video_description);
            // The description line shows the video's creation date rather than any descriptive
            // text.
            description.setText(dateFormat.format(
                    session.getItems().get(0).getCreatedAt()));

            TextView duration = (TextView) firstElement.findViewById(R.id.video_duration);
            duration.setText(
                    session.getItems().get(0).getDurationText());

            AsyncImageView image = (AsyncImageView) firstElement.findViewById(R.id.video_thumbnail);
            image.setImageUrl(session.getItems().get(0).getImageUrl());

            ImageView likeMark = (ImageView) firstElement.findViewById(R.id.video_like_mark);
            // The like mark reflects the model's favorites at bind time, so rebinding after a like
            // or unlike brings it back in line with the model.
            if(VideoPassModel.getInstance().hasFavorite(session.getItems().get(0).getId()))
            {
                likeMark.setVisibility(View.VISIBLE);
            }
            else
            {
                likeMark.setVisibility(View.GONE);
            }

            View menuImage =
                    firstElement.findViewById(R.id.menu_button);
            // The arguments are positional. The like mark becomes the listener's anchor, which its
            // menu shows and hides, and the thumbnail becomes its mark, which share receives.
            // canRemove is false and no removal listener is given, so unliking here skips the
            // confirmation dialog.
            menuImage.setOnClickListener(new VideoMenuClickListener(
                    session.getItems().get(0), likeMark,
                    (AsyncImageView) firstElement.findViewById(R.id.video_thumbnail),
                    false, null));
            // Featured videos show the multiscreen marker, and their play listener later sends
            // player type 2 instead of 0.
            if(session.getItems().get(0).isFeatured())
            {
                firstElement.findViewById(R.id.multiscreen_image_view).setVisibility(View.VISIBLE);
            }
            else
            {
                firstElement.findViewById(R.id.multiscreen_image_view).setVisibility(View.GONE);
            }

            View videoButton = firstElement.findViewById(R.id.video_button);
            videoButton.setOnClickListener(new PlayVideoClickListener(
                    session.getItems().get(0)));

            // Cells two and three repeat the first cell's steps, and each is shown only when the
            // list is long enough. For example, a section with two videos shows two cells, hides
            // the third and hides show all.
            if(session.getItems().size() >= 2)
            {
                // Second element
                secondElement.setVisibility(View.VISIBLE);

                title = (TextView) secondElement.findViewById(R.id.video_title);
                title.setText(session.getItems().get(1).getTitle());
                description = (TextView) secondElement.findViewById(R.id.video_description);
                description.setText(dateFormat.format(
                        session.getItems().get(1).getCreatedAt()));
                duration = (TextView) secondElement.findViewById(R.id.video_duration);
                duration.setText(
                        session.getItems().get(1).getDurationText());

                image = (AsyncImageView) secondElement.findViewById(R.id.video_thumbnail);
                image.setImageUrl(session.getItems().get(1).getImageUrl());

                likeMark = (ImageView) secondElement.findViewById(R.id.video_like_mark);
                if(VideoPassModel.getInstance().hasFavorite(session.getItems().get(1).getId()))
                {
                    likeMark.setVisibility(View.VISIBLE);
                }
                else
                {
                    likeMark.setVisibility(View.GONE);
                }


                menuImage =
                        secondElement.findViewById(R.id.menu_button);
                menuImage.setOnClickListener(new VideoMenuClickListener(
                        session.getItems().get(1), likeMark,
                        ((AsyncImageView)secondElement.findViewById(R.id.video_thumbnail)),
                        false, null));

                if(session.getItems().get(1).isFeatured())
                {
                    secondElement.findViewById(R.id.multiscreen_image_view).setVisibility(View.VISIBLE);
                }
                else
                {
                    secondElement.findViewById(R.id.multiscreen_image_view).setVisibility(View.GONE);
                }

                videoButton = secondElement.findViewById(R.id.video_button);
                videoButton.setOnClickListener(new PlayVideoClickListener(
                        session.getItems().get(1)));
            }
            else
            {
                secondElement.setVisibility(View.GONE);
            }

            if(session.getItems().size() >= 3)
            {
                // Third element
                thirdElement.setVisibility(View.VISIBLE);

                title = (TextView) thirdElement.findViewById(R.id.video_title);
                title.setText(session.getItems().get(2).getTitle());
                description = (TextView) thirdElement.findViewById(R.id.video_description);
                description.setText(dateFormat.format(
                        session.getItems().get(2).getCreatedAt()));
                duration = (TextView) thirdElement.findViewById(R.id.video_duration);
                duration.setText(
                        session.getItems().get(2).getDurationText());

                image = (AsyncImageView) thirdElement.findViewById(R.id.video_thumbnail);
                image.setImageUrl(session.getItems().get(2).getImageUrl());

                likeMark = (ImageView) thirdElement.findViewById(R.id.video_like_mark);
                if(VideoPassModel.getInstance().hasFavorite(session.getItems().get(2).getId()))
                {
                    likeMark.setVisibility(View.VISIBLE);
                }
                else
                {
                    likeMark.setVisibility(View.GONE);
                }


                menuImage =
                        thirdElement.findViewById(R.id.menu_button);
                menuImage.setOnClickListener(new VideoMenuClickListener(
                        session.getItems().get(2), likeMark,
                        ((AsyncImageView)thirdElement.findViewById(R.id.video_thumbnail)),
                        false, null));

                if(session.getItems().get(2).isFeatured())
                {
                    thirdElement.findViewById(R.id.multiscreen_image_view).setVisibility(View.VISIBLE);
                }
                else
                {
                    thirdElement.findViewById(R.id.multiscreen_image_view).setVisibility(View.GONE);
                }

                videoButton = thirdElement.findViewById(R.id.video_button);
                videoButton.setOnClickListener(new PlayVideoClickListener(
                        session.getItems().get(2)));
            }
            else
            {
                thirdElement.setVisibility(View.GONE);
            }

            // Show all appears only beyond three videos, since up to three are already on screen;
            // with exactly three it stays hidden.
            if(session.getItems().size() > 3)
            {
                showAllButton.setVisibility(View.VISIBLE);
            }
            else
            {
                showAllButton.setVisibility(View.GONE);
            }
        }
        else
        {
            itemView.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the player for one video, passing its id and title under keys read from string
     * resources; the player type extra is 2 for a featured video and 0 otherwise. The video is
     * captured at bind time, so a tap plays the video shown when the cell was last bound.
     */
    private class PlayVideoClickListener implements View.OnClickListener {
        private final VideoDetail video;

        public PlayVideoClickListener(VideoDetail video) {
            this.video = video;
        }

        @Override
        public void onClick(View v) {
            Intent videoIntent = new Intent(v.getContext(), VideoPlayerActivity.class);

            videoIntent.putExtra(
                    v.getContext().getString(R.string.VIDEO_UID), video.getId());
            videoIntent.putExtra(
                    v.getContext().getString(R.string.VIDEO_PLAYER_TITLE), video.getTitle());


            if(video.isFeatured())
                videoIntent.putExtra(
                        v.getContext().getString(R.string.VIDEO_PLAYER_TYPE),
                        2);
            else
                videoIntent.putExtra(
                        v.getContext().getString(R.string.VIDEO_PLAYER_TYPE),
                        0);
            v.getContext().startActivity(videoIntent);
        }
    }


    /**
     * Opens a popup holding share plus either unlike or like, chosen by whether the model lists
     * the video as a favorite at the moment of the tap. The labels are read once from resources in
     * the constructor and reused to recognize the chosen item, so the menu and its handler compare
     * the same strings.
     */
    private class VideoMenuClickListener implements View.OnClickListener {
        private final VideoDetail video;
        private final ImageView likeMark;
        private final View anchor;
        private final boolean canRemove;
        private final String likeLabel;
        private final String unlikeLabel;
        private final String shareLabel;
        private final OnFavouriteRemovedListener removeListener;

        public VideoMenuClickListener(VideoDetail video, View anchor, ImageView mark,
                                      boolean removeFavourite, OnFavouriteRemovedListener removeListener) {
            this.video = video;
            this.anchor = anchor;
            this.likeMark = mark;
            this.canRemove = removeFavourite;
            this.removeListener = removeListener;
            this.likeLabel = anchor.getContext().getString(R.string.like);
            this.unlikeLabel = anchor.getContext().getString(R.string.unlike);
            this.shareLabel = anchor.getContext().getString(R.string.share);
        }

        @Override
        public void onClick(View v) {
            Context context = v.getContext();
            PopupMenu popup = new PopupMenu(context, v);
            Menu items = popup.getMenu();

            if(VideoPassModel.getInstance().hasFavorite(video.getId()))
            {
                items.add(unlikeLabel);
            }
            else
            {
                items.add(likeLabel);
            }
            items.add(shareLabel);

            popup.setOnMenuItemClickListener(new VideoMenuItemListener());
            popup.show();
        }

        /**
         * Share is matched by its title. Any other item is treated as like or unlike by asking the
         * model again rather than by reading the item's text, so the action follows the favorite
         * state at the moment of the click.
         */
        private class VideoMenuItemListener implements PopupMenu.OnMenuItemClickListener {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getTitle().equals(shareLabel))
                {
                    // Share receives the title, the subtitle and the view stored as likeMark,
                    // which at the call sites in this file is the thumbnail image.
                    AppUtils.share(anchor.getContext(), video.getTitle(), video.getSubtitle(),
                            likeMark);
                }
                else if(!VideoPassModel.getInstance().hasFavorite(video.getId()))
                {
                    // The anchor is shown before the model confirms the like, so the mark changes
                    // at once. The model reports back through SeasonReloadCallback with no
                    // adapter.
                    anchor.setVisibility(View.VISIBLE);
                    VideoPassModel.getInstance().addFavorite(
                            anchor.getContext(), video.getId(), new
                                    SeasonReloadCallback(anchor.getContext(), null));
                }
                else
                {
                    // With canRemove set, removal waits for a yes in a confirmation dialog and is
                    // handed to removeListener instead of the model. The anchor stays visible
                    // while the dialog is open, and no leaves it that way.
                    if(canRemove)
                    {
                        Context context = anchor.getContext();
                        anchor.setVisibility(View.VISIBLE);
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(context.getString(R.string.my_likes));
                        builder.setMessage(context.getString(R.string.favdel_question));

                        builder.setPositiveButton(context.getString(R.string.yes),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        anchor.setVisibility(View.GONE);
                                        // The null check lets a caller turn on confirmation
                                        // without listening for the result; in that case yes only
                                        // hides the anchor.
                                        if(removeListener != null) {
                                            removeListener.onFavouriteRemoved(video.getId());
                                        }
                                    }
                                });

                        builder.setNegativeButton(context.getString(R.string.no), null);

                        builder.create().show();
                    }
                    else
                    {
                        // Without confirmation the mark is hidden at once, and the model removes
                        // the favorite and reports back through SeasonReloadCallback.
                        anchor.setVisibility(View.GONE);
                        VideoPassModel.getInstance().removeFavorite(
                                anchor.getContext(), video.getId(), new
                                        SeasonReloadCallback(anchor.getContext(), null));
                    }
                }
                return true;
            }
        }
    }

    /**
     * Receives the id of a video whose removal was confirmed in the dialog. This holder calls no
     * model removal on that path, so the implementer carries it out.
     */
    public interface OnFavouriteRemovedListener {
        void onFavouriteRemoved(int videoId);
    }

    /**
     * Uses the same slug lookup as the title click in GpEventViewHolder: BestOf and Shows index
     * their model lists by row position, and other sections send an empty slug. It opens
     * VideoPageMobileActivity with the slug and the section name.
     */
    private class ShowAllClickListener implements View.OnClickListener {
    	private int position;
    	public ShowAllClickListener(int position) {
    		this.position = position;
    	}
    	
		@Override
		public void onClick(View v) {
			String slug = "";
			if(section.equals("BestOf"))
            {
                // get slug from BestOf section
                slug = VideoPassModel.getInstance()
                        .getTopContentSections().get(position).getSlug();
            }

            if(section.equals("Shows"))
            {
                // get slug from Shows section
                slug = VideoPassModel.getInstance()
                        .getShows().get(position).getSlug();
            }

            Intent linkIntent =
                    new Intent(v.getContext(), VideoPageMobileActivity.class);
            linkIntent.putExtra("TITLE_INDEX", slug);
            linkIntent.putExtra("SECTION", section);
            v.getContext().startActivity(linkIntent);
		}
    }

    /**
     * Receives the result of fetchFavorites. Its onComplete touches no view, so changed like marks
     * appear only at the next bind.
     */
    private class SeasonInfoCallback extends ErrorHandlingCallback {
        private final RecyclerView.Adapter<VideoSeasonViewHolder> adapter;

        public SeasonInfoCallback(Context context, RecyclerView.Adapter<VideoSeasonViewHolder> adapter) {
            super(context, "", "SeasonInfoMobile");
            this.adapter = adapter;
        }

        @Override
        public void onComplete(boolean isLoaded, Throwable error, Object optionalParam) {
        }
    }

    // Reloads the favourites after a like/unlike succeeded
    private class SeasonReloadCallback extends ErrorHandlingCallback {
        private final RecyclerView.Adapter<VideoSeasonViewHolder> adapter;
        private Context context7;
        public SeasonReloadCallback(Context context, RecyclerView.Adapter<VideoSeasonViewHolder> adapter) {
            super(context, "", "SeasonInfoMobile");
            this.adapter = adapter;
            this.context7 = context;
        }

        /**
         * Only a successful like or unlike triggers the favorites fetch. On failure nothing is
         * fetched, and the mark keeps the state set before the call.
         */
        @Override
        public void onComplete(boolean isOk, Throwable error, Object err)
        {
            if(isOk)
            {
                VideoPassModel.getInstance().fetchFavorites(
                        itemView.getContext(), new SeasonInfoCallback(context7, adapter));
            }
        }
    }
}
