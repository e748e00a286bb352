package com.sybelia.videopass;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sybelia.videopass.data.Section;
import com.sybelia.videopass.data.VideoDetail;

/**
 * Shows the first video of a section on its own row and the remaining
 * videos in rows of two.
 */
public class VideoRowAdapter extends RecyclerView.Adapter<GpPairViewHolder>{
    private final Section show;
    private final int layoutRes;

    public VideoRowAdapter(Section show, int layoutRes) {
        this.show = show;
        this.layoutRes = layoutRes;
    }

    @Override
    public int getItemCount() {
        // Row 0 holds item 0 and row k ≥ 1 holds items 2k-1 and 2k. Five items give ceil(6 / 2) =
        // 3 rows; four items also give 3, with the last row half empty. No items give no row.
        return show.getItems().isEmpty() ? 0 : (int)Math.ceil((show.getItems().size() + 1) / 2.0);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the single leading video; every later row is type 1, a pair.
        if(position == 0) {
            return 0;
        } else
            return 1;
    }

    @Override
    public GpPairViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRowHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(GpPairViewHolder holder, int position) {
        bindItems(holder, position);
    }

    public void bindItems(GpPairViewHolder holder, int position) {
        if(getItemViewType(position) == 0) {
            // Position 0 is also item 0, so the section needs at least one item. Every item is
            // cast to VideoDetail.
            holder.bindMain(show.getItems().get(position));
        } else {
            // The second slot is filled only when item 2k exists. Otherwise null is passed for it.
            if (((position-1) * 2 + 2) < show.getItems().size()) {
                holder.bindPair(show.getItems().get((position-1) * 2 + 1),
                        show.getItems().get((position-1) * 2 + 2));
            } else {
                holder.bindPair(show.getItems().get((position-1) * 2 + 1), null);
            }
        }
    }

    public GpPairViewHolder createRowHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutRes, parent, false);
        return new GpPairViewHolder(view, getItemViewType(type));
    }
}
