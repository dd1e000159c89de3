/*
 * Plays MIDI resources through MMAPI, but only after setEnabled(true); each call creates and
 * starts its own Player.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game's sound player: plays resources through MMAPI while sound is enabled.
 */
public final class Sound {

	private boolean enabled = false;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Play a MIDI resource loopCount times; nothing while sound is off.
	 */
	public void play(String resource, int loopCount) {
		if (!enabled)
			return;
		try {
			Player player = Manager.createPlayer(getClass().getResourceAsStream(resource), "audio/midi");
			// In MMAPI, -1 loops forever, and 0 is rejected with an exception that the catch below
			// absorbs like any other failure.
			player.setLoopCount(loopCount);
			player.start();
		} catch (Exception e) {
			// No sound on this phone: play on without it.
		}
	}
}
