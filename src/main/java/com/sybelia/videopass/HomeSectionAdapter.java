/*
 * Turns one EventDetail into season rows. Each day adds a row of view type 0. Then interviews (1),
 * related (2), extras (3), highlights (4) and replays (5) add one row each, in that order, but
 * only when their list is non-null and non-empty. All rows share one layout and one
 * VideoSeasonViewHolder type, which receives the whole EventDetail and the row position and has to
 * pick its content from those. The rows are fixed when the adapter is built.
 */
package com.sybelia.videopass;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sybelia.videopass.data.EventDetail;

import java.util.ArrayList;

public class HomeSectionAdapter extends RecyclerView.Adapter {

    private final EventDetail data;
    private final int layoutRes;
    private final boolean showAll;
    private final int itemCount;
    /**
     * Position-indexed view types; each count increment below pairs with one added entry, so the
     * size of this list stays equal to itemCount.
     */
    private ArrayList<Integer> sectionTypes = new ArrayList<Integer>();

    public HomeSectionAdapter(EventDetail data, int layoutId, boolean showAll){
        int count = 0;
        this.data = data;
        this.layoutRes = layoutId;
        this.showAll = showAll;

        // view types: 0 day, 1 interviews, 2 related, 3 extras, 4 highlights, 5 replays
        if(this.data.getDays() != null && this.data.getDays().size() != 0){
            // Example: 2 days and non-empty related and extras give types [0, 0, 2, 3] and a count
            // of 4.
            count+=this.data.getDays().size();
            for(int i = 0; i < this.data.getDays().size(); i++){
                sectionTypes.add(Integer.valueOf(0));
            }
        }

        if(this.data.getInterviews() != null && this.data.getInterviews().size() != 0){
            count++;
            sectionTypes.add(Integer.valueOf(1));
        }

        if(this.data.getRelated() != null && this.data.getRelated().size() != 0){
            count++;
            sectionTypes.add(Integer.valueOf(2));
        }

        if(this.data.getExtras() != null && this.data.getExtras().size() != 0){
            count++;
            sectionTypes.add(Integer.valueOf(3));
        }

        if(this.data.getHighlights() != null && this.data.getHighlights().size() != 0){
            count++;
            sectionTypes.add(Integer.valueOf(4));
        }

        if(this.data.getReplays() != null && this.data.getReplays().size() != 0){
            count++;
            sectionTypes.add(Integer.valueOf(5));
        }

        itemCount = count;
    }

    @Override
    public int getItemCount(){
        return itemCount;
    }

    @Override
    public int getItemViewType(int position){
        // Unboxes the stored type; position must be below itemCount.
        return (int)sectionTypes.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        return createRow(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
        // The cast holds because createRow is the only source of holders.
        bindSection((VideoSeasonViewHolder) holder, position);
    }

    public void bindSection(VideoSeasonViewHolder holder, int position){
        holder.bind(data, position);
    }

    public VideoSeasonViewHolder createRow(ViewGroup parent, int viewType){
        // viewType is ignored, so the section types differ only in what the holder binds.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new VideoSeasonViewHolder(view);
    }
}
