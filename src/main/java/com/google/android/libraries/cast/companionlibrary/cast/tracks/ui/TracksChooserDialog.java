package com.google.android.libraries.cast.companionlibrary.cast.b.a;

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

import com.google.android.gms.cast.c;
import com.google.android.gms.cast.g;
import com.google.android.libraries.cast.companionlibrary.R;
import com.google.android.libraries.cast.companionlibrary.a.d;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog fragment with two tabs of single-choice lists. The first tab lists entries whose b() is
 * 1, after a leading "None" row. The second lists entries whose b() is 2.
 */
public class a extends DialogFragment {

    private b am;
    private b an;
    private c al;
    private VideoCastManager aj;
    private long[] ak = null;
    private List<g> ao = new ArrayList<>();
    private List<g> ap = new ArrayList<>();
    private int aq = 0;
    private int ar = -1;

    // builds the "None" entry shown first in the text tracks list
    private g P() {
        // Built with -1. The OK handler leaves out a text selection whose a() is -1, so this row
        // never reaches aj.a().
        return new g.a(-1L, 1).b(getString(R.string.ccl_none)).a(2).a("").a();
    }

    /**
     * Rebuilds both lists and their preselected positions from al.f() and the ids in ak. Both
     * lists are cleared first, so a second call does not duplicate rows. If no id in ak matches,
     * text stays at 0 ("None") and audio at -1 (nothing checked).
     */
    private void Q() {
        List<g> tracks = al.f();
        ap.clear();
        ao.clear();
        // Add "None" track to the text track
        ao.add(P());
        aq = 0;
        ar = -1;

        if (tracks != null) {
            // Positions count within each list, not within al.f(). For entries [text, audio, text]
            // where ak matches the second text entry, aq is 2 and the audio position counter
            // reaches 1.
            int textTrackInd = 1; // position 0 is for "None" track
            int audioTrackInd = 0;
            for (g track : tracks) {
                switch (track.b()) {
                    case 1: // text track
                        ao.add(track);
                        if (ak != null) {
                            // Every id in ak is compared, so when several entries match, the last
                            // matching one in al.f() order is preselected.
                            for (long id : ak) {
                                if (id == track.a()) {
                                    aq = textTrackInd;
                                }
                            }
                        }
                        textTrackInd++;
                        break;
                    case 2: // audio track
                        ap.add(track);
                        if (ak != null) {
                            for (long id : ak) {
                                if (id == track.a()) {
                                    ar = audioTrackInd;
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
    public static a a(c mediaInfo) {
        a dialog = new a();
        Bundle args = new Bundle();
        args.putBundle("media", d.a(mediaInfo));
        dialog.setArguments(args);
        return dialog;
    }

    private void a(View v) {
        ListView listView1 = (ListView) v.findViewById(R.id.listview1);
        ListView listView2 = (ListView) v.findViewById(R.id.listview2);
        TextView textMessage = (TextView) v.findViewById(R.id.text_empty_message);
        TextView audioMessage = (TextView) v.findViewById(R.id.audio_empty_message);

        // Q() must run before the adapters are built, because b copies the list and the position
        // when it is constructed. Later changes to ao or ap do not reach the rows.
        Q();
        am = new b(getActivity(), R.layout.tracks_row_layout, ao, aq);
        an = new b(getActivity(), R.layout.tracks_row_layout, ap, ar);

        listView1.setAdapter(am);
        listView2.setAdapter(an);

        TabHost tabHost = (TabHost)v.findViewById(R.id.tabhost);
        // setup() is required before addTab when the TabHost is taken from an inflated layout.
        tabHost.setup();

        TabHost.TabSpec spec = tabHost.newTabSpec("tab1");
        if (ao != null && !ao.isEmpty()) {
            textMessage.setVisibility(View.INVISIBLE);
            spec.setContent(R.id.listview1);
        } else {
            listView1.setVisibility(View.INVISIBLE);
            spec.setContent(R.id.text_empty_message);
        }
        spec.setIndicator(getString(R.string.ccl_caption_subtitles));
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("tab2");
        if (ap != null && !ap.isEmpty()) {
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
        al = d.a(args.getBundle("media"));
        aj = VideoCastManager.A();
        // ak is read once here, so the preselection in Q() reflects the ids known when the
        // fragment was created.
        ak = aj.aa();
        List<g> tracks = al.f();
        // With a null or empty list, a message is shown and dismiss() is called before the dialog is
        // built.
        if ( tracks == null || tracks.isEmpty()) {
            d.a(getActivity(), R.string.ccl_caption_no_tracks_available);
            dismiss();
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.custom_tracks_dialog_layout, null);
        a(v);

        builder.setView(v)
                .setPositiveButton(getString(R.string.ccl_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        List<g> selectedTracks = new ArrayList<>();
                        g selectedTextTrack = am.a();
                        // am.a() is not null here. The text adapter starts at position aq (0 or
                        // above), and row clicks only set row positions.
                        if (selectedTextTrack.a() != -1) {
                            selectedTracks.add(selectedTextTrack);
                        }
                        g selectedAudioTrack = an.a();
                        // The audio adapter starts at -1 when no id matched, so an.a() is null
                        // until a row is tapped.
                        if (selectedAudioTrack != null)
                            selectedTracks.add(selectedAudioTrack);
                        // Choosing "None" with no audio row checked passes an empty list.
                        aj.a(selectedTracks);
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
