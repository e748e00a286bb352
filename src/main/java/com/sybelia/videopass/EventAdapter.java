/*
 * Turns a list of sections into RecyclerView rows, one row per section. Each row is a
 * GpEventViewHolder inflated from the layout id given to the constructor and tagged with the
 * section name. Binding hands the holder its section and its row position, and the holder later
 * uses that position to look up a slug.
 */
package com.sybelia.videopass;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sybelia.videopass.data.Section;

import java.util.ArrayList;

public class EventAdapter extends RecyclerView.Adapter
{
	private final ArrayList<Section> items;
    private final int layoutResId;
    private final String section;

    public EventAdapter(ArrayList<Section> itemList, int layoutId, String section)
    {
        items = itemList;
        layoutResId = layoutId;
        this.section = section;
    }
    
	@Override
	public int getItemCount() 
	{
		return items.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(
			ViewGroup parent, int position) 
	{
		return createEventHolder(parent, position);
	}

	@Override
	public void onBindViewHolder(
			RecyclerView.ViewHolder holder, int position) 
	{
		// This cast holds because onCreateViewHolder builds every holder through
		// createEventHolder, which always returns a GpEventViewHolder.
		bindEventHolder((GpEventViewHolder) holder, position);
	}
	
	public void bindEventHolder(
			GpEventViewHolder holder, int position)
	{	
		holder.bindSession(items.get(position), position);
	}
	
	public GpEventViewHolder createEventHolder(
			ViewGroup parent, int position)
	{	
		View seasonItemView = LayoutInflater.from(
					parent.getContext()).inflate(layoutResId, parent, false);
		
		return new GpEventViewHolder(seasonItemView, section);
	}
}
