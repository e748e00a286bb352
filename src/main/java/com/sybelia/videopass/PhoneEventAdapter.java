/*
 * Phone adapter that lists events in reverse: list position 0 binds the last event in the list.
 * Each row is an EventViewHolder inflated from the given layout id, and both the event and its
 * reversed index are passed to bind.
 */
package com.sybelia.videopass;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sybelia.videopass.data.Session;

import java.util.ArrayList;

public class PhoneEventAdapter extends RecyclerView.Adapter {
    private final ArrayList<Session> events;
    private final int layoutId;
    private final String competitionFilter;

    public PhoneEventAdapter(ArrayList<Session> events, int layoutId, String competitionFilter) {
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
        bindEvent((EventViewHolder) holder, position);
    }

    /**
     * With 5 events, position 0 binds index 4 and position 4 binds index 0; the reversed index is
     * what lets the holder's click handler find the same event in the model.
     */
    public void bindEvent(EventViewHolder holder, int position) {
        holder.bind(events.get(getItemCount() - 1 - position), getItemCount() - 1 - position);
    }

    public EventViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(this.layoutId, parent, false);
        return new EventViewHolder(v, competitionFilter);
    }
}
