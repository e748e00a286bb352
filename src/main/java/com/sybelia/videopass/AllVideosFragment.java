/*
 * Fragment that lists videos filtered by season, type, category and time, and keeps the activity's
 * title and subtitle in step with those filters. loadFilterOptions builds the dropdown lists from
 * VideoPassModel for the current season and resets each selection to its first entry.
 * updateFilterButtons and updateTitle then show those selections. Each dropdown listener changes
 * its own field and calls requestVideos, which clears the grid and asks the model to fetch;
 * AllVideosCallback then runs loadVideos, which reads the model's getMostViewedVideos result and
 * binds it. Every step reads the shared selection fields, so a listener must set its field before
 * the refresh calls.
 */
package com.sybelia.videopass;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sybelia.videopass.data.ChannelInfo;
import com.sybelia.videopass.data.MediaInfo;
import com.sybelia.videopass.data.VideoDetail;
import com.sybelia.videopass.view.HotFixRecyclerView;

import java.util.ArrayList;

public class AllVideosFragment extends Fragment {
	/**
	 * Season year as text. loadFilterOptions parses it with Integer.parseInt, so it must hold
	 * digits only, e.g. "2016".
	 */
	private String season;
	private ArrayList<String> seasonNames;

	private String selectedType;
	private ArrayList<String> typeNames;

	private String selectedCategory;
	private ArrayList<String> categoryNames;

	/**
	 * selectedTime is the value sent to fetchAllVideos and timeLabel is the text shown. timeValues
	 * and timeLabels are parallel lists: index i of one always belongs with index i of the other.
	 */
	private String selectedTime;
	private String timeLabel;
	private ArrayList<String> timeValues;
	private ArrayList<String> timeLabels;

	/**
	 * Rebuilds all three option lists as new objects for the current season, so season must be set
	 * first. It also resets type, category and time to their first entries, which is why a season
	 * change clears the other filters.
	 */
	private void loadFilterOptions() {
		typeNames = new ArrayList<String>();
		typeNames.add(getString(R.string.allvideos_type0_full));
		typeNames.add(getString(R.string.allvideos_type1));
		typeNames.add(getString(R.string.allvideos_type2));
		typeNames.add(getString(R.string.allvideos_type3));
		typeNames.add(getString(R.string.allvideos_type4));
		typeNames.add(getString(R.string.allvideos_type5));
		typeNames.add(getString(R.string.allvideos_type6));
		typeNames.add(getString(R.string.allvideos_type7));
		selectedType = typeNames.get(0);

		categoryNames = new ArrayList<String>();
		categoryNames.add(getResources().getString(R.string.all_categories));

		// The category list is "all categories" followed by the model's channel names for the
		// season, in the model's order.
		ArrayList<ChannelInfo> channelsFiltered = VideoPassModel
				.getInstance().getCategoriesBySeason(Integer.parseInt(season));
		for (ChannelInfo channel : channelsFiltered) {
			categoryNames.add(channel.getName());
		}

		selectedCategory = categoryNames.get(0);

		timeValues = new ArrayList<String>();
		timeLabels = new ArrayList<String>();

		// The first two time entries use the same string as value and label. The URL entries below
		// differ only in their label.
		timeValues.add(getResources().getString(R.string.all_time));
		timeLabels.add(getResources().getString(R.string.all_time));

		timeValues.add(getResources().getString(R.string.all_videos_others));
		timeLabels.add(getResources().getString(R.string.all_videos_others));
		
		// Events are split on duration: above 1000 go in the first group, below 1000 in the
		// second, and exactly 1000 in neither. Each header is added once, only if its group has a
		// member, with a "header:" prefix in both lists. Example: durations 1200 and 500 give
		// all-time, others, header, first URL, header, second URL.
		ArrayList<MediaInfo> videos_temp = VideoPassModel.getInstance().getEventsBySeason(Integer.parseInt(season));
		
		// cabecera tests
		for (MediaInfo v : videos_temp) {
			if (v.getDuration() > 1000) {
				timeValues.add("header:" + getResources().getString(R.string.all_videos_tests));
				timeLabels.add("header:" + getResources().getString(R.string.all_videos_tests));
				break;
			}
		}

		for (MediaInfo v : videos_temp) {
			if (v.getDuration() > 1000) {
				timeValues.add(v.getUrl());

				// The label is the URL with each "+" turned into a space, so "a+b" shows as "a b".
				// The value keeps the raw URL for the fetch.
				String title_session = v.getUrl().replaceAll("\\+", " ");
				timeLabels.add(title_session);
			}
		}

		// cabecera gp
		for (MediaInfo v : videos_temp) {
			if (v.getDuration() < 1000) {
				timeValues.add("header:" + getResources().getString(R.string.all_videos_grands_prix));
				timeLabels.add("header:" + getResources().getString(R.string.all_videos_grands_prix));
				break;
			}
		}

		for (MediaInfo v : videos_temp) {
			if (v.getDuration() < 1000) {
				timeValues.add(v.getUrl());

				String title_event = v.getUrl().replaceAll("\\+", " ");
				timeLabels.add(title_event);
			}
		}

		selectedTime = timeValues.get(0);
		timeLabel = timeLabels.get(0);
	}

