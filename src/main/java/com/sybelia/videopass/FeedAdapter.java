/*
 * Shows the video player's feeds as a grid of tiles and turns taps and long presses on them into
 * calls back into VideoPlayerActivity. The feed list, the selection-slot map and the thumbnail map
 * arrive through setFeeds, setSelectedFeeds and updateFeedImages, and each of these redraws every
 * tile; until setFeeds is called the grid is empty. Each FeedViewHolder picks a frame drawable
 * from the feed's name and from whether that name sits in one of six selection slots. When
 * odEnabled is set, feeds with the special names show no thumbnail. On phones a tap plays the
 * feed, and on every screen a long press starts a drag carrying the feed's position.
 */
package com.sybelia.videopass;

import android.content.ClipData;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlenex.imageandroidasynchttp.widget.AsyncImageView;
import com.sybelia.videopass.data.Stream;
import com.sybelia.videopass.data.Token;

import java.util.ArrayList;
import java.util.HashMap;

public class FeedAdapter extends RecyclerView.Adapter
{
    private VideoPlayerActivity activity;
    private LayoutInflater inflater;
    private ArrayList<Stream> feeds;
    /**
     * Selection slots keyed 0 to 5, each holding the name of the feed shown in that slot. bind
     * reads only these six keys, so an entry stored under any other key never marks a tile
     * selected.
     */
    private SparseArray<String> selectedFeeds;
    /**
     * When true, feeds with the names tested in bind get their own frames and no thumbnail. When
     * false, every feed takes the tablet frames and the thumbnail path.
     */
    private boolean odEnabled;

    public FeedAdapter(VideoPlayerActivity ctx, boolean odEnabled)
    {
        super();
        inflater = LayoutInflater.from(ctx);
        activity = ctx;
        this.odEnabled = odEnabled;
    }

