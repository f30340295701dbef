package com.dorbefen.utils;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;

public class AudioRecordHelper {
    static final String LOG_TAG = "AudioRecordHelper";

    private String mFilepath = "";
    private MediaRecorder mRecorder = null;
    
    public AudioRecordHelper(Context context, String filepath) {
    	super();
    	
    	mFilepath = filepath;
    	
    }
    
    
    public boolean isMediaFileExist()
    {
    	return false;
    }
    
    /**
     * Each call creates a new recorder. The setters must run in this order: source, format, file,
     * encoder, then prepare. The output format has to be set before the encoder.
     */
    public void startRecording() {
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.setOutputFile(mFilepath);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        try {
            mRecorder.prepare();
        } catch (IOException e) {
            Log.e(LOG_TAG, "prepare() failed");
            e.printStackTrace();
            // An unprepared recorder cannot start, so nothing is recorded.
            mRecorder.release();
            mRecorder = null;
            return;
        }

        mRecorder.start();
    }

    /**
     * Follows startRecording, because it uses the recorder that call created. The recorder is
     * then released and dropped. Nothing is left to stop when the recorder could not be prepared.
     */
    public void stopRecording() {
        if (mRecorder == null)
            return;
        mRecorder.stop();
        mRecorder.release();
        mRecorder = null;
    }

 
}
