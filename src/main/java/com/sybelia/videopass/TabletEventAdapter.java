/*
 * Tablet counterpart of the phone event adapter: the same reversed ordering, but rows are
 * GpSectionHolder instances inflated from the given layout and given the competition filter.
 */
package com.sybelia.videopass;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sybelia.videopass.data.Session;

import java.util.ArrayList;

public class TabletEventAdapter extends RecyclerView.Adapter {
    private final ArrayList<Session> events;
    private final int layoutId;
    private final String competitionFilter;

    public TabletEventAdapter(ArrayList<Session> events, int layoutId, String competitionFilter) {
        this.events = events;
        this.layoutId = layoutId;
        this.competitionFilter = competitionFilter;
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindEvent((GpSectionHolder) holder, position);
    }

    /**
     * Position 0 binds the last event, e.g. with 4 events positions 0 to 3 bind indexes 3 to 0,
     * and that index is also handed to the holder.
     */
    public void bindEvent(GpSectionHolder holder, int position) {
        holder.bind(events.get(getItemCount() - 1 - position), getItemCount() - 1 - position);
    }

    public GpSectionHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(this.layoutId, parent, false);
        return new GpSectionHolder(v, competitionFilter);
    }
}
