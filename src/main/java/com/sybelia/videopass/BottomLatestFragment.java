/*
 * Shows the model's latest videos in a recycler list. onCreateView inflates the layout and picks
 * the list direction by screen: horizontal on tablets or large screens, vertical with 12 dp top
 * and bottom margins otherwise. It then hands the recycler to populateEvents, which attaches a
 * FavoriteVideoAdapter over VideoPassModel's latest videos, using the wider home item layout under
 * the same screen test.
 */
package com.sybelia.videopass;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sybelia.videopass.data.VideoDetail;
import com.sybelia.videopass.view.HotFixRecyclerView;

import java.util.ArrayList;

public class BottomLatestFragment extends Fragment
{
    public BottomLatestFragment()
    {

    }

    /**
     * Repeats the tablet or large-screen test from onCreateView, so the item layout matches the
     * list direction chosen there; changing one test without the other would put phone-sized items
     * in a horizontal list or the reverse.
     */
    private void populateEvents(HotFixRecyclerView recycler)
    {
        boolean isHomeSet = AppUtils.isTablet(this.getActivity()) || AppUtils.isLargeScreen(this.getActivity());
        int resource = isHomeSet ? R.layout.list_item_video_info_home : R.layout.list_item_video_info;
        ArrayList<VideoDetail> videos = VideoPassModel.getInstance().getLatestVideos();

        FavoriteVideoAdapter adapter = new FavoriteVideoAdapter(videos, resource);
        recycler.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_home_bottom_latest, container, false);

        HotFixRecyclerView recycler = (HotFixRecyclerView)v.findViewById(R.id.events_list);
        recycler.setHasFixedSize(true);
        LinearLayoutManager llm;
        if (AppUtils.isTablet(this.getActivity()) || AppUtils.isLargeScreen(this.getActivity())) {
            llm = new LinearLayoutManager(this.getActivity(), LinearLayoutManager.HORIZONTAL, false);
        }
        else {
            llm = new LinearLayoutManager(this.getActivity());
            // The cast only works while the recycler's parent in fragment_home_bottom_latest is a
            // FrameLayout. The existing params are changed in place and set back so the new
            // margins take effect.
            FrameLayout.LayoutParams marginParam = (FrameLayout.LayoutParams)recycler.getLayoutParams();
            marginParam.bottomMargin = (int)AppUtils.dpToPx(12, getActivity());
            marginParam.topMargin = (int)AppUtils.dpToPx(12, getActivity());
            recycler.setLayoutParams(marginParam);
        }
        recycler.setLayoutManager(llm);

        this.populateEvents(recycler);
        return v;
    }
}
