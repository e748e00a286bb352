/*
 * Shows the videos of the latest season, filtered by a category picked from a dropdown.
 * onCreateView takes the model's latest year as the season, builds the category list and labels
 * the selector button. It then starts a fetch whose callback fills the list with a tablet or phone
 * adapter. Picking a dropdown entry stores it in selectedCategory, relabels the button and fetches
 * again, so the selected category is shared state between the selector, the fetch and the
 * adapters.
 */
package com.sybelia.videopass;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sybelia.videopass.data.ChannelInfo;
import com.sybelia.videopass.data.Session;
import com.sybelia.videopass.view.HotFixRecyclerView;

import java.util.ArrayList;

public class CurrentSeasonFragment extends Fragment {
    /**
     * Kept as text but parsed back to an int for every model call, so it must always hold a plain
     * decimal year such as "2015".
     */
    private String seasonId;
    /**
     * The text of the chosen dropdown entry, passed unchanged to fetchSeasonVideos and to the
     * adapters; it starts as the localized all_categories string.
     */
    private String selectedCategory;
    private ArrayList<String> categories;

    /**
     * Builds the dropdown entries: index 0 is always the all_categories string, followed by the
     * model's category names for the season in the model's order, and the selection is reset to
     * index 0.
     */
    private void loadCategories() {
        categories = new ArrayList<>();
        categories.add(getResources().getString(R.string.all_categories));

        for(ChannelInfo info : VideoPassModel.getInstance().getCategoriesBySeason(Integer.parseInt(seasonId))) {
            categories.add(info.getName());
        }
        selectedCategory = categories.get(0);
    }

    /**
     * On tablets and large screens the button shows the selection as is; on phones the
     * all_categories entry is shown with the all_categories_mobile string instead, while any other
     * category keeps its own name.
     */
    private void updateCategoryButton(View view) {
        if(AppUtils.isTablet(getActivity()) || AppUtils.isLargeScreen(getActivity())) {
            Button selector = ((Button) view.findViewById(R.id.all_categories_selector));
            selector.setText(selectedCategory);
        } else {
            if(getResources().getString(R.string.all_categories).equals(selectedCategory)) {
                Button selector = ((Button) view.findViewById(R.id.all_categories_selector));
                selector.setText(getResources().getString(R.string.all_categories_mobile));
            } else {
                ((Button) view.findViewById(R.id.all_categories_selector)).setText(selectedCategory);
            }
        }
    }

	/**
	 * Callback target for a successful fetch; it reads the events from the VideoPassModel
	 * singleton and returns early if the view was destroyed while the fetch was running.
	 */
	private void populateList() {
		View view = getView();
		if(view == null) {
			return;
		}

		// populate the list
        ArrayList<Session> events = VideoPassModel.getInstance().getEvents();
		// An empty result shows the error view and sets no adapter.
		if(events.size() == 0) {
			view.findViewById(R.id.no_videos_found).setVisibility(View.VISIBLE);
            view.findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
		} else {
			HotFixRecyclerView recyclerView = (HotFixRecyclerView) view.findViewById(R.id.events_list);
			recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
			// Both adapters get the same row layout and the current selectedCategory; only the
			// adapter class depends on the device size.
			if (AppUtils.isTablet(getActivity()) || AppUtils.isLargeScreen(getActivity())) {
				recyclerView.setAdapter(new TabletEventAdapter(events, R.layout.list_item_season, selectedCategory));
			}else {
				recyclerView.setAdapter(new PhoneEventAdapter(events, R.layout.list_item_season, selectedCategory));
			}
		}
		view.findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
	}

	/**
	 * The dropdown is given the categories list built by loadCategories and a popup width of 200
	 * dp converted to pixels for this screen.
	 */
	private void setupCategorySelector(View view) {
        CategorySelectedListener categoryListener = new CategorySelectedListener();
        view.findViewById(R.id.all_categories_selector).setOnClickListener(new DropdownPopup(categories, categoryListener,
                (int) AppUtils.dpToPx(200.0F, getActivity())));
	}

    /**
     * Clears the list, hides the error view and shows the progress bar before asking the model for
     * videos of seasonId filtered by selectedCategory.
     */
    private void loadVideos(final View view) {
        // Clear current data
        ((HotFixRecyclerView) view.findViewById(R.id.events_list)).setAdapter(null);
        view.findViewById(R.id.no_videos_found).setVisibility(View.GONE);
        view.findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);

        // fetch the videos
        VideoPassModel.getInstance().fetchSeasonVideos(getActivity(), Integer.parseInt(seasonId), selectedCategory, new CurrentSeasonLoadCallback(getActivity()));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // pass in the container so we get the correct layout params from xml
        View view = inflater.inflate(R.layout.fragment_current_season, container, false);

        // get season id
        seasonId = String.valueOf(VideoPassModel.getInstance().getLatestYear());
        // Must run before updateCategoryButton and setupCategorySelector, which read
        // selectedCategory and categories.
        loadCategories();

        updateCategoryButton(view);

        // initially hide error view
        view.findViewById(R.id.no_videos_found).setVisibility(View.GONE);

        // set up recycler view
        HotFixRecyclerView recyclerView = (HotFixRecyclerView) view.findViewById(R.id.events_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        loadVideos(view);
        setupCategorySelector(view);

        return view;
    }

    /**
     * Handles a dropdown pick by refetching for the new category; if the view no longer exists,
     * only the stored selection changes.
     */
    private class CategorySelectedListener implements DropdownPopup.SelectionListener {
        @Override
        public void onOptionSelected(int position, String item) {
            selectedCategory = item;

            View view = getView();
            if(view != null) {
                loadVideos(view);
                updateCategoryButton(view);
            }
        }
    }

    /**
     * Sends a successful fetch to populateList and gives failures to ErrorHandlingCallback with
     * this request's two identifying strings.
     */
    private class CurrentSeasonLoadCallback extends ErrorHandlingCallback {
        public CurrentSeasonLoadCallback(Activity activity) {
            super(activity, "videos/season", "CurrentSeason");
        }

        @Override
        public void onComplete(boolean success, Throwable e, Object data) {
            if(success) {
                populateList();
            } else {
                super.onComplete(success, e, data);
            }
        }
    }
}
