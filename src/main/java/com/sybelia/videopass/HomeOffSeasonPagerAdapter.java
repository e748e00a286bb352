/*
 * Feeds the off-season pager. getCount follows whatever list setVideos was last given, and is 0
 * before the first call. getItem builds each page through Fragment.instantiate, using a bundle
 * keyed by the same string resource the page reads back.
 */
package com.sybelia.videopass;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.sybelia.videopass.data.VideoDetail;

import java.util.ArrayList;

/**
 * Makes one HomeOffSeasonPageFragment per video. Each page gets only its position and reads the video
 * back from the model.
 */
public class HomeOffSeasonPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    /**
     * Used both to resolve the argument key string and as the context for Fragment.instantiate.
     */
    private final Activity activity;
    private ArrayList<VideoDetail> videos;

    public HomeOffSeasonPagerAdapter(Activity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        if(this.videos == null){
            // Before setVideos there is nothing to show; getCount then returns 0, so a pager has
            // no position to ask for.
            return null;
        }

        Bundle args = new Bundle();
        args.putInt(this.activity.getString(R.string.VIDEO_HOME_OFF_SEASON_INDEX), position);
        return Fragment.instantiate(this.activity, HomeOffSeasonPageFragment.class.getName(), args);
    }

    public void setVideos(ArrayList<VideoDetail> videos){
        this.videos = videos;
        // Tells an attached pager to re-read getCount after the list reference changes.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.videos == null ? 0 : this.videos.size();
    }
}
