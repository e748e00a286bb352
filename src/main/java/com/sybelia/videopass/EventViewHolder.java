/*
 * Fills one list row for an event: its title, a flag, up to three video cards and a show-all
 * button, and wires each card's click targets. The event adapters call bind with the event and its
 * index in VideoPassModel's event list, and ShowEventListener keeps that index to reopen the same
 * event later. Each card gets a play listener that starts the player and a menu listener whose
 * popup toggles the favorite or shares it. Favorite changes go to VideoPassModel and, on success,
 * trigger a favorites refetch through the two callback classes. The like marks read the model's
 * favorites at bind time and are then flipped directly by the menu.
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
import com.fenlenex.imageandroidasynchttp.widget.ETagImageView;
import com.sybelia.videopass.data.Session;
import com.sybelia.videopass.data.SessionTimeline;
import com.sybelia.videopass.data.VideoDetail;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The list reuses this holder, so bind sets both branches of every visibility it touches; a
 * recycled row would otherwise keep the state of the last event it showed.
 */
public class EventViewHolder extends RecyclerView.ViewHolder {

    private View itemView;
    /**
     * Formats each video's creation date as month name, day and year; the US locale keeps month
     * names in English whatever the device language.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
    private FrameLayout firstElement;
    private FrameLayout secondElement;
    private FrameLayout thirdElement;
    private Button showAllButton;
    private TextView nameText;
    private ETagImageView flagImage;
    /**
     * Handed on to the event screen by ShowEventListener; an empty string means no filter is sent.
     */
    private String competitionFilter;

    /**
     * The fixed views are looked up once here so bind does not search the row on every call; the
     * three card frames share one inner layout, so their children are found by the same ids inside
     * each frame.
     */
    public EventViewHolder(View itemView, String competitionFilter) {
        super(itemView);
        this.itemView = itemView;
        this.competitionFilter = competitionFilter;
        nameText = ((TextView) itemView.findViewById(R.id.gp_sessions_name));
        flagImage = ((ETagImageView) itemView.findViewById(R.id.gp_sessions_flag));
        firstElement = ((FrameLayout) itemView.findViewById(R.id.list_first_element));
        secondElement = ((FrameLayout) itemView.findViewById(R.id.list_second_element));
        thirdElement = ((FrameLayout) itemView.findViewById(R.id.list_third_element));
        showAllButton = (Button) itemView.findViewById(R.id.show_all_button);
    }

