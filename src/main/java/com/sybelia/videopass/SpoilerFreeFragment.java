/*
 * onCreateView shows the spinner and starts fetchNoSpoilerVideos on the model;
 * NoSpoilerLoadCallback calls showVideos on success, which reads the model's nested SparseArray
 * and sets an adapter with one card per outer entry. Failures go to ErrorHandlingCallback's
 * default handling and leave the list as it was.
 */
package com.sybelia.videopass;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sybelia.videopass.data.VideoDetail;
import com.sybelia.videopass.view.HotFixRecyclerView;

import java.util.ArrayList;

/**
 * The no-spoiler videos, one grand prix card (SessionsCardHolder) each, with their videos by day.
 */
public class SpoilerFreeFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View result = inflater.inflate(R.layout.fragment_spoiler_free, container, false);
        HotFixRecyclerView listView = (HotFixRecyclerView) result.findViewById(R.id.events_list);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Until the answer, only the spinner is shown.
        result.findViewById(R.id.no_videos_found).setVisibility(View.GONE);
        result.findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);
        VideoPassModel.getInstance().fetchNoSpoilerVideos(getActivity(), new NoSpoilerLoadCallback(getActivity()));
        return result;
    }

    private void showVideos() {
        View rootView = getView();
        // The callback can complete after the view is destroyed; nothing is drawn then.
        if (rootView == null) {
            return;
        }
        final SparseArray<SparseArray<ArrayList<VideoDetail>>> videos = VideoPassModel.getInstance().getVideosByYear();
        // A null array or one with no entries shows the empty message and clears the adapter.
        boolean empty = videos == null || videos.size() == 0;
        rootView.findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
        rootView.findViewById(R.id.no_videos_found).setVisibility(empty ? View.VISIBLE : View.GONE);
        ((HotFixRecyclerView) rootView.findViewById(R.id.events_list)).setAdapter(empty ? null : new RecyclerView.Adapter() {
            @Override
            public int getItemCount() {
                // One card per outer entry: two entries give two cards.
                return videos.size();
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Every card inflates layout_gp_sessions_card into a SessionsCardHolder; there is
                // a single view type.
                return new SessionsCardHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_gp_sessions_card, parent, false));
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((SessionsCardHolder) holder).bind(videos, position);
            }
        });
    }

    private class NoSpoilerLoadCallback extends ErrorHandlingCallback {
        NoSpoilerLoadCallback(Activity activity) {
            super(activity, "videos/no_spoiler", "SpoilerFree");
        }

        @Override
        public void onComplete(boolean success, Throwable error, Object result) {
            if (success) {
                showVideos();
            } else {
                super.onComplete(success, error, result);
            }
        }
    }
}
