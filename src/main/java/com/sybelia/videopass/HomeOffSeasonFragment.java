/*
 * Shows the model's video list as a swipeable pager, with a page indicator, the selected video's
 * title and, on tablets or large screens, its view count. onCreateView inflates the layout and
 * hands it to setupPager. setupPager sizes the indicator, attaches an adapter over the same list
 * and fills the text for page 0. After that, the inner listener moves the indicator and refills
 * the text each time a page is selected. The text is always reread from the singleton model by
 * index, so it matches the pager only while that list keeps the same order and size.
 */
package com.sybelia.videopass;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sybelia.videopass.data.VideoDetail;
import com.sybelia.videopass.view.PageIndicatorView;

import java.util.ArrayList;

public class HomeOffSeasonFragment extends android.support.v4.app.Fragment {

    /**
     * Held so the adapter outlives setupPager; it is given the list reference read at setup time.
     */
    private HomeOffSeasonPagerAdapter   pagerAdapter;

    public HomeOffSeasonFragment() {
    }

    private void setupPager(View rootView){
        ArrayList<VideoDetail> videosList = VideoPassModel.getInstance().getVideosList();

        PageIndicatorView pageIndicator = (PageIndicatorView) rootView.findViewById(R.id.off_season_page_indicator);
        // The page count is set once, from the list size at setup, and is not updated when the
        // model list changes later.
        pageIndicator.setPages(videosList.size());

        ViewPager pager = (ViewPager) rootView.findViewById(R.id.off_season_pager);
        // The listener is installed before the adapter so that selections made after setup reach
        // updatePage.
        pager.setOnPageChangeListener(new HomeOffSeasonFragment.PageChangeListener());

        pagerAdapter = new HomeOffSeasonPagerAdapter(getActivity(), getChildFragmentManager());
        pagerAdapter.setVideos(videosList);

        pager.setAdapter(pagerAdapter);

        // The title for the first page is filled here, because the listener only fires on later
        // selections; without this call the text would stay as inflated until the first swipe.
        updatePage(rootView, 0);
    }

    private void updatePage(View updated, int index){
        // An empty list leaves the text as inflated, since get(index) would throw otherwise. A
        // non-empty list still needs index < size, which holds while the pager's count comes from
        // this same list.
        if(VideoPassModel.getInstance().getVideosList().size() > 0) {
            VideoDetail selectedVideo = VideoPassModel.getInstance().getVideosList().get(index);

            TextView title = (TextView) updated.findViewById(R.id.off_season_title);
            title.setText(String.valueOf(selectedVideo.getTitle()));

            // The view-count text is written only on tablets or large screens; on other devices
            // that view is never looked up.
            if(AppUtils.isTablet(getActivity()) || AppUtils.isLargeScreen(getActivity())) {
                TextView videoViews = (TextView) updated.findViewById(R.id.video_views);
                videoViews.setText(String.valueOf(selectedVideo.getViews()));
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_off_season_grand_prix,container,false);

        setupPager(rootView);

        return rootView;
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // getView() is null once the fragment's view is gone, so a late selection event is
            // ignored instead of touching a destroyed layout.
            View updated = getView();
            if(updated != null) {
                PageIndicatorView pageIndicator = (PageIndicatorView) updated.findViewById(R.id.off_season_page_indicator);
                pageIndicator.setSelectedPage(position);
                updatePage(updated, position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
