/*
 * Keeps several HlsVideoView players at the same playback position. The first view in the list is
 * the reference for position, duration and relative seeks, and it alone gets the listener that
 * asks the VideoListRefresher to refresh at the end of playback. Counted seeks are applied to
 * every view and tallied in pendingSeeks; each seek completion lowers the tally, and when it
 * reaches zero on a paused view the other views are started, otherwise the paused view is held.
 * Player errors are sent to the model as a JSON debug report, and once every registered view has
 * failed, the CdnErrorListener is called.
 */
package com.sybelia.videopass;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;

import com.sybelia.videopass.hlsdecoder.view.HlsVideoView;
import com.sybelia.videopass.hlsdecoder.view.OnVideoPreparedListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoSyncController {

    private static final String TAG = VideoSyncController.class.getSimpleName();
    private final Activity activity;
    /**
     * Order matters: index 0 is the reference view whose position and duration the other methods
     * read.
     */
    private ArrayList<HlsVideoView> views;

    private VideoListRefresher mainController;

    /**
     * Number of seeks issued by seekTo, rewind and fastForward that have not yet reported
     * completion; shared by all views' SeekCompleteListeners.
     */
    private int pendingSeeks;

    /**
     * Position used by syncView when the reference view is the only view and has nothing to copy.
     */
    private int fallbackPosition;

    /**
     * Distinct views that reported an error since the last CDN error; compared against
     * views.size() to decide when every view has failed.
     */
    private ArrayList<HlsVideoView> errorViews = new ArrayList<>();

    private CdnErrorListener cdnErrorListener;

    public VideoSyncController(Activity activity, VideoListRefresher mainController, CdnErrorListener cdnErrorListener) {
        this.cdnErrorListener = cdnErrorListener;
        this.views = new ArrayList<>();
        this.activity = activity;
        this.mainController = mainController;
        pendingSeeks = 0;
        fallbackPosition = 0;
    }

    private void triggerCdnError() {
        TagLogger.logWarning(TAG, "triggerCdnError");
        cdnErrorListener.onCdnError();
    }

    /**
     * Reads the reference view; with no views registered, get(0) throws.
     */
    public int getDuration() {
        return this.views.get(0).getDuration();
    }

    /**
     * Each view's seek adds one to pendingSeeks, so with three views one call adds three.
     */
    public void seekTo(int position) {
        for (HlsVideoView view : views) {
            view.seekTo(position);
            pendingSeeks++;
        }
    }

    /**
     * Registers a view once; adding the same view again changes nothing.
     */
    public void addView(HlsVideoView view) {
        if (!views.contains(view)) {
            view.setOnErrorListener(new ViewErrorListener(view));
            // Without a media player yet, the seek listener cannot be attached, so it is chained
            // onto the prepared listener and attached when the player is ready, keeping the view's
            // existing prepared listener running after it.
            if (view.getMediaPlayer() != null) {
                view.getMediaPlayer().setOnSeekCompleteListener(new SeekCompleteListener(view));
            } else {
                view.setOnVideoPreparedListener(new PreparedListenerChain(new SeekCompleteListener(view), view.getOnVideoPreparedListener()));
            }

            // Only the view that becomes index 0 gets the completion listener, so only the
            // reference view's end of playback triggers a refresh.
            if (views.size() == 0) {
                view.setOnCompletionListener(new CompletionListener());
            }
            views.add(view);
        }
    }

    public int getViewCount() {
        return views.size();
    }

    public void setFallbackPosition(int position) {
        this.fallbackPosition = position;
    }

    /**
     * Detaches this controller's listeners and drops the view from both lists; a view that is not
     * registered changes nothing here apart from being dropped from errorViews.
     */
    public void removeView(HlsVideoView view) {
        if (views.contains(view)) {
            if (view.getMediaPlayer() != null) {
                view.getMediaPlayer().setOnSeekCompleteListener(null);
            } else {
                // Wraps the current prepared listener with a null seek listener, so a player
                // prepared later gets its seek listener cleared while the earlier prepared
                // listeners still run.
                view.setOnVideoPreparedListener(new PreparedListenerChain(null, view.getOnVideoPreparedListener()));
            }
            view.setOnErrorListener(null);
            views.remove(view);
        }

        // Keeps errorViews a subset of views, so a removed view's old error cannot count toward a
        // later CDN error.
        if (errorViews.contains(view)) {
            errorViews.remove(view);
        }
    }

    /**
     * Jumps all views to 10 s before the reference view's position; for example, at 65 000 ms
     * every view seeks to 55 000 ms.
     */
    public void rewind() {
        int seekPos = views.get(0).getCurrentPosition() - (10 * 1000);
        for (HlsVideoView view : views) {
            view.seekTo(seekPos);
            pendingSeeks++;
        }
    }

	/**
	 * Moves all views without adding to pendingSeeks.
	 */
	public void setSeekPosition(int position) {
        TagLogger.logWarning(TAG, "setSeekPos = " + position);
        for (HlsVideoView view : views) {
            view.seekTo(position);
        }
    }

    /**
     * Aligns one view with the others: a non-reference view copies the reference view's position,
     * and the reference view copies the second view or, when alone, fallbackPosition.
     */
    public void syncView(HlsVideoView view) {
        //sync seek to the main one
        if (views.get(0) == view) {
            //if I'm the main one and there are other views, seek to one of them
            if (views.size() > 1) {
                view.seekTo(views.get(1).getCurrentPosition());
            } else {
                view.seekTo(fallbackPosition);
            }
        } else {
            view.seekTo(views.get(0).getCurrentPosition());
        }
    }

    /**
     * Jumps all views to 10 s past the reference view's position, counting one pending seek per
     * view like rewind.
     */
    public void fastForward() {
        int seekPos = views.get(0).getCurrentPosition() + (10 * 1000);
        for (HlsVideoView view : views) {
            view.seekTo(seekPos);
            pendingSeeks++;
        }
    }

    public void pauseAll() {
        for (HlsVideoView view : views) {
            view.pause();
        }
    }

    public void startAll() {
        for (HlsVideoView view : views) {
            view.start();
        }
    }

    //Listener for when a Media Item reaches the end
    private class CompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Registered only on the reference view, so one finished stream triggers one refresh.
            mainController.refresh();
        }
    }

    /**
     * Returns 0 when there are no views, where getDuration would throw.
     */
    public int getCurrentPosition() {
        if (views != null && views.size() > 0)
            return views.get(0).getCurrentPosition();

        return 0;
    }

    interface CdnErrorListener {
        void onCdnError();
    }

    /**
     * Records one view's player error and decides whether it completes an all-views failure.
     */
    private class ViewErrorListener implements MediaPlayer.OnErrorListener {

        private final HlsVideoView errorView;

        public ViewErrorListener(HlsVideoView errorView) {
            this.errorView = errorView;
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.d("Error", "Error happened!");

            // Any failure while building or sending the report is ignored, so the error counting
            // below always runs.
            try {
                JSONObject body = new JSONObject();
                body.put("info", "Video player error");

                body.put("viewId", errorView.getResources().getResourceEntryName(errorView.getId()));


                body.put("viewsActive", views.size());
                JSONArray viewsInfo = new JSONArray();

                for (HlsVideoView view : views) {
                    JSONObject viewInfo = new JSONObject();
                    viewInfo.put("viewId", view.getResources().getResourceEntryName(view.getId()));
                    // isPlaying can throw when the player is in a bad state, so the exception's
                    // name is recorded in place of the value.
                    try {
                        viewInfo.put("isPlaying", view.isPlaying());
                    } catch (IllegalStateException e) {
                        viewInfo.put("isPlaying", "IllegalStateException");
                    }
                    viewInfo.put("CurrentPosition", view.getCurrentPosition());
                    viewInfo.put("Duration", view.getDuration());

                    // Width and height come from the player that reported the error, so every
                    // entry in viewsInfo repeats the same two values.
                    viewInfo.put("VideoWidth", mp.getVideoWidth());
                    viewInfo.put("VideoHeight", mp.getVideoHeight());


                    // MediaPlayer.getTrackInfo only exists from Android API 16 (Jelly Bean) on, so
                    // older devices leave out the Tracks field.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        try {
                            MediaPlayer.TrackInfo[] tracks = mp.getTrackInfo();
                            if (tracks != null) {
                                JSONArray tracksInfo = new JSONArray();
                                for (MediaPlayer.TrackInfo trackInfo : tracks) {
                                    tracksInfo.put(trackInfo.toString());
                                }
                                viewInfo.put("Tracks", tracksInfo);
                            } else {
                                viewInfo.put("Tracks", "is null");
                            }
                        } catch (IllegalStateException e) {
                            viewInfo.put("Tracks", "IllegalStateException");
                        } catch (Exception e) {
                            viewInfo.put("Tracks", "Exception: " + e.getMessage());
                        }
                    }

                    viewsInfo.put(viewInfo);
                }

                body.put("viewsInfo", viewsInfo);

                // The two common codes are stored by name; any other what or extra value is stored
                // as its raw integer.
                switch (what) {
                    case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                        body.put("ErrorWhat", "MEDIA_ERROR_UNKNOWN");
                        break;

                    case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                        body.put("ErrorWhat", "MEDIA_ERROR_SERVER_DIED");
                        break;

                    default:
                        body.put("ErrorWhat", what);
                        break;
                }

                switch (extra) {
                    case MediaPlayer.MEDIA_ERROR_IO:
                        body.put("ErrorExtra", "MEDIA_ERROR_IO");
                        break;

                    case MediaPlayer.MEDIA_ERROR_MALFORMED:
                        body.put("ErrorExtra", "MEDIA_ERROR_MALFORMED");
                        break;

                    case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                        body.put("ErrorExtra", "MEDIA_ERROR_TIMED_OUT");
                        break;

                    case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                        body.put("ErrorExtra", "MEDIA_ERROR_UNSUPPORTED");
                        break;
                    default:
                        body.put("ErrorExtra", extra);
                        break;
                }

                VideoPassModel.getInstance().sendDebugInfo(activity, body, null);
            } catch (Exception e) {
            }

            // A view that fails repeatedly counts once.
            if (!errorViews.contains(errorView))
                errorViews.add(errorView);

            // With 3 views, errors from 2 distinct views do nothing; the third reaches 3 >= 3,
            // calls the CDN error listener and clears the set for the next round.
            if (errorViews.size() >= views.size()) {
                triggerCdnError();
                errorViews.clear();
            }

            // Returning true marks the error as handled under the MediaPlayer.OnErrorListener
            // contract.
            return true;
        }
    }

    /**
     * Runs whenever a seek finishes on one view's player and uses the shared pendingSeeks count to
     * decide when the group may resume.
     */
    private class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {

        private HlsVideoView targetView;

        public SeekCompleteListener(HlsVideoView view) {
            this.targetView = view;
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            // Seeks that were never counted (setSeekPosition, syncView, a seek deferred to
            // prepare) complete too, so the counter stops at zero instead of drifting below it.
            pendingSeeks = Math.max(0, pendingSeeks - 1);
            // A view that is already playing only lowers the count; a paused view either releases
            // the others or stays paused.
            if (!targetView.isPlaying()) {
                //All my views are done seeking
                if (pendingSeeks == 0) {

                    //Start all my views (other than the seeker)
                    for (HlsVideoView view : views) {
                        if (view != targetView)
                            view.start();
                    }

                } else {
                    //pause my view to prevent bad buffering
                    targetView.pause();
                }
            }
        }
    }

    /**
     * Lets the controller set a player's seek listener at prepare time while still calling
     * whatever prepared listener the view had before.
     */
    private class PreparedListenerChain implements OnVideoPreparedListener {

        private OnVideoPreparedListener next;
        private MediaPlayer.OnSeekCompleteListener seekListener;

        public PreparedListenerChain(MediaPlayer.OnSeekCompleteListener listener, OnVideoPreparedListener next) {
            this.seekListener = listener;
            this.next = next;
        }

        @Override
        public void onVideoPrepared(MediaPlayer mediaPlayer) {
            // A null seekListener here clears the player's seek listener; this is how removeView
            // detaches from players that were not yet prepared.
            mediaPlayer.setOnSeekCompleteListener(seekListener);
            if (next != null) {
                next.onVideoPrepared(mediaPlayer);
            }
        }
    }
}
