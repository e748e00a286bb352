/*
 * Feeds a list of VideoDetail entries to a RecyclerView as MobileVideoViewHolder rows inflated
 * from the given layout. onBindViewHolder hands each holder the entry at its position, and the
 * holder fills and wires the row.
 */
package com.sybelia.videopass;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sybelia.videopass.data.VideoDetail;

import java.util.ArrayList;

public class MobileVideoAdapter extends RecyclerView.Adapter {
    private final ArrayList<VideoDetail> videos;
    private final int layoutId;
    private final boolean showSeparators;

    public MobileVideoAdapter(ArrayList<VideoDetail> videos, int layoutId, boolean showSeparators) {
        this.videos = videos;
        this.layoutId = layoutId;
        this.showSeparators = showSeparators;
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
        // Safe cast: inflateViewHolder is the only source of holders for this adapter.
        bindItem((MobileVideoViewHolder) holder, position);
    }

    public void bindItem(MobileVideoViewHolder holder, int position) {
        // A null entry in the list is allowed here; MobileVideoViewHolder.bind hides that row
        // instead of filling it.
        holder.bind(videos.get(position), position);
    }

    public MobileVideoViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the inflated row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new MobileVideoViewHolder(view);
    }
}
