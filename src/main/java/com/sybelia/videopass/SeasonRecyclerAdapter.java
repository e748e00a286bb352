/*
 * Lays out a session's videos in a RecyclerView with one lead video in the first row and the rest
 * two per row. Each adapter position is mapped to one or two item indexes, and both row types use
 * the same inflated layout and EventPairViewHolder.
 */
package com.sybelia.videopass;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sybelia.videopass.data.Session;
import com.sybelia.videopass.data.VideoDetail;

public class SeasonRecyclerAdapter extends RecyclerView.Adapter {
    private final Session season;
    private final int itemLayoutRes;

    /**
     * Row 0 is the single top row, and every other position is a pair row.
     */
    private static final int TYPE_TOP = 0;
    private static final int TYPE_TWO = 1;


    public SeasonRecyclerAdapter(Session season, int itemLayoutRes) {
        this.season = season;
        this.itemLayoutRes = itemLayoutRes;
    }

    @Override
    public int getItemCount() {
        // Rows are ceil((n + 1) / 2): 5 items give 3 rows (top, pair, pair) and 4 items give 3
        // rows (top, pair, single). 0 items give no row.
        return season.getItems().isEmpty() ? 0 : (int) Math.ceil((season.getItems().size() + 1) / 2.0);
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_TOP : TYPE_TWO;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRow(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((EventPairViewHolder) holder, position);
    }

    /**
     * Row 0 binds item 0; row p from 1 on binds items 2p-1 and 2p. For example, with 4 items row 1
     * binds 1 and 2, and row 2 binds 3 with a null right side because index 4 is past the end.
     */
    public void bindRow(EventPairViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_TOP) {
            // first row
            VideoDetail top = season.getItems().get(position);
            holder.bind(top);
        } else {
            // rest of the rows
            if (1 + 2 * (position - 1) + 1 < season.getItems().size()) {
                VideoDetail left = season.getItems().get(1 + 2 * (position - 1));
                VideoDetail right = season.getItems().get(1 + 2 * (position - 1) + 1);
                holder.bindPair(left, right);
            } else {
                VideoDetail left = season.getItems().get(1 + 2 * (position - 1));
                holder.bindPair(left, null);
            }
        }

    }

    /**
     * Inflates itemLayoutRes for every row type and wraps it in an EventPairViewHolder given a
     * type value.
     */
    public EventPairViewHolder createRow(ViewGroup parent, int viewType) {
        // get view for row item
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(itemLayoutRes, parent, false);
        return new EventPairViewHolder(itemView, getItemViewType(viewType));
    }
}
