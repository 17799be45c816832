/*
 * Holds a media Player with its duration and a playback state that the constructor sets to 1.
 */
package unnamed;

import javax.microedition.media.Player;

public final class SoundEntry {

	Player player;
	int duration;
	// Playback state; set to 1 on creation
	int state = 0;

	public SoundEntry(Player player) {
		this.player = player;
		this.state = 1;
	}
}
