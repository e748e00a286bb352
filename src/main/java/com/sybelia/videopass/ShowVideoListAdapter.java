/*
 * Shows a fixed list of videos as VideoViewHolder rows built from the given layout; the
 * RecyclerView callbacks only delegate to the public inflateViewHolder and bindItem.
 */
package com.sybelia.videopass;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sybelia.videopass.data.VideoDetail;

import java.util.ArrayList;

/**
 * Binds every row with confirmUnlike false and no listener, so unliking calls removeFavorite
 * directly.
 */
public class ShowVideoListAdapter extends RecyclerView.Adapter {
    private final ArrayList<VideoDetail> videos;
    private final int layoutId;
    private final boolean showLikes;
    private final VideoViewHolder.OnFavoriteRemovedListener likeListener;

    public ShowVideoListAdapter(ArrayList<VideoDetail> videos, int layoutId) {
        // The list is kept as given; it must not be null, since getItemCount calls size() on it.
        this.videos = videos;
        this.layoutId = layoutId;
        this.showLikes = false;
        this.likeListener = null;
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
        // The cast holds because every holder comes from inflateViewHolder.
        bindItem((VideoViewHolder) holder, position);
    }

    public void bindItem(VideoViewHolder holder, int position) {
        // Every row except the first shows its separator.
        holder.bind(videos.get(position), this, showLikes, likeListener, position != 0);
    }

    public VideoViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Each row inflates layoutId without attaching it to the parent, as RecyclerView adds it
        // itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new VideoViewHolder(view);
    }

}
