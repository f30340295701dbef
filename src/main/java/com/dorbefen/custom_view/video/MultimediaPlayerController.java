/*
 * Playback control bar for either a VideoView or a MediaPlayer, with a play/pause button, a seek
 * bar, current and total time labels, and a full-screen button whose click handler the host
 * supplies. The button and bar act on a player only after setup provides one. Refreshing starts
 * only when updateProgressBar posts the update task, which then re-posts itself every 200 ms on
 * the shared handler. Every playback helper uses the VideoView when one is set and falls back to
 * the MediaPlayer, returning zero or false when neither is set. Dragging the seek bar stops the
 * refresh loop. Releasing it turns the bar position, treated as a percentage, into milliseconds,
 * seeks there, and restarts the loop.
 */
package com.dorbefen.custom_view.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.dorbefen.brivotia.R;

/**
 * Implements the completion and seek-bar listener interfaces itself, but init registers this
 * object only as the seek bar's listener.
 */
public class MultimediaPlayerController extends RelativeLayout implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener  {

    private static final String LOG_TAG = "MultimediaPlayerController";
    private TextView mCurrentTimeText;
    private TextView mDurationTimenText;
    private SeekBar mProgressBar;
    private ImageView mActionButton;
    private ImageView mFullScreenButton;
    private MediaPlayer mMediaPlayer;
    private VideoView mVideoView;

    // Handler to update UI timer, progress bar etc,.
    private Handler mHandler = new Handler();
    public MultimediaPlayerController(Context context) {
        super(context);
        init(context);
    }

    public MultimediaPlayerController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Inflates the controller layout into this view, which has to happen before the findViewById
     * lookups can find anything. It then routes seek-bar events to this class and action-button
     * clicks to the play/pause toggle. Both constructors call it.
     */
    public void init(Context context){

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.multimedia_player_controller_view, this);

        mProgressBar = (SeekBar)findViewById(R.id.progress_bar);
        mActionButton = (ImageView)findViewById(R.id.action_button);
        mFullScreenButton = (ImageView)findViewById(R.id.full_screen_button);
        mCurrentTimeText = (TextView)findViewById(R.id.current_time_text_view);
        mDurationTimenText = (TextView)findViewById(R.id.duration_time_text_view);

