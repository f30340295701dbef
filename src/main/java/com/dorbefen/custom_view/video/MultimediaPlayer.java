/*
 * Embeds a player in a layout and plays a URL in one of two ways. URLs containing ".mp4" play
 * through the inflated VideoView. URLs containing ".m4a" play through a separate MediaPlayer while
 * a still image is shown. setup must come first: it picks the mode, wires the error, completion
 * and prepared callbacks and stores the caller's MultimediaPlayerListener. run then starts
 * playback, and the listener hears start when the media is prepared and fail on an unsupported URL
 * or a playback error. The full-screen buttons pause the inline video and open
 * MultimediaFullScreenPlayerActivity with the current position.
 */
package com.dorbefen.custom_view.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dorbefen.brivotia.R;
import com.dorbefen.networkutil.ImageDownloader;

public class MultimediaPlayer extends FrameLayout {
    private static final String LOG_TAG = "MultimediaPlayer";
    /**
     * The full-screen activity is started for a result under this code, so the host activity gets
     * the returned position with it.
     */
    public static final int MULTIMEDIA_FULLSCREEN_REQUEST_CODE = 101;

    private MultimediaPlayerListener mListener;
    private FrameLayout mSelfLayout;
    public VideoView mVideoView;
    public ImageView mMediaImage;
    public ImageView mBackgroundImage;
    private String mMediaURL = null;
    /**
     * Created only by setup in audio mode. It stays null in video mode and after stop, which is
     * why every MediaPlayerControl method checks it.
     */
    private MediaPlayer mMediaPlayer;
    private MultimediaPlayerController mMultimediaPlayerController;
    /**
     * Set to true by both full-screen clicks just before the activity is launched.
     */
    public boolean willPlayFullSreen = false;
    /**
     * Decided in setup from isVideoLink and false until then; it tells the callbacks and the touch
     * setup which player is in use.
     */
    private boolean useVideoView;

    private Context mContext;
    private Handler mHandler = new Handler();
    /**
     * Debounce flag for the controller-bar toggle; mHandler clears it 300 ms after a toggle.
     */
    private boolean mVideoIsBeingTouched = false;
    /**
     * Last buffering percentage from the audio player, from 0 to 100, which getBufferPercentage
     * reports.
     */
    int mAudioBuffPercentage = 0;
    public CustomMediaController mMediaController;
    
    /**
     * Resume point in milliseconds, set by run(int). In audio mode onPrepared seeks to it and
     * resets it to 0, and server-died recovery in onError reads it.
     */
    private int currentPosition = 0;
    
    public interface MultimediaPlayerListener {
        public void start();
        public void stop();
        public void fail(String errorMessage);
    }

    public MultimediaPlayer(Context context) {
        super(context);
        init(context);
    }

    public MultimediaPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The layout is inflated into this FrameLayout. The background image starts visible and is
     * hidden by the prepared, completion or error callback.
     */
    public void init(Context context) {
        Log.d(LOG_TAG, "init");
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.multimedia_player_view, this);
        mSelfLayout = (FrameLayout) findViewById(R.id.self_layout);
        mVideoView = (VideoView) findViewById(R.id.video_view);
        mMediaImage = (ImageView) findViewById(R.id.video_image);
        mMultimediaPlayerController = (MultimediaPlayerController) findViewById(R.id.media_controller);
        mBackgroundImage = (ImageView) findViewById(R.id.background_image);
        mBackgroundImage.setVisibility(View.VISIBLE);
        
