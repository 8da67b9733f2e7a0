/*
 * Plays a DLNA LPCM stream through an AudioTrack and answers the renderer callback that
 * DlnaService calls. onCreate and onNewIntent take the URL, rate and channel count from the
 * intent, and the callback's play, pause and stop lead to the same start, resume, pause and stop
 * methods. Starting builds a fresh track and a reader thread that swaps the byte order and writes
 * into the track. The reader and the callback share mRunning, mStatus and mAudioTrack, and the
 * synchronized methods use the activity's monitor, the same one the reader waits on while paused.
 */
package com.meltelin.mediacenter.musicplayer;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.meltelin.libdlna.impl.MediaManager;
import com.meltelin.mediacenter.dlna.DlnaService;
import com.meltelin.mediacenter.dlna.IRendererCallback;
import com.meltelin.mediacenter.dlna.ResMetadata;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Plays a DLNA LPCM stream (audio/L16: 16-bit big-endian samples at the "rate" and "channel"
 * extras) through an AudioTrack. The stream is read on its own thread; while alive, this activity
 * is the renderer callback.
 */
public class MusicPlayer extends Activity {
	private static final String TAG = "MusicPlayer";

	private TextView mTitleTv;
	private AudioTrack mAudioTrack;
	private Thread mStreamThread;
	/**
	 * Cleared by stopStream so the reader thread leaves its read loop and its pause wait.
	 */
	private volatile boolean mRunning = false;
	/**
	 * Volatile because the callback's getStatus reads it from outside the threads that set it.
	 */
	private volatile int mStatus = MediaManager.UPNP_PLAYBACK_STATUS_STOP;
	/**
	 * Taken from the last intent; it is used both to build the track and to turn frames into
	 * milliseconds.
	 */
	private int mRate;

