/*
 * Keeps the bytes of a sound and a MIME type chosen from its name. Each play() call builds a new
 * MMAPI Player, and its listener closes that player at the end of the media or on an error.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * A sound read from its bytes, ready to play.
 */
public final class AudioClip {

	private byte[] bytes;
	private String type;

	public AudioClip(String name, byte[] bytes) {
		this.bytes = bytes;
		// A name ending in .mid gives audio/midi and .mp3 gives audio/mpeg; any other name, such
		// as "beep.ogg", is played as audio/x-wav.
		type = name.endsWith(".mid") ? "audio/midi" : name.endsWith(".mp3") ? "audio/mpeg" : "audio/x-wav";
	}

	public final void play() throws Exception {
		Player player = Manager.createPlayer(new ByteArrayInputStream(bytes), type);
		player.addPlayerListener(new PlayerListener() {
			public void playerUpdate(Player p, String event, Object data) {
				if (PlayerListener.END_OF_MEDIA.equals(event) || PlayerListener.ERROR.equals(event)) {
					p.close();
				}
			}
		});
		// If start fails, the player is closed here because no end event will come, and the error
		// is passed on.
		try {
			player.start();
		} catch (Exception e) {
			player.close();
			throw e;
		}
	}
}
