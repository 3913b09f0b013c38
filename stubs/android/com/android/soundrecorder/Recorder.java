// Stand-in for the sound recorder's Recorder (com.android.soundrecorder): records to the file the
// caller names with MediaRecorder, plays a file with MediaPlayer, and tells one listener of each
// state change (0 idle, 1 recording, 2 playing) and error (1 internal, 2 storage, 3 busy in a call).
package com.android.soundrecorder;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

public class Recorder {

	public static final int IDLE_STATE = 0;
	public static final int RECORDING_STATE = 1;
	public static final int PLAYING_STATE = 2;

	public static final int INTERNAL_ERROR = 1;
	public static final int STORAGE_ERROR = 2;
	public static final int IN_CALL_RECORD_ERROR = 3;

	public interface OnStateChangedListener {

		void onStateChanged(int state);

		void onError(int error);
	}

	private int mState = IDLE_STATE;
	private OnStateChangedListener mListener;
	private File mSampleFile;
	private int mSampleLength;
	private long mStartTime;
	private MediaRecorder mRecorder;
	private MediaPlayer mPlayer;

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		mListener = listener;
	}

	public void setmSampleFile(File sampleFile) {
		mSampleFile = sampleFile;
		mSampleLength = 0;
	}

	public File sampleFile() {
		return mSampleFile;
	}

	/**
	 * Seconds of the last recording.
	 */
	public int sampleLength() {
		return mSampleLength;
	}

	public int getMaxAmplitude() {
		return mState == RECORDING_STATE ? mRecorder.getMaxAmplitude() : 0;
	}

	/**
	 * Records AMR audio from the microphone into dir/name+extension.
	 */
	public void startRecording(int outputFormat, String name, String extension, Context context, File dir) {
		stop();
		setmSampleFile(new File(dir, name + extension));
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(outputFormat);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(mSampleFile.getAbsolutePath());
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException e) {
			releaseRecorder();
			setError(STORAGE_ERROR);
			return;
		} catch (RuntimeException e) {
			releaseRecorder();
			AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			setError(audio.getMode() == AudioManager.MODE_IN_CALL ? IN_CALL_RECORD_ERROR : INTERNAL_ERROR);
			return;
		}
		mStartTime = SystemClock.elapsedRealtime();
		setState(RECORDING_STATE);
	}

	public void startPlayback() {
		stop();
		mPlayer = new MediaPlayer();
		PlaybackListener listener = new PlaybackListener();
		mPlayer.setOnCompletionListener(listener);
		mPlayer.setOnErrorListener(listener);
		try {
			mPlayer.setDataSource(mSampleFile.getAbsolutePath());
			mPlayer.prepare();
			mPlayer.start();
		} catch (IOException e) {
			releasePlayer();
			setError(STORAGE_ERROR);
			return;
		} catch (RuntimeException e) {
			releasePlayer();
			setError(INTERNAL_ERROR);
			return;
		}
		setState(PLAYING_STATE);
	}

	/**
	 * Ends recording or playback; a recording stopped before any audio came is left with length 0.
	 */
	public void stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
				mSampleLength = (int) ((SystemClock.elapsedRealtime() - mStartTime) / 1000);
			} catch (RuntimeException e) {
				mSampleLength = 0;
			}
			releaseRecorder();
		}
		if (mPlayer != null) {
			mPlayer.stop();
			releasePlayer();
		}
		setState(IDLE_STATE);
	}

	private void releaseRecorder() {
		mRecorder.release();
		mRecorder = null;
	}

	private void releasePlayer() {
		mPlayer.release();
		mPlayer = null;
	}

	private void setState(int state) {
		if (state == mState) {
			return;
		}
		mState = state;
		if (mListener != null) {
			mListener.onStateChanged(state);
		}
	}

	private void setError(int error) {
		if (mListener != null) {
			mListener.onError(error);
		}
	}

	private class PlaybackListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

		public void onCompletion(MediaPlayer player) {
			stop();
		}

		public boolean onError(MediaPlayer player, int what, int extra) {
			stop();
			setError(INTERNAL_ERROR);
			return true;
		}
	}
}
