/*
 * Runs full-screen playback of a live or on-demand event in up to six HLS video slots, which a
 * VideoSyncController keeps in step, with overlay panels for feeds, updates, the audio mixer,
 * settings and the choice of CDN platform. onCreate wires every control and asks the
 * VideoPassModel singleton for live or on-demand data. VideoResultListener then fills the feed
 * grid, resets the slots and starts slot 1_1, either at once or after the user picks a language.
 * Feeds dropped on a slot go through playVideoInSlot and layout toggles go through applyLayout;
 * both keep slotTitles in step, and slotTitles drives the volume rows and the feed grid's
 * selection. Timers poll progress, clips and live data and post their work to the UI thread;
 * stopAllPlayback cancels them, and a CDN error moves to the next platform and rebuilds everything
 * through reloadVideos.
 */
package com.sybelia.videopass;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnDragListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.fenlenex.imageandroidasynchttp.widget.AsyncImageView;
import com.commonsware.cwac.layouts.AspectLockedFrameLayout;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.sybelia.videopass.helper.YouboraHelper;
import com.sybelia.videopass.data.Content;
import com.sybelia.videopass.data.Platform;
import com.sybelia.videopass.data.PlatformConfig;
import com.sybelia.videopass.data.Playlist;
import com.sybelia.videopass.data.Stream;
import com.sybelia.videopass.hlsdecoder.view.HlsVideoView;
import com.sybelia.videopass.hlsdecoder.view.OnVideoPreparedListener;
import com.sybelia.videopass.videocast.CastingOnDeviceActivity;
import com.sybelia.videopass.videocast.VideoCastActivity;
import com.sybelia.videopass.view.HotFixRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Main activity to display the videos.
 * 
 */
public class VideoPlayerActivity extends VideoCastActivity implements VideoListRefresher, VideoSyncController.CdnErrorListener {
    
    private static final String TAG = VideoPlayerActivity.class.getSimpleName();
    
    /**
     * Static, so every instance shares one formatter. onCreate sets it to GMT so that a
     * millisecond position formats as elapsed time: 90000 ms shows as 00:01:30 and is not shifted
     * by the device's zone offset.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat( "HH:mm:ss", Locale.US );
    
    /**
     * Read once from the intent in onCreate. It chooses between the model's live and on-demand
     * data, whether clips and the live feed list are refreshed on timers, and whether a newly
     * filled slot is synced to the group's position.
     */
    private boolean isLive;
    
    /**
     * Shown in the header, passed to the cast media info in playStream and sent to the casting
     * screen in onCastConnected.
     */
    private String title;
    /**
     * When not null, playVideoInSlot and LiveUpdateListener take their streams from the playlist
     * with this title; when null, they take the first playlist's streams.
     */
    private String playlistTitle;
    /**
     * Maps slot index 0 to 5 (see layoutIndexOf) to the name of the feed playing there, or to null
     * for an empty slot. updateVolumeViews shows a volume row only for non-null entries, and
     * FeedAdapter receives the whole map to mark the selected feeds.
     */
    private SparseArray<String> slotTitles;
    /**
     * Position passed to seekTo on slot 1_1 when videos load, taken from the intent and 0 by
     * default. For on-demand, reloadVideos overwrites it with the current sync position so that a
     * platform switch resumes in place.
     */
    private int startTime;
    /**
     * A value of 0 hides the layout toggles, the mixer and the bottom bar. A value of 2 starts the
     * first language at once and waits for a known duration before it draws the seek-bar tags.
     */
    private int playerType;
    
    /**
     * Returned by shouldPlayLocally. refresh sets it to true, and a remote status in state 2 sets
     * it back to false.
     */
    private boolean localPlayback;
    private SeekBar seekBar;
    private TextView timeText;
    /**
     * One-shot timer that hides the floating controls 30 s after the last interaction.
     * resetHideTimer replaces it and cancelHideTimer clears it to null.
     */
    private Timer hideTimer;
    /**
     * True while a finger is dragging the seek bar. ProgressTask skips its updates during that
     * time, so the thumb is not pulled back under the user.
     */
    private boolean seeking;   
    
    /**
     * Created by showVideoFeeds. applyLayout, playVideoInSlot and LiveUpdateListener all call it,
     * so they depend on a successful video response having arrived first.
     */
    private FeedAdapter feedAdapter;
    
    private VolumeController volumeController;
    
    /**
     * Created on the first successful clips response and used afterwards by refreshUpdates, which
     * needs it to be set.
     */
    private UpdatesAdapter updatesAdapter;
    /**
     * Holds the group of video views that play, pause and seek together. Slots join it with
     * addView and leave it with removeView, and its position and duration drive the seek bar and
     * the time label.
     */
    private VideoSyncController syncController;
    
    /**
     * Runs ProgressTask every 500 ms. stopAllPlayback cancels it and sets it to null, and
     * startProgressTimer puts a new one in its place.
     */
    private Timer progressTimer;
    /**
     * Live only: fetches the stream data every 60 s. It is created once in VideoResultListener
     * while the field is null.
     */
    private Timer liveNoAuthTimer;
    /**
     * Live only: refetches the full live data every 15 minutes. The null guard in
     * VideoResultListener keeps a second one from starting.
     */
    private Timer liveRefreshTimer;
    /**
     * Live only: refetches clips every 60 s. ClipsUpdateListener creates it.
     */
    private Timer clipsTimer;
    
    /**
     * Set by DurationWaitListener once slot 1_1 reports a duration. Until then refreshUpdates does
     * not draw seek-bar tags, because their margins are divided by the duration.
     */
    private boolean tagsReady;
    
    /**
     * Replaced with the config's list by updatePlatformsOnVideoUpdate. It starts empty, so
     * updatePlatformsList adds no buttons before the first response.
     */
    List<Platform> platforms;
    /**
     * Null until the first response. getLanguages uses it to pick the streams, so changing it
     * changes what every slot can play.
     */
    private Platform currentPlatform;
    
    /**
     * Sets defaults before onCreate runs. The Timer made here is cancelled at once and replaced by
     * startProgressTimer in onCreate, so progressTimer is not null from construction until
     * stopAllPlayback runs.
     */
    public VideoPlayerActivity() {
        this.liveRefreshTimer = null;
        this.liveNoAuthTimer = null;
        this.clipsTimer = null;
        this.tagsReady = false;
        this.updatesAdapter = null;
        this.progressTimer = new Timer();
        this.localPlayback = false;
        this.seeking = false;
        this.platforms = new ArrayList<>();
        }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the platform rejects window features requested
        // after the content is added. Together with the fullscreen flag and low-profile system UI,
        // it gives the video the whole screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        
        setContentView(R.layout.activity_video_player);
        
        //Force landscape mode while in the video player
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Initialised here, before playStream creates the first YouboraHelper session for a
        // stream.
        YouboraHelper.initPlugin(this);
        