	/**
	 * Puts the current selections on the four filter buttons. Phones get shorter texts for the
	 * "all" defaults and a smaller style for long time labels.
	 */
	private void updateFilterButtons(View v) {
		((Button) v.findViewById(R.id.season_selector)).setText(season);

		if (AppUtils.isTablet(getActivity()) || AppUtils.isLargeScreen(getActivity())) {
			((Button) v.findViewById(R.id.all_types_selector))
					.setText(selectedType);
		} else {
			if (getResources().getString(R.string.allvideos_type0_full)
					.equals(selectedType)) {
				((Button) v.findViewById(R.id.all_types_selector))
						.setText(getString(R.string.allvideos_type0));
			} else {
				((Button) v.findViewById(R.id.all_types_selector))
						.setText(selectedType);
			}
		}

		if (AppUtils.isTablet(getActivity()) || AppUtils.isLargeScreen(getActivity())) {
			((Button) v.findViewById(R.id.all_categories_selector))
					.setText(selectedCategory);
		} else {
			if (getResources().getString(R.string.all_categories).equals(
					selectedCategory)) {
				((Button) v.findViewById(R.id.all_categories_selector))
						.setText(getResources().getString(R.string.all_categories_mobile));
			} else {
				((Button) v.findViewById(R.id.all_categories_selector))
						.setText(selectedCategory);
			}
		}

		if (!AppUtils.isTablet(getActivity()) && !AppUtils.isLargeScreen(getActivity())) {
			// A label of 11 or more characters, e.g. "Free Practice", gets the small phone style;
			// 10 or fewer keeps the normal one.
			if (timeLabel.length() > 10) {
				((Button) v.findViewById(R.id.all_time_selector))
						.setTextAppearance(getActivity(),
								R.style.AllVideosFilterTextPhoneSmall);
			} else {
				((Button) v.findViewById(R.id.all_time_selector))
						.setTextAppearance(getActivity(),
								R.style.AllVideosFilterTextPhone);
			}
		}

		((Button) v.findViewById(R.id.all_time_selector)).setText(timeLabel);
	}

	/**
	 * Each call attaches new popups holding the lists just built by loadFilterOptions. The season
	 * list is not rebuilt after onCreateView, so its popup is only replaced when season_changed is
	 * true.
	 */
	private void setupFilterListeners(View v, boolean season_changed) {
		if (season_changed) {
			v.findViewById(R.id.season_selector).setOnClickListener(
					new DropdownPopup(seasonNames, new SeasonFilterListener(),
							(int) AppUtils.dpToPx(160, getActivity())));
		}

		v.findViewById(R.id.all_types_selector).setOnClickListener(
				new DropdownPopup(typeNames, new TypeFilterListener(),
						(int) AppUtils.dpToPx(200, getActivity())));

		v.findViewById(R.id.all_categories_selector).setOnClickListener(
				new DropdownPopup(categoryNames, new CategoryFilterListener(), (int) AppUtils.dpToPx(200, getActivity())));

		v.findViewById(R.id.all_time_selector).setOnClickListener(
				new DropdownPopup(timeLabels, new TimeFilterListener(), (int) AppUtils.dpToPx(220, getActivity())));
	}

