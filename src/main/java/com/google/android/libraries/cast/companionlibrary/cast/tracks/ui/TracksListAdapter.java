package com.google.android.libraries.cast.companionlibrary.cast.b.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.cast.g;
import com.google.android.libraries.cast.companionlibrary.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-choice adapter over its own copy of the rows. c is the checked position, and -1 means
 * none.
 */
public class b extends ArrayAdapter<g>
        implements View.OnClickListener {
    private final Context b_3;
    private final List<g> a_4;
    private int c = -1;

    public b(Context context, int resourceId, List<g> values, int selectedPosition) {
        // The list is not given to super; getCount and getView read a_4 instead.
        super(context, resourceId);
        this.b_3 = context;
        // Copied so that clearing the caller's list (as Q() does) does not change the rows shown.
        this.a_4 = new ArrayList<>();
        this.a_4.addAll(values);
        this.c = selectedPosition;
    }

    public g a() {
        // Returns null while c is negative.
        return c >= 0 ? a_4.get(c) : null;
    }

    @Override
    public int getCount() {
        return a_4 == null ? 0 : a_4.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        a holder = null;
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) b_3
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.tracks_row_layout, parent, false);
            // cache view fields into the holder
            holder = new a(
                    (TextView) rowView.findViewById(R.id.text),
                    (RadioButton) rowView.findViewById(R.id.radio));

            rowView.setTag(holder);
        } else {
            holder = (a) rowView.getTag();
        }
        // assign values of various views for each rows using the holder object
        holder.c.setTag(position);
        holder.c.setChecked(c == position);
        // The whole row is the click target. A tap sets c and redraws, so only the row at c shows
        // as checked.
        rowView.setOnClickListener(this);
        holder.b.setText(a_4.get(position).d());

        return rowView;
    }

    @Override
    public void onClick(View view) {
        c = (int)((a) view.getTag()).c.getTag();
        notifyDataSetChanged();
    }

    private class a {
        private final TextView b;
        private final RadioButton c;

        private a(TextView titleView, RadioButton imageView) {
            this.b = titleView;
            this.c = imageView;
        }
    }
}
