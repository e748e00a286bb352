/*
 * Turns a list of VideoDetail entries into RecyclerView rows, each inflated from the given layout
 * into a VideoViewHolder that fills itself in bind. The constructor used decides how unliking
 * behaves. The two-argument form unlikes at once with no listener. The three-argument form asks
 * the user first and passes the removal listener to every row. Binding reads the list by position,
 * so the list and the item count must stay in step.
 */
package com.sybelia.videopass;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sybelia.videopass.data.VideoDetail;

import java.util.ArrayList;

public class FavoriteVideoAdapter extends RecyclerView.Adapter {
    private final ArrayList<VideoDetail> videos;
    private final int layoutId;
    /**
     * Passed to VideoViewHolder.bind as its confirmUnlike flag, so true makes unliking show a
     * yes/no dialog instead of removing the favorite straight away.
     */
    private final boolean showLikes;
    private final VideoViewHolder.OnFavoriteRemovedListener likeListener;

    public FavoriteVideoAdapter(ArrayList<VideoDetail> videos, int layoutId) {
        this.videos = videos;
        this.layoutId = layoutId;
        this.showLikes = false;
        this.likeListener = null;
    }

    public FavoriteVideoAdapter(ArrayList<VideoDetail> videos, int layoutId, VideoViewHolder.OnFavoriteRemovedListener listener) {
        this.videos = videos;
        this.layoutId = layoutId;
        this.showLikes = true;
        this.likeListener = listener;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder this adapter gets was built by inflateViewHolder.
        bindItem((VideoViewHolder) holder, position);
    }

    public void bindItem(VideoViewHolder holder, int position) {
        // position != 0 turns the separator off only for the first row, for example rows 0,1,2 get
        // false,true,true; the holder uses this flag only on the phone layout.
        holder.bind(videos.get(position), this, showLikes, likeListener, position != 0);
    }

    public VideoViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView attach the row itself while still using
        // the parent's layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new VideoViewHolder(view);
    }
}
