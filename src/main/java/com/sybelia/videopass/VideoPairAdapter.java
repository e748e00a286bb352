/*
 * Packs a list of videos into rows of two and binds each row with VideoPairViewHolder.bindPair.
 * When the list has an odd size, the last row gets a null second video. The list is kept by
 * reference, and the row count is worked out from its current size on each call.
 */
package com.sybelia.videopass;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sybelia.videopass.data.VideoDetail;

import java.util.ArrayList;

public class VideoPairAdapter extends RecyclerView.Adapter {

    private final ArrayList<VideoDetail> videos;
    private final int layoutRes;

    public VideoPairAdapter(ArrayList<VideoDetail> videos, int layoutId){
        this.videos = videos;
        this.layoutRes = layoutId;
    }

    @Override
    public int getItemCount(){
        // Rounds up so a lone last video still gets a row: 5 videos give ceil(2.5) = 3 rows, 4
        // give 2, and 0 give 0.
        return (int) Math.ceil(videos.size() / 2.0);
    }

    @Override
    public int getItemViewType(int position){
        // Defers to the base adapter, which gives every row the same type.
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
        bindVideoPair((VideoPairViewHolder) holder, position);
    }

    public void bindVideoPair(VideoPairViewHolder holder, int position) {
        // Example with 5 videos: row 1 binds indices 2 and 3 because 3 < 5. Row 2 has 5 < 5 false,
        // so it binds index 4 with null.
        if( (position * 2) + 1 < videos.size()){
            holder.bindPair(videos.get(position * 2), videos.get((position * 2) + 1));
        }else{
            holder.bindPair(videos.get(position * 2), null);
        }
    }

    public VideoPairViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new VideoPairViewHolder(view);
    }
}