    @Override
    public int getItemCount() {
        // Returns 0 until setFeeds is called, so the grid can be attached before any data arrives
        // and bind is never asked to read a null list.
        return feeds == null ? 0 : feeds.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return this.createFeedViewHolder(parent, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindFeedViewHolder((FeedAdapter.FeedViewHolder)holder, position);
    }

    /**
     * Replaces the slot map and rebinds every tile, so frames switch between their selected and
     * unselected drawables. Passing null leaves every tile unselected.
     */
    public void setSelectedFeeds(SparseArray<String> selectedFeeds) {
        this.selectedFeeds = selectedFeeds;
        this.notifyDataSetChanged();
    }

    public void bindFeedViewHolder(FeedAdapter.FeedViewHolder holder, int position) {
        holder.bind(position);
    }

    /**
     * Stores the caller's list itself rather than a copy. The click and drag listeners pass
     * positions in this list on to the activity.
     */
    public void setFeeds(ArrayList<Stream> feeds) {
        this.feeds = feeds;
        this.notifyDataSetChanged();
    }

    /**
     * Writes thumbnails into the Stream objects themselves: each feed whose name is a key in
     * images takes that token's value as its thumbnail, and a feed with no entry keeps its old
     * one. For example, with feeds named A and B and a map holding only A, only A's thumbnail
     * changes before all tiles rebind. Returns without changes if either the map or the feed list
     * is null.
     */
    public void updateFeedImages(HashMap<String, Token> images) {
        if(images == null || this.feeds == null) {
            return;
        }

        for(Stream feed : this.feeds) {
            Token token = images.get(feed.getName());
            if(token != null) {
                feed.setThumbnail(token.getValue());
            }
        }

        this.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so an id identifies a slot in the list rather than a
        // particular feed.
        return (long)position;
    }

    /**
     * Holds the four views of one grid tile. They are looked up once here and reused each time the
     * tile is rebound to another position.
     */
    public class FeedViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout backgroundLayout;
        private TextView nameText;
        private AsyncImageView imageView;
        private ProgressBar progressBar;

        public FeedViewHolder(View itemView) {
            super(itemView);
            this.backgroundLayout = (LinearLayout)itemView.findViewById(R.id.feed_background_layout);
            this.nameText = (TextView)itemView.findViewById(R.id.feed_name);
            this.imageView = (AsyncImageView)itemView.findViewById(R.id.feed_image);
            this.progressBar = (ProgressBar)itemView.findViewById(R.id.progress_bar_feed_image);
        }

        /**
         * Reads the feed at this position from the adapter's current list. It then sets the frame,
         * the thumbnail views, the name and the listeners, because a recycled tile still carries
         * whatever the previous feed left in them.
         */
        public void bind(int position) {
            Stream feed = FeedAdapter.this.feeds.get(position);
            int i;
            String selectedName;
            // The branches are tested top to bottom and the first match wins; the name tests
            // ignore case through toUpperCase. Each special branch first sets the unselected frame
            // and swaps in the selected one only when some slot 0 to 5 holds exactly this feed's
            // name, compared with case.
            if(FeedAdapter.this.odEnabled && feed.getName().toUpperCase().equals("HELI")) {
                this.backgroundLayout.setBackgroundResource(R.drawable.videoplayer_od_feed_heli_frame_unselected);
                if(FeedAdapter.this.selectedFeeds != null) {
                    // A SparseArray returns null for a missing key, so empty slots are skipped,
                    // and the loop stops at the first slot that names this feed.
                    for(i = 0; i < 6; ++i) {
                        selectedName = FeedAdapter.this.selectedFeeds.get(i);
                        if(selectedName != null && selectedName.equals(feed.getName())) {
                            this.backgroundLayout.setBackgroundResource(R.drawable.videoplayer_od_feed_heli_frame_selected);
                            break;
                        }
                    }
                }

                // Special feeds show no thumbnail, so both views are hidden. This also hides a
                // thumbnail left visible when this tile last showed an ordinary feed.
                this.progressBar.setVisibility(View.GONE);
                this.imageView.setVisibility(View.GONE);
            } else if(FeedAdapter.this.odEnabled && feed.getName().toUpperCase().startsWith("OB")) {
                this.backgroundLayout.setBackgroundResource(R.drawable.videoplayer_od_feed_ob_frame_unselected);
                if(FeedAdapter.this.selectedFeeds != null) {
                    for(i = 0; i < 6; ++i) {
                        selectedName = FeedAdapter.this.selectedFeeds.get(i);
                        if(selectedName != null && selectedName.equals(feed.getName())) {
                            this.backgroundLayout.setBackgroundResource(R.drawable.videoplayer_od_feed_ob_frame_selected);
                            break;
                        }
                    }
                }

                this.progressBar.setVisibility(View.GONE);
                this.imageView.setVisibility(View.GONE);
            } else if(FeedAdapter.this.odEnabled && feed.getName().toUpperCase().equals("LIVETIMING")) {
                this.backgroundLayout.setBackgroundResource(R.drawable.videoplayer_od_feed_timing_frame_unselected);
                if(FeedAdapter.this.selectedFeeds != null) {
                    for(i = 0; i < 6; ++i) {
                        selectedName = FeedAdapter.this.selectedFeeds.get(i);
                        if(selectedName != null && selectedName.equals(feed.getName())) {
                            this.backgroundLayout.setBackgroundResource(R.drawable.videoplayer_od_feed_timing_frame_selected);
                            break;
                        }
                    }
                }

                this.progressBar.setVisibility(View.GONE);
                this.imageView.setVisibility(View.GONE);
            } else if(FeedAdapter.this.odEnabled && feed.getName().toUpperCase().equals("LIVETRACKING")) {
                this.backgroundLayout.setBackgroundResource(R.drawable.videoplayer_od_feed_tracking_frame_unselected);
                if(FeedAdapter.this.selectedFeeds != null) {
                    for(i = 0; i < 6; ++i) {
                        selectedName = FeedAdapter.this.selectedFeeds.get(i);
                        if(selectedName != null && selectedName.equals(feed.getName())) {
                            this.backgroundLayout.setBackgroundResource(R.drawable.videoplayer_od_feed_tracking_frame_selected);
                            break;
                        }
                    }
                }

                this.progressBar.setVisibility(View.GONE);
                this.imageView.setVisibility(View.GONE);
            } else if(FeedAdapter.this.odEnabled && feed.getName().toUpperCase().equals("PROGRAM")) {
                this.backgroundLayout.setBackgroundResource(R.drawable.videoplayer_od_feed_program_frame_unselected);
                if(FeedAdapter.this.selectedFeeds != null) {
                    for(i = 0; i < 6; ++i) {
                        selectedName = FeedAdapter.this.selectedFeeds.get(i);
                        if(selectedName != null && selectedName.equals(feed.getName())) {
                            this.backgroundLayout.setBackgroundResource(R.drawable.videoplayer_od_feed_program_frame_selected);
                            break;
                        }
                    }
                }

                this.progressBar.setVisibility(View.GONE);
                this.imageView.setVisibility(View.GONE);
            } else if(FeedAdapter.this.odEnabled && feed.getName().toUpperCase().equals("COMMENTARY")) {
                this.backgroundLayout.setBackgroundResource(R.drawable.videoplayer_od_feed_program_frame_unselected);
                if(FeedAdapter.this.selectedFeeds != null) {
                    for(i = 0; i < 6; ++i) {
                        selectedName = FeedAdapter.this.selectedFeeds.get(i);
                        if(selectedName != null && selectedName.equals(feed.getName())) {
                            this.backgroundLayout.setBackgroundResource(R.drawable.videoplayer_od_feed_program_frame_selected);
                            break;
                        }
                    }
                }

                this.progressBar.setVisibility(View.GONE);
                this.imageView.setVisibility(View.GONE);
            } else if(FeedAdapter.this.odEnabled && feed.getName().toUpperCase().equals("AMBIENT")) {
                this.backgroundLayout.setBackgroundResource(R.drawable.videoplayer_od_feed_program_frame_unselected);
                if(FeedAdapter.this.selectedFeeds != null) {
                    for(i = 0; i < 6; ++i) {
                        selectedName = FeedAdapter.this.selectedFeeds.get(i);
                        if(selectedName != null && selectedName.equals(feed.getName())) {
                            this.backgroundLayout.setBackgroundResource(R.drawable.videoplayer_od_feed_program_frame_selected);
                            break;
                        }
                    }
                }

                this.progressBar.setVisibility(View.GONE);
                this.imageView.setVisibility(View.GONE);
            } else {
                // Ordinary feeds, and every feed when odEnabled is false, use the tablet frames
                // and may show a thumbnail.
                this.backgroundLayout.setBackgroundResource(R.drawable.feed_not_selected_tablet);
                if(FeedAdapter.this.selectedFeeds != null) {
                    for(i = 0; i < 6; ++i) {
                        selectedName = FeedAdapter.this.selectedFeeds.get(i);
                        if(selectedName != null && selectedName.equals(feed.getName())) {
                            this.backgroundLayout.setBackgroundResource(R.drawable.feed_selected_tablet);
                            break;
                        }
                    }
                }

                String url = feed.getThumbnail();
                // With a thumbnail URL, the progress bar is handed to the image view before
                // setImageUrl starts loading. Without one, the image is reset to a transparent
                // drawable before both views are hidden, so no picture from an earlier feed
                // remains in the recycled view.
                if(url != null) {
                    this.progressBar.setVisibility(View.VISIBLE);
                    this.imageView.setVisibility(View.VISIBLE);
                    this.imageView.setProgressBar(this.progressBar);
                    this.imageView.setImageUrl(feed.getThumbnail());
                } else {
                    this.progressBar.setVisibility(View.GONE);
                    this.imageView.setImageDrawable(new ColorDrawable(FeedAdapter.this.activity.getResources().getColor(android.R.color.transparent)));
                    this.imageView.setVisibility(View.GONE);
                }
            }

            this.nameText.setText(feed.getName());
            // Each bind creates a new listener that captures the current position. Because every
            // data change goes through notifyDataSetChanged, all tiles are rebound and the
            // captured positions stay in step with the list.
            this.itemView.setOnLongClickListener(FeedAdapter.this.new FeedLongClickListener(position));
            // Tap-to-play is attached only when the device is neither a tablet nor a large screen.
            // On those devices no click listener is set here, and the long-press drag is the only
            // gesture this adapter handles.
            if(!AppUtils.isTablet(FeedAdapter.this.activity) && !AppUtils.isLargeScreen(FeedAdapter.this.activity)) {
                this.itemView.setOnClickListener(FeedAdapter.this.new FeedClickListener(position));
            }

        }
    }