    /**
     * position is the event's index in VideoPassModel's event list, not the adapter position; the
     * adapters pass the reversed index, e.g. with 5 events adapter position 0 arrives here as 4.
     */
    public void bind(Session event, int position) {
        nameText.setText(event.getTitle());
        showAllButton.setOnClickListener(new ShowEventListener(position));
        // Flag choice: a timeline matching the event's url supplies a remote flag, with the local
        // resource id passed along; otherwise a bundled flag is used when getFlagResource finds
        // one (anything but -1); otherwise the flag is hidden.
        SessionTimeline session = VideoPassModel.getInstance().findGrandPrixBySlug(event.getUrl());
        if(session != null) {
            flagImage.showImage(session.getCircuitFlag(), AppUtils.getFlagResource(event.getUrl()));
            flagImage.setVisibility(View.VISIBLE);
        } else if(AppUtils.getFlagResource(event.getUrl()) != -1) {
            flagImage.setImageDrawable(itemView.getContext().getResources().getDrawable(AppUtils.getFlagResource(event.getUrl())));
            flagImage.setVisibility(View.VISIBLE);
        } else {
            flagImage.setVisibility(View.GONE);
        }

        // An event with a null or empty item list hides the whole row instead of showing empty
        // cards.
        if(event.getItems() != null && event.getItems().size() > 0) {
            // A row recycled from an empty event shows again.
            itemView.setVisibility(View.VISIBLE);
            ((TextView)firstElement.findViewById(R.id.video_title)).setText(event.getItems().get(0).getTitle());
            ((TextView)firstElement.findViewById(R.id.video_description)).setText(dateFormat.format(event.getItems().get(0).getCreatedAt()));
            ((TextView)firstElement.findViewById(R.id.video_duration)).setText(event.getItems().get(0).getDurationText());
            ((AsyncImageView)firstElement.findViewById(R.id.video_thumbnail)).setImageUrl(event.getItems().get(0).getImageUrl());
            // The like mark reflects the favorites the model knows at bind time; the menu listener
            // receives the mark so it can flip it without a rebind.
            ImageView likeMark = (ImageView) firstElement.findViewById(R.id.video_like_mark);
            if(VideoPassModel.getInstance().hasFavorite(event.getItems().get(0).getId())) likeMark.setVisibility(View.VISIBLE);
            else likeMark.setVisibility(View.GONE);
            // Cards here never offer confirmed removal, so canRemove is false and no removal
            // listener is given; unliking then goes straight to the model.
            firstElement.findViewById(R.id.menu_button).setOnClickListener(new VideoMenuClickListener(event.getItems().get(0), likeMark, (AsyncImageView) firstElement.findViewById(R.id.video_thumbnail), false, null));
            // Featured videos show the multiscreen badge; VideoPlayClickListener uses the same
            // flag to choose the player type.
            if(event.getItems().get(0).isFeatured()) {
                firstElement.findViewById(R.id.multiscreen_image_view).setVisibility(View.VISIBLE);
            } else {
                firstElement.findViewById(R.id.multiscreen_image_view).setVisibility(View.GONE);
            }
            firstElement.findViewById(R.id.video_button).setOnClickListener(new VideoPlayClickListener(event.getItems().get(0)));

            // Cards two and three repeat card one's filling for items 1 and 2 and are hidden when
            // the event has fewer items, so a row with one video shows one card.
            if(event.getItems().size() >= 2) {
                secondElement.setVisibility(View.VISIBLE);
                ((TextView) secondElement.findViewById(R.id.video_title)).setText(event.getItems().get(1).getTitle());
                ((TextView)secondElement.findViewById(R.id.video_description)).setText(dateFormat.format(event.getItems().get(1).getCreatedAt()));
                ((TextView)secondElement.findViewById(R.id.video_duration)).setText(event.getItems().get(1).getDurationText());
                ((AsyncImageView)secondElement.findViewById(R.id.video_thumbnail)).setImageUrl(event.getItems().get(1).getImageUrl());
                ImageView likeMarkSecond = (ImageView) secondElement.findViewById(R.id.video_like_mark);
                if(VideoPassModel.getInstance().hasFavorite(event.getItems().get(1).getId())) likeMarkSecond.setVisibility(View.VISIBLE);
                else likeMarkSecond.setVisibility(View.GONE);
                secondElement.findViewById(R.id.menu_button).setOnClickListener(new VideoMenuClickListener(event.getItems().get(1), likeMarkSecond, (AsyncImageView) secondElement.findViewById(R.id.video_thumbnail), false, null));
                if(event.getItems().get(1).isFeatured()) {
                    secondElement.findViewById(R.id.multiscreen_image_view).setVisibility(View.VISIBLE);
                } else {
                    secondElement.findViewById(R.id.multiscreen_image_view).setVisibility(View.GONE);
                }
                secondElement.findViewById(R.id.video_button).setOnClickListener(new VideoPlayClickListener(event.getItems().get(1)));
            } else {
                secondElement.setVisibility(View.GONE);
            }
            if(event.getItems().size() >= 3) {
                thirdElement.setVisibility(View.VISIBLE);
                ((TextView) thirdElement.findViewById(R.id.video_title)).setText(event.getItems().get(2).getTitle());
                ((TextView) thirdElement.findViewById(R.id.video_description)).setText(dateFormat.format(event.getItems().get(2).getCreatedAt()));
                ((TextView) thirdElement.findViewById(R.id.video_duration)).setText(event.getItems().get(2).getDurationText());
                ((AsyncImageView) thirdElement.findViewById(R.id.video_thumbnail)).setImageUrl(event.getItems().get(2).getImageUrl());
                ImageView likeMarkThird = (ImageView) thirdElement.findViewById(R.id.video_like_mark);
                if(VideoPassModel.getInstance().hasFavorite(event.getItems().get(2).getId())) likeMarkThird.setVisibility(View.VISIBLE);
                else likeMarkThird.setVisibility(View.GONE);
                thirdElement.findViewById(R.id.menu_button).setOnClickListener(new VideoMenuClickListener(event.getItems().get(2), likeMarkThird, (AsyncImageView) thirdElement.findViewById(R.id.video_thumbnail), false, null));
                if(event.getItems().get(2).isFeatured()) {
                    thirdElement.findViewById(R.id.multiscreen_image_view).setVisibility(View.VISIBLE);
                } else {
                    thirdElement.findViewById(R.id.multiscreen_image_view).setVisibility(View.GONE);
                }
                thirdElement.findViewById(R.id.video_button).setOnClickListener(new VideoPlayClickListener(event.getItems().get(2)));
            } else {
                thirdElement.setVisibility(View.GONE);
            }
            // Show-all appears only when there are more videos than the three cards hold, e.g. 4
            // items show it and 3 do not.
            if(event.getItems().size() > 3) {
                showAllButton.setVisibility(View.VISIBLE);
            } else {
                showAllButton.setVisibility(View.GONE);
            }
        } else {
            itemView.setVisibility(View.GONE);
        }

    }

