package com.google.android.libraries.cast.companionlibrary.cast.tracks.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.libraries.cast.companionlibrary.R;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog fragment with two tabs of single-choice lists. The first tab lists the text tracks, after
 * a leading "None" row. The second lists the audio tracks.
 */
public class TracksChooserDialog extends DialogFragment {

    private TracksListAdapter textAdapter;
    private TracksListAdapter audioAdapter;
    private MediaInfo mediaInfo;
    private VideoCastManager castManager;
    private long[] activeTracks = null;
    private List<MediaTrack> textTracks = new ArrayList<>();
    private List<MediaTrack> audioTracks = new ArrayList<>();
    private int selectedTextPosition = 0;
    private int selectedAudioPosition = -1;

    // builds the "None" entry shown first in the text tracks list
    private MediaTrack buildNoneTrack() {
        // Built with -1. The OK handler leaves out a text selection whose id is -1, so this row
        // never reaches notifyTracksSelectedListeners().
        return new MediaTrack.Builder(-1L, 1).setName(getString(R.string.ccl_none)).setSubtype(2).setContentId("").build();
    }

    /**
     * Rebuilds both lists and their preselected positions from the media's tracks and the active
     * ids. Both lists are cleared first, so a second call does not duplicate rows. If no active id
     * matches, text stays at 0 ("None") and audio at -1 (nothing checked).
     */
    private void partitionTracks() {
        List<MediaTrack> tracks = mediaInfo.getMediaTracks();
        audioTracks.clear();
        textTracks.clear();
        // Add "None" track to the text track
        textTracks.add(buildNoneTrack());
        selectedTextPosition = 0;
        selectedAudioPosition = -1;

        if (tracks != null) {
            // Positions count within each list, not within the media's tracks. For entries [text,
            // audio, text] where an active id matches the second text entry, selectedTextPosition
            // is 2 and the audio position counter reaches 1.
            int textTrackInd = 1; // position 0 is for "None" track
            int audioTrackInd = 0;
            for (MediaTrack track : tracks) {
                switch (track.getType()) {
                    case 1: // text track
                        textTracks.add(track);
                        if (activeTracks != null) {
                            // Every active id is compared, so when several entries match, the last
                            // matching one in the media's order is preselected.
                            for (long id : activeTracks) {
                                if (id == track.getId()) {
                                    selectedTextPosition = textTrackInd;
                                }
                            }
                        }
                        textTrackInd++;
                        break;
                    case 2: // audio track
                        audioTracks.add(track);
                        if (activeTracks != null) {
                            for (long id : activeTracks) {
                                if (id == track.getId()) {
                                    selectedAudioPosition = audioTrackInd;
                                }
                            }
                        }
                        audioTrackInd++;
                        break;
                }
            }
        }
    }

    /**
     * The media goes into the arguments bundle, which Android keeps when the fragment is
     * recreated, and onCreate(Bundle) reads it back from there.
     */
    public static TracksChooserDialog newInstance(MediaInfo mediaInfo) {
        TracksChooserDialog dialog = new TracksChooserDialog();
        Bundle args = new Bundle();
        args.putBundle("media", Utils.mediaInfoToBundle(mediaInfo));
        dialog.setArguments(args);
        return dialog;
    }

    private void setUpView(View v) {
        ListView listView1 = (ListView) v.findViewById(R.id.listview1);
        ListView listView2 = (ListView) v.findViewById(R.id.listview2);
        TextView textMessage = (TextView) v.findViewById(R.id.text_empty_message);
        TextView audioMessage = (TextView) v.findViewById(R.id.audio_empty_message);

        // partitionTracks() must run before the adapters are built, because an adapter copies the
        // list and the position when it is constructed. Later changes to the lists do not reach
        // the rows.
        partitionTracks();
        textAdapter = new TracksListAdapter(getActivity(), R.layout.tracks_row_layout, textTracks, selectedTextPosition);
        audioAdapter = new TracksListAdapter(getActivity(), R.layout.tracks_row_layout, audioTracks, selectedAudioPosition);

        listView1.setAdapter(textAdapter);
        listView2.setAdapter(audioAdapter);

        TabHost tabHost = (TabHost)v.findViewById(R.id.tabhost);
        // setup() is required before addTab when the TabHost is taken from an inflated layout.
        tabHost.setup();

        TabHost.TabSpec spec = tabHost.newTabSpec("tab1");
        if (textTracks != null && !textTracks.isEmpty()) {
            textMessage.setVisibility(View.INVISIBLE);
            spec.setContent(R.id.listview1);
        } else {
            listView1.setVisibility(View.INVISIBLE);
            spec.setContent(R.id.text_empty_message);
        }
        spec.setIndicator(getString(R.string.ccl_caption_subtitles));
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("tab2");
        if (audioTracks != null && !audioTracks.isEmpty()) {
            audioMessage.setVisibility(View.INVISIBLE);
            spec.setContent(R.id.listview2);
        } else {
            listView2.setVisibility(View.INVISIBLE);
            spec.setContent(R.id.audio_empty_message);
        }
        spec.setIndicator(getString(R.string.ccl_caption_audio));
        tabHost.addTab(spec);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        Bundle args = getArguments();
        mediaInfo = Utils.bundleToMediaInfo(args.getBundle("media"));
        castManager = VideoCastManager.getInstance();
        // The active ids are read once here, so the preselection in partitionTracks() reflects
        // the ids known when the fragment was created.
        activeTracks = castManager.getActiveTrackIds();
        List<MediaTrack> tracks = mediaInfo.getMediaTracks();
        // With a null or empty list, a message is shown and dismiss() is called before the dialog is
        // built.
        if ( tracks == null || tracks.isEmpty()) {
            Utils.showToast(getActivity(), R.string.ccl_caption_no_tracks_available);
            dismiss();
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.custom_tracks_dialog_layout, null);
        setUpView(v);

        builder.setView(v)
                .setPositiveButton(getString(R.string.ccl_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        List<MediaTrack> selectedTracks = new ArrayList<>();
                        MediaTrack selectedTextTrack = textAdapter.getSelectedTrack();
                        // The text track is not null here. The text adapter starts at
                        // selectedTextPosition (0 or above), and row clicks only set row positions.
                        if (selectedTextTrack.getId() != -1) {
                            selectedTracks.add(selectedTextTrack);
                        }
                        MediaTrack selectedAudioTrack = audioAdapter.getSelectedTrack();
                        // The audio adapter starts at -1 when no id matched, so its track is null
                        // until a row is tapped.
                        if (selectedAudioTrack != null)
                            selectedTracks.add(selectedAudioTrack);
                        // Choosing "None" with no audio row checked passes an empty list.
                        castManager.notifyTracksSelectedListeners(selectedTracks);
                        getDialog().cancel();
                    }
                })
                .setNegativeButton(R.string.ccl_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        getDialog().cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        getDialog().cancel();
                    }
                });
        return builder.create();
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
