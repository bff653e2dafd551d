/*
 * Plays one local video full-screen in landscape using the Vitamio video view and its local media
 * controller, and pauses it when the home or recent-apps key, screen-off or a ringing call
 * interrupts. The video comes in as a serializable intent extra, and onCreate wires the player
 * callbacks, then posts a delayed handler message that gives the view its name and path. Once
 * onPrepared stores the MediaPlayer, the interruption paths can act, because each first checks
 * that mediaPlayer and mediaController are non-null. The prepared, playable and
 * startOnBufferingEnd flags, written by the player callbacks, decide when buffering end starts
 * playback and when a controller play/pause click is honoured.
 */
package com.belmenex.childrensapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.receiver.PhoneReceiver;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.LocalMediaController;
import io.vov.vitamio.widget.LocalVideoView;

public class LocalVideoPlayActivity extends AppCompatActivity implements PathConstants, PhoneReceiver.CallStateListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener, LocalMediaController.OnControllerClick {

    /**
     * Used as the analytics page name in onResume and onPause.
     */
    private static final String TAG = LocalVideoPlayActivity.class.getSimpleName();
    private LocalVideoView videoView = null;
    /**
     * Null until onPrepared stores the prepared player, so every pause path and the controller
     * click do nothing before preparation.
     */
    private MediaPlayer mediaPlayer = null;
    private ProgressBar loadingBar = null;
    private TextView downloadRateText = null;
    private TextView loadRateText = null;
    private FrameLayout videoFrameLayout = null;
    private LocalMediaController mediaController = null;
    private ImageView backButton = null;

    private VideoInfoData videoInfo = null;

    /**
     * Set once in onPrepared; together with playable it gates the play/pause click in
     * OnControllerClick.
     */
    private boolean prepared = false;
    /**
     * Starts true, and both onPrepared and onError set it false; OnControllerClick acts on code 0
     * only while it is false.
     */
    private boolean playable = true;
    private TelephonyManager telephonyManager = null;

    /**
     * Playback position captured when an interruption pauses the video, then handed to the view
     * through setSeekTime.
     */
    private long lastPosition = 0;
    /**
     * Lets only the first home or recent-apps broadcast after a reset record the position;
     * onResume and onPrepared clear it again.
     */
    private boolean homePressed = false;

    private AudioManager audioManager = null;

    private PhoneReceiver phoneReceiver = null;

    /**
     * Tells the buffering-end branch of onInfo to start playback. onPrepared sets it, and so does
     * a buffering start that paused a running video; it is cleared once used.
     */
    private boolean startOnBufferingEnd = false;


