/*
 * Binds one section row: a clickable title, and a horizontal strip of that section's videos in its
 * own RecyclerView whose adapter is rebuilt on every bind. Clicking the title looks up a slug in
 * the model for the row's position, then opens VideoPageActivity with that slug and the section
 * name.
 */
package com.sybelia.videopass;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sybelia.videopass.data.Section;
import com.sybelia.videopass.view.HotFixRecyclerView;

public class GpEventViewHolder extends RecyclerView.ViewHolder
{	
	private final int rowHeightDp = 270;

	private HotFixRecyclerView videosRecycler;
	private TextView titleText;
	private View rootView;
	private String section;
	
	private final int unusedValue = 127;

    public GpEventViewHolder(View root, String section)
    {
        super(root);
        rootView = root;
        this.section = section;
        titleText = (TextView) root.findViewById(R.id.gp_sessions_name);
        videosRecycler = (HotFixRecyclerView)
        		root.findViewById(R.id.gp_season_videos_recycling);
        // The layout manager is set once per holder; bindSession only swaps adapters, so recycled
        // rows keep their horizontal layout.
        videosRecycler.setLayoutManager(new LinearLayoutManager(
        		root.getContext(), LinearLayoutManager.HORIZONTAL, false));
    }
    
	public void bindSession(Section session, int position)
	{		
		titleText.setText(session.getTitle() + " >");
		titleText.setOnClickListener(new GpSessionClickListener(position));
		ViewGroup.LayoutParams videosContainerLayout = videosRecycler.getLayoutParams();
		VideoRowAdapter adapter = new VideoRowAdapter(session, R.layout.list_item_event_gp_video);
		// The strip height is fixed at 270 dp and converted to pixels for the current screen
		// density, so every row has the same height whatever its content.
		videosContainerLayout.height = (int)AppUtils.dpToPx(rowHeightDp, rootView.getContext());
		videosRecycler.setLayoutParams(videosContainerLayout);
		videosRecycler.setAdapter(adapter);
	}

    private class GpSessionClickListener implements View.OnClickListener {
    	private int position;
    	
    	public GpSessionClickListener(int position) {
    		this.position = position;
    	}
    	
		@Override
		public void onClick(View v) {
			// Only BestOf and Shows are looked up, each model list indexed by the row position.
			// Any other section leaves the slug empty but still opens the page.
			String slug = "";
			if(section.equals("BestOf"))
            {
                // get slug from BestOf section
                slug = VideoPassModel.getInstance()
                        .getTopContentSections().get(position).getSlug();
            }

            if(section.equals("Shows"))
            {
                // get slug from Shows section
                slug = VideoPassModel.getInstance()
                        .getShows().get(position).getSlug();
            }

            Intent linkIntent =
                    new Intent(v.getContext(), VideoPageActivity.class);
            linkIntent.putExtra("TITLE_INDEX", slug);
            linkIntent.putExtra("SECTION", section);
            v.getContext().startActivity(linkIntent);
		}
    }
}