        mProgressBar.setOnSeekBarChangeListener(this);
        mActionButton.setOnClickListener(getActionOnClickListener());
    }

    /**
     * Either argument may be null. When both are given, seekTo, start, pause and the time and
     * status getters all use the VideoView and ignore the MediaPlayer.
     */
    public void setup(MediaPlayer mediaPlayer, VideoView videoView){
        this.mMediaPlayer  = mediaPlayer;
        this.mVideoView = videoView;
    }

    public void setFullScreenOnClickListener(OnClickListener listener){
        mFullScreenButton.setOnClickListener(listener);
    }

    /**
     * The label copies the button's resulting visibility, so the two show or disappear together,
     * and GONE also frees their layout space.
     */
    public void setFullScreenButtonHidden(boolean hidden){
        mFullScreenButton.setVisibility(hidden ? View.GONE : View.VISIBLE);
        findViewById(R.id.full_screen_button_label).setVisibility(mFullScreenButton.getVisibility());
    }

    private View.OnClickListener getActionOnClickListener() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The icon is set from the status before the toggle. While playing, it switches to
                // the play icon because the next step pauses, and the reverse when paused.
                toggleActionIcon(MultimediaPlayerController.this.getPlayingStatus());

                if (getPlayingStatus()){
                    pause();
                } else {
                    start();
                }
            }
        };
        return listener;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
        // This runs for progress set by the refresh task as well as by touch, so the current-time
        // label shows the time derived from the bar. For example, progress 25 with a 120900 ms
        // duration gives 30000 ms, shown as "0:30".
        int totalDuration = getDurationTime();
        int currentDuration = progressToTimer(progress, totalDuration);
        mCurrentTimeText.setText(""+ milliSecondsToTimer(currentDuration));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the refresh loop while the user drags, so the task doesn't move the bar under the
        // finger.
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // Any pending refresh is removed before updateProgressBar posts a new one, so only one
        // loop runs after the seek.
        mHandler.removeCallbacks(mUpdateTimeTask);
        int totalDuration = getDurationTime();
        int currentDuration = progressToTimer(mProgressBar.getProgress(), totalDuration);

        // Seeks to the bar position converted to milliseconds, through the same VideoView-first
        // choice as the other helpers.
        seekTo(currentDuration);
        updateProgressBar();
    }

    /**
     * Update timer on seekbar
     * */
    public void updateProgressBar() {
        // Posts the first refresh 200 ms later. Each run then re-posts itself, so calling this
        // while a refresh is still pending starts a second loop alongside the first.
        mHandler.postDelayed(mUpdateTimeTask, 200);
    }

    /**
     * A controller taken off the screen stops refreshing, so the loop no longer holds this view and
     * its player.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    /**
     * Runnable that refreshes the time labels and progress bar
     * */
    private Runnable mUpdateTimeTask = new Runnable() {
        // Re-posts itself every 200 ms until removeCallbacks is called, which in this class
        // happens in the seek touch handlers and when the view is detached.
        public void run() {
            long totalDuration = getDurationTime();
            long currentDuration = getCurrentTime();

            // Displaying total duration and current time
            mDurationTimenText.setText(""+milliSecondsToTimer(totalDuration));
            mCurrentTimeText.setText(""+milliSecondsToTimer(currentDuration));

            // Updating progress bar
            int progress = getProgressPercentage(currentDuration, totalDuration);
            mProgressBar.setProgress(progress);

            // Running this again after 200 milliseconds
            mHandler.postDelayed(this, 200);
        }
    };

    /**
     * True shows the play icon and label, false shows pause. The click handler passes the status
     * from before its toggle.
     */
    public void toggleActionIcon(boolean playing){
        if (playing){
            mActionButton.setImageResource(R.drawable.mediacontrol_play);
        } else {
            mActionButton.setImageResource(R.drawable.mediacontrol_pause);
        }
        ((TextView) findViewById(R.id.action_button_label)).setText(playing ? R.string.button_play : R.string.button_pause);
    }

    /**
     * With no player set, the seek is ignored.
     */
    private void seekTo(int position){
        if (mVideoView != null){
            mVideoView.seekTo(position);
        } else if (mMediaPlayer != null){
            mMediaPlayer.seekTo(position);
        }
    }

    private void start(){
        if (mVideoView != null){
            Log.d(LOG_TAG, "VideoView start");
            mVideoView.start();
        } else if (mMediaPlayer != null){
            Log.d(LOG_TAG, "mMediaPlayer start");
            mMediaPlayer.start();
        } else {
            Log.d(LOG_TAG, "null player");
        }
    }

    private void pause(){
        if (mVideoView != null){
            Log.d(LOG_TAG, "VideoView pause");
            mVideoView.pause();
        } else if (mMediaPlayer != null){
            Log.d(LOG_TAG, "mMediaPlayer pause");
            mMediaPlayer.pause();
        } else {
            Log.d(LOG_TAG, "null player");
        }
    }

    /**
     * Duration in milliseconds from the chosen player, or 0 when neither is set.
     */
    private int getDurationTime(){
        if (mVideoView != null){
            return mVideoView.getDuration();
        } else if (mMediaPlayer != null){
            return mMediaPlayer.getDuration();
        }
        return 0;
    }

    public int getCurrentTime(){
        if (mVideoView != null){
            return mVideoView.getCurrentPosition();
        } else if (mMediaPlayer != null){
            return mMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    private boolean getPlayingStatus(){
        if (mVideoView != null){
            return mVideoView.isPlaying();
        } else if (mMediaPlayer != null){
            return mMediaPlayer.isPlaying();
        }
        return false;
    }

    /**
     * Function to convert milliseconds time to Timer Format
     * Hours:Minutes:Seconds
     * */
    public String milliSecondsToTimer(long milliseconds){
        // Hours appear only when nonzero, minutes are unpadded unless hours are shown, and seconds
        // always take two digits. For example, 65000 ms is 0 h, 1 min, 5 s and gives "1:05".
        // 3903000 ms is 1 h with a 303000 ms remainder, which gives 5 min, 3 s and "1:05:03".
        String finalTimerString = "";
        String secondsString = "";

        // Convert total duration into time
        int hours = (int)( milliseconds / (1000*60*60));
        // The remainder modulo one hour is below 3600000, so the int cast cannot overflow.
        int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
        int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
        // Add hours if there
        if(hours > 0){
            finalTimerString = hours + ":";
        }

        // Prepending 0 to seconds if it is one digit
        if(seconds < 10){
            secondsString = "0" + seconds;
        }else{
            secondsString = "" + seconds;}

        // With hours shown, the minutes take two digits too, e.g. 1:05:03.
        finalTimerString = finalTimerString + (hours > 0 && minutes < 10 ? "0" : "") + minutes + ":" + secondsString;

        // return timer string
        return finalTimerString;
    }

    /**
     * Function to get Progress percentage
     *
     * @param currentDuration
     * @param totalDuration
     * */
    public int getProgressPercentage(long currentDuration, long totalDuration){
        Double percentage = 0.0;

        // Both times are cut to whole seconds before dividing, and the percentage is truncated to
        // an int. For example, 30500 of 120900 ms becomes 30 of 120 s, which is 25.0 and returns
        // 25.
        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);

        // calculating percentage
        percentage =(((double)currentSeconds)/totalSeconds)*100;

        // return percentage
        return percentage.intValue();
    }

    /**
     * Function to change progress to timer
     *
     * @param progress -
     * @param totalDuration
     * returns current duration in milliseconds
     * */
    public int progressToTimer(int progress, int totalDuration) {
        // Reverses getProgressPercentage. The duration is cut to whole seconds, scaled by
        // progress/100, truncated, and returned in milliseconds. For example, progress 25 with
        // 120900 ms gives 120 s, then 30 s, then 30000.
        int currentDuration = 0;
        totalDuration = totalDuration / 1000;
        currentDuration = (int) ((((double)progress) / 100) * totalDuration);

        // return current duration in milliseconds
        return currentDuration * 1000;
    }
}