    /**
     * Message 111 is the delayed start posted from onCreate; loading begins only when the path is
     * set here, so the listeners registered in onCreate are already in place.
     */
    Handler handler = new Handler() {

        @Override
        public final void handleMessage(Message message) {
            switch (message.what) {
                case 111:
                    videoView.setVideoName(videoInfo.getmVideoName());
                    videoView.setVideoPath(videoInfo.getmFilePath());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * On ringing, hides the controller and pauses a playing video, then records the position;
     * every state is also passed to the superclass.
     */
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public final void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    if (mediaController != null && mediaPlayer != null) {
                        // playOrPause toggles, so it is called only while playing; on a paused
                        // video it would resume playback instead.
                        if (mediaPlayer.isPlaying()) {
                            mediaController.hide();
                            mediaController.playOrPause();
                        }

                        // The position is saved even when the video was already paused.
                        lastPosition = videoView.getCurrentPosition();
                        videoView.setSeekTime(lastPosition);
                    }
                    break;
                default:
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    /**
     * Handles the system close-dialogs broadcast, whose reason extra separates the home key from
     * recent apps; both cases run the same pause-and-remember steps.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        String reasonKey = "reason";
        String homeKey = "homekey";
        String recentAppsKey = "recentapps";

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);
                if (TextUtils.equals(reason, homeKey)) {
                    // Without this guard, repeated close-dialog broadcasts would each overwrite
                    // lastPosition and call setSeekTime again.
                    if (!homePressed) {
                        homePressed = true;
                        // Exceptions from the player are printed and swallowed, so a failure here
                        // does not crash the activity.
                        try {
                            if (mediaController != null && mediaPlayer != null) {
                                if (mediaPlayer.isPlaying()) {
                                    mediaController.hide();
                                    mediaController.playOrPause();
                                }

                                lastPosition = videoView.getCurrentPosition();
                                videoView.setSeekTime(lastPosition);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (TextUtils.equals(reason, recentAppsKey)) {
                    if (!homePressed) {
                        homePressed = true;
                        try {
                            if (mediaController != null && mediaPlayer != null) {
                                if (mediaPlayer.isPlaying()) {
                                    mediaController.hide();
                                    mediaController.playOrPause();
                                }

                                lastPosition = videoView.getCurrentPosition();
                                videoView.setSeekTime(lastPosition);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };


    /**
     * Screen on shows the controller for 3000 ms; screen off pauses a playing video without saving
     * its position; user present does nothing.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        private String action = null;

        @Override
        public final void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                if (mediaController != null && mediaPlayer != null) {
                    mediaController.show(3000);
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (mediaController != null && mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaController.hide();
                        mediaController.playOrPause();
                    }
                }
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            }
        }
    };

    /**
     * Focus changes are ignored, so losing audio focus does not pause playback; the listener only
     * pairs the request in onResume with the abandon in onPause.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public final void onAudioFocusChange(int focusChange) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Vitamio.isInitialized(this);
        setContentView(R.layout.activity_local_video_play);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // The home-key receiver is registered once, here, and unregistered in onDestroy.
        regeditRecever();

        // The key must match the one the launching screen uses; if the extra is missing, videoInfo
        // stays null and message 111 dereferences it.
        videoInfo = (VideoInfoData) this.getIntent().getSerializableExtra("videoInfoData");

        videoView = (LocalVideoView) findViewById(R.id.videoview);
        videoFrameLayout = (FrameLayout) findViewById(R.id.video_framelayout);
        loadingBar = (ProgressBar) findViewById(R.id.loading_progress_bar);

        downloadRateText = (TextView) findViewById(R.id.download_rate);
        loadRateText = (TextView) findViewById(R.id.load_rate);
        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                LocalVideoPlayActivity.this.finish();
            }

        });

        // Hides the status bar so the video covers the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        videoFrameLayout.setLayoutParams(lp);

        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        videoView.setVideoLayout(1, 2.0F);
        // The controller is anchored to the frame layout, and its button clicks come back through
        // OnControllerClick.
        mediaController = new LocalMediaController(this, true, this.videoFrameLayout);
        mediaController.setOnControllerClick(this);

        videoView.setMediaController(mediaController);
        // The controller starts hidden and is shown by the view or on screen-on.
        mediaController.setVisibility(View.GONE);

        videoView.requestFocus();

        // The listeners are attached before the delayed path is set, so the first prepared and
        // info callbacks reach this activity.
        videoView.setOnInfoListener(this);
        videoView.setOnBufferingUpdateListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);

        // Start playback after a short delay
        handler.sendEmptyMessageDelayed(111, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);

        // Screen events are only needed while the activity is visible, so this receiver is
        // registered on resume.
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction(Intent.ACTION_SCREEN_ON);
        filter1.addAction(Intent.ACTION_SCREEN_OFF);
        filter1.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenReceiver, filter1);


        // A PhoneReceiver is made on the first resume. Its callback routes ringing to onRinging.
        if (phoneReceiver == null) {
            phoneReceiver = new PhoneReceiver();
            IntentFilter filter2 = new IntentFilter();
            filter2.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            phoneReceiver.callback = this;
            registerReceiver(phoneReceiver, filter2);
        }

        // Reset so the next home or recent-apps press after returning pauses and records again.
        homePressed = false;

        // Requests transient focus on the music stream; onPause abandons it with the same listener
        // object.
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
        audioManager.abandonAudioFocus(audioFocusListener);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        //播放速度
        float speedSpeed = 1.0f;
        mp.setPlaybackSpeed(speedSpeed);
        homePressed = false;
        prepared = true;
        playable = false;
        startOnBufferingEnd = true;
        mediaPlayer = mp;
    }

    @Override
    public boolean onInfo(MediaPlayer arg0, int what, int extra) {
        // Buffering start pauses only a running video and shows the spinner with the rate texts
        // cleared. Buffering end starts the video only after preparing or a buffering pause, hides
        // them, and broadcasts "video_playing".
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                // Only a running video is paused, so startOnBufferingEnd is not set for a
                // user-paused video.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    startOnBufferingEnd = true;
                    loadingBar.setVisibility(View.VISIBLE);
                    downloadRateText.setText("");
                    loadRateText.setText("");
                    downloadRateText.setVisibility(View.VISIBLE);
                    loadRateText.setVisibility(View.VISIBLE);
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                // Example: right after onPrepared the flag is true, so the first buffering end
                // calls start; a later buffering end with no pause before it leaves the playing
                // state alone.
                if (startOnBufferingEnd) {
                    startOnBufferingEnd = false;
                    videoView.start();
                }
                loadingBar.setVisibility(View.GONE);
                downloadRateText.setVisibility(View.GONE);
                loadRateText.setVisibility(View.GONE);
                // Sent on every buffering end, whether or not start was called.
                Intent intent = new Intent();
                intent.setAction("video_playing");
                sendBroadcast(intent);
                break;
            case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
                // extra carries the rate; for example, 128 is shown as "128kb/s  ".
                downloadRateText.setText(extra + "kb/s" + "  ");
                break;
            default:
                break;
        }
        // Reports every info code as handled.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // For example, 45 shows as "45%"; the text is visible only while buffering.
        loadRateText.setText(percent + "%");
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Clears playable as onPrepared does, which leaves code 0 clicks allowed once prepared.
        playable = false;
        return false;
    }

    @Override
    public void OnControllerClick(int code) {
        switch (code) {
            case 0:
                if (prepared && !playable) {
                    if (mediaPlayer != null) mediaController.playOrPause();
                }
                break;
            case 3:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the player directly and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers are unregistered here; the phone receiver stops listening before it is
        // unregistered.
        unregisterReceiver(screenReceiver);
        unregisterReceiver(homeKeyReceiver);

        if (phoneReceiver != null) {
            phoneReceiver.stopListening();
        }
        unregisterReceiver(phoneReceiver);

        if (videoView != null) {
            // Stops playback so the player does not outlive the activity.
            videoView.stopPlayback();
        }
    }

    @Override
    public final void onRinging() {
        if (mediaController != null && mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaController.hide();
                mediaController.playOrPause();
            }

            lastPosition = videoView.getCurrentPosition();
            videoView.setSeekTime(lastPosition);
        }
    }

    @Override
    public final void onOffhook() {

    }

    /**
     * Registers the home-key receiver for close-system-dialogs broadcasts; called once from
     * onCreate.
     */
    private void regeditRecever() {
        registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }
}
