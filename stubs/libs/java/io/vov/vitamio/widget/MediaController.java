/*
 * Stand-in for the app's build of Vitamio's MediaController (io.vov.vitamio.widget), which no
 * registry serves. Written from the app's calls: a bar added to the bottom of the video frame given
 * to the constructor, with the title, play/pause, the elapsed time, a seek bar, and (for series)
 * next-episode and episode-list buttons, and the full-screen switch. Taps go to OnControllerClick
 * with the codes the screen handles (0 full screen, 1 next, 2 episode list, 4 play/pause); dragging
 * the seek bar seeks the VideoView. The bar hides itself 3 s after it is shown.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

public class MediaController extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private static final int DEFAULT_TIMEOUT = 3000;

    private VideoView videoView = null;
    private OnControllerClick listener = null;
    private final TextView titleView;
    private final ImageButton playButton;
    private final TextView timeView;
    private final SeekBar seekBar;
    private final ImageButton nextButton;
    private final TextView seriesView;
    protected final ImageButton screenButton;
    private boolean dragging = false;

    public interface OnControllerClick {
        void OnControllerClick(int code);
    }

    public MediaController(Context context, boolean fromXml, FrameLayout container) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0x99000000);
        titleView = text("");
        addView(titleView);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        addView(bar);
        playButton = button(bar, android.R.drawable.ic_media_play);
        timeView = text("00:00/00:00");
        bar.addView(timeView);
        seekBar = new SeekBar(context);
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(this);
        bar.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        nextButton = button(bar, android.R.drawable.ic_media_next);
        seriesView = text("选集");
        seriesView.setOnClickListener(this);
        bar.addView(seriesView);
        screenButton = button(bar, android.R.drawable.ic_menu_zoom);
        videoIsSeries(false);
        if (container != null) {
            container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }

    private TextView text(String s) {
        TextView t = new TextView(getContext());
        t.setTextColor(Color.WHITE);
        t.setPadding(12, 6, 12, 6);
        t.setText(s);
        return t;
    }

    private ImageButton button(LinearLayout bar, int icon) {
        ImageButton b = new ImageButton(getContext());
        b.setImageResource(icon);
        b.setBackgroundColor(Color.TRANSPARENT);
        b.setOnClickListener(this);
        bar.addView(b);
        return b;
    }

    /** The code the play/pause button reports. */
    protected int playCode() {
        return 4;
    }

    void setVideoView(VideoView videoView) {
        this.videoView = videoView;
        update();
    }

    void setFileName(String name) {
        titleView.setText(name);
    }

    public void setOnControllerClick(OnControllerClick listener) {
        this.listener = listener;
    }

    public void videoIsSeries(boolean series) {
        nextButton.setVisibility(series ? VISIBLE : GONE);
        seriesView.setVisibility(series ? VISIBLE : GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    /** Shows the bar; a timeout of 0 keeps it up until hide(). */
    public void show(int timeout) {
        setVisibility(VISIBLE);
        update();
        removeCallbacks(hider);
        if (timeout > 0) {
            postDelayed(hider, timeout);
        }
    }

    public void hide() {
        removeCallbacks(hider);
        removeCallbacks(progress);
        setVisibility(GONE);
    }

    public void play() {
        if (videoView != null) {
            videoView.start();
        }
    }

    public void pause() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    public void playOrPause() {
        if (videoView != null && videoView.isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    /** Full screen is switched by the screen itself, through code 0. */
    public void switchScreen() {
        if (listener != null) {
            listener.OnControllerClick(0);
        }
    }

    /** This bar has no screen lock, so there is nothing to clear. */
    public void clearLock() {
    }

    @Override
    public void onClick(View v) {
        int code = v == playButton ? playCode() : v == nextButton ? 1 : v == seriesView ? 2 : 0;
        if (v == playButton && listener == null) {
            playOrPause();
        } else if (v == screenButton) {
            switchScreen();
        } else if (listener != null) {
            listener.OnControllerClick(code);
        }
        show();
    }

    /** Icon, time and seek bar from the player; repeats every second while the bar is up. */
    void update() {
        removeCallbacks(progress);
        boolean playing = videoView != null && videoView.isPlaying();
        playButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        long pos = videoView == null ? 0 : videoView.getCurrentPosition();
        long duration = videoView == null ? 0 : videoView.getDuration();
        timeView.setText(time(pos) + "/" + time(duration));
        if (!dragging && duration > 0) {
            seekBar.setProgress((int) (pos * 1000 / duration));
        }
        if (isShowing()) {
            postDelayed(progress, 1000);
        }
    }

    private static String time(long ms) {
        long s = Math.max(0, ms) / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    private final Runnable hider = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };

    @Override
    public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
        if (fromUser && videoView != null && videoView.getDuration() > 0) {
            videoView.setSeekTime(videoView.getDuration() * value / 1000);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        dragging = true;
        show(0);
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        dragging = false;
        show();
    }
}
