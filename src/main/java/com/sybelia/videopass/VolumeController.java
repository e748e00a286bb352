/*
 * Combines a main volume with per-view volumes and mute flags into one player volume for each
 * HlsVideoView. Volumes are 0 to 100 percents, and a view's player volume is viewVolume/100 ×
 * mainVolume/100, or 0 when the view or the main volume is muted. Each setter updates the stored
 * state and pushes the new value to the affected views at once.
 */
package com.sybelia.videopass;

import com.sybelia.videopass.hlsdecoder.view.HlsVideoView;

import java.util.HashMap;
import java.util.Map;

public class VolumeController {

    /**
     * Per-view volume percent, 100 by default once a view is registered; registered views also
     * have an entry in viewMutes.
     */
    private HashMap<HlsVideoView, Integer> viewVolumes;
    private HashMap<HlsVideoView, Boolean> viewMutes;

    private int mainVolume;
    private boolean mainMuted;

    public VolumeController() {
        viewVolumes = new HashMap<>();
        viewMutes = new HashMap<>();
        mainVolume = 100;
        mainMuted = false;
    }

    /**
     * Recomputes every unmuted view from its own percent; for example, a view at 50 with main at
     * 80 gets 0.5 × 0.8 = 0.4. Setting 0 also sets mainMuted.
     */
    public void setMainVolume(int value) {
        mainVolume = value;
        mainMuted = (mainVolume == 0);

        for (Map.Entry<HlsVideoView, Integer> entry : viewVolumes.entrySet()) {
            HlsVideoView view = entry.getKey();
            // Views muted on their own are skipped and keep their silence.
            if (!viewMutes.get(view)) {
                float volume = (entry.getValue() / (float) (100) * mainVolume / (float) 100);
                view.setVolume(volume);
                TagLogger.logWarning("changeMainVolume", "Volume: " + volume);
            }
        }
    }

    /**
     * Adds defaults only for missing entries, so registering a view again keeps its current volume
     * and mute state.
     */
    public void registerView(HlsVideoView view) {
        if(!viewVolumes.containsKey(view)) {
            viewVolumes.put(view, 100);
        }

        if(!viewMutes.containsKey(view)) {
            viewMutes.put(view, false);
        }
    }

    /**
     * Stores the percent and sets the view's mute flag to whether it is 0, so a nonzero volume
     * also unmutes the view.
     */
    public void setViewVolume(HlsVideoView view, int value) {
        viewVolumes.put(view, value);
        if (value == 0) {
            viewMutes.put(view, true);
        } else {
            viewMutes.put(view, false);
        }
        // A muted main volume keeps every view silent.
        float volume = mainMuted ? 0 : (value / (float) (100) * mainVolume / (float) 100);
        view.setVolume(volume);
        TagLogger.logWarning("changeViewVolume", "Volume: " + volume);
    }

    /**
     * Reads the stored percent, so the view needs an entry in viewVolumes from registerView or
     * setViewVolume first; the result is 0 if either this view or the main volume is muted.
     */
    public void setViewMute(HlsVideoView view, boolean muted) {
        viewMutes.put(view, muted);

        float volume = viewVolumes.get(view);
        volume = (muted || mainMuted ? 0 : volume) / (float) (100) * mainVolume / (float) 100;
        view.setVolume(volume);
        TagLogger.logWarning("setViewMute", "Volume: " + volume);
    }

    /**
     * Muting leaves mainVolume unchanged, so unmuting can restore the earlier mix.
     */
    public void setMainMute(boolean muted) {
        mainMuted = muted;
        if (muted) {
            //silence the views that are not muted on their own
            for (Map.Entry<HlsVideoView, Integer> entry : viewVolumes.entrySet()) {
                HlsVideoView view = entry.getKey();

                if (!viewMutes.get(view)) {
                    view.setVolume(0);
                    TagLogger.logWarning("setMainViewMute", "Volume: 0");
                }
            }
        } else {
            // Recomputes all views from the kept mainVolume; if that value is 0, setMainVolume
            // sets mainMuted back to true.
            setMainVolume(mainVolume);
        }
    }
}
