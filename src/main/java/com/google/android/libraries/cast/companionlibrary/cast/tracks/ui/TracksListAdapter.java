package com.google.android.libraries.cast.companionlibrary.cast.tracks.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.cast.MediaTrack;
import com.google.android.libraries.cast.companionlibrary.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-choice adapter over its own copy of the rows. selectedPosition is the checked position,
 * and -1 means none.
 */
public class TracksListAdapter extends ArrayAdapter<MediaTrack>
        implements View.OnClickListener {
    private final Context context;
    private final List<MediaTrack> tracks;
    private int selectedPosition = -1;

    public TracksListAdapter(Context context, int resourceId, List<MediaTrack> values, int selectedPosition) {
        // The list is not given to super; getCount and getView read tracks instead.
        super(context, resourceId);
        this.context = context;
        // Copied so that clearing the caller's list (as partitionTracks() does) does not change
        // the rows shown.
        this.tracks = new ArrayList<>();
        this.tracks.addAll(values);
        this.selectedPosition = selectedPosition;
    }

    public MediaTrack getSelectedTrack() {
        // Returns null while selectedPosition is negative.
        return selectedPosition >= 0 ? tracks.get(selectedPosition) : null;
    }

    @Override
    public int getCount() {
        return tracks == null ? 0 : tracks.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.tracks_row_layout, parent, false);
            // cache view fields into the holder
            holder = new ViewHolder(
                    (TextView) rowView.findViewById(R.id.text),
                    (RadioButton) rowView.findViewById(R.id.radio));

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        // assign values of various views for each rows using the holder object
        holder.radio.setTag(position);
        holder.radio.setChecked(selectedPosition == position);
        // The whole row is the click target. A tap sets selectedPosition and redraws, so only the
        // row at selectedPosition shows as checked.
        rowView.setOnClickListener(this);
        holder.label.setText(tracks.get(position).getName());

        return rowView;
    }

    @Override
    public void onClick(View view) {
        selectedPosition = (int) ((ViewHolder) view.getTag()).radio.getTag();
        notifyDataSetChanged();
    }

    private class ViewHolder {
        private final TextView label;
        private final RadioButton radio;

        private ViewHolder(TextView titleView, RadioButton radioButton) {
            this.label = titleView;
            this.radio = radioButton;
        }
    }
}