    /**
     * Plays the tapped feed by its list position, then clears the cameras button in the activity.
     */
    private class FeedClickListener implements View.OnClickListener {
        private int position;

        public FeedClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // onClick already runs on the UI thread, so runOnUiThread executes playVideoInSlot
            // immediately, before uncheckCamerasButton.
            FeedAdapter.this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FeedAdapter.this.activity.playVideoInSlot(FeedClickListener.this.position, -1, -1, -1);
                }
            });
            FeedAdapter.this.activity.uncheckCamerasButton();
        }
    }

    /**
     * Starts a drag whose clip data carries the feed's position as text under the label index,
     * with the tile as both the shadow source and the local state, so a drop target can read
     * either one. Returning true consumes the long press, so no click follows it.
     */
    private class FeedLongClickListener implements View.OnLongClickListener {
        private int position;

        public FeedLongClickListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            ClipData data = ClipData.newPlainText("index", String.valueOf(this.position));
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
            v.startDrag(data, shadowBuilder, v, 0);
            FeedAdapter.this.activity.uncheckCamerasButton();
            return true;
        }
    }

    /**
     * Inflates the tile layout without attaching it to parent, because RecyclerView adds the view
     * itself.
     */
    public FeedAdapter.FeedViewHolder createFeedViewHolder(ViewGroup parent, int position) {
        View itemView = this.inflater.inflate(R.layout.grid_item_feed_video, parent, false);
        return new FeedAdapter.FeedViewHolder(itemView);
    }
}
