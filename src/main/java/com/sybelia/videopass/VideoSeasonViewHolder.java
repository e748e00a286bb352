/*
 * Fills a section card whose videos scroll sideways in a nested RecyclerView. bind first restores
 * the card's recorded size and makes it visible. getItemViewType() then picks one list from the
 * EventDetail and the adapter that renders it. Day, interview, related and extras lists use
 * VideoListAdapter with the video info layout, while highlights and replays use VideoPairAdapter
 * with the action clip layout. A non-empty section sets the inner list to 270 dp tall. An empty
 * section shrinks the card to zero and hides it until a later bind restores it.
 */
package com.sybelia.videopass;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sybelia.videopass.data.EventDetail;
import com.sybelia.videopass.view.HotFixRecyclerView;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Binds a titled card holding a horizontally scrolling list of videos. This ViewHolder supports Day,
 * Show, Full Races, Best Of, Action Clip and Highlights titles.
 */
public class VideoSeasonViewHolder extends RecyclerView.ViewHolder {

    private TextView titleView;
    private HotFixRecyclerView videosList;
    private View rootView;
    /**
     * Together with cardWidth, this is the size from inflation. bind writes it back first, because
     * empty sections set the live params to zero.
     */
    private final int cardWidth;
    private final int cardHeight;

    /**
     * @param rootView The view of the card we wish to bind the data to
     */
    public VideoSeasonViewHolder(View rootView) {
        super(rootView);
        this.rootView = rootView;
        cardWidth = rootView.getLayoutParams().width;
        cardHeight = rootView.getLayoutParams().height;
        titleView = (TextView) rootView.findViewById(R.id.gp_sessions_name);

        //We do not need the icon in this view, so making it gone
        rootView.findViewById(R.id.gp_sessions_flag).setVisibility(View.GONE);

        //The recycling view that will be used to scroll horizontally
        videosList = (HotFixRecyclerView) rootView.findViewById(R.id.gp_season_videos_recycling);
        // The layout manager is set once here: horizontal and not reversed. Each bind only swaps
        // the adapter.
        videosList.setLayoutManager(new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * The value of getItemViewType() selects the section, as in the event card. For day sections, dayIndex must
     * be a valid index when the days list is not empty.
     */
    public void bind(EventDetail eventDetail, int dayIndex) {
        // params belongs to the inner list and cardParams to the card. Both are the live objects,
        // changed in place and then applied with setLayoutParams.
        ViewGroup.LayoutParams params = videosList.getLayoutParams();
        ViewGroup.LayoutParams cardParams = rootView.getLayoutParams();
        // A card recycled from an empty section shows again at its own size.
        cardParams.width = cardWidth;
        cardParams.height = cardHeight;
        // The card is made visible before the switch, and each empty case hides it again. A card
        // recycled from a hidden section therefore reappears.
        rootView.setVisibility(View.VISIBLE);

        // There is no default branch. Any other value of getItemViewType() leaves the card exactly as it was.
        switch (getItemViewType()) {
            case 0:

                // The order of the tests matters. The days list is checked before get(dayIndex),
                // and null clips before size(), so neither is read when it cannot be.
                if (eventDetail.getDays().size() == 0 || eventDetail.getDays().get(dayIndex).getClips() == null || eventDetail.getDays().get(dayIndex).getClips().size() == 0 )
                {
                    cardParams.height = 0;
                    cardParams.width = 0;
                    rootView.setVisibility(View.GONE);
                }
                else {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US);
                    titleView.setText(dateFormat.format(eventDetail.getDays().get(dayIndex).getDate()).toString());
                    // Each bind builds a new adapter, so the inner list never keeps an earlier
                    // section's videos.
                    VideoListAdapter videoAdapter = new VideoListAdapter(eventDetail.getDays().get(dayIndex).getClips(), R.layout.list_item_video_info, false);
                    // AppUtils.dpToPx converts 270 dp to pixels, and the result is cast to an int
                    // before it becomes the inner list's height.
                    params.height = (int) AppUtils.dpToPx(270, rootView.getContext());
                    videosList.setLayoutParams(params);
                    videosList.setAdapter(videoAdapter);
                }

                // This call runs in both branches, so the restored size or the zero size actually
                // takes effect.
                rootView.setLayoutParams(cardParams);

                break;

            //Shows

            case 1:

                // Cases 1 to 3 repeat case 0 with a fixed list and a title from resources, and all
                // use VideoListAdapter.
                if (eventDetail.getInterviews().size() != 0) {
                    titleView.setText(rootView.getResources().getString(R.string.show_title));
                    VideoListAdapter videoAdapter = new VideoListAdapter(eventDetail.getInterviews(), R.layout.list_item_video_info, false);
                    params.height = (int) AppUtils.dpToPx(270, rootView.getContext());
                    videosList.setLayoutParams(params);
                    videosList.setAdapter(videoAdapter);
                }else
                {
                    cardParams.height = 0;
                    cardParams.width = 0;
                    rootView.setVisibility(View.GONE);
                }

                rootView.setLayoutParams(cardParams);
                break;

            case 2:

                if (eventDetail.getRelated().size() != 0) {
                    titleView.setText(rootView.getResources().getString(R.string.full_races_title));
                    VideoListAdapter videoAdapter = new VideoListAdapter(eventDetail.getRelated(), R.layout.list_item_video_info, false);
                    params.height = (int) AppUtils.dpToPx(270, rootView.getContext());
                    videosList.setLayoutParams(params);
                    videosList.setAdapter(videoAdapter);
                }else
                {
                    cardParams.height = 0;
                    cardParams.width = 0;
                    rootView.setVisibility(View.GONE);
                }

                rootView.setLayoutParams(cardParams);
                break;

            //Best Of

            case 3:

                if (eventDetail.getExtras().size() != 0) {
                    titleView.setText(rootView.getResources().getString(R.string.best_of_title));
                    VideoListAdapter videoAdapter = new VideoListAdapter(eventDetail.getExtras(), R.layout.list_item_video_info, false);
                    params.height = (int) AppUtils.dpToPx(270, rootView.getContext());
                    videosList.setLayoutParams(params);
                    videosList.setAdapter(videoAdapter);
                }else
                {
                    cardParams.height = 0;
                    cardParams.width = 0;
                    rootView.setVisibility(View.GONE);
                }

                rootView.setLayoutParams(cardParams);

                break;

            case 4:

                // Cases 4 and 5 use VideoPairAdapter with the action clip layout. Highlights
                // appear under the action clip title, and case 5's replays under the highlights
                // title.
                if (eventDetail.getHighlights().size() == 0 ) {
                    cardParams.height = 0;
                    cardParams.width = 0;
                    rootView.setVisibility(View.GONE);
                }else {
                    titleView.setText(rootView.getResources().getString(R.string.action_clip_title));
                    VideoPairAdapter videoAdapter = new VideoPairAdapter(eventDetail.getHighlights(), R.layout.list_item_event_video_action_clip);
                    params.height = (int) AppUtils.dpToPx(270, rootView.getContext());
                    videosList.setLayoutParams(params);
                    videosList.setAdapter(videoAdapter);
                }

                rootView.setLayoutParams(cardParams);

                break;

            case 5:

                // An empty replays list hides the card exactly as the other empty sections do.
                if (eventDetail.getReplays().size() == 0) {
                    cardParams.height = 0;
                    cardParams.width = 0;
                    rootView.setVisibility(View.GONE);
                }else
                {
                    titleView.setText(rootView.getResources().getString(R.string.highlights_title));
                    VideoPairAdapter videoAdapter = new VideoPairAdapter(eventDetail.getReplays(), R.layout.list_item_event_video_action_clip);
                    params.height = (int) AppUtils.dpToPx(270, rootView.getContext());
                    videosList.setLayoutParams(params);
                    videosList.setAdapter(videoAdapter);
                }

                rootView.setLayoutParams(cardParams);
                break;
        }
    }

}
