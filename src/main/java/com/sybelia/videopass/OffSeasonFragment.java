/*
 * Shows the model's most-viewed videos as a swipeable pager with a page indicator. setupPager
 * sizes the indicator, wires a page listener and hands the list to an OffSeasonPagerAdapter. Each
 * selected page moves the indicator and rewrites the title, and on tablets or large screens the
 * view count, from the model's list by position.
 */
package com.sybelia.videopass;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sybelia.videopass.data.VideoDetail;
import com.sybelia.videopass.view.PageIndicatorView;

import java.util.ArrayList;

public class OffSeasonFragment extends Fragment {
    private OffSeasonPagerAdapter pagerAdapter;
    /**
     * Reads the most-viewed list once and uses its size for both the indicator and the adapter, so
     * the dot count matches the page count.
     */
    private void setupPager(View view) {
        ArrayList<VideoDetail> items = VideoPassModel.getInstance().getMostViewed();

        PageIndicatorView pageIndicator = (PageIndicatorView) view.findViewById(R.id.off_season_page_indicator);
        pageIndicator.setPages(items.size());

        ViewPager pager = (ViewPager) view.findViewById(R.id.off_season_pager);
        pager.setOnPageChangeListener(new PageChangeListener());

        pagerAdapter = new OffSeasonPagerAdapter(getActivity(), getFragmentManager());
        pagerAdapter.setItems(items);

        pager.setAdapter(pagerAdapter);

        // The first page's text is filled here because onPageSelected is not called for the
        // initial page; this needs at least one most-viewed item, or get(0) throws.
        showPage(view, 0);
    }

    /**
     * Looks the item up again in the model's current most-viewed list by position, so the list
     * must not change order between setup and paging.
     */
    private void showPage(View view, int position) {
        VideoDetail item = VideoPassModel.getInstance().getMostViewed().get(position);

        TextView title = (TextView) view.findViewById(R.id.off_season_title);

        title.setText(String.valueOf(item.getTitle()));


		// video_views is written only on tablets and large screens.
		if(AppUtils.isTablet(getActivity()) || AppUtils.isLargeScreen(getActivity())) {
			// On tablets and large screens this field shows the view count.
			TextView ageLimit = (TextView) view.findViewById(R.id.video_views);
			ageLimit.setText(String.valueOf(item.getViews()));
		}
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_off_season_grand_prix, container, false);

        setupPager(view);

        return view;
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}


        @Override
        public void onPageScrollStateChanged(int state) {}

        /**
         * Skips the update when the fragment's view has been destroyed; otherwise it keeps the
         * indicator and the texts in step with the visible page.
         */
        @Override
        public void onPageSelected(int position) {
            View view = getView();
            if(view != null) {
                PageIndicatorView pageIndicator = (PageIndicatorView) view.findViewById(R.id.off_season_page_indicator);
                pageIndicator.setSelectedPage(position);

                showPage(view, position);
            }
        }
    }
}
