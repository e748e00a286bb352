/*
 * Loads the favourites from VideoPassModel and shows them in a list. onCreateView shows the
 * spinner and starts the fetch; LikesLoadCallback draws the list through showLikes on success.
 * Rows get this fragment as their removal listener, so a removal runs removeFavorite, then
 * LikeRemovedCallback fetches again and the list is drawn anew. Failures of either request go to
 * ErrorHandlingCallback's default handling.
 */
package com.sybelia.videopass;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sybelia.videopass.data.VideoDetail;
import com.sybelia.videopass.view.HotFixRecyclerView;

import java.util.ArrayList;

/**
 * The user's favourites. Removing one asks first (the rows' confirmUnlike path), then removes it
 * on the server and reloads the list.
 */
public class MyLikesFragment extends Fragment implements VideoViewHolder.OnFavoriteRemovedListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View result = inflater.inflate(R.layout.fragment_my_likes, container, false);
        HotFixRecyclerView listView = (HotFixRecyclerView) result.findViewById(R.id.events_list);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Until the first answer, only the spinner is shown.
        result.findViewById(R.id.no_videos_found).setVisibility(View.GONE);
        result.findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);
        VideoPassModel.getInstance().fetchFavorites(getActivity(), new LikesLoadCallback(getActivity()));
        return result;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Shown again, the section loads the list anew: a video may have been liked elsewhere.
        if (!hidden) {
            VideoPassModel.getInstance().fetchFavorites(getActivity(), new LikesLoadCallback(getActivity()));
        }
    }

    /**
     * Called by the rows through the listener given to FavoriteVideoAdapter in showLikes.
     */
    @Override
    public void onFavoriteRemoved(int videoId) {
        VideoPassModel.getInstance().removeFavorite(getActivity(), videoId, new LikeRemovedCallback(getActivity()));
    }

    private void showLikes() {
        View rootView = getView();
        // Callbacks can complete after the view is destroyed; nothing is drawn then.
        if (rootView == null) {
            return;
        }
        ArrayList<VideoDetail> favorites = VideoPassModel.getInstance().getFavorites();
        // A null list and an empty list are treated alike: the empty message is shown and the
        // adapter is cleared, so no old rows stay.
        boolean empty = favorites == null || favorites.isEmpty();
        rootView.findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
        rootView.findViewById(R.id.no_videos_found).setVisibility(empty ? View.VISIBLE : View.GONE);
        ((HotFixRecyclerView) rootView.findViewById(R.id.events_list)).setAdapter(
                empty ? null : new FavoriteVideoAdapter(favorites, R.layout.list_item_video_info, this));
    }

    private class LikesLoadCallback extends ErrorHandlingCallback {
        LikesLoadCallback(Activity activity) {
            super(activity, "favorites/list", "MyLikes");
        }

        @Override
        public void onComplete(boolean success, Throwable error, Object result) {
            if (success) {
                showLikes();
            } else {
                super.onComplete(success, error, result);
            }
        }
    }

    private class LikeRemovedCallback extends ErrorHandlingCallback {
        LikeRemovedCallback(Activity activity) {
            super(activity, "favorites/remove", "MyLikes");
        }

        @Override
        public void onComplete(boolean success, Throwable error, Object result) {
            if (success) {
                // context is the field inherited from ErrorHandlingCallback; the cast relies on it
                // being the Activity given to the constructor. The new fetch goes through
                // LikesLoadCallback, so the list is redrawn from the server's answer.
                VideoPassModel.getInstance().fetchFavorites(context, new LikesLoadCallback((Activity) context));
            } else {
                super.onComplete(success, error, result);
            }
        }
    }
}
