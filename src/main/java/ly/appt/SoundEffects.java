/*
 * Keeps a sound API whose methods all do nothing; create ignores its context and returns a new
 * instance.
 */
package ly.appt;

import android.content.Context;

/**
 * The app ships no sound files, so there is never a sound to stop.
 */
public class SoundEffects {

	public static SoundEffects create(Context context) {
		return new SoundEffects();
	}

	public void stopLaunchSound() {
	}

	public static void stopSound() {
	}
}