	/**
	 * Does nothing once the view is gone. A null or empty result shows the "no videos" message,
	 * yet the adapter is still built from it and its item count becomes the subtitle.
	 */
	private void loadVideos() {
		View v = getView();

		if (v != null) {
			ArrayList<VideoDetail> videos = VideoPassModel.getInstance().getMostViewedVideos();

			if (videos == null || videos.size() == 0) {
				v.findViewById(R.id.no_videos_found).setVisibility(View.VISIBLE);
			} else {
				v.findViewById(R.id.no_videos_found).setVisibility(View.GONE);
			}

			HotFixRecyclerView videosGrid = (HotFixRecyclerView) v.findViewById(R.id.videos_grid);
			FavoriteVideoAdapter adapter = new FavoriteVideoAdapter(videos, R.layout.list_item_video_info);
			videosGrid.setAdapter(adapter);
			updateTitleCount(adapter.getItemCount());
		}
	}

	/**
	 * A count of -1, used while a fetch runs, clears the subtitle. Otherwise a count of 3 shows as
	 * "(3 " plus the videos string plus ")".
	 */
	private void updateTitleCount(int count) {
		MainActivity activity = (MainActivity) getActivity();
		if (count == -1)
			activity.setSubtitle("");
		else
			activity.setSubtitle("(" + count + " " + getString(R.string.videos) + ")");
	}

	/**
	 * The cleared grid, blank subtitle and visible spinner stay until AllVideosCallback runs,
	 * which hides the spinner on both success and failure.
	 */
	private void requestVideos(View v) {
		((HotFixRecyclerView) v.findViewById(R.id.videos_grid)).setAdapter(null);

		updateTitleCount(-1);

		v.findViewById(R.id.no_videos_found).setVisibility(View.GONE);
		v.findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);

