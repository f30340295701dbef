/*
 * Plays one media URL full screen in a VideoView and returns the playback position to the caller.
 * onCreate reads the URL and a starting position from the intent extras, shows a loading dialog,
 * wires the player callbacks and requests the seek. onStart then starts playback, and the prepared
 * or error callback dismisses the dialog. Touching the video shows or hides the controller bar,
 * with a 300 ms guard shared through mVideoIsBeingTouched and mHandler. finish sets RESULT_OK with
 * the current position, so a caller that used startActivityForResult can resume from there.
 */
package com.dorbefen.custom_view.video;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;
import android.widget.VideoView;

import com.dorbefen.brivotia.R;
import com.dorbefen.utils.LoadingDialog;

public class MultimediaFullScreenPlayerActivity extends Activity {
    
    /**
     * onCreate reads the first two keys, and finish writes MEDIA_LAST_SEEK_TIME_KEY into the
     * result.
     */
    public static final String MEDIA_URL_KEY = "media_url_key";
    public static final String MEDIA_INIT_SEEK_TIME = "media_init_seek_time";
    public static final String MEDIA_LAST_SEEK_TIME_KEY = "media_last_seek_time_key";
    
    private VideoView mVideoView;
    private String mMediaURL;
    private MultimediaPlayerController mMultimediaPlayerController;
    
    private static final String LOG_TAG = "Multimedia Full Screen Player";
    private LoadingDialog mLoadingDialog;
    
    private Handler mHandler;
    /**
     * True for 300 ms after a touch toggles the controller bar, and touches in that window are
     * ignored.
     */
    private boolean mVideoIsBeingTouched;
    
    public MultimediaFullScreenPlayerActivity() {
        // The Handler binds to the looper of the constructing thread, which is the main thread for
        // an activity, so the delayed flag reset runs there.
        mHandler = new Handler();
        mVideoIsBeingTouched = false;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multimedia_full_screen_player_layout);
        mLoadingDialog = new LoadingDialog(this);
        // The dialog stays up until onPrepared or onError dismisses it.
        mLoadingDialog.show();
        
        // The launching intent must carry extras, because getExtras returns null when it has none.
        Bundle bundle = this.getIntent().getExtras();
        mMediaURL = bundle.getString(MEDIA_URL_KEY);
        
        // Start position in milliseconds. getInt gives 0 when the key is missing, so playback then
        // begins at the start.
        int initSeekTime = bundle.getInt(MEDIA_INIT_SEEK_TIME);
        
        mVideoView = (VideoView) findViewById(R.id.video_view);
        mMultimediaPlayerController = (MultimediaPlayerController) findViewById(R.id.media_controller);
        
        mVideoView.setOnErrorListener(getOnErrorListener());
        mVideoView.setOnCompletionListener(getOnCompletionListener());
        mVideoView.setOnPreparedListener(getOnPreparedListener());
        
        // The controller drives the VideoView with no separate MediaPlayer. Its full-screen button
        // is hidden because this screen is already full screen.
        mMultimediaPlayerController.setup(null, mVideoView);
        mMultimediaPlayerController.setFullScreenButtonHidden(true);
        mMultimediaPlayerController.toggleActionIcon(false);
        
        // Toggle the controller bar on touch, ignoring repeated touches within 300 ms
        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!mVideoIsBeingTouched) {
                    mVideoIsBeingTouched = true;
    
                    if (mMultimediaPlayerController.getVisibility() == View.VISIBLE) {
                        mMultimediaPlayerController.setVisibility(View.GONE);
                    } else {
                        mMultimediaPlayerController.setVisibility(View.VISIBLE);
                    }
    
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            mVideoIsBeingTouched = false;
                        }
                    }, 300);
                }
                // Every event is consumed, so one tap's down and up both arrive here. The guard
                // lets the down toggle the bar and drops the up, so the bar does not flip straight
                // back.
                return true;
            }
        });
        
        Uri meidaURI = Uri.parse(mMediaURL);
        Log.d(LOG_TAG, "mVideoView start :" + mMediaURL);
        mVideoView.setVideoURI(meidaURI);
        // The seek is requested before the video is prepared; onStart begins playback.
        mVideoView.seekTo(initSeekTime);
    }
    
    
    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs each time the activity returns to the foreground, so playback starts
        // again then.
        mVideoView.start();
        
    }
    
    private MediaPlayer.OnErrorListener getOnErrorListener() {
        MediaPlayer.OnErrorListener listener =  new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(LOG_TAG, "Error : " + what);
                // No prepared callback follows an error, so the loading dialog is dismissed here.
                mLoadingDialog.dismiss();
                
                Toast.makeText(MultimediaFullScreenPlayerActivity.this, "ERROR", Toast.LENGTH_LONG).show();
                // Returning true marks the error as handled, so VideoView neither shows its own
                // error dialog nor calls the completion listener.
                return true;
            }
        };
        
        return listener;
    }
    
    private MediaPlayer.OnCompletionListener getOnCompletionListener() {
        MediaPlayer.OnCompletionListener listener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                
                Log.d("VideoPlay", "VideoOnCompletion");
                
                if (mVideoView != null) {
                    // Rewinds to the start and pauses, leaving the video on screen ready to play
                    // again from zero.
                    mVideoView.seekTo(0);
                    mVideoView.pause();
                }
                   
            }
        };
        
        return listener;
    }
    
    private MediaPlayer.OnPreparedListener getOnPreparedListener() {
        MediaPlayer.OnPreparedListener listener = new MediaPlayer.OnPreparedListener() {
            
            @Override
            public void onPrepared(MediaPlayer mp) {
                mLoadingDialog.dismiss();
                mMultimediaPlayerController.updateProgressBar();
            }
        };
        
        return listener;
    }
    
    @Override
    public void finish() {
        Intent resultIntent = new Intent();
        // The position is in milliseconds: leaving 42 seconds in returns 42000. The default back
        // handling also reaches finish.
        resultIntent.putExtra(MEDIA_LAST_SEEK_TIME_KEY, mVideoView.getCurrentPosition());
        setResult(RESULT_OK, resultIntent);
        super.finish();
    }
}
