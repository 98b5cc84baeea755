/*
 * Streams the radio URL from resources through one static MediaPlayer. onStartCommand creates the
 * player and prepares it asynchronously, onPrepared starts playback, and onDestroy stops and
 * releases it.
 */
package com.zenlenor.radiomars;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

/**
 * Plays the radio stream while started. mMediaPlayer is null whenever the service isn't playing,
 * which MainActivity checks before starting it.
 */
public class MyServiceMediaPlayer extends Service implements MediaPlayer.OnPreparedListener {

	public static MediaPlayer mMediaPlayer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start command that arrives while a player already exists doesn't open the stream
		// again.
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setOnPreparedListener(this);
			try {
				mMediaPlayer.setDataSource(getString(R.string.url_radio_stream));
				mMediaPlayer.prepareAsync();
			} catch (IOException e) {
				Log.e("MyServiceMediaPlayer", "Radio stream unavailable", e);
			}
		}
		// START_STICKY asks the system to recreate the service after killing it, and the player is
		// then null again, so a fresh one is built.
		return START_STICKY;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
}
