/*
 * Turns a list of sections into RecyclerView rows, one row per section. Each row is a
 * SeasonViewHolder inflated from the constructor's layout id and given the section name. Binding
 * passes the holder its section and position, and the holder keeps that position for its show-all
 * link.
 */
package com.sybelia.videopass;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sybelia.videopass.data.Section;

import java.util.ArrayList;

public class SeasonAdapter extends RecyclerView.Adapter
{
	private final ArrayList<Section> items;

    private final int layoutResId;

    private String section;

    public SeasonAdapter(ArrayList<Section> itemList, int layoutId, String section)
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
    	return createSeasonHolder(parent, position);
    }

    @Override
    public void onBindViewHolder(
    		RecyclerView.ViewHolder holder, int position)
    {
    	// The cast relies on createSeasonHolder producing every holder for this adapter.
    	bindSeasonHolder((SeasonViewHolder) holder, position);
    }
    
    public void bindSeasonHolder(
    		SeasonViewHolder holder, int position)
    {	
    	Section section = items.get(position);
    	holder.bindSession(section, position);
    }
    
    public SeasonViewHolder createSeasonHolder(ViewGroup parent, int position)
    {	
    	View seasonItemView = LayoutInflater.from(
    				parent.getContext()).inflate(layoutResId, parent, false);
    	
    	return new SeasonViewHolder(seasonItemView, section);
    }
}