    /**
     * Opens the event screen for one event. The event is looked up again in VideoPassModel's event
     * list at click time, so eventIndex points at the right event only while that list is the one
     * the adapter was built from, in the same order.
     */
    private class ShowEventListener implements View.OnClickListener {

        private int eventIndex;

        public ShowEventListener(int eventIndex) {
            this.eventIndex = eventIndex;
        }

        @Override
        public void onClick(View v) {
            Context context = v.getContext();
            Intent intent = new Intent(context, VideoEventActivity.class);
            // The event's url is sent under TITLE_INDEX; the filter extra is added only when a
            // non-empty filter was given.
            intent.putExtra("TITLE_INDEX", VideoPassModel.getInstance().getEvents().get(eventIndex).getUrl());
            if(!competitionFilter.equals("")) intent.putExtra("COMPETITION_FILTER", competitionFilter);
            context.startActivity(intent);
        }
    }

    /**
     * Per-card popup menu for liking, unliking and sharing. anchorView is the card's like mark:
     * its visibility changes here as the favorite state changes, and its context supplies the menu
     * labels and the share call.
     */
    private class VideoMenuClickListener implements View.OnClickListener {

        private final VideoDetail video;
        private final View anchorView;
        private final ImageView thumbnail;
        private final boolean canRemove;
        private final FavouriteRemovedListener onRemoveListener;
        private final String likeLabel;
        private final String unlikeLabel;
        private final String shareLabel;

        public VideoMenuClickListener(VideoDetail video, View anchorView, ImageView thumbnail, boolean canRemove, FavouriteRemovedListener onRemoveListener) {
            this.video = video;
            this.anchorView = anchorView;
            this.thumbnail = thumbnail;
            this.canRemove = canRemove;
            this.onRemoveListener = onRemoveListener;
            // Labels are resolved once here; the click handler tells items apart by comparing
            // their titles with these strings.
            this.likeLabel = anchorView.getContext().getString(R.string.like);
            this.unlikeLabel = anchorView.getContext().getString(R.string.unlike);
            this.shareLabel = anchorView.getContext().getString(R.string.share);
        }

        @Override
        public void onClick(View v) {
            Context c = v.getContext();

            PopupMenu popupMenu = new PopupMenu(c, v);
            Menu menu = popupMenu.getMenu();
            // The like or unlike item is chosen from the favorite state at the moment the menu
            // opens; share is always offered.
            if(VideoPassModel.getInstance().hasFavorite(this.video.getId())) {
                menu.add(this.unlikeLabel);
            } else {
                menu.add(this.likeLabel);
            }
            menu.add(this.shareLabel);
            popupMenu.setOnMenuItemClickListener(new MenuItemClickHandler());
            popupMenu.show();
        }