        // Language chooser list. VideoResultListener gives it an adapter only for multi-language
        // videos.
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.lang_chooser);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The preview and its play button stay hidden unless VideoResultListener takes the
        // multi-language path.
        findViewById(R.id.preview_play_layout).setVisibility( View.GONE );
        
        ((ToggleButton)findViewById(R.id.updates_button)).setOnCheckedChangeListener(new UpdatesToggleListener());
        
        ((ToggleButton)findViewById(R.id.highlights_button)).setOnCheckedChangeListener(new HighlightsToggleListener());
        
        ((ToggleButton)findViewById(R.id.view_button)).setOnCheckedChangeListener(new ViewsToggleListener());
        
        ((ToggleButton)findViewById(R.id.cameras_button)).setOnCheckedChangeListener(new CamerasToggleListener());
        
        // While casting, the overlay covers the slots, so a feed dropped on it goes to slot 1_1.
        // playStream then loads that stream on the cast device, because remote playback is active.
        findViewById(R.id.casting_overlay).setOnDragListener(new DragListener(
                                                            R.id.video_view_1_1,
                                                            R.id.text_view_1_1,
                                                            R.id.progress_bar_loading_video_1_1));
        
        ToggleButton toggleButton = (ToggleButton)findViewById(R.id.view_button);
        ColorStateList colorStates = getResources().getColorStateList(R.color.white_text);
        // getCompoundDrawables returns left, top, right and bottom, so index 2 is the right-hand
        // icon. Wrapping lets the white_text state list tint it for each button state, and the
        // wrapped drawable has to be set back on the button because wrap can return a different
        // object.
        Drawable wrappedDrawable = DrawableCompat.wrap(toggleButton.getCompoundDrawables()[2]);
        DrawableCompat.setTintList(wrappedDrawable, colorStates);
        toggleButton.setCompoundDrawablesWithIntrinsicBounds(null,
                                                            null,
                                                            wrappedDrawable,
                                                            null);
        // Layout changes are blocked during remote playback. onCastConnected and
        // onCastDisconnected switch this flag later.
        findViewById(R.id.view_button).setEnabled(!isRemotePlayback());
        
        ((ToggleButton)findViewById(R.id.mixer_button)).setOnCheckedChangeListener(new MixerToggleListener());
        
        // A tap on the dimmed popup container closes every popup; see PopupsDismissListener.
        findViewById(R.id.popups_container_layout).setOnClickListener(new PopupsDismissListener());
        // Every panel starts hidden, and only its toggle listener shows it.
        findViewById(R.id.highlights_button).setVisibility(View.GONE);
        findViewById(R.id.feeds_grid).setVisibility(View.GONE);
        findViewById(R.id.settings_popup).setVisibility(View.GONE);
        findViewById(R.id.popups_container_layout).setVisibility(View.GONE);
        findViewById(R.id.updates_list).setVisibility(View.GONE);
        findViewById(R.id.views_list).setVisibility(View.GONE);
        findViewById(R.id.mixer_menu_layout).setVisibility(View.GONE);
        
        HotFixRecyclerView feedsGrid = (HotFixRecyclerView) findViewById(R.id.feeds_grid);
        feedsGrid.setHasFixedSize(true);
        // The feed thumbnails scroll horizontally in a single row.
        feedsGrid.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        
        // Starts the 30 s countdown that hides the floating controls if the user does nothing.
        resetHideTimer();
        
        final LinearLayout topLayout = (LinearLayout)findViewById(R.id.bottom_layout);
        // Both video rows stay hidden until VideoResultListener shows top_layout. Only the
        // multi-row layouts show bottom_layout.
        topLayout.setVisibility(View.GONE);
        
        final LinearLayout bottomLayout = (LinearLayout)findViewById(R.id.top_layout);
        bottomLayout.setVisibility(View.GONE);
        
        // The activity is passed three times because it implements both VideoListRefresher and
        // VideoSyncController.CdnErrorListener, so refresh and onCdnError are called back here.
        syncController = new VideoSyncController(this, this, this);
        
        //Seek bar
        seekBar = (SeekBar)findViewById(R.id.video_seekbar);
        // Clears any touch listener, so the bar handles drags itself and reports them to
        // SeekListener.
        seekBar.setOnTouchListener(null);
        seekBar.setOnSeekBarChangeListener(new SeekListener());
        
        // Polling starts before any video exists. ProgressTask does nothing while the sync
        // controller has no views.
        startProgressTimer();
        
        timeText = (TextView)findViewById(R.id.time_text);
        
        volumeController = new VolumeController();
        
        SeekBar mainVolumeSeekBar = (SeekBar)findViewById(R.id.main_volume_seekbar);
        // The progress is set before the listener is attached, so the starting value does not
        // reach volumeController.
        mainVolumeSeekBar.setProgress(100);
        mainVolumeSeekBar.setOnSeekBarChangeListener(new MainVolumeSeekListener());
        
        SeekBar volumeSeekBar1 = (SeekBar)findViewById(R.id.volume_seekbar_1);
        volumeSeekBar1.setProgress(100);
        // Each of the six per-slot bars controls one video view and the mute toggle beside it.
        // Slot 1 pairs video_view_1_1 with volume_button_1, and so on down to video_view_2_small
        // with volume_button_6.
        volumeSeekBar1.setOnSeekBarChangeListener(new VolumeSeekListener((HlsVideoView)findViewById(R.id.video_view_1_1),
                                                                        (ToggleButton)findViewById(R.id.volume_button_1)));
        
        SeekBar volumeSeekBar2 = (SeekBar)findViewById(R.id.volume_seekbar_2);
        volumeSeekBar2.setProgress(100);
        volumeSeekBar2.setOnSeekBarChangeListener(new VolumeSeekListener((HlsVideoView)findViewById(R.id.video_view_1_2),
                                                                        (ToggleButton)findViewById(R.id.volume_button_2)));
        
        SeekBar volumeSeekBar3 = (SeekBar)findViewById(R.id.volume_seekbar_3);
        volumeSeekBar3.setProgress(100);
        volumeSeekBar3.setOnSeekBarChangeListener(new VolumeSeekListener((HlsVideoView)findViewById(R.id.video_view_2_1),
                                                                        (ToggleButton)findViewById(R.id.volume_button_3)));
        
        SeekBar volumeSeekBar4 = (SeekBar)findViewById(R.id.volume_seekbar_4);
        volumeSeekBar4.setProgress(100);
        volumeSeekBar4.setOnSeekBarChangeListener(new VolumeSeekListener((HlsVideoView)findViewById(R.id.video_view_2_2),
                                                                        (ToggleButton)findViewById(R.id.volume_button_4)));
        
        SeekBar volumeSeekBar5 = (SeekBar)findViewById(R.id.volume_seekbar_5);
        volumeSeekBar5.setProgress(100);
        volumeSeekBar5.setOnSeekBarChangeListener(new VolumeSeekListener((HlsVideoView)findViewById(R.id.video_view_2_3),
                                                                        (ToggleButton)findViewById(R.id.volume_button_5)));
        
        SeekBar volumeSeekBar6 = (SeekBar)findViewById(R.id.volume_seekbar_6);
        volumeSeekBar6.setProgress(100);
        volumeSeekBar6.setOnSeekBarChangeListener(new VolumeSeekListener((HlsVideoView)findViewById(R.id.video_view_2_small),
                                                                        (ToggleButton)findViewById(R.id.volume_button_6)));
        
        ToggleButton mainVolumeButton = (ToggleButton)findViewById(R.id.main_volume_button);
        // Checked means sound on, because the toggle listeners pass !isChecked as the mute flag.
        // Each toggle is checked before its listener is attached, so nothing is muted or unmuted
        // at startup.
        mainVolumeButton.setChecked(true);
        mainVolumeButton.setOnCheckedChangeListener(new MainVolumeToggleListener());
        
        ToggleButton volumeButton1 = (ToggleButton)findViewById(R.id.volume_button_1);
        volumeButton1.setChecked(true);
        volumeButton1.setOnCheckedChangeListener(new VolumeToggleListener((HlsVideoView)findViewById(R.id.video_view_1_1)));
        
        ToggleButton volumeButton2 = (ToggleButton)findViewById(R.id.volume_button_2);
        volumeButton2.setChecked(true);
        volumeButton2.setOnCheckedChangeListener(new VolumeToggleListener((HlsVideoView)findViewById(R.id.video_view_1_2)));
        
        ToggleButton volumeButton3 = (ToggleButton)findViewById(R.id.volume_button_3);
        volumeButton3.setChecked(true);
        volumeButton3.setOnCheckedChangeListener(new VolumeToggleListener((HlsVideoView)findViewById(R.id.video_view_2_1)));
        
        ToggleButton volumeButton4 = (ToggleButton)findViewById(R.id.volume_button_4);
        volumeButton4.setChecked(true);
        volumeButton4.setOnCheckedChangeListener(new VolumeToggleListener((HlsVideoView)findViewById(R.id.video_view_2_2)));
        
        ToggleButton volumeButton5 = (ToggleButton)findViewById(R.id.volume_button_5);
        volumeButton5.setChecked(true);
        volumeButton5.setOnCheckedChangeListener(new VolumeToggleListener((HlsVideoView)findViewById(R.id.video_view_2_3)));
        
        ToggleButton volumeButton6 = (ToggleButton)findViewById(R.id.volume_button_6);
        volumeButton6.setChecked(true);
        volumeButton6.setOnCheckedChangeListener(new VolumeToggleListener((HlsVideoView)findViewById(R.id.video_view_2_small)));
        
        // Tapping the video background shows or hides the floating controls; see
        // BackgroundClickListener.
        findViewById(R.id.background_layout).setOnClickListener(new BackgroundClickListener());
        
        findViewById(R.id.back_10_button).setOnClickListener(new BackSeekListener());
        
        findViewById(R.id.forward_10_button).setOnClickListener(new ForwardClickListener());
        
        ImageButton playButton = (ImageButton)findViewById(R.id.play_video_button);
        // Playback is expected to start on its own, so only the pause button shows at first.
        // updatePlayPauseButtons swaps the two buttons later.
        playButton.setVisibility(View.GONE);
        playButton.setOnClickListener(new PlayClickListener());
        
        ImageButton pauseButton = (ImageButton)findViewById(R.id.pause_video_button);
        pauseButton.setOnClickListener(new PauseClickListener());
        
        slotTitles = new SparseArray<>();
        
        // Missing extras fall back to on-demand, position 0 and player type 0.
        isLive = getIntent().getBooleanExtra(getString(R.string.IS_LIVE), false);        
        title = getIntent().getStringExtra(getString(R.string.VIDEO_PLAYER_TITLE));
        startTime = getIntent().getIntExtra(getString(R.string.VIDEO_PLAYER_TIME), 0);
        playerType  = getIntent().getIntExtra(getString(R.string.VIDEO_PLAYER_TYPE), 0);
        
        ToggleButton settingsButton = (ToggleButton)findViewById(R.id.settings_button);
        settingsButton.setOnCheckedChangeListener(new SettingsToggleListener());
        
        // The settings button and its separator appear only for live events.
        int settingsVisibility = isLive ? View.VISIBLE : View.GONE;
        settingsButton.setVisibility(settingsVisibility);
        findViewById(R.id.settings_button_separator).setVisibility(settingsVisibility);
        
        // Type 0 removes every layout toggle, the mixer and the bottom bar, which leaves only the
        // single-slot view.
        if(playerType == 0){
            findViewById(R.id.layout_1_toggle).setVisibility( View.GONE );
            findViewById(R.id.layout_2_same_toggle).setVisibility( View.GONE );
            findViewById(R.id.layout_2_toggle).setVisibility( View.GONE );
            findViewById(R.id.layout_3_toggle).setVisibility( View.GONE );
            findViewById(R.id.layout_4_same_toggle).setVisibility( View.GONE );
            findViewById(R.id.layout_4_toggle).setVisibility( View.GONE );
            findViewById(R.id.mixer_button).setVisibility( View.GONE );
            findViewById(R.id.mixer_separator).setVisibility( View.GONE );
            findViewById(R.id.video_player_bottombar).setVisibility( View.GONE );
        }
        
        //Hide layout controls if we are neither on a tablet nor on a large screen
        if( !AppUtils.isTablet(this) && !AppUtils.isLargeScreen(this) ){
            // The layout and mixer controls also disappear on small phones, whatever the player
            // type.
            findViewById(R.id.view_button).setVisibility( View.GONE );
            findViewById(R.id.view_button_separator).setVisibility( View.GONE );
            findViewById(R.id.mixer_button).setVisibility( View.GONE );
            findViewById(R.id.mixer_separator).setVisibility( View.GONE );
        }
        
        ((TextView)findViewById(R.id.video_player_title)).setText(title);
        
        // Hands the cast route button to the cast base class.
        initVideoCast((MediaRouteButton) findViewById(R.id.btn_video_cast_connect));
        
        // Live requests fetchLive and clips with id 0. On-demand uses VIDEO_UID (0 when it is
        // absent) for both the video and the clips request. Both responses return early if the
        // activity is already finishing.
        if(isLive){
            VideoPassModel.getInstance().fetchLive(this, new VideoResultListener(this));
            VideoPassModel.getInstance().fetchClip(this, 0, new ClipsUpdateListener(this));
        }
        else{
            int vodId = getIntent().getIntExtra(getString(R.string.VIDEO_UID), 0);
            VideoPassModel.getInstance().fetchDemand(this, vodId, new VideoResultListener(this));
            VideoPassModel.getInstance().fetchClip(this, getIntent().getIntExtra(getString(R.string.VIDEO_UID), 0), new ClipsUpdateListener(this));
        }
    }
    
    @Override
    public void onBackPressed(){
        // Timers and players are stopped before super finishes the activity, so no timer goes on
        // posting work to a closing screen.
        stopAllPlayback();
        super.onBackPressed();
    }
    
    /**
     * Cancels the three data timers and clears them to null, so the next successful load in
     * VideoResultListener or ClipsUpdateListener creates new ones. A cancelled Timer cannot
     * schedule again. Only slots that report playing are stopped, and their views stay registered
     * with the sync controller. The progress timer goes last; reloadVideos restarts it afterwards.
     */
    private void stopAllPlayback() {
        if(liveRefreshTimer != null){
            liveRefreshTimer.cancel();
            liveRefreshTimer = null;
        }
        
        if(clipsTimer != null){
            clipsTimer.cancel();
            clipsTimer = null;
        }
        
        if(liveNoAuthTimer != null){
            liveNoAuthTimer.cancel();
            liveNoAuthTimer = null;
        }
        
        HlsVideoView videoView11 = (HlsVideoView)findViewById(R.id.video_view_1_1);
        if(videoView11.isPlaying()){
            videoView11.stopPlayback();
        }
        
        HlsVideoView videoView12 = (HlsVideoView)findViewById(R.id.video_view_1_2);
        if(videoView12.isPlaying()){
            videoView12.stopPlayback();
        }
        
        HlsVideoView videoView21 = (HlsVideoView)findViewById(R.id.video_view_2_1);
        if(videoView21.isPlaying()){
            videoView21.stopPlayback();
        }
        
        HlsVideoView videoView22 = (HlsVideoView)findViewById(R.id.video_view_2_2);
        if(videoView22.isPlaying()){
            videoView22.stopPlayback();
        }
        
        HlsVideoView videoView23 = (HlsVideoView)findViewById(R.id.video_view_2_3);
        if(videoView23.isPlaying()){
            videoView23.stopPlayback();
        }
        
        HlsVideoView videoView2Small = (HlsVideoView)findViewById(R.id.video_view_2_small);
        if(videoView2Small.isPlaying()){
            videoView2Small.stopPlayback();
        }
        
        if(progressTimer != null){
            progressTimer.cancel();
            // Cleared to null, so the next startProgressTimer skips its cancel and simply builds a
            // new Timer.
            progressTimer = null;
        }
    }
    
    @Override
    protected void onDestroy(){
        stopAllPlayback();
        // Requests that belong to this activity are cancelled as well. Every listener also checks
        // isFinishing before it touches views.
        VideoPassModel.getInstance().cancelRequests(VideoPlayerActivity.this);
        
        super.onDestroy();
    }
    
    /**
     * cancel stops future runs and purge removes the cancelled tasks from the queue. The field is
     * not cleared, because startProgressTimer replaces it right after.
     */
    private void cancelProgressTimer(){
        if(progressTimer != null){
            progressTimer.cancel();
            progressTimer.purge();
        }
    }
    
    private void startProgressTimer(){
        cancelProgressTimer();
        
        // A cancelled Timer accepts no new tasks, so each start builds a fresh one. ProgressTask
        // first runs after 500 ms and then every 500 ms at a fixed rate.
        progressTimer = new Timer();
        progressTimer.scheduleAtFixedRate(new ProgressTask(), 500, 500);
    }
    
    @Override
    protected void onPause() {
        TagLogger.logWarning( TAG, "onPause() was called" );
        // Local views are paused only when not casting, so a cast session keeps playing on the
        // device while the app is in the background.
        if(!isRemotePlayback()){
            syncController.pauseAll();
        }
        
        super.onPause();
    }
    
    @Override
    protected void onRestart(){
        // Resumes the playback session that onStop ended.
        YouboraHelper.resumeSession();
        super.onRestart();
    }
    
    @Override
    protected void onResume() {
        TagLogger.logWarning(TAG, "onResume() was called" );
        if(!isRemotePlayback()){
            // Restarts the synced local views unless playback is remote. The cast route button
            // stays INVISIBLE, keeping its space in the bar, until isCastingActive reports true.
            syncController.startAll();
        }

        resumeCast();
        findViewById(R.id.btn_video_cast_connect).setVisibility( isCastingActive() ? View.VISIBLE : View.INVISIBLE);
        
        super.onResume();
    }
    
    @Override
    protected void onStop(){
        // Ends the session whenever the activity stops being visible. onRestart resumes it.
        YouboraHelper.stopSession();
        super.onStop();
    }

    @Override
    protected int getStartPosition(){
        // Gives the cast base class the sync controller's current position as the start position.
        return syncController.getCurrentPosition();
    }

    @Override
    protected void onCastConnected(){
        // Casting shows one stream, so this collapses to a single slot. That stops the other slots
        // and takes them out of sync before the overlay covers slot 1_1.
        applyLayout( VideoLayoutMode.LAYOUT_1_VIDEO );
        findViewById(R.id.casting_overlay).setVisibility( View.VISIBLE );
        findViewById(R.id.view_button).setEnabled(false);
        // The casting screen shows what the device plays; back returns to these controls.
        startActivity(new Intent(this, CastingOnDeviceActivity.class)
                .putExtra("com.motogop.videopass.extra_image_url", ((AsyncImageView)findViewById(R.id.imageView_casting_overlay)).getImageUrl())
                .putExtra("com.motogop.videopass.extra_video_title", title)
                .putExtra("com.motogop.videopass.extra_device_name", VideoCastManager.getInstance().getDeviceName()));
    }

    @Override
    protected void onCastDisconnected(){
        // Reuses onCastStopped to hide the overlay, enables layout changes again and shows the
        // play button, because nothing here restarts local playback.
        onCastStopped();
        findViewById(R.id.view_button).setEnabled(true);
        setCastProgressVisible(false);
        updatePlayPauseButtons(false);
    }

    @Override
    protected void onCastStopped(){
        findViewById(R.id.casting_overlay).setVisibility( View.GONE );
    }

    @Override
    protected void onCastConnecting(){
        // Pauses the local views while the device connects, so the local and remote copies do not
        // play at the same time.
        syncController.pauseAll();
    }

    @Override
    public void onCdnError(){
        // CDN errors can arrive off the UI thread, and switching platforms touches views, so the
        // work is posted with runOnUiThread.
        runOnUiThread(new Runnable(){
            @Override
            public void run(){
                TagLogger.logInfo( TAG, "onAllVideosError" );
                changePlatformOnError();
            }
        });
    } 
    
    /**
     * Button of the not-available dialog. Pressing it closes the player.
     */
    private class DialogFinishListener implements DialogInterface.OnClickListener {
        
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    }
    
    /**
     * Rebuilds the platform radio group from platforms. Labels are numbered from 1 in list order,
     * so three platforms get platform_option formatted with 1, 2 and 3. The current platform,
     * matched by its getPlatform string, is checked. Each other platform is enabled only while its
     * isSelected is false.
     */
    public void updatePlatformsList(){        
        RadioGroup radioGroup = (RadioGroup) findViewById( R.id.radioGroup_platforms );
        radioGroup.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from( this );
        
        int counter = 1;
        for(Platform plat: platforms){
            // Inflated without a parent; addView below attaches it to the group.
            RadioButton mRadioButton = (RadioButton)inflater.inflate(R.layout.list_item_platform_radio_button, null);
            mRadioButton.setText(String.format( getString(R.string.platform_option), counter ));
            if( currentPlatform != null && plat.getPlatform().equals( currentPlatform.getPlatform() ) ){
                mRadioButton.setChecked(true);
            }
            else{
                mRadioButton.setEnabled( !plat.isSelected() );
                mRadioButton.setChecked( false );
            }
            
            // The listener is attached after setChecked, so building the list does not start a
            // platform switch.
            mRadioButton.setOnCheckedChangeListener( new PlatformCheckedListener( plat ) );
            radioGroup.addView( mRadioButton );
            
            counter++;
        }
    }
    
    /**
     * Switches to the platform of its button through setCurrentPlatform, which reloads every
     * video.
     */
    private class PlatformCheckedListener implements CompoundButton.OnCheckedChangeListener {
        
        private final Platform platform;
        
        public PlatformCheckedListener(final Platform platformItem){
            super();
            platform = platformItem;
        }
        
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            TagLogger.logWarning( TAG, "onCheckedChanged.platform: " + this.platform.getPlatform() );
            setCurrentPlatform(this.platform);
        }
    }
    
    /**
     * One instance is attached to each slot frame and one to the casting overlay. Each holds the
     * ids of its target slot's video view, placeholder text and loading spinner.
     */
    private class DragListener implements OnDragListener {
        
        private int videoViewId;
        private int textViewId;
        private int progressId;
        
        public DragListener(int videoId,
                            int textId,
                            int progressBarId) {
            videoViewId = videoId;
            textViewId = textId;
            progressId = progressBarId;
        }
        
        @Override
        public boolean onDrag(View v, DragEvent event) {
            
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_ENTERED:
                    //If video is playing, show overlay text
                    if( ((HlsVideoView)findViewById(videoViewId)).isPlaying() ){
                        TextView overlayText = (TextView)findViewById(textViewId);
                        overlayText.setVisibility( View.VISIBLE );
                        overlayText.setAlpha( 0.6f );
                    }
                        
                    // Over the casting overlay, the device-name text gives way to a "drop here"
                    // prompt while a drag hovers. The drop handler below swaps them back.
                    if( v.getId() == R.id.casting_overlay ){
                        findViewById(R.id.textView_casting_to_device).setVisibility( View.GONE );
                        findViewById(R.id.textView_casting_drop_here).setVisibility( View.VISIBLE );
                    }
                    
                    break;
                        
                case DragEvent.ACTION_DRAG_EXITED: 
                    //If video is playing, hide overlay text
                    if( ((HlsVideoView)findViewById(videoViewId)).isPlaying() ){
                        ((TextView)findViewById(textViewId)).setVisibility( View.GONE );
                    }
    
                    break;
                        
                case DragEvent.ACTION_DROP: 
                    // The first clip item's text is read as a feed index, so "2" plays
                    // feeds.get(2). Text that is not a number makes Integer.parseInt throw a
                    // NumberFormatException.
                    ClipData.Item item = event.getClipData().getItemAt(0);
                    String dragData = item.getText().toString();
                    final int feedIndex = Integer.parseInt( dragData );
                    playVideoInSlot(feedIndex, videoViewId, textViewId, progressId);
                    
                    if( v.getId() == R.id.casting_overlay ){
                        findViewById(R.id.textView_casting_to_device).setVisibility( View.VISIBLE );
                        findViewById(R.id.textView_casting_drop_here).setVisibility( View.GONE );
                    }
                    
                    break;
            }
    
            // Returning true for every action, the drag start included, keeps the view receiving
            // the later enter, exit and drop events.
            return true;
        }
    }
    
    //Plays the feed at the given index in the given slot, falling back to the main slot
    public void playVideoInSlot(int feedIndex, int videoViewId, int textViewId, int progressId) {
        // If any id is -1, all three are replaced with slot 1_1's ids. This lets a caller pass -1
        // to mean the main slot.
        if( videoViewId == -1 || textViewId == -1 || progressId == -1 ){
            videoViewId = R.id.video_view_1_1;
            textViewId = R.id.text_view_1_1;
            progressId = R.id.progress_bar_loading_video_1_1;
        }
        
        // With playlistTitle set, every playlist is scanned and the last one whose title matches
        // wins; if none matches, the first playlist's streams are kept. The languages list must be
        // non-empty, or get(0) throws.
        ArrayList<Stream> feeds;
        if(isLive){
            if(playlistTitle != null){
                ArrayList<Playlist> playlists = VideoPassModel.getInstance().getLiveData().getLanguages( currentPlatform );
                feeds = playlists.get(0).getStreams();
                for(Playlist playlist: playlists){
                    feeds = playlist.getTitle().equals(playlistTitle) ? playlist.getStreams() : feeds;
                }
            }
            else{
                feeds = VideoPassModel.getInstance().getLiveData().getLanguages( currentPlatform ).get( 0 ).getStreams();
            }
        }
        else if(playlistTitle != null){
            ArrayList<Playlist> playlists = VideoPassModel.getInstance().getDemandData().getLanguages( currentPlatform );
            feeds = playlists.get(0).getStreams();
            for(Playlist playlist: playlists){
                feeds = playlist.getTitle().equals(playlistTitle) ? playlist.getStreams() : feeds;
            }
        }
        else{
            feeds = VideoPassModel.getInstance().getDemandData().getLanguages( currentPlatform ).get( 0 ).getStreams();
        }
        
        ((TextView)findViewById(textViewId)).setVisibility( View.GONE );
        
        // The slot's old stream is stopped before the new URI is set. addView puts the view into
        // the group that play, pause and seek act on.
        HlsVideoView videoView = (HlsVideoView)findViewById(videoViewId);
        videoView.setVisibility( View.VISIBLE );
        videoView.stopPlayback();
        syncController.addView(videoView);
        videoView.setVideoURI( Uri.parse( feeds.get(feedIndex).getM3u8Url() ) );
        playStream(videoView, feeds.get(feedIndex));
        
        // On-demand slots are moved to the group's current position, so a new camera lines up with
        // the others. Live slots are not repositioned.
        if(!isLive){
            syncController.syncView(videoView);
        }
        
        // The spinner shows until the slot's PreparedHideListener hides it.
        findViewById(progressId).setVisibility( View.VISIBLE );
        // layoutIndexOf turns the view id into a slot index; video_view_2_2 gives 3, so
        // slotTitles[3] gets the feed name. The volume rows and the grid's selection are then
        // refreshed from the map.
        slotTitles.put(layoutIndexOf(videoViewId), feeds.get(feedIndex).getName());
        
        updateVolumeViews();
        feedAdapter.setSelectedFeeds(slotTitles);
    }
    
    /**
     * With one feed there is nothing to switch to or combine, so the cameras button disappears and
     * every layout toggle is disabled. Each call builds a new FeedAdapter, with !isLive as its
     * flag, and replaces the grid's adapter.
     */
    private void showVideoFeeds(ArrayList<Stream> feeds ) {
        if( feeds.size() == 1 ){
            findViewById( R.id.cameras_button ).setVisibility( View.GONE );
            findViewById( R.id.cameras_button_separator ).setVisibility( View.GONE );
            findViewById( R.id.layout_1_toggle ).setEnabled( false );
            findViewById( R.id.layout_2_same_toggle ).setEnabled( false );
            findViewById( R.id.layout_2_toggle ).setEnabled( false );
            findViewById( R.id.layout_3_toggle ).setEnabled( false );
            findViewById( R.id.layout_4_toggle ).setEnabled( false );
            findViewById( R.id.layout_4_same_toggle ).setEnabled( false );
        }
        
        HotFixRecyclerView gridView = (HotFixRecyclerView) findViewById(R.id.feeds_grid);
        feedAdapter = new FeedAdapter(this, !isLive);
        gridView.setAdapter(feedAdapter);
        feedAdapter.setFeeds( feeds );
    }
    
    /**
     * Frames that stay visible keep playing as they were. Each frame that gets hidden has its
     * video stopped if it is playing, removed from sync and hidden, its placeholder text reset,
     * its slot title cleared and its spinner hidden. Newly shown frames show their placeholder
     * until a feed is dropped on them. The row weights are set last.
     */
    private void applyLayout( VideoLayoutMode mode ) {
        switch (mode) {
            // Only slot 1_1 stays. The top row takes all the weight and the bottom row is hidden.
            case LAYOUT_1_VIDEO:
                
                //Frame Layout 1
                ((AspectLockedFrameLayout)findViewById(R.id.frame_view_1_1)).setVisibility( View.VISIBLE );
                findViewById(R.id.margin_view_1_1).setVisibility( View.GONE );
                        
                //Frame Layout 2
                ((AspectLockedFrameLayout)findViewById(R.id.frame_view_2_small)).setVisibility( View.GONE );
                HlsVideoView videoView2Small1 = (HlsVideoView)findViewById(R.id.video_view_2_small);
                if(videoView2Small1.isPlaying()){
                    videoView2Small1.stopPlayback();
                }
                syncController.removeView( videoView2Small1 );
                videoView2Small1.setVisibility( View.GONE );
                        
                TextView textView2Small1 = (TextView)findViewById(R.id.text_view_2_small);
                textView2Small1.setVisibility( View.VISIBLE );
                // Alpha goes back to full, because a drag entering the slot may have left it at
                // 0.6.
                textView2Small1.setAlpha( 1.0f );
                // Clearing slot 5 hides its volume row and unmarks its feed in the grid.
                slotTitles.put(5, null);
                findViewById(R.id.progress_bar_loading_video_2_small).setVisibility( View.GONE );
                        
                //Frame Layout 3
                ((AspectLockedFrameLayout)findViewById(R.id.frame_view_1_2)).setVisibility( View.GONE );
                HlsVideoView videoView12 = (HlsVideoView)findViewById(R.id.video_view_1_2);
                if(videoView12.isPlaying()){
                    videoView12.stopPlayback();
                }
                syncController.removeView( videoView12 );
                videoView12.setVisibility( View.GONE );
                        
                TextView textView12 = (TextView)findViewById(R.id.text_view_1_2);
                textView12.setVisibility( View.VISIBLE );
                textView12.setAlpha( 1.0f );
                slotTitles.put(1, null);
                findViewById(R.id.progress_bar_loading_video_1_2).setVisibility( View.GONE );
                        
                //Frame Layout 4
                ((AspectLockedFrameLayout)findViewById(R.id.frame_view_2_1)).setVisibility( View.GONE );
                HlsVideoView videoView21 = (HlsVideoView)findViewById(R.id.video_view_2_1);
                if(videoView21.isPlaying()){
                    videoView21.stopPlayback();
                }
                syncController.removeView( videoView21 );
                videoView21.setVisibility( View.GONE );
                        
                TextView textView21 = (TextView)findViewById(R.id.text_view_2_1);
                textView21.setVisibility( View.VISIBLE );
                textView21.setAlpha( 1.0f );
                slotTitles.put(2, null);
                findViewById(R.id.progress_bar_loading_video_2_1).setVisibility( View.GONE );
                findViewById(R.id.margin_view_2_1).setVisibility( View.GONE );
                        
                //Frame Layout 5
                ((AspectLockedFrameLayout)findViewById(R.id.frame_view_2_2)).setVisibility( View.GONE );
                HlsVideoView videoView22 = (HlsVideoView)findViewById(R.id.video_view_2_2);
                if(videoView22.isPlaying()){
                    videoView22.stopPlayback();
                }
                
                syncController.removeView( videoView22 );
                videoView22.setVisibility( View.GONE );
                        
                TextView textView22 = (TextView)findViewById(R.id.text_view_2_2);
                textView22.setVisibility( View.VISIBLE );
                textView22.setAlpha( 1.0f );
                slotTitles.put(3, null);
                findViewById(R.id.progress_bar_loading_video_2_2).setVisibility( View.GONE );
                findViewById(R.id.margin_view_2_2).setVisibility( View.GONE );
                        
                //Frame Layout 6
                ((AspectLockedFrameLayout)findViewById(R.id.frame_view_2_3)).setVisibility( View.GONE );
                HlsVideoView videoView23 = (HlsVideoView)findViewById(R.id.video_view_2_3);
                if(videoView23.isPlaying()){
                    videoView23.stopPlayback();
                }
                syncController.removeView( videoView23 );
                videoView23.setVisibility( View.GONE );
                        
                TextView textView23 = (TextView)findViewById(R.id.text_view_2_3);
                textView23.setVisibility( View.VISIBLE );
                textView23.setAlpha( 1.0f );
                slotTitles.put(4, null);
                findViewById(R.id.progress_bar_loading_video_2_3).setVisibility( View.GONE );
                        
                LinearLayout topLayout = (LinearLayout)findViewById(R.id.top_layout);
                topLayout.setGravity( Gravity.CENTER );
                LinearLayout.LayoutParams topLayoutParams = (LinearLayout.LayoutParams)topLayout.getLayoutParams();
                topLayoutParams.weight = 1f;
                        
                LinearLayout bottomLayout = (LinearLayout)findViewById(R.id.bottom_layout);
                bottomLayout.setVisibility( View.GONE );
                break;
                
            // Slot 1_1 plus the small slot 2_small stay, and the bottom row is hidden. The small
            // frame's video keeps whatever state it had.
            case LAYOUT_2_VIDEOS:
                
                //Frame Layout 1
                ((AspectLockedFrameLayout)findViewById(R.id.frame_view_1_1)).setVisibility( View.VISIBLE );
                findViewById(R.id.margin_view_1_1).setVisibility( View.VISIBLE );
                        
                //Frame Layout 2
                ((AspectLockedFrameLayout)findViewById(R.id.frame_view_2_small)).setVisibility( View.VISIBLE );

                //Frame Layout 3
                ((AspectLockedFrameLayout)findViewById(R.id.frame_view_1_2)).setVisibility( View.GONE );
                HlsVideoView videoView12_2 = (HlsVideoView)findViewById(R.id.video_view_1_2);
                if(videoView12_2.isPlaying()){
                    videoView12_2.stopPlayback();
                }
                syncController.removeView( videoView12_2 );
                videoView12_2.setVisibility( View.GONE );
                        
                TextView textView12_2 = (TextView)findViewById(R.id.text_view_1_2);
                textView12_2.setVisibility( View.VISIBLE );
                textView12_2.setAlpha( 1.0f );
                slotTitles.put(1, null);
                findViewById(R.id.progress_bar_loading_video_1_2).setVisibility( View.GONE );
                        
                //Frame Layout 4
                ((AspectLockedFrameLayout)findViewById(R.id.frame_view_2_1)).setVisibility( View.GONE );
                HlsVideoView videoView21_2 = (HlsVideoView)findViewById(R.id.video_view_2_1);
                if(videoView21_2.isPlaying()){
                    videoView21_2.stopPlayback();
                }
                syncController.removeView( videoView21_2 );
                videoView21_2.setVisibility( View.GONE );
                        
                TextView textView21_2 = (TextView)findViewById(R.id.text_view_2_1);
                textView21_2.setVisibility( View.VISIBLE );
                textView21_2.setAlpha( 1.0f );
                slotTitles.put(2, null);
                findViewById(R.id.progress_bar_loading_video_2_1).setVisibility( View.GONE );
                findViewById(R.id.margin_view_2_1).setVisibility( View.GONE );
                        
                //Frame Layout 5
                ((AspectLockedFrameLayout)findViewById(R.id.frame_view_2_2)).setVisibility( View.GONE );
                HlsVideoView videoView22_2 = (HlsVideoView)findViewById(R.id.video_view_2_2);
                if(videoView22_2.isPlaying()){
                    videoView22_2.stopPlayback();
                }
                syncController.removeView( videoView22_2 );
                videoView22_2.setVisibility( View.GONE );
                        
                TextView textView22_2 = (TextView)findViewById(R.id.text_view_2_2);
                textView22_2.setVisibility( View.VISIBLE );
                textView22_2.setAlpha( 1.0f );
                slotTitles.put(3, null);
                findViewById(R.id.progress_bar_loading_video_2_2).setVisibility( View.GONE );
                findViewById(R.id.margin_view_2_2).setVisibility( View.GONE );
                        
                //Frame Layout 6
                ((AspectLockedFrameLayout)findViewById(R.id.frame_view_2_3)).setVisibility( View.GONE );
                HlsVideoView videoView23_2 = (HlsVideoView)findViewById(R.id.video_view_2_3);
                if(videoView23_2.isPlaying()){
                    videoView23_2.stopPlayback();
                }
                syncController.removeView( videoView23_2 );
                videoView23_2.setVisibility( View.GONE );
                        
                TextView textView23_2 = (TextView)findViewById(R.id.text_view_2_3);
                textView23_2.setVisibility( View.VISIBLE );
                textView23_2.setAlpha( 1.0f );
                slotTitles.put(4, null);
                findViewById(R.id.progress_bar_loading_video_2_3).setVisibility( View.GONE );
                        
                LinearLayout topLayout2 = (LinearLayout)findViewById(R.id.top_layout);
                topLayout2.setGravity( Gravity.CENTER );
                LinearLayout.LayoutParams topLayoutParams2 = (LinearLayout.LayoutParams)topLayout2.getLayoutParams();
                topLayoutParams2.weight = 1f;
                        
                LinearLayout bottomLayout2 = (LinearLayout)findViewById(R.id.bottom_layout);
                bottomLayout2.setVisibility( View.GONE );
                break;
                
            // Slots 1_1 and 2_1 stay and the rows are split 0.5 and 0.5. Slot 2_1's video is left
            // as it was.
            case LAYOUT_2_VIDEOS_SAME_SIZE:
                
                //Frame Layout 1
                ((AspectLockedFrameLayout)findViewById(R.id.frame_view_1_1)).setVisibility( View.VISIBLE );
                findViewById(R.id.margin_view_1_1).setVisibility( View.GONE );
                        
                //Frame Layout 2
                ((AspectLockedFrameLayout)findViewById(R.id.frame_view_2_small)).setVisibility( View.GONE );
                HlsVideoView videoView2Small3 = (HlsVideoView)findViewById(R.id.video_view_2_small);
                if(videoView2Small3.isPlaying()){
                    videoView2Small3.stopPlayback();
                }
                syncController.removeView( videoView2Small3 );
                videoView2Small3.setVisibility( View.GONE );
                        
                TextView textView2Small3 = (TextView)findViewById(R.id.text_view_2_small);
                textView2Small3.setVisibility( View.VISIBLE );
                textView2Small3.setAlpha( 1.0f );
                slotTitles.put(5, null);
                findViewById(R.id.progress_bar_loading_video_2_small).setVisibility( View.GONE );
                        
                //Frame Layout 3
                ((AspectLockedFrameLayout)findViewById(R.id.frame_view_1_2)).setVisibility( View.GONE );
                HlsVideoView videoView12_3 = (HlsVideoView)findViewById(R.id.video_view_1_2);
                if(videoView12_3.isPlaying()){
                    videoView12_3.stopPlayback();
                }
                syncController.removeView( videoView12_3 );
                videoView12_3.setVisibility( View.GONE );
                        
                TextView textView12_3 = (TextView)findViewById(R.id.text_view_1_2);
                textView12_3.setVisibility( View.VISIBLE );
                textView12_3.setAlpha( 1.0f );
                slotTitles.put(1, null);
                findViewById(R.id.progress_bar_loading_video_1_2).setVisibility( View.GONE );
                        
                //Frame Layout 4
                ((AspectLockedFrameLayout)findViewById(R.id.frame_view_2_1)).setVisibility( View.VISIBLE );
                findViewById(R.id.margin_view_2_1).setVisibility( View.GONE );
                        
                //Frame Layout 5
                ((AspectLockedFrameLayout)findViewById(R.id.frame_view_2_2)).setVisibility( View.GONE );
                HlsVideoView videoView22_3 = (HlsVideoView)findViewById(R.id.video_view_2_2);
                if(videoView22_3.isPlaying()){
                    videoView22_3.stopPlayback();
                }
                syncController.removeView( videoView22_3 );
                videoView22_3.setVisibility( View.GONE );
                        
                TextView textView22_3 = (TextView)findViewById(R.id.text_view_2_2);
                textView22_3.setVisibility( View.VISIBLE );
                textView22_3.setAlpha( 1.0f );
                slotTitles.put(3, null);
                findViewById(R.id.progress_bar_loading_video_2_2).setVisibility( View.GONE );
                findViewById(R.id.margin_view_2_2).setVisibility( View.GONE );
                        
                //Frame Layout 6
                ((AspectLockedFrameLayout)findViewById(R.id.frame_view_2_3)).setVisibility( View.GONE );
                HlsVideoView videoView23_3 = (HlsVideoView)findViewById(R.id.video_view_2_3);
                if(videoView23_3.isPlaying()){
                    videoView23_3.stopPlayback();
                }
                syncController.removeView( videoView23_3 );
                videoView23_3.setVisibility( View.GONE );
                        
                TextView textView23_3 = (TextView)findViewById(R.id.text_view_2_3);
                textView23_3.setVisibility( View.VISIBLE );
                textView23_3.setAlpha( 1.0f );
                slotTitles.put(4, null);
                findViewById(R.id.progress_bar_loading_video_2_3).setVisibility( View.GONE );
                        
                LinearLayout topLayout3 = (LinearLayout)findViewById(R.id.top_layout);
                topLayout3.setGravity( Gravity.CENTER );
                LinearLayout.LayoutParams topLayoutParams3 = (LinearLayout.LayoutParams)topLayout3.getLayoutParams();
                topLayoutParams3.weight = 0.5f;
                        
                LinearLayout bottomLayout3 = (LinearLayout)findViewById(R.id.bottom_layout);
                bottomLayout3.setVisibility( View.VISIBLE );
                bottomLayout3.setGravity( Gravity.CENTER );
                LinearLayout.LayoutParams bottomLayoutParams = (LinearLayout.LayoutParams)bottomLayout3.getLayoutParams();
                bottomLayoutParams.weight = 0.5f;
                break;
                
            // Slots 1_1, 2_1 and 2_2 stay. The top row gets weight 0.6682 and the bottom row
            // 0.3308.
            case LAYOUT_3_VIDEOS:
                
                //Frame Layout 1
                ((AspectLockedFrameLayout)findViewById(R.id.frame_view_1_1)).setVisibility( View.VISIBLE );
                findViewById(R.id.margin_view_1_1).setVisibility( View.GONE );
                        
                //Frame Layout 2
                ((AspectLockedFrameLayout)findViewById(R.id.frame_view_2_small)).setVisibility( View.GONE );
                HlsVideoView videoView2Small4 = (HlsVideoView)findViewById(R.id.video_view_2_small);
                if(videoView2Small4.isPlaying()){
                    videoView2Small4.stopPlayback();
                }
                syncController.removeView( videoView2Small4 );
                videoView2Small4.setVisibility( View.GONE );
                        
                TextView textView2Small4 = (TextView)findViewById(R.id.text_view_2_small);
                textView2Small4.setVisibility( View.VISIBLE );
                textView2Small4.setAlpha( 1.0f );
                slotTitles.put(5, null);
                findViewById(R.id.progress_bar_loading_video_2_small).setVisibility( View.GONE );
                        
                //Frame Layout 3
                ((AspectLockedFrameLayout)findViewById(R.id.frame_view_1_2)).setVisibility( View.GONE );
                HlsVideoView videoView12_4 = (HlsVideoView)findViewById(R.id.video_view_1_2);
                if(videoView12_4.isPlaying()){
                    videoView12_4.stopPlayback();
                }
                syncController.removeView( videoView12_4 );
                videoView12_4.setVisibility( View.GONE );
                        
                TextView textView12_4 = (TextView)findViewById(R.id.text_view_1_2);
                textView12_4.setVisibility( View.VISIBLE );
                textView12_4.setAlpha( 1.0f );
                slotTitles.put(1, null);
                findViewById(R.id.progress_bar_loading_video_1_2).setVisibility( View.GONE );
                        
                //Frame Layout 4
                ((AspectLockedFrameLayout)findViewById(R.id.frame_view_2_1)).setVisibility( View.VISIBLE );
                findViewById(R.id.margin_view_2_1).setVisibility( View.VISIBLE );
                        
                //Frame Layout 5
                ((AspectLockedFrameLayout)findViewById(R.id.frame_view_2_2)).setVisibility( View.VISIBLE );
                findViewById(R.id.margin_view_2_2).setVisibility( View.GONE );
                        
                //Frame Layout 6
                ((AspectLockedFrameLayout)findViewById(R.id.frame_view_2_3)).setVisibility( View.GONE );
                HlsVideoView videoView23_4 = (HlsVideoView)findViewById(R.id.video_view_2_3);
                if(videoView23_4.isPlaying()){
                    videoView23_4.stopPlayback();
                }
                syncController.removeView( videoView23_4 );
                videoView23_4.setVisibility( View.GONE );
                        
                TextView textView23_4 = (TextView)findViewById(R.id.text_view_2_3);
                textView23_4.setVisibility( View.VISIBLE );
                textView23_4.setAlpha( 1.0f );
                slotTitles.put(4, null);
                findViewById(R.id.progress_bar_loading_video_2_3).setVisibility( View.GONE );
                        
                LinearLayout topLayout4 = (LinearLayout)findViewById(R.id.top_layout);
                topLayout4.setGravity( 81 );
                LinearLayout.LayoutParams topLayoutParams4 = (LinearLayout.LayoutParams)topLayout4.getLayoutParams();
                topLayoutParams4.weight = 0.6682f;
                        
                LinearLayout bottomLayout4 = (LinearLayout)findViewById(R.id.bottom_layout);
                bottomLayout4.setVisibility( View.VISIBLE );
                bottomLayout4.setGravity( 49 );
                LinearLayout.LayoutParams bottomLayoutParams4 = (LinearLayout.LayoutParams)bottomLayout4.getLayoutParams();
                bottomLayoutParams4.weight = 0.3308f;
                break;
                
            // Slots 1_1, 1_2, 2_1 and 2_2 stay and the rows are split 0.5 and 0.5. Slot 1_2 is not
            // reset, so a feed already in it keeps its title.
            case LAYOUT_4_VIDEOS_SAME_SIZE:
                
                //Frame Layout 1
                ((AspectLockedFrameLayout)findViewById(R.id.frame_view_1_1)).setVisibility( View.VISIBLE );
                findViewById(R.id.margin_view_1_1).setVisibility( View.VISIBLE );
                        
                //Frame Layout 2
                ((AspectLockedFrameLayout)findViewById(R.id.frame_view_2_small)).setVisibility( View.GONE );
                HlsVideoView videoView2Small5 = (HlsVideoView)findViewById(R.id.video_view_2_small);
                if(videoView2Small5.isPlaying()){
                    videoView2Small5.stopPlayback();
                }
                syncController.removeView( videoView2Small5 );
                videoView2Small5.setVisibility( View.GONE );
                        
                TextView textView2Small5 = (TextView)findViewById(R.id.text_view_2_small);
                textView2Small5.setVisibility( View.VISIBLE );
                textView2Small5.setAlpha( 1.0f );
                slotTitles.put(5, null);
                findViewById(R.id.progress_bar_loading_video_2_small).setVisibility( View.GONE );
                        
                //Frame Layout 3
                ((AspectLockedFrameLayout)findViewById(R.id.frame_view_1_2)).setVisibility( View.VISIBLE );
                        
                //Frame Layout 4
                ((AspectLockedFrameLayout)findViewById(R.id.frame_view_2_1)).setVisibility( View.VISIBLE );
                findViewById(R.id.margin_view_2_1).setVisibility( View.VISIBLE );
                        
                //Frame Layout 5
                ((AspectLockedFrameLayout)findViewById(R.id.frame_view_2_2)).setVisibility( View.VISIBLE );
                findViewById(R.id.margin_view_2_2).setVisibility( View.GONE );
                
                //Frame Layout 6
                ((AspectLockedFrameLayout)findViewById(R.id.frame_view_2_3)).setVisibility( View.GONE );
                HlsVideoView videoView23_5 = (HlsVideoView)findViewById(R.id.video_view_2_3);
                if(videoView23_5.isPlaying()){
                    videoView23_5.stopPlayback();
                }
                syncController.removeView( videoView23_5 );
                videoView23_5.setVisibility( View.GONE );
                        
                TextView textView23_5 = (TextView)findViewById(R.id.text_view_2_3);
                textView23_5.setVisibility( View.VISIBLE );
                textView23_5.setAlpha( 1.0f );
                slotTitles.put(4, null);
                findViewById(R.id.progress_bar_loading_video_2_3).setVisibility( View.GONE );
                        
                LinearLayout topLayout5 = (LinearLayout)findViewById(R.id.top_layout);
                topLayout5.setGravity( 81 );
                LinearLayout.LayoutParams topLayoutParams5 = (LinearLayout.LayoutParams)topLayout5.getLayoutParams();
                topLayoutParams5.weight = 0.5f;
                        
                LinearLayout bottomLayout5 = (LinearLayout)findViewById(R.id.bottom_layout);
                bottomLayout5.setVisibility( View.VISIBLE );
                bottomLayout5.setGravity( 49 );
                LinearLayout.LayoutParams bottomLayoutParams5 = (LinearLayout.LayoutParams)bottomLayout5.getLayoutParams();
                bottomLayoutParams5.weight = 0.5f;
                break;
                
            // Slots 1_1, 2_1, 2_2 and 2_3 stay. The rows are weighted 0.7534 and 0.2466, which add
            // up to 1.
            case LAYOUT_4_VIDEOS:
                
                //Frame Layout 1
                ((AspectLockedFrameLayout)findViewById(R.id.frame_view_1_1)).setVisibility( View.VISIBLE );
                findViewById(R.id.margin_view_1_1).setVisibility( View.GONE );
                        
                //Frame Layout 2
                ((AspectLockedFrameLayout)findViewById(R.id.frame_view_2_small)).setVisibility( View.GONE );
                HlsVideoView videoView2Small2 = (HlsVideoView)findViewById(R.id.video_view_2_small);
                if(videoView2Small2.isPlaying()){
                    videoView2Small2.stopPlayback();
                }
                syncController.removeView( videoView2Small2 );
                videoView2Small2.setVisibility( View.GONE );
                        
                TextView textView2Small2 = (TextView)findViewById(R.id.text_view_2_small);
                textView2Small2.setVisibility( View.VISIBLE );
                textView2Small2.setAlpha( 1.0f );
                slotTitles.put(5, null);
                findViewById(R.id.progress_bar_loading_video_2_small).setVisibility( View.GONE );
                        
                //Frame Layout 3
                ((AspectLockedFrameLayout)findViewById(R.id.frame_view_1_2)).setVisibility( View.GONE );
                
                HlsVideoView videoView12_5 = (HlsVideoView)findViewById(R.id.video_view_1_2);
                if(videoView12_5.isPlaying()){
                    videoView12_5.stopPlayback();
                }
                
                syncController.removeView( videoView12_5 );
                videoView12_5.setVisibility( View.GONE );
                        
                TextView textView12_5 = (TextView)findViewById(R.id.text_view_1_2);
                textView12_5.setVisibility( View.VISIBLE );
                textView12_5.setAlpha( 1.0f );
                slotTitles.put(1, null);
                findViewById(R.id.progress_bar_loading_video_1_2).setVisibility( View.GONE );
                        
                //Frame Layout 4
                ((AspectLockedFrameLayout)findViewById(R.id.frame_view_2_1)).setVisibility( View.VISIBLE );
                findViewById(R.id.margin_view_2_1).setVisibility( View.VISIBLE );
                        
                //Frame Layout 5
                ((AspectLockedFrameLayout)findViewById(R.id.frame_view_2_2)).setVisibility( View.VISIBLE );
                findViewById(R.id.margin_view_2_2).setVisibility( View.VISIBLE );
                
                //Frame Layout 6
                ((AspectLockedFrameLayout)findViewById(R.id.frame_view_2_3)).setVisibility( View.VISIBLE );
                
                LinearLayout topLayout6 = (LinearLayout)findViewById(R.id.top_layout);
                topLayout6.setGravity( 81 );
                LinearLayout.LayoutParams topLayoutParams6 = (LinearLayout.LayoutParams)topLayout6.getLayoutParams();
                topLayoutParams6.weight = 0.7534f;
                        
                LinearLayout bottomLayout6 = (LinearLayout)findViewById(R.id.bottom_layout);
                bottomLayout6.setVisibility( View.VISIBLE );
                bottomLayout6.setGravity( 49 );
                LinearLayout.LayoutParams bottomLayoutParams6 = (LinearLayout.LayoutParams)bottomLayout6.getLayoutParams();
                bottomLayoutParams6.weight = 0.2466f;
                break;
        }
        
        // feedAdapter must already exist. It is created once the first video response has been
        // shown.
        updateVolumeViews();
        feedAdapter.setSelectedFeeds(slotTitles);
    }
    
    /**
     * Walks slots 0 to 5. Each slot with a title has its video view registered with
     * volumeController and its volume row shown and labelled; rows of empty slots are hidden. For
     * example, titles at 0 and 3 show rows 1 and 4 only.
     */
    private void updateVolumeViews(){
        for(int i = 0; i < 6; i++){
            String title = slotTitles.get(i);
            if(title != null){
                volumeController.registerView((HlsVideoView)findViewById(videoViewId(i)));
                findViewById(volumeViewId(i)).setVisibility( View.VISIBLE );
                ((TextView)findViewById(volumeTitleId(i))).setText(title);
            }
            else{
                findViewById(volumeViewId(i)).setVisibility( View.GONE );
            }
        }
    }
    
    /**
     * Slot index to volume row id; -1 outside 0 to 5. updateVolumeViews calls it only inside that
     * range.
     */
    private int volumeViewId( int index ){
        switch (index) {
            case 0:
                return R.id.volume_view_1;
                        
            case 1:
                return R.id.volume_view_2;
                        
            case 2:
                return R.id.volume_view_3;
                        
            case 3:
                return R.id.volume_view_4;
                        
            case 4:
                return R.id.volume_view_5;
                        
            case 5:
                return R.id.volume_view_6;
                        
            default:
                return -1;
        }
    }
    
    /**
     * Slot index to video view id; the reverse of layoutIndexOf.
     */
    private int videoViewId( int index ){
        switch (index) {
            case 0:
                return R.id.video_view_1_1;
                        
            case 1:
                return R.id.video_view_1_2;
                        
            case 2:
                return R.id.video_view_2_1;
                        
            case 3:
                return R.id.video_view_2_2;
                        
            case 4:
                return R.id.video_view_2_3;
                        
            case 5:
                return R.id.video_view_2_small;
                        
            default:
                return -1;
        }
    }
    
    /**
     * Slot index to the id of the label on its volume row.
     */
    private int volumeTitleId( int index ){
        switch (index) {
            case 0:
                return R.id.volume_title_1;
                        
            case 1:
                return R.id.volume_title_2;
                        
            case 2:
                return R.id.volume_title_3;
                        
            case 3:
                return R.id.volume_title_4;
                        
            case 4:
                return R.id.volume_title_5;
                        
            case 5:
                return R.id.volume_title_6;
                        
            default:
                return -1;
        }
    }
    
    /**
     * Video view id to slot index, with 2_small as slot 5. Any other id gives -1, and
     * updateVolumeViews never reads that key.
     */
    private int layoutIndexOf( int videoViewId ){
        switch (videoViewId) {
            case R.id.video_view_1_1:
                return 0;
                        
            case R.id.video_view_2_small:
                return 5;
                        
            case R.id.video_view_1_2:
                return 1;
                        
            case R.id.video_view_2_1:
                return 2;
                        
            case R.id.video_view_2_2:
                return 3;
                        
            case R.id.video_view_2_3:
                return 4;
                        
            default:
                return -1;
        }
    }
    
    /**
     * One value per layout toggle; LayoutToggleListener maps each button to its value.
     */
    private enum VideoLayoutMode {
        LAYOUT_1_VIDEO,
        LAYOUT_2_VIDEOS_SAME_SIZE,
        LAYOUT_2_VIDEOS,
        LAYOUT_3_VIDEOS,
        LAYOUT_4_VIDEOS_SAME_SIZE,
        LAYOUT_4_VIDEOS
    }
    
    
    /**
     * newPlatform must not be null, because its getPlatform is read for the log. After the field
     * is replaced, reloadVideos rebuilds every slot from the cached data for the new platform.
     */
    private void setCurrentPlatform( Platform newPlatform ){
        TagLogger.logDebug( TAG, "setCurrentPlatform" );
        currentPlatform = newPlatform;
        TagLogger.logDebug( TAG, "newPlatform: " + newPlatform.getPlatform() );
        reloadVideos();
    }
    
    /**
     * Calls select() on the failing platform before looking for the next one. updatePlatformsList
     * disables every non-current platform whose isSelected is true. With no config for the current
     * mode, nothing changes.
     */
    private void changePlatformOnError(){
        TagLogger.logDebug( TAG, "changeCurrentPlatformOnError" );
        currentPlatform.select();
        PlatformConfig platformConfig;
        if(isLive){
            platformConfig = VideoPassModel.getInstance().getLiveData();
        }
        else{
            platformConfig = VideoPassModel.getInstance().getDemandData();
        }
        
        if(platformConfig != null){
            if( currentPlatform != null ){
                TagLogger.logDebug( TAG, "currentPlatform: " + currentPlatform.getPlatform() );
            }
            else{
                TagLogger.logDebug( TAG, "currentPlatform: " + platformConfig.getSelectedPlatform().getPlatform() );
            }
            
            // nextPlatform decides which platform follows the current one. Only a different
            // platform causes a reload.
            Platform next = platformConfig.nextPlatform( currentPlatform );
            // Once every platform has failed, next is the failing one, which is not reloaded again.
            if( next != currentPlatform ){
                setCurrentPlatform( next );
            }
        }
    }
    
    /**
     * The platform list is replaced. The current platform is kept if a platform with the same
     * getPlatform string is still listed; otherwise the config's selected platform takes its
     * place. A null list leaves the current platform as it is. The radio group is then rebuilt.
     */
    private void updatePlatformsOnVideoUpdate( PlatformConfig videoData ){
        TagLogger.logWarning( TAG, "updatePlatformsOnVideoUpdate" );
        platforms = videoData.getPlatforms();
        
        if(currentPlatform == null){
            currentPlatform = videoData.getSelectedPlatform();
        }
        else if(platforms != null){
            boolean found = false;
            for(Platform p: platforms){
                if(currentPlatform.getPlatform().equals(p.getPlatform())){
                    found = true;
                    break;
                }
            }
            
            if(!found){
                currentPlatform = videoData.getSelectedPlatform();
            }
        }
        
        updatePlatformsList();
    }
    
    /**
     * Stops everything and replays VideoResultListener's success path on the model's stored data,
     * without a new video request. That path recreates the live timers, because stopAllPlayback
     * cleared them to null. The progress timer restarts last.
     */
    private void reloadVideos(){
        // On demand, the replay goes on from where playback was rather than from the launch time.
        if(!isLive){
            startTime = syncController.getCurrentPosition();
        }
        stopAllPlayback();
        if(isLive){
            // Calling onComplete directly reuses the full setup. On the success path the throwable
            // and flag arguments are not read.
            new VideoResultListener(this).onComplete(true, null, null);
            // The live clips timer comes back with the clips' own request.
            VideoPassModel.getInstance().fetchClip(this, 0, new ClipsUpdateListener(this));
        }
        else{
            new VideoResultListener(this).onComplete(true, null, null);
        }
        startProgressTimer();
    }
    
    /**
     * Ends the previous YouboraHelper session and opens one for this stream; an empty stream name
     * is reported as "Commentary". The cast media info is set before playback starts, so a remote
     * load sends the current stream.
     */
    private void playStream( VideoView videoView, Stream stream ) {
        String videoStreamUrl = Uri.parse(stream.getM3u8Url()).toString();
        String userId = VideoPassModel.getInstance().getSessionData().getUserId();
        
        String streamName = TextUtils.isEmpty(stream.getName()) ? "Commentary" : stream.getName();
        YouboraHelper.stopSession();
        YouboraHelper.createSession( stream.getM3u8Url(), isLive, videoView, streamName, userId );

        String sessionKey;
        
        if(isLive) {
            sessionKey = VideoPassModel.getInstance().getLiveData().getSessionKey();
        }
        else{
            sessionKey = VideoPassModel.getInstance().getDemandData().getSessionKey();
        }
        
        // The session key is passed to the casting overlay image as its URL, and onCastConnected
        // forwards that URL to the casting screen. A null key leaves the image as it was.
        if(sessionKey != null) {
            ((AsyncImageView)findViewById(R.id.imageView_casting_overlay)).setImageUrl(sessionKey);
        }
        
        setMediaInfo(title, videoStreamUrl, isLive);

        if( isRemotePlayback() ){
            // When casting, the stream loads on the device at the remote position, with true as
            // the second argument. Otherwise the local view takes focus and starts.
            loadMedia(getRemotePosition(), true);
        }
        else{
            videoView.requestFocus();
            videoView.start();
        }
    }
    
    /**
     * Handles the first clips response. It builds the updates list and, for live events, starts
     * clipsTimer: the first tick comes after 60 s and then one every 60 s, and each tick posts a
     * fetchClip with id 0 to the UI thread, answered by TagsUpdateListener. Failures go to
     * ErrorHandlingCallback.
     */
    private class ClipsUpdateListener extends ErrorHandlingCallback {
        
        public ClipsUpdateListener(Activity activity) {
            super(activity, "clipsandtags", "VideoPlayer");
        }
        
        @Override
        public void onComplete(boolean isSuccessful, Throwable throwable, Object flag) {
            // The response can arrive after the activity began finishing, and then no views are
            // touched.
            if(isFinishing()){
                return;
            }
            
            if(isSuccessful){
                updatesAdapter = new UpdatesAdapter(getApplicationContext());
                
                refreshUpdates();
                
                ListView listView = (ListView) findViewById(R.id.updates_list);
                listView.setAdapter(updatesAdapter);
                if(isLive){
                    clipsTimer = new Timer();
                    clipsTimer.scheduleAtFixedRate(new TimerTask(){
                        @Override
                        public void run(){
                            runOnUiThread(new Runnable(){
                                @Override
                                public void run(){
                                    VideoPassModel.getInstance().fetchClip(getApplicationContext(), 0, new TagsUpdateListener(VideoPlayerActivity.this));
                                }
                            });
                        }
                    }, 60000, 60000);
                }
            }
            else {
                super.onComplete(isSuccessful, throwable, flag);
            }
        }
    }
    
    /**
     * Answers the periodic clip refresh. It only refills the existing updates list and redraws the
     * tags; failures go to the base class.
     */
    private class TagsUpdateListener extends ErrorHandlingCallback {
        
        public TagsUpdateListener(Activity activity) {
            super(activity, "clipsandtags", "VideoPlayer");
        }
        
        @Override
        public void onComplete(boolean isSuccessful, Throwable throwable, Object flag) {
            if(isFinishing()){
                return;
            }
            if(isSuccessful){
                refreshUpdates();
                
                TagLogger.logWarning("VIDEOPASS", "VideoPlayerActivity.TagsOnDemandUpdateListener.responseReceived: Tag list updated");
            }
            else {
                super.onComplete(isSuccessful, throwable, flag);
            }
        }
    }

    /**
     * Needs updatesAdapter to be set. Live events pass the model's init time with the items and
     * on-demand passes 0. Seek-bar tags are redrawn only once the duration is known.
     */
    private void refreshUpdates(){
        //update timeline
        updatesAdapter.setItems(VideoPassModel.getInstance().getContents(), isLive ? VideoPassModel.getInstance().getInitTime() : 0);
        updatesAdapter.notifyDataSetChanged();

        if(tagsReady){
            showSeekTags();
        }
    }
    
    //Places a marker over the seek bar for each tag
    private void showSeekTags(){
        // Old markers are removed first, so each call draws a fresh set.
        ViewGroup tagsLayout = (ViewGroup)findViewById(R.id.seekbar_tags_layout);
        tagsLayout.removeAllViews();
        // The duration is in seconds after integer division: 125400 ms gives 125. A marker's left
        // margin is the content id divided by that duration, times the layout width minus 12. For
        // id 50 in a 512 px layout that is 50 / 125 × 500 = 200 px.
        long duration = ((HlsVideoView)findViewById(R.id.video_view_1_1)).getDuration() / 1000;
        ArrayList<Content> tags = VideoPassModel.getInstance().getTaggedContents();
        if(tags != null){
            for(Content content: tags){
                // The marker is added before its layout params are read. The cast then relies on
                // seekbar_tags_layout being a RelativeLayout, which gives children added without
                // params its own default params.
                ImageView tagView = (ImageView)getLayoutInflater().inflate(R.layout.seekbar_tag, null);
                tagsLayout.addView(tagView);
                if(content.getType() == Content.Type.IPDIRECTOR_TAG){
                    tagView.setBackgroundResource(R.drawable.small_director_tag);
                }
                ((RelativeLayout.LayoutParams)tagView.getLayoutParams())
                        .setMargins((int)((float)content.getId() / duration * (tagsLayout.getWidth() - 12)), 0, 0, 0);
            }
        }
    }
    
    /**
     * Main setup path, used both for the first response and by reloadVideos. It takes the config
     * for the current mode, resets all six slots and starts playback in slot 1_1.
     */
    private class VideoResultListener extends ErrorHandlingCallback {
        
        public VideoResultListener(Activity activity) {
            super(activity, "live", "VideoPlayer");
        }
        
        @Override
        public void onComplete(boolean isSuccessful, Throwable throwable, Object flag) {
            TagLogger.logWarning( TAG, "VideoResultListener.responseReceived" );
            if(isFinishing()){
                return;
            }
            
            if(isSuccessful){
                findViewById(R.id.loading_layout).setVisibility( View.GONE );
                
                PlatformConfig platformConfig;
                if(isLive){
                    platformConfig = VideoPassModel.getInstance().getLiveData();
                }
                else{
                    platformConfig = VideoPassModel.getInstance().getDemandData();
                }
                
                // Platforms are updated first, so currentPlatform is valid for the new data before
                // getLanguages uses it.
                updatePlatformsOnVideoUpdate( platformConfig );
                
                // Content that is not loaded gets a dialog that cannot be dismissed. Its message
                // is the region text, or a generic message when that text is null or empty, and
                // its only button closes the player. No slots are set up.
                if(!platformConfig.isLoaded()){
                    String error = platformConfig.getRegion();
                    if(error == null || error.equals("")){
                        error = getString(R.string.this_video_is_not_available);
                    }
                    
                    AlertDialog.Builder dlgAlert = new AlertDialog.Builder( VideoPlayerActivity.this )
                                                                  .setCancelable(false);
                    dlgAlert.setMessage(error);
                    dlgAlert.setNegativeButton(getResources().getString(R.string.close), new DialogFinishListener());
                    dlgAlert.create().show();
                }
                else{
                    // The first language's streams fill the feed grid and feed slot 1_1.
                    ArrayList<Stream> feeds = platformConfig.getLanguages( currentPlatform ).get( 0 ).getStreams();
                    
                    showVideoFeeds(feeds);
                    
                    LinearLayout topLayout = (LinearLayout)findViewById(R.id.top_layout);
                    topLayout.setVisibility( View.VISIBLE );

                    AspectLockedFrameLayout videoFrame11 = (AspectLockedFrameLayout)findViewById(R.id.frame_view_1_1);
                    // Every frame is locked to 16:9.
                    videoFrame11.setAspectRatio( 16.0 / 9.0 );
                    videoFrame11.setOnDragListener(new DragListener(
                                                                R.id.video_view_1_1, 
                                                                R.id.text_view_1_1, 
                                                                R.id.progress_bar_loading_video_1_1));
                    
                    TextView textView11 = (TextView)findViewById(R.id.text_view_1_1);
                    textView11.setVisibility( View.GONE );
                    
                    HlsVideoView videoView11 = (HlsVideoView)findViewById(R.id.video_view_1_1);
                    // Hides slot 1_1's spinner once its media is prepared.
                    videoView11.setOnVideoPreparedListener(new PreparedHideListener(R.id.progress_bar_loading_video_1_1));
                    
                    // Slot 1_1 joins the sync group; the other five are removed from it below.
                    syncController.addView(videoView11);
                    
                    Uri videoUri = Uri.parse( feeds.get(0).getM3u8Url() );
                    
                    TagLogger.logWarning( TAG, "Video uri: " + videoUri );
                    
                    videoView11.setVideoURI( videoUri );
                    
                    // Playback starts at once for player type 2 or when there is at most one
                    // language. Otherwise a preview image, whose URL comes from getDeviceId, and
                    // the language list appear, and PreviewPlayListener starts playback when the
                    // user presses play.
                    if(playerType == 2 || platformConfig.getLanguages( currentPlatform ).size() <= 1){
                        TagLogger.logWarning( TAG, "Starting to play a single-language video" );
                        findViewById(R.id.video_preview).setVisibility( View.GONE );
                        findViewById(R.id.preview_play_layout).setVisibility( View.GONE );
                        playStream(videoView11, feeds.get(0));
                    }
                    else{
                        TagLogger.logWarning( TAG, "Starting to play a multi-language video" );
                        findViewById(R.id.video_preview).setVisibility( View.VISIBLE );
                        findViewById(R.id.preview_play_layout).setVisibility( View.VISIBLE );
                        findViewById(R.id.video_preview).setVisibility( View.VISIBLE );
                        ((AsyncImageView)findViewById(R.id.video_preview)).setImageUrl(platformConfig.getDeviceId());
                        
                        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.lang_chooser);
                        LanguageAdapter mAdapter = new LanguageAdapter(platformConfig);
                        mRecyclerView.setAdapter(mAdapter);
                        
                        findViewById(R.id.preview_play_button).setOnClickListener(new PreviewPlayListener(mAdapter));
                    }
                    
                    // For type 2, slot 1_1's prepared listener is set again. The new one also
                    // hides the spinner, but only after waiting for a non-zero duration, and then
                    // it draws the seek-bar tags.
                    if(playerType == 2){
                        videoView11.setOnVideoPreparedListener(new DurationWaitListener(R.id.progress_bar_loading_video_1_1));
                    }
                    
                    // Moves slot 1_1 to startTime, which is 0 unless the intent or reloadVideos
                    // set it.
                    videoView11.seekTo( startTime );
                    // Slot 0 records the first feed's name, which shows its volume row and marks
                    // it in the grid.
                    slotTitles.put(0, feeds.get(0).getName());
                    
                    updateVolumeViews();
                    feedAdapter.setSelectedFeeds(slotTitles);
                    
                    // The other five slots are reset the same way: hidden, out of sync, spinner
                    // off and drop listener attached. After a reload only slot 1_1 shows.
                    AspectLockedFrameLayout videoFrame2Small = (AspectLockedFrameLayout)findViewById(R.id.frame_view_2_small);
                    videoFrame2Small.setAspectRatio( 16.0 / 9.0 );
                    videoFrame2Small.setVisibility( View.GONE );
                    videoFrame2Small.setOnDragListener(new DragListener(
                                                                    R.id.video_view_2_small, 
                                                                    R.id.text_view_2_small,
                                                                    R.id.progress_bar_loading_video_2_small));
                    
                    HlsVideoView videoView2Small = (HlsVideoView)findViewById(R.id.video_view_2_small);
                    videoView2Small.setOnVideoPreparedListener(new PreparedHideListener(R.id.progress_bar_loading_video_2_small));
                    syncController.removeView( videoView2Small );
                    videoView2Small.setVisibility( View.GONE );
                    
                    findViewById(R.id.progress_bar_loading_video_2_small).setVisibility( View.GONE );
                    
                    findViewById(R.id.margin_view_1_1).setVisibility( View.GONE );
                    AspectLockedFrameLayout videoFrame12 = (AspectLockedFrameLayout)findViewById(R.id.frame_view_1_2);
                    videoFrame12.setAspectRatio( 16.0 / 9.0 );
                    videoFrame12.setVisibility( View.GONE );
                    videoFrame12.setOnDragListener(new DragListener(
                                                                R.id.video_view_1_2,
                                                                R.id.text_view_1_2, 
                                                                R.id.progress_bar_loading_video_1_2));
                    
                    HlsVideoView videoView12 = (HlsVideoView)findViewById(R.id.video_view_1_2);
                    videoView12.setOnVideoPreparedListener(new PreparedHideListener(R.id.progress_bar_loading_video_1_2));
                    syncController.removeView( videoView12 );
                    videoView12.setVisibility( View.GONE );
                    
                    findViewById(R.id.progress_bar_loading_video_1_2).setVisibility( View.GONE );
                    
                    AspectLockedFrameLayout videoFrame21 = (AspectLockedFrameLayout)findViewById(R.id.frame_view_2_1);
                    videoFrame21.setAspectRatio( 16.0 / 9.0 );
                    videoFrame21.setVisibility( View.GONE );
                    videoFrame21.setOnDragListener(new DragListener(
                                                                R.id.video_view_2_1,
                                                                R.id.text_view_2_1, 
                                                                R.id.progress_bar_loading_video_2_1));
                    
                    HlsVideoView videoView21 = (HlsVideoView)findViewById(R.id.video_view_2_1);
                    videoView21.setOnVideoPreparedListener(new PreparedHideListener(R.id.progress_bar_loading_video_2_1));
                    syncController.removeView( videoView21 );
                    videoView21.setVisibility( View.GONE );
                    
                    findViewById(R.id.progress_bar_loading_video_2_1).setVisibility( View.GONE );
                    
                    findViewById(R.id.margin_view_2_1).setVisibility( View.GONE );
                    AspectLockedFrameLayout videoFrame22 = (AspectLockedFrameLayout)findViewById(R.id.frame_view_2_2);
                    videoFrame22.setAspectRatio( 16.0 / 9.0 );
                    videoFrame22.setVisibility( View.GONE );
                    videoFrame22.setOnDragListener(new DragListener(
                                                                R.id.video_view_2_2,
                                                                R.id.text_view_2_2, 
                                                                R.id.progress_bar_loading_video_2_2));
                    
                    HlsVideoView videoView22 = (HlsVideoView)findViewById(R.id.video_view_2_2);
                    videoView22.setOnVideoPreparedListener(new PreparedHideListener(R.id.progress_bar_loading_video_2_2));
                    syncController.removeView( videoView22 );
                    videoView22.setVisibility( View.GONE );
                    
                    findViewById(R.id.progress_bar_loading_video_2_2).setVisibility( View.GONE );
                    findViewById(R.id.margin_view_2_2).setVisibility( View.GONE );
                    AspectLockedFrameLayout videoFrame23 = (AspectLockedFrameLayout)findViewById(R.id.frame_view_2_3);
                    videoFrame23.setAspectRatio( 16.0 / 9.0 );
                    videoFrame23.setVisibility( View.GONE );
                    videoFrame23.setOnDragListener(new DragListener(
                                                                R.id.video_view_2_3,
                                                                R.id.text_view_2_3, 
                                                                R.id.progress_bar_loading_video_2_3));
                    
                    HlsVideoView videoView23 = (HlsVideoView)findViewById(R.id.video_view_2_3);
                    videoView23.setOnVideoPreparedListener(new PreparedHideListener(R.id.progress_bar_loading_video_2_3));
                    syncController.removeView( videoView23 );
                    videoView23.setVisibility( View.GONE );
                    
                    findViewById(R.id.progress_bar_loading_video_2_3).setVisibility( View.GONE );
                    
                    LinearLayout bottomLayout = (LinearLayout)findViewById(R.id.bottom_layout);
                    bottomLayout.setVisibility( View.GONE );
                    
                    // The layout toggles get click listeners rather than checked-change listeners,
                    // so the setChecked calls below do not change the layout.
                    ToggleButton layout1Toggle = (ToggleButton)findViewById(R.id.layout_1_toggle);
                    layout1Toggle.setOnClickListener(new LayoutToggleListener());
                    
                    ToggleButton layout2SameToggle = (ToggleButton)findViewById(R.id.layout_2_same_toggle);
                    layout2SameToggle.setOnClickListener(new LayoutToggleListener());
                    
                    ToggleButton layout2Toggle = (ToggleButton)findViewById(R.id.layout_2_toggle);
                    layout2Toggle.setOnClickListener(new LayoutToggleListener());
                    
                    ToggleButton layout3Toggle = (ToggleButton)findViewById(R.id.layout_3_toggle);
                    layout3Toggle.setOnClickListener(new LayoutToggleListener());
                    
                    ToggleButton layout4SameToggle = (ToggleButton)findViewById(R.id.layout_4_same_toggle);
                    layout4SameToggle.setOnClickListener(new LayoutToggleListener());
                    
                    ToggleButton layout4Toggle = (ToggleButton)findViewById(R.id.layout_4_toggle);
                    layout4Toggle.setOnClickListener(new LayoutToggleListener());
                    
                    // The toggles are set to match the single-slot state the reset above leaves.
                    layout1Toggle.setChecked(true);
                    layout2SameToggle.setChecked(false);
                    layout2Toggle.setChecked(false);
                    layout3Toggle.setChecked(false);
                    layout4SameToggle.setChecked(false);
                    layout4Toggle.setChecked(false);
                    
                    // The first live refresh comes after 900000 ms (15 minutes) and then one every
                    // 15 minutes. The null guard stops repeated responses from stacking timers,
                    // and stopAllPlayback clears the field so that a reload creates it again.
                    if(isLive && liveRefreshTimer == null){
                        liveRefreshTimer = new Timer();
                        liveRefreshTimer.scheduleAtFixedRate(new TimerTask(){
                            @Override
                            public void run(){
                                // The fetch is started on the UI thread; the log line that follows
                                // runs on the timer thread.
                                runOnUiThread(new Runnable(){
                                    @Override
                                    public void run(){
                                        VideoPassModel.getInstance().fetchLive(VideoPlayerActivity.this, new LiveUpdateListener(VideoPlayerActivity.this));
                                    }
                                });
                                TagLogger.logWarning( "VideoPlayerActivity", "Video Live!" );
                            }
                        }, 900000, 900000);
                    }
                    
                    // Live only: the stream data is fetched every 60 s, starting 60 s after this
                    // response. Both refresh timers answer through LiveUpdateListener.
                    if(isLive && liveNoAuthTimer == null){
                        liveNoAuthTimer = new Timer();
                        liveNoAuthTimer.scheduleAtFixedRate(new TimerTask(){
                            @Override
                            public void run(){
                                runOnUiThread(new Runnable(){
                                    @Override
                                    public void run(){
                                        VideoPassModel.getInstance().fetchLiveStream(VideoPlayerActivity.this, new LiveUpdateListener(VideoPlayerActivity.this));
                                    }
                                });
                                TagLogger.logWarning( "VideoPlayerActivity", "Video no auth Live!" );
                            }
                        }, 60000, 60000);
                    }
                }
            }
            else {
                super.onComplete(isSuccessful, throwable, flag);
            }
        }
    }

    /**
     * Answers both periodic live fetches. On failure it only logs and does not call the base
     * class, so a failed refresh is not handled as an error.
     */
    private class LiveUpdateListener extends ErrorHandlingCallback {

        public LiveUpdateListener(Activity activity) {
            super(activity, "live", "VideoPlayer");
        }

        @Override
        public void onComplete(boolean isSuccessful, Throwable throwable, Object flag) {
            if(isFinishing()){
                return;
            }

            if(isSuccessful){
                if(VideoPassModel.getInstance().getLiveData() != null){
                    PlatformConfig platformConfig = VideoPassModel.getInstance().getLiveData();
                    // Platforms are refreshed and the feed list is picked again by playlistTitle,
                    // the same way playVideoInSlot picks it. Only the grid's list changes; playing
                    // slots keep their URIs. Feed images are updated even when live data is null.
                    updatePlatformsOnVideoUpdate( platformConfig );
                    ArrayList<Stream> feeds;
                    if(playlistTitle != null){
                        ArrayList<Playlist> playlists = VideoPassModel.getInstance().getLiveData().getLanguages( currentPlatform );
                        feeds = playlists.get(0).getStreams();
                        for(Playlist playlist: playlists){
                            feeds = playlist.getTitle().equals(playlistTitle) ? playlist.getStreams() : feeds;
                        }
                    }
                    else{
                        feeds = VideoPassModel.getInstance().getLiveData().getLanguages( currentPlatform ).get( 0 ).getStreams();
                    }
                    feedAdapter.setFeeds(feeds);
                }
                feedAdapter.updateFeedImages(VideoPassModel.getInstance().getContentMap());

                TagLogger.logWarning("VIDEOPASS", "VideoPlayerActivity.VideoOnDemandUpdateListener.responseReceived: Feeds list updated");
            }
            else {
                TagLogger.logWarning("VIDEOPASS", "VideoPlayerActivity.VideoOnDemandUpdateListener.responseReceived: Feeds list NOT updated");
                TagLogger.logWarning("VIDEOPASS", throwable.getMessage());
            }

        }
    }
    
    /**
     * Polls slot 1_1's duration every 2 s from prepare onwards and keeps polling while it is 0,
     * the activity is not finishing and the content is on-demand. Then it hides the spinner given
     * by viewId, sets tagsReady and draws the tags. If the duration is 0 at 0 s and 2 s and known
     * at 4 s, the tags appear after the third check.
     */
    private class DurationWaitListener implements OnVideoPreparedListener {
        
        int viewId = 0;
        private Runnable delayedCheck;
        
        public DurationWaitListener(int viewId) {
            super();
            this.viewId = viewId;
        }
        
        @Override
        public void onVideoPrepared(MediaPlayer mediaPlayer) {
            // new Handler() binds to the calling thread's Looper, so every check runs on that
            // thread. delayedCheck is kept in a field so the Runnable can post itself again.
            final Handler handler = new Handler();
            
            delayedCheck = new Runnable() {
                
                @Override
                public void run() {
                    {
                        try {
                            HlsVideoView videoView = ((HlsVideoView)findViewById(R.id.video_view_1_1));
                            TagLogger.logWarning( "VIDEOPASS", "Waiting to retrieve video duration... Received " + videoView.getDuration() );
                            
                            if((videoView.getDuration() == 0) && !isFinishing() && !isLive) {
                                handler.postDelayed(delayedCheck, 2000);
                            }
                            else {
                                findViewById(viewId).setVisibility(View.GONE);
                                tagsReady = true;
                                showSeekTags();
                            }
                        }
                        catch(IllegalArgumentException ex) {
                            // An IllegalArgumentException thrown during a check is logged and ends
                            // the polling without another post.
                            TagLogger.logInfo( "VIDEOPASS", ex.getMessage() );
                        }
                    }
                }
            };
            handler.postDelayed(delayedCheck, 0);
        }
    }
    
    /**
     * Hides the given slot's loading spinner as soon as its media is prepared.
     */
    private class PreparedHideListener implements OnVideoPreparedListener {
        
        private int viewId;
        
        public PreparedHideListener(final int viewId) {
            super();
            this.viewId = viewId;
        }
        
        @Override
        public void onVideoPrepared(MediaPlayer mediaPlayer) {
            findViewById(viewId).setVisibility( View.GONE );
        }
    }
    
    /**
     * By the time onClick runs, the button has already toggled itself. Clearing all six and then
     * checking the clicked one leaves exactly one checked, even when the user taps the one that
     * was already on. The layout is then applied and the hide countdown restarts.
     */
    private class LayoutToggleListener implements OnClickListener {
        
        @Override
        public void onClick(View v) {
            ToggleButton layout1Toggle = (ToggleButton)findViewById(R.id.layout_1_toggle);
            ToggleButton layout2SameToggle = (ToggleButton)findViewById(R.id.layout_2_same_toggle);
            ToggleButton layout2Toggle = (ToggleButton)findViewById(R.id.layout_2_toggle);
            ToggleButton layout3Toggle = (ToggleButton)findViewById(R.id.layout_3_toggle);
            ToggleButton layout4SameToggle = (ToggleButton)findViewById(R.id.layout_4_same_toggle);
            ToggleButton layout4Toggle = (ToggleButton)findViewById(R.id.layout_4_toggle);
            
            layout1Toggle.setChecked(false);
            layout2SameToggle.setChecked(false);
            layout2Toggle.setChecked(false);
            layout3Toggle.setChecked(false);
            layout4SameToggle.setChecked(false);
            layout4Toggle.setChecked(false);
            
            if(v == layout1Toggle){
                layout1Toggle.setChecked(true);
                applyLayout(VideoLayoutMode.LAYOUT_1_VIDEO);
            }
            else if(v == layout2SameToggle){
                layout2SameToggle.setChecked(true);
                applyLayout(VideoLayoutMode.LAYOUT_2_VIDEOS_SAME_SIZE);
            }
            else if(v == layout2Toggle){
                layout2Toggle.setChecked(true);
                applyLayout(VideoLayoutMode.LAYOUT_2_VIDEOS);
            }
            else if(v == layout3Toggle){
                layout3Toggle.setChecked(true);
                applyLayout(VideoLayoutMode.LAYOUT_3_VIDEOS);
            }
            else if(v == layout4SameToggle){
                layout4SameToggle.setChecked(true);
                applyLayout(VideoLayoutMode.LAYOUT_4_VIDEOS_SAME_SIZE);
            }
            else if(v == layout4Toggle){
                layout4Toggle.setChecked(true);
                applyLayout(VideoLayoutMode.LAYOUT_4_VIDEOS);
            }
            
            resetHideTimer();
        }
    }
    
    /**
     * One row per playlist (language) of currentPlatform. Every call reads
     * getLanguages(currentPlatform) again, so a platform switch changes the rows. selectedIndex
     * starts at AppUtils' default language index.
     */
    private class LanguageAdapter extends RecyclerView.Adapter<LanguageViewHolder> {
        private final PlatformConfig platformConfig;
        private int selectedIndex;
        
        public LanguageAdapter(PlatformConfig platformItem) {
            super();
            platformConfig = platformItem;
            selectedIndex = AppUtils.getDefaultLanguageIndex(platformConfig);
        }
        
        /**
         * Maps a language code to a display string: "de" gives deutsch_nt, and "jp" gives
         * nihongo_nt. Any code not listed, empty included, gives the ambient string.
         */
        private String languageName( final String language ){
            if( language.equals( "en" ) ){
                return getString(R.string.english_nt);
            }
            else if( language.equals( "es" ) ){
                return getString(R.string.espanol_nt);
            }
            else if( language.equals( "pt" ) ){
                return getString(R.string.portugues_nt);
            }
            else if( language.equals( "nl" ) ){
                return getString(R.string.nederlands_nt);
            }
            else if( language.equals( "jp" ) ){
                return getString(R.string.nihongo_nt);
            }
            else if( language.equals( "it" ) ){
                return getString(R.string.italiano_nt);
            }
            else if( language.equals( "de" ) ){
                return getString(R.string.deutsch_nt);
            }
            else if( language.equals( "fr" ) ){
                return getString(R.string.francais_nt);
            }
            else if( language.equals( "ca" ) ){
                return getString(R.string.catala_nt);
            }
            else{
                return getString(R.string.ambient);
            }
        }
        
        @Override
        public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createLanguageViewHolder(parent, viewType);
        }
        
        @Override
        public void onBindViewHolder(LanguageViewHolder holder, int position) {
            bindLanguage(holder, position);
        }
        
        public void bindLanguage(LanguageViewHolder holder, int position) {
            // A playlist's title holds its language code, which languageName turns into the label.
            // The row is checked when its position equals selectedIndex.
            String langString = languageName(platformConfig.getLanguages(currentPlatform).get(position).getTitle());
            holder.bind( langString, position, selectedIndex == position );
        }
        
        public LanguageViewHolder createLanguageViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_video_language, parent, false);
            return new LanguageViewHolder(itemView, this);
        }
        
        @Override
        public int getItemCount() {
            return platformConfig.getLanguages(currentPlatform).size();
        }
        
        /**
         * Streams of the chosen language. selectedIndex has to be a valid row for the current
         * platform.
         */
        public ArrayList<Stream> getSelectedStreams() {
            return platformConfig.getLanguages(currentPlatform).get(selectedIndex).getStreams();
        }
        
        public void setSelectedIndex(int index) {
            selectedIndex = index;
        }
    }
    
    /**
     * Keeps the position from its last bind. A click makes that position the adapter's selection,
     * and notifyDataSetChanged rebinds every row so the old choice unchecks, much like a radio
     * group.
     */
    public class LanguageViewHolder extends RecyclerView.ViewHolder {
        
        private LanguageAdapter adapter;
        private int position;
        
        private ToggleButton toggleButton;
        
        public LanguageViewHolder(View itemView, LanguageAdapter adapterItem) {
            super(itemView);
            adapter = adapterItem;
            
            toggleButton = (ToggleButton)itemView.findViewById(R.id.language_selected_toggle);
            toggleButton.setOnClickListener(new LanguageToggleListener());
        }
        
        private class LanguageToggleListener implements OnClickListener {
            
            @Override
            public void onClick(View v) {
                adapter.setSelectedIndex(position);
                adapter.notifyDataSetChanged();
            }
        }
        
        public void bind(String languageString, int pos, boolean selected) {
            // The on and off texts are the same, so the label stays the same in both states. The
            // position is saved for the click listener.
            toggleButton.setTextOn(languageString);
            toggleButton.setTextOff(languageString);
            toggleButton.setChecked(selected);
            
            position = pos;
        }
    }
    
    /**
     * Hides the preview, rebuilds the feed grid from the chosen language and plays its first
     * stream in slot 1_1, replacing the URI that VideoResultListener set.
     */
    private class PreviewPlayListener implements OnClickListener {
        
        private final LanguageAdapter adapter;
        
        public PreviewPlayListener(LanguageAdapter adapterItem) {
            super();
            adapter = adapterItem;
        }
        
        @Override
        public void onClick(View v) {
            findViewById(R.id.video_preview).setVisibility( View.GONE );
            findViewById(R.id.preview_play_layout).setVisibility( View.GONE );
            
            ArrayList<Stream> feeds = adapter.getSelectedStreams();
            showVideoFeeds(feeds);
            
            HlsVideoView videoView11 = (HlsVideoView)findViewById(R.id.video_view_1_1);
            videoView11.setVideoURI( Uri.parse( feeds.get(0).getM3u8Url() ) );
            playStream(videoView11, feeds.get(0));
        }
    }
    
    private class PauseClickListener implements OnClickListener {
        
        @Override
        public void onClick(View v) {
            // The buttons switch first. A remote session is paused through the cast base class;
            // otherwise every synced view pauses and the hide countdown restarts.
            updatePlayPauseButtons(false);
            
            if (isRemotePlayback()) {
                pause();
            }
            else {
                syncController.pauseAll();
                resetHideTimer();
            }
        }
    }
    
    private class PlayClickListener implements OnClickListener {
        
        @Override
        public void onClick(View v) {
            // Mirror of PauseClickListener: a remote session is resumed through the base class;
            // otherwise every synced view starts.
            updatePlayPauseButtons(true);
            
            if (isRemotePlayback()) {
                play();
            }
            else {
                syncController.startAll();
                resetHideTimer();
            }
        }
    }
    
    private class ForwardClickListener implements OnClickListener {
        
        @Override
        public void onClick(View v) {
            // Skips ahead on the cast device or across the sync group; the size of the step is
            // decided there. The hide countdown restarts either way.
            if (isRemotePlayback()) {
                fastForward();
            }
            else {
                syncController.fastForward();
            }
            
            resetHideTimer();
        }
    }
    
    private class BackSeekListener implements OnClickListener {
        
        @Override
        public void onClick(View v) {
            // Skips back on the cast device or across the sync group, then restarts the hide
            // countdown.
            if (isRemotePlayback()) {
                rewind();
            }
            else {
                syncController.rewind();
            }
            
            resetHideTimer();
        }
    }
    
    /**
     * Fires on the timer's own thread, so the view change is posted to the UI thread. The
     * visibility check keeps the fade-out from playing again on controls the user already hid.
     */
    private class HideFloatingTask extends TimerTask {
        
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FrameLayout floatingStuff = (FrameLayout)findViewById(R.id.floating_elements_layout);
                    if( floatingStuff.getVisibility() == View.VISIBLE ){
                        floatingStuff.setVisibility( View.GONE );
                        floatingStuff.startAnimation( AnimationUtils.loadAnimation( VideoPlayerActivity.this, 
                                                                                    android.R.anim.fade_out ) );
                    }
                }
            });
            
        }
    }
    
    /**
     * Hiding the controls by hand cancels the countdown. Showing them fades them in and starts a
     * new 30 s countdown.
     */
    private class BackgroundClickListener implements OnClickListener {
        
        @Override
        public void onClick(View v) {
            FrameLayout floatingStuff = (FrameLayout)findViewById(R.id.floating_elements_layout);
            if( floatingStuff.getVisibility() == View.VISIBLE ){
                cancelHideTimer();
                
                floatingStuff.setVisibility( View.GONE );
                floatingStuff.startAnimation( AnimationUtils.loadAnimation( VideoPlayerActivity.this, 
                                                                            android.R.anim.fade_out ) );
            }
            else{
                floatingStuff.setVisibility( View.VISIBLE );
                floatingStuff.startAnimation( AnimationUtils.loadAnimation( VideoPlayerActivity.this, 
                                                                            android.R.anim.fade_in ) );
                
                resetHideTimer();
            }
        }
    }
    
    private class SeekListener implements OnSeekBarChangeListener {
        
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            TagLogger.logWarning( "onTouch", "SeekbarTouchListener ACTION UP" );
            
            seeking = false;
            // Seek bar progress becomes milliseconds. getSeekMax returns a float, so the division
            // keeps its fraction: 250 of 1000 with a 120000 ms duration gives 30000.
            int progress = (int)(getSeekProgress() / getSeekMax() * syncController.getDuration());
            if(!isRemotePlayback()){
                syncController.seekTo(progress);
            }
            
            resetHideTimer();
            // seekCast does nothing unless playback is remote, so exactly one of the two seeks
            // takes effect.
            seekCast(progress);
        }
        
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // seeking holds back ProgressTask, and the controls stay up for the whole drag.
            seeking = true;
            cancelHideTimer();
        }
        
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            
        }
    }
    
    /**
     * Sends the seek to the cast device only during remote playback.
     */
    public void seekCast(int time){
        if( isRemotePlayback() )
            seek(time);
    }
    
    /**
     * Checking this button unchecks the other five popup toggles, and their listeners hide their
     * panels; then the container and the views list appear. Unchecking hides only this list. The
     * container stays until PopupsDismissListener hides it.
     */
    private class ViewsToggleListener implements OnCheckedChangeListener {
        
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            ToggleButton highlightsButton = (ToggleButton)findViewById(R.id.highlights_button);
            ToggleButton updatesButton = (ToggleButton)findViewById(R.id.updates_button);
            ToggleButton audioButton = (ToggleButton)findViewById(R.id.mixer_button);
            ToggleButton camerasButton = (ToggleButton)findViewById(R.id.cameras_button);
            ToggleButton settingsButton = (ToggleButton)findViewById(R.id.settings_button);
            
            if(isChecked){
                updatesButton.setChecked(false);
                highlightsButton.setChecked(false);
                audioButton.setChecked(false);
                camerasButton.setChecked(false);
                settingsButton.setChecked(false);
                findViewById(R.id.popups_container_layout).setVisibility( View.VISIBLE );
                findViewById(R.id.views_list).setVisibility( View.VISIBLE );
            }
            else{
                findViewById(R.id.views_list).setVisibility( View.GONE );
            }
            
            resetHideTimer();
        }
    }
    
    /**
     * Same mutually exclusive pattern as ViewsToggleListener, for the mixer panel.
     */
    private class MixerToggleListener implements OnCheckedChangeListener {
        
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            ToggleButton highlightsButton = (ToggleButton)findViewById(R.id.highlights_button);
            ToggleButton updatesButton = (ToggleButton)findViewById(R.id.updates_button);
            ToggleButton viewButton = (ToggleButton)findViewById(R.id.view_button);
            ToggleButton camerasButton = (ToggleButton)findViewById(R.id.cameras_button);
            ToggleButton settingsButton = (ToggleButton)findViewById(R.id.settings_button);
            
            if(isChecked){
                updatesButton.setChecked(false);
                highlightsButton.setChecked(false);
                viewButton.setChecked(false);
                camerasButton.setChecked(false);
                settingsButton.setChecked(false);
                findViewById(R.id.popups_container_layout).setVisibility( View.VISIBLE );
                findViewById(R.id.mixer_menu_layout).setVisibility( View.VISIBLE );
            }
            else{
                findViewById(R.id.mixer_menu_layout).setVisibility( View.GONE );
            }
            
            resetHideTimer();
        }
    }
    
    /**
     * Same exclusive pattern for the highlights button, which onCreate hides.
     */
    private class HighlightsToggleListener implements OnCheckedChangeListener {
        
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            ToggleButton viewsButton = (ToggleButton)findViewById(R.id.view_button);
            ToggleButton updatesButton = (ToggleButton)findViewById(R.id.updates_button);
            ToggleButton audioButton = (ToggleButton)findViewById(R.id.mixer_button);
            ToggleButton camerasButton = (ToggleButton)findViewById(R.id.cameras_button);
            ToggleButton settingsButton = (ToggleButton)findViewById(R.id.settings_button);
            
            if(isChecked){
                updatesButton.setChecked(false);
                viewsButton.setChecked(false);
                audioButton.setChecked(false);
                camerasButton.setChecked(false);
                settingsButton.setChecked(false);
                findViewById(R.id.popups_container_layout).setVisibility( View.VISIBLE );
                findViewById(R.id.mixer_menu_layout).setVisibility( View.VISIBLE );
            }
            else{
                findViewById(R.id.mixer_menu_layout).setVisibility( View.GONE );
            }
            
            resetHideTimer();
        }
    }
    
    /**
     * Same exclusive pattern, but the feed grid shows directly, without the popup container.
     * Closing the grid therefore needs this toggle or uncheckCamerasButton.
     */
    private class CamerasToggleListener implements OnCheckedChangeListener {
        
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            ToggleButton viewsButton = (ToggleButton)findViewById(R.id.view_button);
            ToggleButton updatesButton = (ToggleButton)findViewById(R.id.updates_button);
            ToggleButton audioButton = (ToggleButton)findViewById(R.id.mixer_button);
            ToggleButton highlightsButton = (ToggleButton)findViewById(R.id.highlights_button);
            ToggleButton settingsButton = (ToggleButton)findViewById(R.id.settings_button);
            
            if(isChecked){
                updatesButton.setChecked(false);
                highlightsButton.setChecked(false);
                viewsButton.setChecked(false);
                audioButton.setChecked(false);
                settingsButton.setChecked(false);
                findViewById(R.id.feeds_grid).setVisibility( View.VISIBLE );
            }
            else{
                findViewById(R.id.feeds_grid).setVisibility( View.GONE );
            }
            
            resetHideTimer();
        }
    }
    
    /**
     * Same exclusive pattern for the updates list.
     */
    private class UpdatesToggleListener implements OnCheckedChangeListener {
        
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            ToggleButton viewsButton = (ToggleButton)findViewById(R.id.view_button);
            ToggleButton highlightsButton = (ToggleButton)findViewById(R.id.highlights_button);
            ToggleButton audioButton = (ToggleButton)findViewById(R.id.mixer_button);
            ToggleButton camerasButton = (ToggleButton)findViewById(R.id.cameras_button);
            ToggleButton settingsButton = (ToggleButton)findViewById(R.id.settings_button);
            
            if(isChecked){
                highlightsButton.setChecked(false);
                viewsButton.setChecked(false);
                audioButton.setChecked(false);
                camerasButton.setChecked(false);
                settingsButton.setChecked(false);
                findViewById(R.id.popups_container_layout).setVisibility( View.VISIBLE );
                findViewById(R.id.updates_list).setVisibility( View.VISIBLE );
            }
            else{
                findViewById(R.id.updates_list).setVisibility( View.GONE );
            }
            
            resetHideTimer();
        }
    }
    
    private class MainVolumeSeekListener implements OnSeekBarChangeListener {
        
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            
        }
        
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            
        }
        
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // A level of 0 unchecks the main toggle, and MainVolumeToggleListener then mutes; any
            // other level checks it. setChecked calls the listener only when the state really
            // changes, so dragging between non-zero values does not mute or unmute again.
            if(progress == 0){
                ((ToggleButton)findViewById(R.id.main_volume_button)).setChecked(false);
            }
            else{
                ((ToggleButton)findViewById(R.id.main_volume_button)).setChecked(true);
            }
            
            volumeController.setMainVolume(progress);
        }
    }
    
    /**
     * Per-slot version of MainVolumeSeekListener, tied to one video view and its own toggle.
     */
    private class VolumeSeekListener implements OnSeekBarChangeListener {
        
        private HlsVideoView video;
        private ToggleButton toggle;
        
        public VolumeSeekListener(final HlsVideoView videoView,
                                final ToggleButton toggleButton) {
            super();
            video = videoView;
            toggle = toggleButton;
        }
        
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            
        }
        
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            
        }
        
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if(progress == 0){
                toggle.setChecked(false);
            }
            else{
                toggle.setChecked(true);
            }
            
            volumeController.setViewVolume(video, progress);
        }
    }
    
    private class MainVolumeToggleListener implements OnCheckedChangeListener {
        
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A checked toggle means sound on, so the mute flag is its negation.
            volumeController.setMainMute(!isChecked);
        }
    }
    
    private class VolumeToggleListener implements OnCheckedChangeListener {
        
        private HlsVideoView video;
        
        public VolumeToggleListener(HlsVideoView videoView) {
            video = videoView;
        }
        
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Mutes or unmutes only this slot's view.
            volumeController.setViewMute(video, !isChecked);
        }
    }
    
    /**
     * Same exclusive pattern for the live-only settings popup.
     */
    private class SettingsToggleListener implements OnCheckedChangeListener {
        
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            ToggleButton highlightsButton = (ToggleButton)findViewById(R.id.highlights_button);
            ToggleButton updatesButton = (ToggleButton)findViewById(R.id.updates_button);
            ToggleButton viewsButton = (ToggleButton)findViewById(R.id.view_button);
            ToggleButton camerasButton = (ToggleButton)findViewById(R.id.cameras_button);
            ToggleButton audioButton = (ToggleButton)findViewById(R.id.mixer_button);
            
            if(isChecked){
                updatesButton.setChecked(false);
                highlightsButton.setChecked(false);
                viewsButton.setChecked(false);
                camerasButton.setChecked(false);
                audioButton.setChecked(false);
                findViewById(R.id.popups_container_layout).setVisibility( View.VISIBLE );
                findViewById(R.id.settings_popup).setVisibility( View.VISIBLE );
            }
            else{
                findViewById(R.id.settings_popup).setVisibility( View.GONE );
            }
            
            resetHideTimer();
        }
    }
    
    private class PopupsDismissListener implements OnClickListener {
        
        @Override
        public void onClick(View v) {
            ((ToggleButton)findViewById(R.id.updates_button)).setChecked(false);
            ((ToggleButton)findViewById(R.id.highlights_button)).setChecked(false);
            ((ToggleButton)findViewById(R.id.view_button)).setChecked(false);
            ((ToggleButton)findViewById(R.id.mixer_button)).setChecked(false);
            ((ToggleButton)findViewById(R.id.settings_button)).setChecked(false);
            findViewById(R.id.popups_container_layout).setVisibility( View.GONE );
            
            resetHideTimer();
        }
    }
    
    /**
     * Public so that code outside this class can close the feed grid.
     */
    public void uncheckCamerasButton() {
        ((ToggleButton)findViewById(R.id.cameras_button)).setChecked(false);
    }
    
    /**
     * True shows pause and hides play; false does the reverse.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        if(isPlaying){
            findViewById(R.id.pause_video_button).setVisibility( View.VISIBLE );
            findViewById(R.id.play_video_button).setVisibility( View.GONE );
        }
        else {
            findViewById(R.id.pause_video_button).setVisibility( View.GONE );
            findViewById(R.id.play_video_button).setVisibility( View.VISIBLE );
        }
    }
    
    private void setCastProgressVisible(boolean visible) {
        findViewById(R.id.progressBar_casting).setVisibility( visible ? View.VISIBLE : View.GONE );
    }
    
    /**
     * Skipped while seekBar is still unset.
     */
    public void setSeekProgress(int progress) {
        if (seekBar != null) {
            seekBar.setProgress(progress);
        }
    }
    
    public int getSeekProgress(){
        return seekBar.getProgress();
    }

    /**
     * Returned as a float, so callers divide with it in floating point.
     */
    public float getSeekMax(){
        return seekBar.getMax();
    }

    @Override
    protected void onCastStatusMessage(String msg) {
        ((TextView)findViewById(R.id.textView_casting_to_device)).setText(msg);
    }

    @Override
    protected void onRemoteStatusUpdated(long streamPosition, com.google.android.gms.cast.MediaStatus status) {
        // On-demand playback keeps the sync controller's seek position at the remote stream's
        // position.
        setCastProgressVisible(false);
        if (!isLive) {
            syncController.setSeekPosition((int) streamPosition);
        }

        // Case 1 shows the play button. Case 2 starts the local views only when playback is not
        // remote, shows the pause button and clears localPlayback. Case 3 pauses the local views
        // and shows the play button. Case 4 shows the cast spinner during remote playback and
        // shows the play button. Any other state changes nothing.
        switch (status.getPlayerState()) {
            case 1:
                updatePlayPauseButtons(false);
                break;

            case 2:
                if(!isRemotePlayback()) {
                    syncController.startAll();
                }
                updatePlayPauseButtons(true);
                localPlayback = false;
                break;

            case 3:
                syncController.pauseAll();
                updatePlayPauseButtons(false);
                break;

            case 4:
                if (isRemotePlayback()) {
                    setCastProgressVisible(true);
                }
                updatePlayPauseButtons(false);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCastAvailabilityChanged(boolean castPresent) {
        // INVISIBLE rather than GONE, so the button keeps its place in the bar.
        findViewById(R.id.btn_video_cast_connect).setVisibility(castPresent ? View.VISIBLE: View.INVISIBLE);
    }
    
    //Moves the seek bar and the time label to the given position
    public void updateTime( int currentPosition ){
        // Position 30000 of a 120000 ms duration, with a bar maximum of 1000, sets the progress to
        // 250. The label reads 00:00:30 / 00:02:00 through the GMT formatter.
        setSeekProgress( (int)(( ((float)currentPosition)/syncController.getDuration() ) * getSeekMax()) );
        timeText.setText(timeFormat.format(new Date(currentPosition))+" / "+timeFormat.format(new Date(syncController.getDuration())));
    }
    
    /**
     * Each interaction cancels the pending hide and schedules one new HideFloatingTask 30000 ms
     * later, on a fresh Timer because a cancelled one accepts no tasks.
     */
    public void resetHideTimer(){
        if(hideTimer != null){
            hideTimer.cancel();
            hideTimer.purge();
        }
        
        hideTimer = new Timer();
        hideTimer.schedule(new HideFloatingTask(), 30000);
    }
    
    /**
     * Cleared to null so that the next resetHideTimer skips the cancel.
     */
    public void cancelHideTimer(){
        if(hideTimer != null){
            hideTimer.cancel();
            hideTimer.purge();
            
            hideTimer = null;
        }
    }
    
    @Override
    protected boolean shouldPlayLocally(){
        return localPlayback;
    }

    /**
     * VideoListRefresher callback. It marks playback as local and shows the play button.
     */
    @Override
    public void refresh(){
        localPlayback = true;
        updatePlayPauseButtons(false);
    }
    
    /**
     * Runs every 500 ms on the timer thread and posts to the UI thread. Nothing happens while the
     * user is seeking or while no view is synced. The position comes from the cast device or from
     * the sync controller, is stored as the fallback position and then moves the bar and the
     * label.
     */
    private class ProgressTask extends TimerTask {
        
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    if( !seeking ){
                        if(syncController.getViewCount() > 0){
                            int position;
                            if(isRemotePlayback()){
                                position = getRemotePosition();
                            }
                            else{
                                position = syncController.getCurrentPosition();
                            }
                            
                            syncController.setFallbackPosition(position);
                            
                            updateTime(position);
                        }
                    }
                }
            });
        }
    }
}
