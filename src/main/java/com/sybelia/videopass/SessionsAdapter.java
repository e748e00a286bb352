/*
 * The owner builds it with the grand prix list, the selector button and the overlay, and may set
 * the selected row and a listener. Each bind writes a row's label and selected state and attaches
 * the click that moves the selection, which lives only in selectedPosition.
 */
package com.sybelia.videopass;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sybelia.videopass.data.SessionTimeline;

import java.util.ArrayList;

/**
 * The grand prix list of the phone selector overlay. Row 0 is "latest", row i is grand prix i-1.
 * A tap selects the row, puts its label on the selector button, hides the overlay and reports
 * the index.
 */
public class SessionsAdapter extends RecyclerView.Adapter {
    private final ArrayList<SessionTimeline> grandPrixList;
    private final int layoutId;
    private final Button selectorButton;
    private final FrameLayout overlay;
    private OnSessionSelectedListener listener;
    /**
     * Defaults to 0, so the "latest" row is selected until the owner sets another.
     */
    private int selectedPosition;

    public SessionsAdapter(ArrayList<SessionTimeline> grandPrixList, int layoutId, Button selectorButton, FrameLayout overlay) {
        // A null list becomes empty, leaving only the "latest" row.
        this.grandPrixList = grandPrixList != null ? grandPrixList : new ArrayList<SessionTimeline>();
        this.layoutId = layoutId;
        this.selectorButton = selectorButton;
        this.overlay = overlay;
    }

    public void setOnSessionSelectedListener(OnSessionSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Does not repaint; the owner calls refreshItem for the rows it wants redrawn.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        // One extra row for "latest": three grand prix give four rows.
        return grandPrixList.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        // The holder is an empty subclass because RecyclerView.ViewHolder is abstract; the row
        // layout's root must be a TextView for the cast in onBindViewHolder.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final TextView label = (TextView) holder.itemView;
        label.setText(labelAt(label, position));
        label.setSelected(position == selectedPosition);
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old position is kept so both the old and new rows are rebound and the
                // selected state moves; tapping the selected row rebinds it twice.
                int previous = selectedPosition;
                selectedPosition = position;
                notifyItemChanged(previous);
                notifyItemChanged(position);
                selectorButton.setText(labelAt(label, position));
                overlay.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onSelected(position);
                }
            }
        });
    }

    private String labelAt(View view, int position) {
        // Position 2, for example, reads grandPrixList.get(1), the second grand prix.
        return position == 0 ? view.getContext().getString(R.string.latest) : grandPrixList.get(position - 1).getName();
    }

    public interface OnSessionSelectedListener {
        void onSelected(int index);
    }
}
