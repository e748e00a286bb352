package com.sybelia.videopass;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sybelia.videopass.data.VideoDetail;
import com.sybelia.videopass.data.Session;

/**
 * Adapter over a Session in which every row uses the one layout given at construction.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoPreviewViewHolder>  {
	
	private final Session videos;
	private final int layoutId;
	
	public VideoAdapter(Session videos, int layout) {
        this.videos = videos;
        this.layoutId = layout;
    }
	
	@Override
	public int getItemCount() {
		return videos.getItems().size();
	}
	
	@Override
	public int getItemViewType(int position) {
		// Always returns the default type, so onCreateViewHolder never branches on type.
		return super.getItemViewType(position);
	}
	
	@Override
	public void onBindViewHolder(VideoPreviewViewHolder holderVideo, int position) {
		// The cast requires every session item to be a VideoDetail. Any other type throws
		// ClassCastException.
		holderVideo.bind(videos.getItems().get(position));
	}

	@Override
	public VideoPreviewViewHolder onCreateViewHolder(ViewGroup viewParent, int type) {
		View view = LayoutInflater.from(viewParent.getContext())
                .inflate(layoutId, viewParent, false);
        return new VideoPreviewViewHolder(view);
	}
}