	private IRendererCallback mCallback = new IRendererCallback() {

		@Override
		public int getStatus() {
			return mStatus;
		}

		@Override
		public void play(String url, ResMetadata metadata) {
			// A null url resumes the paused stream, as MediaManager.playLPCM asks.
			if (url == null) {
				resumeStream();
			} else {
				startStream(url);
			}
		}

		@Override
		public int getPosition() {
			AudioTrack track = mAudioTrack;
			// The head position counts frames, so the rate alone converts it: 48004 frames at
			// 48000 Hz give 48004 * 1000 / 48000 = 1000 ms. The long multiply keeps large frame
			// counts from overflowing int.
			return track == null ? 0 : (int) (track.getPlaybackHeadPosition() * 1000L / mRate);
		}

		@Override
		public void seek(int time) {
		}

		@Override
		public void pause() {
			pauseStream();
		}

		@Override
		public void stop() {
			stopStream();
		}

		@Override
		public int getMediaDuration() {
			return 0;
		}

		@Override
		public void finish() {
			MusicPlayer.this.finish();
		}

		@Override
		public void setPlayMode(int mode) {
		}

		@Override
		public int getPlayMode() {
			return 0;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitleTv = new TextView(this);
		setContentView(mTitleTv);
		DlnaService.getInstance(this).setRendererCallback(mCallback);
		// Registering the callback first means the renderer can already query this activity while
		// the first stream starts.
		startStream(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		DlnaService.getInstance(this).setRendererCallback(mCallback);
		startStream(intent);
	}

	@Override
	protected void onDestroy() {
		// The stream is stopped before the callback is removed, so no renderer call reaches a
		// released track.
		stopStream();
		DlnaService.getInstance(this).setRendererCallback(null);
		super.onDestroy();
	}

	private void startStream(Intent intent) {
		Uri uri = intent.getData();
		// Missing extras fall back to 44100 Hz and two channels; without a data URI nothing is
		// started.
		mRate = intent.getIntExtra("rate", 44100);
		int channel = intent.getIntExtra("channel", 2);
		if (uri != null) {
			startStream(uri.toString(), channel);
		}
	}

	private void startStream(String url) {
		// A URL pushed through the callback keeps the current track's channel count, or stereo
		// when there is no track, and reuses mRate from the last intent.
		int channel = mAudioTrack != null ? mAudioTrack.getChannelCount() : 2;
		startStream(url, channel);
	}

	private synchronized void startStream(final String url, int channel) {
		// Stops the previous reader and releases its track, so only one stream feeds a track at a
		// time.
		stopStream();
		mTitleTv.setText(url);
		int channelConfig = channel == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
		// The track buffer is the platform minimum for this format, but never less than 4096
		// bytes.
		int bufSize = AudioTrack.getMinBufferSize(mRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
		final AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, mRate, channelConfig,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(bufSize, 4096), AudioTrack.MODE_STREAM);
		mAudioTrack = track;
		// The flags are set before the thread starts, so its first loop check already sees it
		// running.
		mRunning = true;
		mStatus = MediaManager.UPNP_PLAYBACK_STATUS_PLAY;
		track.play();
		mStreamThread = new Thread(new Runnable() {
			@Override
			public void run() {
				readStream(url, track);
			}
		}, "lpcm-stream");
		mStreamThread.start();
	}

	/**
	 * Copies the stream into the track, swapping each big-endian sample to the track's
	 * little-endian order. An odd byte left at the end of a read waits for the next one.
	 */
	private void readStream(String url, AudioTrack track) {
		InputStream in = null;
		try {
			in = new URL(url).openStream();
			byte[] buf = new byte[8192];
			int kept = 0;
			int n;
			// Each read fills the buffer after any byte kept from the previous read; the loop ends
			// at end of stream, on a zero-length read, or once mRunning is cleared.
			while (mRunning && (n = in.read(buf, kept, buf.length - kept)) > 0) {
				int len = kept + n;
				// Only whole 16-bit samples are swapped: with one kept byte and 4 new ones, len is
				// 5, even is 4, and one byte moves to the front.
				int even = len & ~1;
				for (int i = 0; i < even; i += 2) {
					byte hi = buf[i];
					buf[i] = buf[i + 1];
					buf[i + 1] = hi;
				}
				// This is the activity's monitor, which pauseStream, resumeStream and stopStream
				// also hold; wait releases it so resumeStream can notify.
				synchronized (this) {
					while (mRunning && mStatus == MediaManager.UPNP_PLAYBACK_STATUS_PAUSE) {
						wait();
					}
				}
				// Checked again after the wait, because stopStream may have cleared the flag while
				// this thread was paused.
				if (mRunning) {
					track.write(buf, 0, even);
				}
				kept = len - even;
				if (kept > 0) {
					buf[0] = buf[even];
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "LPCM stream failed: " + url, e);
		} catch (InterruptedException e) {
			Log.w(TAG, "LPCM stream interrupted");
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
			synchronized (this) {
				// Only the reader of the current track marks playback stopped, so an older thread
				// ending late cannot overwrite a newer stream's status, and a pause is kept.
				if (mAudioTrack == track && mStatus != MediaManager.UPNP_PLAYBACK_STATUS_PAUSE) {
					mStatus = MediaManager.UPNP_PLAYBACK_STATUS_STOP;
				}
			}
		}
	}

	private synchronized void pauseStream() {
		// Pausing only takes effect from PLAY; the reader then holds its samples in the pause
		// wait.
		if (mStatus == MediaManager.UPNP_PLAYBACK_STATUS_PLAY && mAudioTrack != null) {
			mAudioTrack.pause();
			mStatus = MediaManager.UPNP_PLAYBACK_STATUS_PAUSE;
		}
	}

	private synchronized void resumeStream() {
		if (mStatus == MediaManager.UPNP_PLAYBACK_STATUS_PAUSE && mAudioTrack != null) {
			mAudioTrack.play();
			mStatus = MediaManager.UPNP_PLAYBACK_STATUS_PLAY;
			// Wakes the reader from its pause wait.
			notifyAll();
		}
	}

	private synchronized void stopStream() {
		mRunning = false;
		// notifyAll and interrupt both wake a paused reader so it sees mRunning false and ends.
		notifyAll();
		if (mStreamThread != null) {
			mStreamThread.interrupt();
			mStreamThread = null;
		}
		if (mAudioTrack != null) {
			mAudioTrack.stop();
			mAudioTrack.release();
			mAudioTrack = null;
		}
		mStatus = MediaManager.UPNP_PLAYBACK_STATUS_STOP;
	}
}
