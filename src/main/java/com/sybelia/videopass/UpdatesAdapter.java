/*
 * Adapts a list of Content updates to rows showing a signed time offset, a title, a body and a tag
 * symbol. setItems must run before the list asks for a count, since items starts as null.
 */
package com.sybelia.videopass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sybelia.videopass.data.Content;

import java.util.ArrayList;

public class UpdatesAdapter extends BaseAdapter {

    private LayoutInflater   inflater = null;
    private ArrayList<Content> items = null;
    private int              nowTime = 0;

    public UpdatesAdapter(Context context) {
        super();
        this.inflater = LayoutInflater.from(context);
    }

    public void setItems(ArrayList<Content> items,int nowTime) {

        this.items = items;
        this.nowTime=nowTime;
    }

    @Override
    public int getCount() {

        return this.items.size();
    }

    @Override
    public Object getItem(int position) {

        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent_ViewGroup) {

        if (view == null)
            view = this.inflater.inflate(R.layout.update_item, parent_ViewGroup, false);

        Content content = this.items.get(position);

        // The offset is the content id minus nowTime, formatted as seconds; a negative value is
        // negated and prefixed, so id 100 with nowTime 3700 gives "-1:00:00" and id 3825 gives
        // "0:02:05".
        if(content.getId() - nowTime < 0)
            ((TextView) view.findViewById(R.id.update_time)).setText("-"+ AppUtils.formatDuration(-(content.getId() - nowTime)));
        else
            ((TextView) view.findViewById(R.id.update_time)).setText(AppUtils.formatDuration(content.getId() - nowTime));

        ((TextView) view.findViewById(R.id.update_title)).setText(content.getTitle());
        ((TextView) view.findViewById(R.id.update_description)).setText(content.getBody());
        // Comments hide the tag symbol and every other type shows it, which also resets a recycled
        // view.
        view.findViewById(R.id.tag_symbol).setVisibility(content.getType() == Content.Type.COMMENT ? View.GONE : View.VISIBLE);

        return view;
    }
}
