/*
 * Records and plays back one voice note stored at a given file path, showing one of three panels:
 * start, recording, or playback. Tapping the start panel creates a recorder and a one-second timer
 * that counts down from 120 and blinks an icon. Recording ends when the countdown reaches zero or
 * stop is pressed, and the view then switches to playback. Playback runs its own one-second timer
 * that shows the position and stops once the helper stops playing. Timer threads post view changes
 * through runOnUiThread, so the context must be an Activity, and the listener learns when a file
 * exists or was deleted.
 */
package com.dorbefen.custom_view.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbefen.brivotia.R;
import com.dorbefen.utils.AudioPlaybackHelper;
import com.dorbefen.utils.AudioRecordHelper;
import com.lanritro.utils.DateTimeUtils;
import com.lanritro.utils.FileUtils;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceNoteContentView extends FrameLayout {
	/**
	 * Recording limit in seconds. It is also the starting value of the recording countdown and the
	 * text both labels show before anything runs.
	 */
	private static final int MAX_RECORD_TIME = 120;

	private String mAudioFilePath;

	private RelativeLayout mStartRecordLayout;
	private RelativeLayout mRecordingLayout;
	private RelativeLayout mPlaybackLayout;

	private TextView mRecordingTimeTextView;
	private ImageView mRecordingNoteImageView;
	private ImageButton mStopRecordingButton;
	/**
	 * Seconds left in the current recording. It is decremented from the timer thread once per
	 * tick.
	 */
	private int mRecordingTime = MAX_RECORD_TIME;
	private Timer mRecordingTimer;

	private ImageButton mPlayAudioButton;
	private ImageButton mStopAudioButton;
	private ImageButton mDeleteAudioButton;
	private TextView mPlaybackTimeTextView;
	private int mPlaybackTime = MAX_RECORD_TIME;
	private Timer mPlaybackTimer;

	private AudioRecordHelper mAudioRecordHelper;
	private AudioPlaybackHelper mAudioPlaybackHelper;

	private Context mContext;

	private VoiceNoteListener mVoiceNoteListener;

	public VoiceNoteContentView(Context context, String audioFilePath, VoiceNoteListener voiceNoteListener) {
		super(context);

		Log.d("Voice Note", "Audio Path :" + audioFilePath);
		mVoiceNoteListener = voiceNoteListener;

		init(context, audioFilePath);
	}

	/**
	 * Inflates the layout into this view and wires every button. It then picks the first panel
	 * from whether the file already exists.
	 */
	private void init(Context context, String audioFilePath) {
		mContext = context;
		mAudioFilePath = audioFilePath;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.voice_note_content_view, this);

		mStartRecordLayout = (RelativeLayout) findViewById(R.id.start_record_layout);
		mRecordingLayout = (RelativeLayout) findViewById(R.id.recording_layout);
		mPlaybackLayout = (RelativeLayout) findViewById(R.id.playback_layout);

		mRecordingNoteImageView = (ImageView) findViewById(R.id.recording_icon_view);
		mRecordingTimeTextView = (TextView) findViewById(R.id.recording_time_text_view);
		mStopRecordingButton = (ImageButton) findViewById(R.id.stop_recording_button);

		mPlayAudioButton = (ImageButton) findViewById(R.id.play_audio_button);
		mStopAudioButton = (ImageButton) findViewById(R.id.stop_audio_button);
		mDeleteAudioButton = (ImageButton) findViewById(R.id.delete_audio_button);
		mPlaybackTimeTextView = (TextView) findViewById(R.id.playback_time_text_view);

		mPlaybackTimeTextView.setText(getDisplayTime(MAX_RECORD_TIME));
		mRecordingTimeTextView.setText(getDisplayTime(MAX_RECORD_TIME));

		mStopRecordingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopRecording();
			}
		});

		mStartRecordLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset so a second recording counts down from the full 120 again, not from where
				// the last one stopped.
				mRecordingTime = MAX_RECORD_TIME;

				((Activity) mContext).runOnUiThread(new Runnable() {
					public void run() {
						mRecordingTimeTextView.setText(getDisplayTime(mRecordingTime));
					}
				});
				showRecordingLayout();

				// Each tap builds a fresh recorder for the same path. stopRecording later uses
				// this instance.
				mAudioRecordHelper = new AudioRecordHelper(mContext, mAudioFilePath);
				mAudioRecordHelper.startRecording();

				mRecordingTimer = new Timer();
				// The first tick comes after one second, then one comes every second. For example,
				// after 30 ticks the label shows the text for 90 seconds.
				mRecordingTimer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						mRecordingTime--;
						((Activity) mContext).runOnUiThread(new Runnable() {
							public void run() {
								mRecordingTimeTextView.setText(getDisplayTime(mRecordingTime));
								// Flipping visibility on each tick makes the icon blink, visible
								// one second and hidden the next.
								if (mRecordingNoteImageView.getVisibility() == View.VISIBLE) {
									mRecordingNoteImageView.setVisibility(View.INVISIBLE);
								} else {
									mRecordingNoteImageView.setVisibility(View.VISIBLE);
								}
							}
						});

						// After 120 ticks the countdown reaches 0, and recording ends as if stop
						// was pressed, on the UI thread since it changes views.
						if (mRecordingTime <= 0) {
							// Cancelling this task stops further ticks from pushing the count
							// below zero. stopRecording also cancels the whole timer.
							cancel();
							((Activity) mContext).runOnUiThread(new Runnable() {
								public void run() {
									stopRecording();
								}
							});
						}
					}
				}, 1000, 1000);
			}
		});

		mPlayAudioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Playback is starting, so play and delete are disabled and stop is enabled.
				updateButtons(true);
				mAudioPlaybackHelper.startPlaying();

				((Activity) mContext).runOnUiThread(new Runnable() {
					public void run() {
						// The playback label counts elapsed time upward from zero, unlike the
						// recording countdown.
						mPlaybackTimeTextView.setText(getDisplayTime(0));
					}
				});

				mPlaybackTimer = new Timer();
				mPlaybackTimer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						((Activity) mContext).runOnUiThread(new Runnable() {
							public void run() {
								// Dividing by 1000 with integer division truncates, so a position
								// of 4500 shows as 4 seconds.
								mPlaybackTimeTextView.setText(getDisplayTime(mAudioPlaybackHelper.getCurrentPosition() / 1000));
							}
						});

						// Catches the end of playback on the timer thread. stopPlaying then
						// cancels this same timer from inside its own task.
						if (!mAudioPlaybackHelper.isPlaying()) {
							Log.d("Voice Note", "Voice Note stop playing");
							stopPlaying();
						}
					}
				}, 1000, 1000);
			}
		});

		mStopAudioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopPlaying();
			}
		});

		mDeleteAudioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
				alertDialogBuilder.setTitle(R.string.delete_voice_note_title);
				alertDialogBuilder.setMessage(R.string.delete_voice_note_detail);
				alertDialogBuilder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// On confirm, the file is removed, the start panel returns, and the
						// listener is told the note is empty. Cancel only closes the dialog.
						FileUtils.deleteFile(mAudioFilePath);
						showStartRecordLayout();
						mVoiceNoteListener.voiceNoteEmpty();
					}
				});
				alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
				AlertDialog dialog = alertDialogBuilder.create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		});

		// Gives stopPlaying a timer to cancel even if play was never pressed, as when dismiss runs
		// while the playback panel is showing.
		mPlaybackTimer = new Timer();

		if (FileUtils.isFileExist(mAudioFilePath)) {
			initPlayback();
			showPlaybackLayout();
			mVoiceNoteListener.voiceNoteExist();
		} else {
			showStartRecordLayout();
			mVoiceNoteListener.voiceNoteEmpty();
		}

		// Starting state: play and delete are enabled, and stop is dimmed and disabled.
		updateButtons(false);
	}

	/**
	 * Posted to the UI thread so timer threads can call it. An alpha of 128 is about half of the
	 * fully opaque 255.
	 */
	private void updateButtons(final boolean isPlaying) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				mPlayAudioButton.setEnabled(!isPlaying);
				mPlayAudioButton.setAlpha(isPlaying ? 128 : 255);

				mStopAudioButton.setEnabled(isPlaying);
				mStopAudioButton.setAlpha(isPlaying ? 255 : 128);

				mDeleteAudioButton.setEnabled(!isPlaying);
				mDeleteAudioButton.setAlpha(!isPlaying ? 255 : 128);
			}
		});
	}

	/**
	 * Formats the minute and second parts as two zero-padded fields joined by a colon, using the
	 * default locale.
	 */
	private String getDisplayTime(long seconds) {
		long displayMinutes = DateTimeUtils.getMinutes(seconds);
		int displaySeconds = DateTimeUtils.getSeconds(seconds);

		return String.format(Locale.getDefault(), "%02d:%02d", displayMinutes, displaySeconds);
	}

	/**
	 * Runs after each recording and after every stop of playback. Each replay therefore gets a
	 * fresh helper, and the label resets to the full duration.
	 */
	private void initPlayback() {
		mAudioPlaybackHelper = new AudioPlaybackHelper(mContext, mAudioFilePath);

		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				mPlaybackTimeTextView.setText(getDisplayTime(mAudioPlaybackHelper.getAudioDuration() / 1000));
			}
		});
	}

	/**
	 * Also reached from dismiss and from the countdown reaching zero. The null checks skip the
	 * recorder and timer if none was made.
	 */
	private void stopRecording() {
		if (mAudioRecordHelper != null) {
			mAudioRecordHelper.stopRecording();
		}

		if (mRecordingTimer != null) {
			mRecordingTimer.cancel();
			mRecordingTimer.purge();
		}

		// Loads the just-recorded file for playback and reports that a note now exists.
		showPlaybackLayout();
		initPlayback();
		mVoiceNoteListener.voiceNoteExist();
	}

	/**
	 * Relies on mAudioPlaybackHelper having been set by initPlayback.
	 */
	private void stopPlaying() {
		updateButtons(false);

		mAudioPlaybackHelper.stopPlaying();
		mPlaybackTimer.cancel();
		mPlaybackTimer.purge();

		initPlayback();
	}

	/**
	 * Stops whichever activity the visible panel shows. It then reports voiceNoteAdded only if a
	 * file remains at the path.
	 */
	public void dismiss() {
		if (mRecordingLayout.getVisibility() == View.VISIBLE) {
			stopRecording();
		} else if (mPlaybackLayout.getVisibility() == View.VISIBLE) {
			stopPlaying();
		}

		if (FileUtils.isFileExist(mAudioFilePath)) {
			mVoiceNoteListener.voiceNoteAdded();
		}
	}

	private void showStartRecordLayout() {
		mStartRecordLayout.setVisibility(View.VISIBLE);
		mRecordingLayout.setVisibility(View.INVISIBLE);
		mPlaybackLayout.setVisibility(View.INVISIBLE);
	}

	private void showRecordingLayout() {
		mStartRecordLayout.setVisibility(View.INVISIBLE);
		mRecordingLayout.setVisibility(View.VISIBLE);
		mPlaybackLayout.setVisibility(View.INVISIBLE);
	}

	private void showPlaybackLayout() {
		mStartRecordLayout.setVisibility(View.INVISIBLE);
		mRecordingLayout.setVisibility(View.INVISIBLE);
		mPlaybackLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * voiceNoteExist and voiceNoteEmpty follow the file's state while the view is open.
	 * voiceNoteAdded comes only from dismiss.
	 */
	public interface VoiceNoteListener {
		void voiceNoteAdded();

		void voiceNoteExist();

		void voiceNoteEmpty();
	}
}
