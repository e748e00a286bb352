/*
 * Fills one event card in a RecyclerView. bind reads getItemViewType() to pick a list from the
 * EventDetail, sets the title, and passes the list to bindVideoList, which fills up to three fixed
 * video slots. Each slot gets two listeners: VideoClickListener opens the player, and
 * LikeMenuClickListener opens a like/unlike and share popup that calls LikeManager and then
 * refreshes likes through LikeStateCallback. ShowAllClickListener opens the full list screen.
 * Empty sections shrink the card to zero size and hide it, and the next bind restores the size
 * that the constructor recorded.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fenlenex.imageandroidasynchttp.widget.AsyncImageView;
import com.sybelia.videopass.data.EventDetail;
import com.sybelia.videopass.data.VideoDetail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Card for one section of an event: a title plus up to three video slots and a "show all" button.
 * The section shown depends on the value of getItemViewType().
 */
public class VideoEventViewHolder extends RecyclerView.ViewHolder {

    private View rootView;
    private TextView titleView;
    private FrameLayout firstElement;
    private FrameLayout secondElement;
    private FrameLayout thirdElement;
    private Button showAllButton;
    /**
     * Together with cardWidth, this is the size the layout gave the card when it was inflated.
     * bind writes it back at the start of every call, because an empty section sets the live
     * layout params to 0 by 0 and a recycled card would otherwise stay invisible.
     */
    private final int cardWidth;
    private final int cardHeight;

    /**
     * Reads the layout params before anything changes them, so the root view must already have
     * layout params when the holder is created. Slot views are looked up once here and reused on
     * every bind.
     */
    public VideoEventViewHolder(View rootView) {
        super(rootView);
        this.rootView = rootView;
        cardWidth = rootView.getLayoutParams().width;
        cardHeight = rootView.getLayoutParams().height;
        titleView = (TextView) rootView.findViewById(R.id.gp_sessions_name);
        rootView.findViewById(R.id.gp_sessions_flag).setVisibility(View.GONE);
        firstElement = (FrameLayout) rootView.findViewById(R.id.list_first_element);
        secondElement = (FrameLayout) rootView.findViewById(R.id.list_second_element);
        thirdElement = (FrameLayout) rootView.findViewById(R.id.list_third_element);
        showAllButton = (Button) rootView.findViewById(R.id.show_all_button);
        // The card starts hidden. Only bind or bindVideoList makes it visible, and they do so only
        // when the chosen section has videos.
        rootView.setVisibility(View.GONE);
    }

