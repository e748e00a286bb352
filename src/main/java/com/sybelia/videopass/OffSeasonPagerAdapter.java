/*
 * Supplies OffSeasonPageFragment pages to a ViewPager. The item list only sets the page count;
 * each page gets just its position in a Bundle and looks its video up in the model itself.
 */
package com.sybelia.videopass;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.sybelia.videopass.data.VideoDetail;

import java.util.ArrayList;

public class OffSeasonPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<VideoDetail> items;
    private final Activity activity;

    public OffSeasonPagerAdapter(Activity activity, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.activity = activity;
    }

    /**
     * Creates the page for a position by passing only the index under the
     * VIDEO_HOME_OFF_SEASON_INDEX key; it returns null while no items are set, when getCount is
     * also 0.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        if (items != null) {
            Bundle args = new Bundle();
            args.putInt(activity.getString(R.string.VIDEO_HOME_OFF_SEASON_INDEX), position);
            fragment = Fragment.instantiate(activity, OffSeasonPageFragment.class.getName(), args);
        }

        return fragment;
    }

    /**
     * Replaces the list and tells the pager to recount pages; null makes the count 0.
     */
    public void setItems(ArrayList<VideoDetail> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }
}
