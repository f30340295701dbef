package com.dorbefen.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

public class AudioPlaybackHelper {
    static final String LOG_TAG = "AudioPlaybackRecordHelper";

    private String mFilepath = "";
    private MediaPlayer   mPlayer = null;
    
    
    /**
     * prepare() blocks until the file is ready to play. A failure is logged and leaves no player.
     */
    public AudioPlaybackHelper(Context context, String filepath) {
    	try
    	{
	        mFilepath = filepath; 
	
	        mPlayer = new MediaPlayer();
			mPlayer.setDataSource(mFilepath);
	        mPlayer.prepare();

    	}
    	catch (Exception ex)
    	{
    		Log.e(LOG_TAG, "prepare() failed");
    		// A player that is not prepared cannot play: it is released and dropped, so the
    		// getters read as stopped and empty.
    		if (mPlayer != null)
    		{
    			mPlayer.release();
    			mPlayer = null;
    		}
    	}
    }
    
    
    public void startPlaying() {
    	if (null != mPlayer)    	
    		mPlayer.start();
    }
       
    
    public boolean isPlaying()
    {
    	if (null == mPlayer)
    		return false;
    	
    	return mPlayer.isPlaying();
    }
    
    /**
     * The player is released and set to null. After that, startPlaying does nothing and the
     * getters return false or 0, so this instance cannot play again.
     */
    public void stopPlaying() {
    	Log.d(LOG_TAG, "STOP Playing");
    	if (null != mPlayer)
    	{
	        mPlayer.stop();
	        mPlayer.release();
	        mPlayer = null;
    	}
    }

    
    /**
     * Duration is in milliseconds, as reported by MediaPlayer.
     */
    public long getAudioDuration()
    {
    	if (null == mPlayer)
    		return 0;
    	
    	long duration = mPlayer.getDuration();

    	return duration;
    }
  
    
    public long getCurrentPosition()
    {
    	if (null == mPlayer)
    		return 0;
    	
    	long position = mPlayer.getCurrentPosition();
    	
    	return position; 
    }


}