    /**
     * All three slots use this format for their description line: full month name, unpadded day of
     * month and four-digit year. The format is fixed to US English, whatever the device locale.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM d, yyyy",Locale.US);

    /**
     * Slot i (i = 0, 1, 2) shows video i only when the list has more than i entries, and is hidden
     * otherwise. With 2 videos, the first and second slots are filled and the third slot and
     * show-all are hidden. With 5 videos, all three slots and show-all are shown. Each bind
     * overwrites a slot's text, image, badges and listeners, so a recycled card does not keep an
     * old video in a visible slot.
     */
    private void bindVideoList(ArrayList<VideoDetail> listVideo) {
        if(listVideo.size()>0) {

            firstElement.setVisibility(View.VISIBLE);
            // The root is made visible here as well as in bind, so the card's visibility always
            // matches whether this list has any videos.
            rootView.setVisibility(View.VISIBLE);

            ((TextView) firstElement.findViewById(R.id.video_title)).setText(listVideo.get(0).getTitle());
            ((TextView) firstElement.findViewById(R.id.video_description)).setText(dateFormat.format(listVideo.get(0).getCreatedAt()));
            ((TextView) firstElement.findViewById(R.id.video_duration)).setText(listVideo.get(0).getDurationText());
            ((AsyncImageView) firstElement.findViewById(R.id.video_thumbnail)).setImageUrl(listVideo.get(0).getImageUrl());

            // The like mark shows LikeManager's state at bind time. The same view goes to the menu
            // listener as its anchor, so the listener can show or hide the mark right after a like
            // or unlike, before any rebind.
            ImageView markLike = (ImageView) firstElement.findViewById(R.id.video_like_mark);

            if (LikeManager.getInstance().isLiked(listVideo.get(0).getId())) {
                markLike.setVisibility(View.VISIBLE);
            } else {
                markLike.setVisibility(View.GONE);
            }

            // false and null mean no confirmation dialog and no selection callback. Unliking from
            // this card calls removeLike directly and hides the mark at once.
            firstElement.findViewById(R.id.menu_button).setOnClickListener(
                    new LikeMenuClickListener(listVideo.get(0),
                            markLike, (AsyncImageView)firstElement.findViewById(R.id.video_thumbnail),
                            false, null));

            // The multiscreen badge follows isFeatured(). VideoClickListener uses the same flag
            // later to choose the player type.
            if(listVideo.get(0).isFeatured() != false){
                firstElement.findViewById(R.id.multiscreen_image_view).setVisibility(View.VISIBLE);
            } else {
                firstElement.findViewById(R.id.multiscreen_image_view).setVisibility(View.GONE);
            }

            // The click listener is replaced on every bind, so a recycled slot opens the video it
            // currently shows and not the one it showed before.
            firstElement.findViewById(R.id.video_button).setOnClickListener(new VideoClickListener(listVideo.get(0)));

            // The second and third slots repeat the first slot's steps with index 1 and 2. A
            // change to how one slot is filled has to be made in all three.
            if(listVideo.size()>=2)
            {
                secondElement.setVisibility(View.VISIBLE);

                ((TextView) secondElement.findViewById(R.id.video_title)).setText(listVideo.get(1).getTitle());
                ((TextView) secondElement.findViewById(R.id.video_description)).setText(dateFormat.format(listVideo.get(1).getCreatedAt()));
                ((TextView) secondElement.findViewById(R.id.video_duration)).setText(listVideo.get(1).getDurationText());
                ((AsyncImageView) secondElement.findViewById(R.id.video_thumbnail)).setImageUrl(listVideo.get(1).getImageUrl());

                ImageView likeMark = (ImageView) secondElement.findViewById(R.id.video_like_mark);

                if (LikeManager.getInstance().isLiked(listVideo.get(1).getId())) {
                    likeMark.setVisibility(View.VISIBLE);
                } else {
                    likeMark.setVisibility(View.GONE);
                }

                secondElement.findViewById(R.id.menu_button).setOnClickListener(new LikeMenuClickListener(listVideo.get(1), likeMark, (AsyncImageView)secondElement.findViewById(R.id.video_thumbnail),
                        false, null));

                if(listVideo.get(1).isFeatured() != false){
                    secondElement.findViewById(R.id.multiscreen_image_view).setVisibility(View.VISIBLE);
                } else {
                    secondElement.findViewById(R.id.multiscreen_image_view).setVisibility(View.GONE);
                }

                secondElement.findViewById(R.id.video_button).setOnClickListener(new VideoClickListener(listVideo.get(1)));

            } else {
                // Hiding the slot when there are fewer than two videos keeps a recycled card from
                // showing the second video of a section it displayed earlier.
                secondElement.setVisibility(View.GONE);
            }

            if(listVideo.size()>=3)
            {
                thirdElement.setVisibility(View.VISIBLE);

                ((TextView) thirdElement.findViewById(R.id.video_title)).setText(listVideo.get(2).getTitle());
                ((TextView) thirdElement.findViewById(R.id.video_description)).setText(dateFormat.format(listVideo.get(2).getCreatedAt()));
                ((TextView) thirdElement.findViewById(R.id.video_duration)).setText(listVideo.get(2).getDurationText());
                ((AsyncImageView) thirdElement.findViewById(R.id.video_thumbnail)).setImageUrl(listVideo.get(2).getImageUrl());

                ImageView likeMark = (ImageView) thirdElement.findViewById(R.id.video_like_mark);

                if (LikeManager.getInstance().isLiked(listVideo.get(2).getId())) {
                    likeMark.setVisibility(View.VISIBLE);
                } else {
                    likeMark.setVisibility(View.GONE);
                }

                thirdElement.findViewById(R.id.menu_button).setOnClickListener(
                        new LikeMenuClickListener(listVideo.get(2),
                                likeMark, (AsyncImageView)thirdElement.findViewById(R.id.video_thumbnail),
                                false, null));

                if(listVideo.get(2).isFeatured() != false){
                    thirdElement.findViewById(R.id.multiscreen_image_view).setVisibility(View.VISIBLE);
                } else {
                    thirdElement.findViewById(R.id.multiscreen_image_view).setVisibility(View.GONE);
                }

                thirdElement.findViewById(R.id.video_button).setOnClickListener(new VideoClickListener(listVideo.get(2)));

            } else {
                thirdElement.setVisibility(View.GONE);
            }

            // The test is strictly greater than three. With exactly three videos every video
            // already fits in the slots, so show-all stays hidden.
            if(listVideo.size()>3)
            {
                showAllButton.setVisibility(View.VISIBLE);
            }else
            {
                showAllButton.setVisibility(View.GONE);
            }
        }
        else {
            // Only the first slot and the root are hidden. The second and third slots keep their
            // old state, but they sit inside a card that is gone.
            firstElement.setVisibility(View.GONE);
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * The value of getItemViewType() picks the section. Case 0 is one event day chosen by dayIndex.
     * Cases 1 to 5 are the fixed lists of the event. Any other value hides the card.
     */
    public void bind(EventDetail eventDetail, int dayIndex, String titleIndex, String competitionFilter) {

        // A new listener is created on every bind with this call's arguments, so show-all on a
        // recycled card always uses the current section's day, title and filter.
        showAllButton.setOnClickListener(new ShowAllClickListener(dayIndex, titleIndex, competitionFilter));
        // A card recycled from an empty section gets its own size back.
        rootView.getLayoutParams().width = cardWidth;
        rootView.getLayoutParams().height = cardHeight;

        switch (getItemViewType())
        {
            case 0:
                ViewGroup.LayoutParams dayParams = rootView.getLayoutParams();
                // The days list is checked for emptiness before get(dayIndex), so an empty list
                // hides the card without indexing. When days exist, dayIndex must be in range.
                // Null clips count as empty.
                if(eventDetail.getDays().size() > 0 && eventDetail.getDays().get(dayIndex).getClips()!=null && eventDetail.getDays().get(dayIndex).getClips().size()>0)
                {
                    rootView.setVisibility(View.VISIBLE);
                    // The day title adds the weekday name to the date and also uses US English.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMMM d, yyyy",Locale.US);
                    titleView.setText(dateFormat.format(eventDetail.getDays().get(dayIndex).getDate()).toString());
                    bindVideoList(eventDetail.getDays().get(dayIndex).getClips());
                } else {
                    // The card gets zero size as well as GONE, so it takes no room in the list.
                    // The start of the next bind restores the recorded size.
                    dayParams.height = 0;
                    dayParams.width = 0;
                    rootView.setVisibility(View.GONE);
                }
                // setLayoutParams runs in both branches, so the view is laid out again with either
                // the restored size or the zero size.
                rootView.setLayoutParams(dayParams);
                break;

            // Cases 1 to 5 follow the pattern of case 0, with a fixed list getter and a title from
            // string resources. Only the getter and the title differ, so a change to one case
            // usually has to be made in all of them.
            case 1:
                ViewGroup.LayoutParams show_params = rootView.getLayoutParams();
                if(eventDetail.getInterviews().size()>0)
                {
                    rootView.setVisibility(View.VISIBLE);
                    titleView.setText(rootView.getResources().getString(R.string.show_title));
                    bindVideoList(eventDetail.getInterviews());
                }else
                {
                    show_params.height = 0;
                    show_params.width = 0;
                    rootView.setVisibility(View.GONE);
                }
                rootView.setLayoutParams(show_params);
                break;

            case 2:
                ViewGroup.LayoutParams race_params = rootView.getLayoutParams();
                if(eventDetail.getRelated().size()>0)
                {
                    rootView.setVisibility(View.VISIBLE);
                    titleView.setText(rootView.getResources().getString(R.string.full_races_title));
                    bindVideoList(eventDetail.getRelated());
                }else
                {
                    race_params.height = 0;
                    race_params.width = 0;
                    rootView.setVisibility(View.GONE);
                }
                rootView.setLayoutParams(race_params);
                break;

            case 3:
                ViewGroup.LayoutParams best_of_params = rootView.getLayoutParams();
                if(eventDetail.getExtras().size()>0)
                {
                    rootView.setVisibility(View.VISIBLE);
                    titleView.setText(rootView.getResources().getString(R.string.best_of_title));
                    bindVideoList(eventDetail.getExtras());
                }else
                {
                    best_of_params.height = 0;
                    best_of_params.width = 0;
                    rootView.setVisibility(View.GONE);
                }
                rootView.setLayoutParams(best_of_params);
                break;

            case 4:
                ViewGroup.LayoutParams action_params = rootView.getLayoutParams();
                if(eventDetail.getHighlights().size()>0)
                {
                    rootView.setVisibility(View.VISIBLE);
                    titleView.setText(rootView.getResources().getString(R.string.action_clip_title));
                    bindVideoList(eventDetail.getHighlights());
                }else
                {
                    action_params.height = 0;
                    action_params.width = 0;
                    rootView.setVisibility(View.GONE);
                }
                rootView.setLayoutParams(action_params);
                break;

            // Replays appear under the highlights title, and case 4's highlights appear under the
            // action clip title.
            case 5:
                ViewGroup.LayoutParams high_params = rootView.getLayoutParams();
                if(eventDetail.getReplays().size()>0)
                {
                    rootView.setVisibility(View.VISIBLE);
                    titleView.setText(rootView.getResources().getString(R.string.highlights_title));
                    bindVideoList(eventDetail.getReplays());
                }else
                {
                    high_params.height = 0;
                    high_params.width = 0;
                    rootView.setVisibility(View.GONE);
                }
                rootView.setLayoutParams(high_params);
                break;

            // This branch only hides the card. Its size stays at the recorded size that the start
            // of bind restored.
            default:
                rootView.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Runs after addLike or removeLike. On success it asks LikeManager to reload the whole like
     * list, using the holder's item view context, and hands the result to NoOpLikeCallback. On
     * failure onComplete does nothing itself.
     */
    private class LikeStateCallback extends ErrorHandlingCallback {
        private final RecyclerView.Adapter<VideoViewHolder> adapter;
        private Context context6;

        public LikeStateCallback(Context context, RecyclerView.Adapter<VideoViewHolder> adapter) {
            super(context, "", "VideoEventMobile");
            this.adapter = adapter;
            this.context6 = context;
        }

        @Override
        public void onComplete(boolean success, Throwable e, Object payload) {
            if (success) {
                LikeManager.getInstance()
                        .refreshLikes(VideoEventViewHolder.this.itemView.getContext(), new NoOpLikeCallback(context6, adapter));
            }
        }
    }

    /**
     * Ends the callback chain after refreshLikes. The like mark was already changed when the menu
     * item was tapped, so the refresh needs no view work here.
     */
    private class NoOpLikeCallback extends ErrorHandlingCallback {
        private final RecyclerView.Adapter<VideoViewHolder> adapter;

        public NoOpLikeCallback(Context context, RecyclerView.Adapter<VideoViewHolder> adapter) {
            super(context, "", "VideoEventMobile");
            this.adapter = adapter;
        }

        @Override
        public void onComplete(boolean success, Throwable e, Object payload) {
            // no op
        }
    }

    /**
     * Builds and handles the popup for one video. The three labels are read once, from the
     * anchor's context. They also identify the tapped item later, because menu items are added
     * without ids.
     */
    private class LikeMenuClickListener implements View.OnClickListener {
        private final VideoDetail video;
        private final View anchorView;
        private final ImageView thumbnailView;
        private final String likeLabel;
        private final String unlikeLabel;
        private final String shareLabel;
        private final boolean confirmUnlike;
        private final SelectionListener listener;

        public LikeMenuClickListener(
                VideoDetail video,
                View anchorView,
                ImageView thumbnailView,
                boolean confirmUnlike,
                SelectionListener listener) {
            this.video = video;
            this.anchorView = anchorView;
            this.thumbnailView = thumbnailView;
            this.confirmUnlike = confirmUnlike;
            this.listener = listener;

            likeLabel = anchorView.getContext().getString(R.string.like);
            unlikeLabel = anchorView.getContext().getString(R.string.unlike);
            shareLabel = anchorView.getContext().getString(R.string.share);
        }

        @Override
        public void onClick(View v) {
            Context context = v.getContext();
            // The menu is rebuilt on every tap, so it offers like or unlike according to
            // LikeManager's state at that moment. Share is always the second item.
            PopupMenu menu = new PopupMenu(context, v);
            Menu items = menu.getMenu();
            if (LikeManager.getInstance().isLiked(video.getId())) {
                items.add(unlikeLabel);
            } else {
                items.add(likeLabel);
            }
            items.add(shareLabel);
            menu.setOnMenuItemClickListener(new MenuItemClickListener());
            menu.show();
        }

        private class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Items are matched by title text, and share is tested first. Any other item
                // counts as the like or unlike choice. Its direction comes from reading isLiked
                // again at tap time, not from the label that was shown.
                if (item.getTitle().equals(shareLabel)) {
                    AppUtils.share(
                            anchorView.getContext(),
                            video.getTitle(),
                            video.getSubtitle(),
                            thumbnailView);
                } else if (!LikeManager.getInstance().isLiked(video.getId())) {
                    // The mark appears at once, before addLike completes. The callback only
                    // refreshes the like list and does not change the mark back.
                    anchorView.setVisibility(View.VISIBLE);
                    LikeManager.getInstance().addLike(anchorView.getContext(), video.getId(),
                            new LikeStateCallback(anchorView.getContext(), null));
                } else if (confirmUnlike) {
                    // Only reached when confirmUnlike is true. This branch never calls removeLike.
                    // Yes hides the mark and passes the video id to the listener if one is set. No
                    // closes the dialog and changes nothing.
                    Context context = anchorView.getContext();
                    anchorView.setVisibility(View.VISIBLE);
                    AlertDialog.Builder adb = new AlertDialog.Builder(context);
                    adb.setTitle(context.getString(R.string.my_likes));
                    adb.setMessage(context.getString(R.string.favdel_question));
                    adb.setPositiveButton(
                            context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    anchorView.setVisibility(View.GONE);
                                    if (listener != null) {
                                        listener.onPositionSelected(video.getId());
                                    }
                                }
                            });
                    adb.setNegativeButton(context.getString(R.string.no), null);
                    adb.create().show();
                } else {
                    // The mark is hidden at once, then the like is removed through LikeManager.
                    // The refresh runs only if the callback reports success.
                    anchorView.setVisibility(View.GONE);
                    LikeManager.getInstance().removeLike(anchorView.getContext(), video.getId(),
                            new LikeStateCallback(anchorView.getContext(), null));
                }
                // Returning true tells PopupMenu the click was handled for every item.
                return true;
            }
        }
    }

