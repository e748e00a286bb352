/*
 * Shows one VideoItemViewHolder row per entry in the given list, each inflated from the same
 * layout. The list is stored by reference and its size is read on each getItemCount call. Callers
 * that change it must still notify the adapter.
 */
package com.sybelia.videopass;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sybelia.videopass.data.VideoDetail;

import java.util.ArrayList;

public class VideoListAdapter extends RecyclerView.Adapter {

    private final ArrayList<VideoDetail> videos;
    private final int layoutRes;
    private final boolean compact;

    public VideoListAdapter(ArrayList<VideoDetail> videos, int layoutId, boolean compact){
        this.videos = videos;
        this.layoutRes = layoutId;
        this.compact = compact;
    }

    @Override
    public int getItemCount(){
        return videos.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
        bindVideo((VideoItemViewHolder) holder, position);
    }

    public void bindVideo(VideoItemViewHolder holder, int position) {
        // A null entry reaches bind, which hides that row.
        holder.bind(videos.get(position), position);
    }

    public VideoItemViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        // viewType is ignored, since this adapter uses a single row type.
        return new VideoItemViewHolder(view);
    }
}