		VideoPassModel.getInstance().fetchAllVideos(getActivity(), season, selectedType,
				selectedCategory, selectedTime, new AllVideosCallback(getActivity()));
	}

	/**
	 * On tablets and large screens the title joins type, category, season and time, leaving out
	 * each part still at its "all" default. Example: type "Highlights", all categories, season
	 * "2016" and time label "Round 5" give "Highlights 2016 - Round 5". Phones always show the
	 * plain all-videos string.
	 */
	private void updateTitle() {
		MainActivity activity = (MainActivity) getActivity();

		String title;

		if (AppUtils.isTablet(getActivity()) || AppUtils.isLargeScreen(getActivity())) {
			if (selectedType.equals(getString(R.string.allvideos_type0_full))) {
				title = getString(R.string.all_videos);
			} else {
				title = selectedType;
			}
			
			if (!selectedCategory.equals(getString(R.string.all_categories))) {
				title = title + " " + selectedCategory;
			}

			title = title + " " + season;

			if (!timeLabel.equals(getString(R.string.all_time))
					&& !timeLabel.equals(getString(R.string.all_videos_others))) {
				title = title + " - " + timeLabel;
			}
		} else {
			title = getString(R.string.all_videos);
		}

		activity.setTitle(title);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Shown again, the section puts back its own title and count over the previous section's.
		if (!hidden && getView() != null) {
			updateTitle();
			// Before the first load the adapter is null, so -1 clears the subtitle instead of
			// showing a count.
			RecyclerView.Adapter adapter = ((HotFixRecyclerView) getView().findViewById(R.id.videos_grid)).getAdapter();
			updateTitleCount(adapter == null ? -1 : adapter.getItemCount());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_new_all_videos, container, false);

		// season must be set before loadFilterOptions, which parses it.
		season = String.valueOf(VideoPassModel.getInstance().getLatestYear());

		this.seasonNames = VideoPassModel.getInstance().getYears();

		loadFilterOptions();

		updateFilterButtons(v);
		updateTitle();
		v.findViewById(R.id.no_videos_found).setVisibility(View.GONE);
		// The fetch starts before the grid is configured. Its callback only touches the view
		// through getView() and does nothing while that is null.
		VideoPassModel.getInstance().fetchAllVideos(getActivity(), season, selectedType, selectedCategory, selectedTime, new AllVideosCallback(getActivity()));

		HotFixRecyclerView videosLayout = (HotFixRecyclerView) v.findViewById(R.id.videos_grid);

		videosLayout.setHasFixedSize(true);

		if (AppUtils.isTablet(getActivity()) || AppUtils.isLargeScreen(getActivity())) {
			Display display = getActivity().getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int displayWidth = size.x;

			// The column count is the screen width in pixels divided by 249dp in pixels, rounded
			// down. Example: a screen 1280 px wide at density 2, where 249dp is 498 px, gives
			// floor(2.57) = 2 columns.
			int numberOfColumns = (int) Math.floor(displayWidth / AppUtils.dpToPx(249, getActivity()));

			videosLayout.setLayoutManager(new GridLayoutManager(getActivity(), numberOfColumns));
		} else {
			videosLayout.setLayoutManager(new LinearLayoutManager(getActivity()));
		}

		// Passing true wires the season popup, which later listener calls leave in place.
		setupFilterListeners(v, true);

		return v;
	}

	/**
	 * Choosing the season already shown does nothing. Otherwise loadFilterOptions resets type,
	 * category and time, so the listeners are rewired to the new lists before the buttons, title
	 * and fetch are refreshed.
	 */
	private class SeasonFilterListener implements DropdownPopup.SelectionListener {
		@Override
		public void onOptionSelected(int index, String season) {
			if (!AllVideosFragment.this.season.equals(season)) {
				AllVideosFragment.this.season = season;

				View v = getView();
				if (v != null) {
					loadFilterOptions();
					setupFilterListeners(v, false);

					updateFilterButtons(v);
					updateTitle();
					requestVideos(v);
				}
			}
		}
	}

	private class TypeFilterListener implements DropdownPopup.SelectionListener {
		@Override
		public void onOptionSelected(int index, String type) {
			selectedType = type;

			View v = getView();
			if (v != null) {
				updateFilterButtons(v);
				updateTitle();
				requestVideos(v);
			}
		}
	}

	private class CategoryFilterListener implements DropdownPopup.SelectionListener {
		@Override
		public void onOptionSelected(int index, String category) {
			AllVideosFragment.this.selectedCategory = category;

			View v = getView();
			if (v != null) {
				updateFilterButtons(v);
				updateTitle();
				requestVideos(v);
			}
		}
	}

	/**
	 * Uses the index rather than the passed string, because the popup shows timeLabels while the
	 * fetch needs the matching entry of timeValues.
	 */
	private class TimeFilterListener implements DropdownPopup.SelectionListener {
		@Override
		public void onOptionSelected(int index, String gp) {
			View v = getView();
			AllVideosFragment.this.selectedTime = timeValues.get(index);
			AllVideosFragment.this.timeLabel = timeLabels.get(index);

			if (v != null) {
				updateFilterButtons(v);
				updateTitle();
				requestVideos(v);
			}
		}
	}

	/**
	 * On failure, error handling is left to ErrorHandlingCallback with the two strings passed to
	 * it. The spinner is hidden in both outcomes, but only while the view still exists.
	 */
	private class AllVideosCallback extends ErrorHandlingCallback {
		public AllVideosCallback(Activity activity) {
			super(activity, "videos/all", "AllVideos");
		}

		@Override
		public void onComplete(boolean success, Throwable error, Object response) {
			View v = AllVideosFragment.this.getView();

			if (v != null) {
				if (success) {
					AllVideosFragment.this.loadVideos();
				} else {
					super.onComplete(success, error, response);
				}

				v.findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
			}
		}
	}
}