    /**
     * Receives the video id from the confirm-unlike dialog in LikeMenuClickListener.
     */
    public interface SelectionListener {
        public void onPositionSelected(int position);
    }

    private class VideoClickListener implements View.OnClickListener {
        private final VideoDetail video;

        public VideoClickListener(VideoDetail video) {
            this.video = video;
        }

        @Override
        public void onClick(View v) {
            // The extras use keys from string resources, so the player activity must read the same
            // resource keys to get the id, title and type.
            Intent intent = new Intent(v.getContext(), VideoPlayerActivity.class);
            intent.putExtra(
                    v.getContext().getString(R.string.VIDEO_UID),
                    video.getId());
            intent.putExtra(
                    v.getContext().getString(R.string.VIDEO_PLAYER_TITLE),
                    video.getTitle());


            // multiscreen videos use player type 2, all others type 0
            if (video.isFeatured()) {
                intent.putExtra(
                        v.getContext().getString(R.string.VIDEO_PLAYER_TYPE),
                        2);
            } else {
                intent.putExtra(
                        v.getContext().getString(R.string.VIDEO_PLAYER_TYPE),
                        0);
            }
            v.getContext().startActivity(intent);
        }
    }

    /**
     * Holds the values bind passed, which are read again when the button is tapped.
     */
    private class ShowAllClickListener implements View.OnClickListener {
        private int dayIndex;
        private String titleIndex;
        private String competitionFilter;

        public ShowAllClickListener(int dayIndex, String titleIndex, String competitionFilter) {
            this.dayIndex = dayIndex;
            this.titleIndex = titleIndex;
            this.competitionFilter = competitionFilter;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(v.getContext(), VideoEventAllVideosActivity.class);
            intent.putExtra("TITLE_INDEX", titleIndex);

            // DAY_INDEX is added only for day sections. The other sections send the title, filter
            // and type without a day.
            if (getItemViewType() == 0)
                intent.putExtra("DAY_INDEX", dayIndex);

            intent.putExtra("COMPETITION_FILTER", competitionFilter);
            // getItemViewType() is read at click time, not at bind time.
            intent.putExtra("GET_TYPE_EVENT", getItemViewType());

            v.getContext().startActivity(intent);
        }
    }
}
