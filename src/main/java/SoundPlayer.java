/*
 * Plays sounds through the MIDP media API one at a time: play stops whatever currentPlayer holds,
 * then starts a player for the requested resource id. When caching is on, prefetch builds and
 * prefetches players ahead of time into a Hashtable keyed by resource id and release closes and
 * removes them. With disabled set, as the static initializer leaves it, both return at once, play
 * builds a fresh player on each call, and stop closes it. volume is a 0 to 100 level applied to
 * each new player and by adjustVolume.
 */
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {
	
	private static Player currentPlayer;
	private static Hashtable players;
	private static int volume;
	public static boolean sfxEnabled;
	public static boolean musicEnabled;
	/**
	 * When true, no players are cached and each played one is closed on stop.
	 */
	private static boolean disabled;

	static {
		SoundPlayer.currentPlayer = null;
		SoundPlayer.players = null;
		SoundPlayer.volume = 40;
		SoundPlayer.musicEnabled = true;
		SoundPlayer.sfxEnabled = true;
		SoundPlayer.disabled = true;

	}

	/**
	 * 
	 * Caching music
	 * 
	 */
	public static void prefetch(int resource) {
		if (disabled) {
			return;
		}
		if (resource == 0) {
			return;
		}

		if (players == null) {
			players = new Hashtable(); 
		}
		
		Integer resourceInteger = new Integer(resource);
		
		// A resource id already in the table is not rebuilt, so repeated prefetch calls are cheap.
		if (players.get(resourceInteger) == null) {
			Player player = createPlayer(resource);

			try {
				player.prefetch(); 
			} catch (Exception localException) {
			}

			players.put(resourceInteger, player);

			// Asks ResourceLoader to evict the resource once its player has been built from it.
			ResourceLoader.evict(resource);

		}
	}

	/**
	 * create music player
	 * 
	 * audio/mpeg
	 *  audio/x-wav
	 * audio/midi
	 * 
	 * @param resource
	 * @return
	 */
	private static Player createPlayer(int resource) {
		Player player = null;
		
		String mimeType;

		// The type bits of the id select MIDI or MPEG; any other type is treated as WAV.
		int type = resource & 0x1F000000;
		if (type == 184549376) {
			mimeType = "audio/midi";
		} else if (type == 167772160) {
			mimeType = "audio/mpeg";
		} else {
			mimeType = "audio/x-wav";
		}

		try {
			DataInputStream source = ResourceLoader.openStream(resource);

			player = Manager.createPlayer(source, mimeType);
			player.realize();

			VolumeControl volumeControl;
			if ((volumeControl = (VolumeControl) ((Controllable) player)
					.getControl("VolumeControl")) != null) {
				// Only new players get the level here; cached players keep the level they were
				// built with until one becomes currentPlayer and adjustVolume runs.
				volumeControl.setLevel(volume); 
			}
		} catch (Exception localException1) {
		}
		
		return player;
	}

	/**
	 * 
	 * @param resouceId
	 * @param loop
	 */
	public static void play(int resouceId, boolean loop) {

		
		if (!SoundPlayer.sfxEnabled) {
			return;
		}
		if (resouceId == 0) {
			return;
		}

		GameEngine.setPaused(true);

		if (SoundPlayer.sfxEnabled && resouceId != 0) {

			stop();

			Player player;
			// Falls back to building a player whenever the cache is off, empty or lacks this id.
			if ((SoundPlayer.disabled) || (SoundPlayer.players == null)) {
				player = null;
			} else {

				Integer key = new Integer(resouceId);
				player = (Player) SoundPlayer.players.get(key);
			}

			if (player == null) {
				player = createPlayer(resouceId);
				
			}

			SoundPlayer.currentPlayer = player;
			try {
				player.start();
			} catch (Exception localException2) {
			}
		}

		GameEngine.setPaused(false);
	}

	/**
	 * 
	 * @param up
	 */
	public static void adjustVolume(boolean up) {
		// Steps of 10, clamped to 0..100; only currentPlayer gets the new level at once.
		if (up) {
			volume += 10;
			if (volume > 100)
				volume = 100;
		} else {
			volume -= 10;
			if (volume < 0)
				volume = 0;
		}
		try {
			Controllable controllable;
			VolumeControl control;

			if (((controllable = SoundPlayer.currentPlayer) != null)
					&& ((control = (VolumeControl) controllable
							.getControl("VolumeControl")) != null)) {
				control.setLevel(volume);
			}
		} catch (Exception localException) {
		}
	}

	public static void stop() {
		GameEngine.setPaused(true);
		Player player;

		if ((player = SoundPlayer.currentPlayer) == null) {
			GameEngine.setPaused(false);
			return;
		}
		try {
			player.stop();
		} catch (Exception localException) {
		}
		// Cached players stay open so play can restart them; only uncached ones are closed.
		if (SoundPlayer.disabled) {
			player.close();
		}
		SoundPlayer.currentPlayer = null;
		GameEngine.setPaused(false);
	}

	public static void release(int resourceId) {
		if (disabled)
			return;

		Player player = null;
		if ((resourceId == 0) || (players == null)) {
			return;
		}
		Integer resourceInteger = new Integer(resourceId);
		if ((player = (Player) players.remove(resourceInteger)) != null) {
			player.close();
		}
	}
}
