// Stand-in for the Angle engine's AngleSound: one sound resource that can be played.
package com.angle;

import android.content.Context;
import android.media.MediaPlayer;

public class AngleSound {
	private final MediaPlayer mPlayer;

	/** Loads the sound from a raw resource. */
	public AngleSound(Context context, int resId) {
		mPlayer = MediaPlayer.create(context, resId);
	}

	/** Plays the sound from the start at the volume (0..1). */
	public void play(float volume) {
		if (mPlayer == null)
			return;
		mPlayer.setVolume(volume, volume);
		mPlayer.seekTo(0);
		mPlayer.start();
	}
}