        mMediaImage.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // mMediaController is created only in setup, so this click depends on setup having
                // run.
                setMediaControllerShow(!mMediaController.isShowing());
            }
        });
        
    }

    public View getView() {
        return mSelfLayout;
    }

    private boolean isVideoLink() {
        // A case-insensitive substring test, so both "a/clip.MP4?t=1" and a path segment
        // containing ".mp4" match. mMediaURL must be non-null.
        return mMediaURL.toLowerCase().indexOf(".mp4") != -1;
    }

    /**
     * A URL is accepted when it contains ".m4a" or ".mp4" in any case. For example, "song.M4A"
     * passes and "clip.mov" does not.
     */
    private boolean isVaildFormat() {

        boolean isVaildFormat = false;
        
        boolean isAudioLink = mMediaURL.toLowerCase().indexOf(".m4a") != -1;
        
        if (isAudioLink || isVideoLink()) {
            Log.d(LOG_TAG, "isVaildFormat: true");
            isVaildFormat = true;
        } else {
            Log.d(LOG_TAG, "isVaildFormat: false");
        }
        return isVaildFormat;
    }

    /**
     * Must run before run, pause, setMediaControllerShow or setOnTouchHiddenMediaControllerBar,
     * because it creates mMediaController, stores the listener and decides useVideoView. Calling
     * it again replaces the controller, URL and listener, and in audio mode also the MediaPlayer.
     */
    public void setup(String mediaURL, String imageURL, MultimediaPlayerListener listener) {

        mMediaController = new CustomMediaController(mContext);
        
        mMultimediaPlayerController.setFullScreenOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                willPlayFullSreen = true;
                Intent intent = new Intent(mContext, MultimediaFullScreenPlayerActivity.class);
                intent.putExtra(MultimediaFullScreenPlayerActivity.MEDIA_URL_KEY, mMediaURL);
                // The inline playhead is passed along so the full-screen view continues from the
                // same spot.
                intent.putExtra(MultimediaFullScreenPlayerActivity.MEDIA_INIT_SEEK_TIME, mVideoView.getCurrentPosition());
                mVideoView.pause();
                ((Activity) mContext).startActivityForResult(intent, MULTIMEDIA_FULLSCREEN_REQUEST_CODE);
                ((Activity) mContext).overridePendingTransition(R.anim.popup, R.anim.hold);
            }
        });
        
        // The VideoView callbacks are wired in both modes; audio mode adds the same callbacks to
        // its own MediaPlayer.
        mVideoView.setOnErrorListener(getOnErrorListener());
        mVideoView.setOnCompletionListener(getOnCompletionListener());
        mVideoView.setOnPreparedListener(getOnPreparedListener());

        // The URL is stored before isVideoLink and isVaildFormat run, because both read the field.
        mMediaURL = mediaURL;
        Uri meidaURI = Uri.parse(mMediaURL);
        mListener = listener;
        useVideoView = isVideoLink();
        
        // An unsupported URL leaves both players unprepared, and run reports the failure to the
        // listener later.
        if (isVaildFormat()) {
            if (useVideoView) {
                mMediaImage.setVisibility(View.GONE);
                mVideoView.setVisibility(View.VISIBLE);
                mMultimediaPlayerController.setup(null, mVideoView);
                mMultimediaPlayerController.setFullScreenButtonHidden(false);
                mVideoView.setVideoURI(meidaURI);
            } else {
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setOnErrorListener(getOnErrorListener());
                mMediaPlayer.setOnCompletionListener(getOnCompletionListener());
                mMediaPlayer.setOnPreparedListener(getOnPreparedListener());
                mMediaPlayer.setOnBufferingUpdateListener(getOnBufferingUpdateListener());
                
                
                mMediaImage.setVisibility(View.VISIBLE);
                mVideoView.setVisibility(View.GONE);
                ImageDownloader.download(imageURL, mMediaImage);
                try {
                    // A failure here is only logged; the prepare in run() then fails and tells the
                    // listener.
                    mMediaPlayer.setDataSource(mContext, meidaURI);
                } catch (Exception e) {
                    Log.e(LOG_TAG,"mMediaPlayer failed");
                }
                // The controller drives the MediaPlayer instead of the VideoView. Its full-screen
                // button is hidden because only video goes full screen.
                mMultimediaPlayerController.setup(mMediaPlayer, null);
                mMultimediaPlayerController.setFullScreenButtonHidden(true);
                
            }
        }
    }

    
    /**
     * Works only after setup, which creates mMediaController.
     */
    public void setMediaControllerShow(boolean isVisible){
        if(isVisible){
            mMediaController.show();
        }else{
            mMediaController.hide();
        }
    }
    
    

    /**
     * Overrides the View method, so the listener goes on the inner layout instead of this
     * FrameLayout.
     */
    public void setOnClickListener(OnClickListener listener) {
        // The inflated player layout (getView) takes the click.
        mSelfLayout.setOnClickListener(listener);
    }

    /**
     * Call after setup. Before setup useVideoView is still false, so the image view would get the
     * listener even for a video.
     */
    public void setOnTouchHiddenMediaControllerBar() {
        if (useVideoView) {
            mVideoView.setOnTouchListener(getHiddenControllerBarOnTouchListener());
        } else {
            mMediaImage.setOnTouchListener(getHiddenControllerBarOnTouchListener());
        }
    }

    // Toggles the controller bar on touch, ignoring repeated touches within 300 ms
    private OnTouchListener getHiddenControllerBarOnTouchListener() {

        OnTouchListener listener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!mVideoIsBeingTouched) {
                    mVideoIsBeingTouched = true;

                    if (mMultimediaPlayerController.getVisibility() == View.VISIBLE) {
                        mMultimediaPlayerController.setVisibility(View.GONE);
                    } else {
                        mMultimediaPlayerController.setVisibility(View.VISIBLE);
                    }

                    // Example: a touch at 0 ms toggles the bar, and any touch before 300 ms is
                    // ignored, so one tap's down and up toggle it once.
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            mVideoIsBeingTouched = false;
                        }
                    }, 300);
                }
                return true;
            }
        };

        return listener;
    }

    /**
     * In audio mode the player prepares in the background, then onPrepared starts playback. In
     * video mode start() is deferred by VideoView until the video is prepared. A player that
     * cannot prepare is reported to the listener's fail.
     */
    public void run(){
        // The listener is told of an unsupported URL here rather than in setup.
        if (!isVaildFormat()) {
            mListener.fail(mContext.getResources().getString(
                    R.string.webcast_no_content));
        } else {
            mMultimediaPlayerController.toggleActionIcon(true);
            if (useVideoView) {
                Log.d(LOG_TAG, "mVideoView start :" + mMediaURL);
                mVideoView.start();
            } else {
                try {
                    Log.d(LOG_TAG, "mMediaPlayer start : " + mMediaURL);
                    // prepareAsync returns at once and onPrepared starts playback later. After
                    // stop the player is null, and that exception is caught and reported as fail
                    // as well.
                    mMediaPlayer.prepareAsync();
                } catch (Exception e) {
                    Log.e(LOG_TAG, "mMediaPlayer failed");
                    mListener.fail(mContext.getResources().getString(
                            R.string.webcast_no_content));
                }
            }
        }
    }
    
    /**
     * Like run, but resumes from seekTime milliseconds. Video mode reloads the URI and seeks at
     * once. Audio mode leaves the time in currentPosition for onPrepared. Example: run(30000) on
     * audio prepares, seeks to 30000, sets currentPosition to 0 and then starts.
     */
    public void run(int seekTime) {
        
        this.currentPosition = seekTime;
        
        if (!isVaildFormat()) {
            mListener.fail(mContext.getResources().getString(
                    R.string.webcast_no_content));
        } else {
            mMultimediaPlayerController.toggleActionIcon(true);
            if (useVideoView) {
                Log.d(LOG_TAG, "Run with Time Video : " + seekTime);
                // The source is set again before seeking, so the seek applies to a freshly opened
                // video.
                mVideoView.setVideoURI(Uri.parse(mMediaURL));
                mVideoView.seekTo(seekTime);
                mVideoView.start();
            } else {
                try {
                    Log.d(LOG_TAG, "mMediaPlayer start : " + mMediaURL);

                    mMediaPlayer.prepareAsync();
                } catch (Exception e) {
                    Log.e(LOG_TAG, "mMediaPlayer failed");
                    mListener.fail(mContext.getResources().getString(
                            R.string.webcast_no_content));
                }
            }
        }
    }

    public void pause() {
        mMultimediaPlayerController.toggleActionIcon(false);
        if (mVideoView != null) {
            mVideoView.pause();
        }

        // The isPlaying check keeps pause from being called on an audio player that has not
        // started.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    public void stop() {

        if (mVideoView != null) {
            Log.d(LOG_TAG, "Video Stop");
            // Stops the VideoView's own player. In audio mode, setup is needed again after stop,
            // because mMediaPlayer becomes null.
            mVideoView.stopPlayback();
            mVideoView.destroyDrawingCache();

        }
        
        // The audio player is stopped while it plays, and released in any state, paused and
        // completed included.
        if (mMediaPlayer != null) {
            // when activity stop, player should stop and initialize.
            Log.d(LOG_TAG, "Audio Stop");
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }

            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        
        mMultimediaPlayerController.onStartTrackingTouch(null);
    }
    
    /**
     * The same listener serves the VideoView and the audio MediaPlayer, so mp can be either one's
     * player.
     */
    private MediaPlayer.OnErrorListener getOnErrorListener() {
        MediaPlayer.OnErrorListener listener = new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
            	
                Log.e(LOG_TAG, "Error : " + what);
                mBackgroundImage.setVisibility(View.GONE);
                // A code other than unknown or server-died reaches fail with this empty message.
                String errorMessage = "";
                if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                    errorMessage = mContext.getResources().getString(
                            R.string.webcast_no_content);
                } else if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                	// media server died: rebuild the player and resume from the last position
                	mp.reset();
                	setup(mMediaURL, null, mListener);
                	// currentPosition holds only what run(int) stored. For audio it has already
                	// been reset to 0 once prepared, so recovery then restarts from 0.
                	run(currentPosition);
                	return true;             
                } 
                mListener.fail(errorMessage);
                // Returning true marks the error as handled, so the completion callback does not
                // follow.
                return true;
                
            }
        };
        return listener;
    }

    private MediaPlayer.OnCompletionListener getOnCompletionListener() {
        MediaPlayer.OnCompletionListener listener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d(LOG_TAG, "OnCompletion");
                // The callback is installed on both players, so it checks the VideoView and the
                // audio MediaPlayer separately.
                mBackgroundImage.setVisibility(View.GONE);
                if (mVideoView != null) {
                    mVideoView.pause();
                    mVideoView.seekTo(0);
                }

                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    Log.d(LOG_TAG, "Audio Completion");
                    mMediaPlayer.stop();
                    mMediaPlayer.seekTo(0);
                }
                mMultimediaPlayerController.toggleActionIcon(true);
            }
        };

        return listener;
    }

    private MediaPlayer.OnPreparedListener getOnPreparedListener() {
        MediaPlayer.OnPreparedListener listener = new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // The listener hears start once media is prepared, in either mode.
                mListener.start();
                mBackgroundImage.setVisibility(View.GONE);
                // Video playback was already requested by run through VideoView.start, so only the
                // audio player is started here.
                if (!useVideoView) {

                    if(currentPosition>0){
                        mMediaPlayer.seekTo(currentPosition);
                        currentPosition = 0;
                    }
                    
                    mMediaPlayer.start();
                }

                // The duration is known only after preparation, so the progress bar is refreshed
                // here.
                mMultimediaPlayerController.updateProgressBar();
                mMultimediaPlayerController.toggleActionIcon(false);
            }
        };

        return listener;
    }

    private MediaPlayer.OnBufferingUpdateListener getOnBufferingUpdateListener() {
        MediaPlayer.OnBufferingUpdateListener listener = new MediaPlayer.OnBufferingUpdateListener() {
            
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                mAudioBuffPercentage = percent;
                
            }
        };
        return listener;
    }
    
    /**
     * The time comes from the controller's state, not directly from either player.
     */
    public int getCurrentPosition(){
        return mMultimediaPlayerController.getCurrentTime();
    }
    
    /**
     * Adapts the audio MediaPlayer to the MediaController.MediaPlayerControl interface. Every
     * method checks for null and reports 0 or false when there is no audio player, as in video
     * mode or after stop.
     */
    protected MediaController.MediaPlayerControl getMediaPlayerControl() {

        MediaController.MediaPlayerControl mediaPlayerControl = new MediaController.MediaPlayerControl() {
            @Override
            public void start() {
                if (mMediaPlayer != null) {
                    mMediaPlayer.start();
                }

            }

            @Override
            public void seekTo(int pos) {
                if (mMediaPlayer != null) {
                    mMediaPlayer.seekTo(pos);
                }

            }

            @Override
            public void pause() {
                if (mMediaPlayer != null) {
                    mMediaPlayer.pause();
                }

            }

            @Override
            public boolean isPlaying() {
                if (mMediaPlayer != null) {
                    return mMediaPlayer.isPlaying();
                } else {
                    return false;
                }
            }

            @Override
            public int getDuration() {
                if (mMediaPlayer != null) {
                    return mMediaPlayer.getDuration();
                } else {
                    return 0;
                }
            }

            @Override
            public int getCurrentPosition() {
                if (mMediaPlayer != null) {
                    return mMediaPlayer.getCurrentPosition();
                } else {
                    return 0;
                }
            }
            
            @Override
            public int getBufferPercentage() {
                if (mMediaPlayer != null) {
                    return mAudioBuffPercentage;
                } else {
                    return 0;
                }
            }

            @Override
            public boolean canSeekForward() {
                return mMediaPlayer != null;
            }

            @Override
            public boolean canSeekBackward() {
                return mMediaPlayer != null;
            }

            @Override
            public boolean canPause() {
                return mMediaPlayer != null;
            }

            @Override
            public int getAudioSessionId() {
                return mMediaPlayer != null ? mMediaPlayer.getAudioSessionId() : 0;
            }

        };

        return mediaPlayerControl;
    }
   
    /**
     * A MediaController that adds a right-aligned "Full" button when it is anchored in video mode.
     * In audio mode it returns right after the standard anchoring.
     */
    private class CustomMediaController extends MediaController {

        public CustomMediaController(Context context) {
            super(context);
            
        }
        
        @Override
        public void setAnchorView(View view) {
            super.setAnchorView(view);  
            if(!useVideoView){
                return;
            }
            
            Button fullScreenButton = new Button(getContext());
            fullScreenButton.setText("Full");
            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            frameParams.gravity = Gravity.RIGHT;  
            fullScreenButton.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Does the same as the setup full-screen listener: it pauses the inline video
                    // and starts the full-screen activity at the current position.
                    willPlayFullSreen = true;
                    Intent intent = new Intent(mContext, MultimediaFullScreenPlayerActivity.class);
                    intent.putExtra(MultimediaFullScreenPlayerActivity.MEDIA_URL_KEY, mMediaURL);
                    intent.putExtra(MultimediaFullScreenPlayerActivity.MEDIA_INIT_SEEK_TIME, mVideoView.getCurrentPosition());
                    mVideoView.pause();
                    ((Activity) mContext).startActivityForResult(intent, MULTIMEDIA_FULLSCREEN_REQUEST_CODE);
                    ((Activity) mContext).overridePendingTransition(R.anim.popup, R.anim.hold);
                    
                }
            });
            addView(fullScreenButton, frameParams);
        }
        
    }
}