        private class MenuItemClickHandler implements PopupMenu.OnMenuItemClickListener {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Any item whose title is not the share label is treated as the like/unlike item,
                // and the favorite state is checked again here rather than taken from when the
                // menu was built.
                if(menuItem.getTitle().equals(shareLabel)) {
                    AppUtils.share(anchorView.getContext(), video.getTitle(), video.getSubtitle(), thumbnail);
                } else {
                    if(!VideoPassModel.getInstance().hasFavorite(video.getId())) { //Like
                        // The mark is shown at once, before addFavorite reports back.
                        anchorView.setVisibility(View.VISIBLE);
                        VideoPassModel.getInstance().addFavorite(anchorView.getContext(), video.getId(), new SeasonInfoReloadCallback(anchorView.getContext(), null));
                    } else { //Unlike
                        // With canRemove, unliking asks for confirmation and leaves the actual
                        // removal to onRemoveListener; without it, the mark is hidden right away
                        // and the favorite is removed through the model.
                        if(canRemove) {
                            Context c = anchorView.getContext();

                            anchorView.setVisibility(View.VISIBLE);
                            AlertDialog.Builder builder = new AlertDialog.Builder(c);
                            builder.setTitle(c.getString(R.string.my_likes));
                            builder.setMessage(c.getString(R.string.favdel_question));
                            builder.setPositiveButton(c.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    anchorView.setVisibility(View.GONE);
                                    if(onRemoveListener != null) onRemoveListener.onRemove(video.getId());
                                }
                            });
                            // A null listener on No just dismisses the dialog, leaving the
                            // favorite and the mark as they were.
                            builder.setNegativeButton(c.getString(R.string.no), null);
                            AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            anchorView.setVisibility(View.GONE);
                            VideoPassModel.getInstance().removeFavorite(anchorView.getContext(), video.getId(), new SeasonInfoReloadCallback(anchorView.getContext(), null));
                        }
                    }
                }
                // Returning true reports every item click as handled.
                return true;
            }
        }
    }

    /**
     * Starts the player for one video with its id and title; the player type is 2 for featured
     * videos and 0 otherwise.
     */
    private class VideoPlayClickListener implements View.OnClickListener {

        private final VideoDetail video;

        public VideoPlayClickListener(VideoDetail video) {
            this.video = video;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(view.getContext(), VideoPlayerActivity.class);
            intent.putExtra(view.getContext().getString(R.string.VIDEO_UID), video.getId());
            intent.putExtra(view.getContext().getString(R.string.VIDEO_PLAYER_TITLE), video.getTitle());
            if(video.isFeatured()) intent.putExtra(view.getContext().getString(R.string.VIDEO_PLAYER_TYPE), 2);
            else intent.putExtra(view.getContext().getString(R.string.VIDEO_PLAYER_TYPE), 0);
            view.getContext().startActivity(intent);
        }
    }

    /**
     * Receives the id of a video whose removal the user confirmed; only reached from a menu
     * listener built with canRemove set.
     */
    public interface FavouriteRemovedListener {
        void onRemove(int videoId);
    }

    /**
     * After a favorite is added or removed, refetches the favorites on success so later
     * hasFavorite checks see the change; the refetch result goes to NoopSeasonInfoCallback. A
     * failure is not passed on to super.onComplete here, and the adapter given in this class is
     * always null.
     */
    private class SeasonInfoReloadCallback extends ErrorHandlingCallback {
        private final RecyclerView.Adapter<VideoViewHolder> adapter;
        private Context context;

        public SeasonInfoReloadCallback(Context c, RecyclerView.Adapter<VideoViewHolder> adapter) {
            super(c, "", "SeasonInfoMobile");
            this.adapter = adapter;
            this.context = c;
        }

        @Override
        public void onComplete(boolean success, Throwable t, Object response) {
            if (success) {
                VideoPassModel.getInstance().fetchFavorites(itemView.getContext(), new NoopSeasonInfoCallback(context, adapter));
            }
        }
    }

    /**
     * Completion handler whose onComplete does nothing, so it also skips the base class's handling
     * of failures.
     */
    private class NoopSeasonInfoCallback extends ErrorHandlingCallback {
        private final RecyclerView.Adapter<VideoViewHolder> adapter;

        public NoopSeasonInfoCallback(Context c, RecyclerView.Adapter<VideoViewHolder> adapter) {
            super(c, "", "SeasonInfoMobile");
            this.adapter = adapter;
        }

        @Override
        public void onComplete(boolean success, Throwable t, Object response) {}
    }
}
