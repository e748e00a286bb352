/*
 * Shows a scrolling strip of toggle buttons, one per label, and keeps at most one of them checked
 * as the selection. Setting the list or the "latest" flag rebuilds the buttons in front of the
 * provisional label, which stays the row's last child, so every loop stops at getChildCount() - 1
 * to skip it. A click or a call to selectGrandPrix checks one button, posts a scroll to bring it
 * into view and may tell the listener the index.
 */
package com.sybelia.videopass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.sybelia.videopass.R;
import com.sybelia.videopass.data.SessionTimeline;

import java.util.ArrayList;
import java.util.List;

/**
 * The tablet's grand prix choice: a scrolling row of toggles, "latest" first when shown, then one
 * per grand prix, with a mark for a provisional calendar. Index 0 is "latest" when it is shown.
 */
public class GrandPrixSelector extends HorizontalScrollView {
    /**
     * Buttons followed by provisionalLabel: the label is added first in the constructor and
     * rebuild inserts buttons before it, so it always stays last.
     */
    private final LinearLayout row;
    private final TextView provisionalLabel;
    private boolean showLatest;
    private List<SessionTimeline> grandPrixList = new ArrayList<SessionTimeline>();
    private OnGpChangedListener listener;
    /**
     * A position in the row, not in grandPrixList: with "latest" shown, grand prix k sits at index
     * k + 1. It is kept across rebuilds and clamped to the new range.
     */
    private int selectedIndex;
    private Runnable pendingScroll;

    public GrandPrixSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        provisionalLabel = new TextView(context);
        provisionalLabel.setText(R.string.provisional_calendar);
        provisionalLabel.setVisibility(View.GONE);
        row.addView(provisionalLabel);
        addView(row);
    }

    public void setShowLatest(boolean showLatest) {
        this.showLatest = showLatest;
        rebuild();
    }

    public void setCalendarProvisional(boolean provisional) {
        provisionalLabel.setVisibility(provisional ? View.VISIBLE : View.GONE);
    }

    public void setGrandPrixList(List<SessionTimeline> grandPrixList) {
        this.grandPrixList = grandPrixList != null ? grandPrixList : new ArrayList<SessionTimeline>();
        rebuild();
    }

    public void setOnGpChangedListener(OnGpChangedListener listener) {
        this.listener = listener;
    }

    /** Selects an entry; the listener hears of it only when notify is set. */
    public void selectGrandPrix(int index, boolean notify) {
        selectedIndex = index;
        for (int i = 0; i < row.getChildCount() - 1; i++) {
            ((ToggleButton) row.getChildAt(i)).setChecked(i == index);
        }
        // An index past the last button, as after a rebuild to an empty list, checks nothing and
        // scrolls nowhere, but still reaches the listener when notify is set.
        final View selected = index < row.getChildCount() - 1 ? row.getChildAt(index) : null;
        if (selected != null) {
            // Drops any earlier scroll that has not run yet, so only the latest selection scrolls.
            // The scroll is posted because a button just added by rebuild reports a left edge of 0
            // until it is laid out.
            removeCallbacks(pendingScroll);
            pendingScroll = new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(selected.getLeft(), 0);
                }
            };
            post(pendingScroll);
        }
        if (notify && listener != null) {
            listener.onGpChanged(index);
        }
    }

    /** Stops the pending scroll, as the screen goes away. */
    public void pause() {
        removeCallbacks(pendingScroll);
        pendingScroll = null;
    }

    private void rebuild() {
        while (row.getChildCount() > 1) {
            row.removeViewAt(0);
        }
        List<String> labels = new ArrayList<String>();
        if (showLatest) {
            labels.add(getContext().getString(R.string.latest));
        }
        for (SessionTimeline grandPrix : grandPrixList) {
            labels.add(grandPrix.getName());
        }
        for (int i = 0; i < labels.size(); i++) {
            ToggleButton button = new ToggleButton(getContext());
            button.setText(labels.get(i));
            // A ToggleButton shows textOn or textOff according to its state, so both are set to
            // the label to keep the text the same when checked.
            button.setTextOn(labels.get(i));
            button.setTextOff(labels.get(i));
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectGrandPrix(index, true);
                }
            });
            row.addView(button, i);
        }
        // Clamps the kept index: index 5 with three labels becomes 2, and an empty list gives 0.
        // The listener is not told about a rebuild.
        selectGrandPrix(Math.min(selectedIndex, Math.max(labels.size() - 1, 0)), false);
    }

    public interface OnGpChangedListener {
        void onGpChanged(int index);
    }
}
