/*
 * Tracks career progress and runs one race at a time. A 12-byte progress table lives in a static
 * array. loadProgress or resetProgress fills it, setEntry changes it and saves it whole, and
 * getEntry and the summary methods read it; three integer stats are kept in a separate record. A
 * race goes through createInstance, then repeated loadStep calls until one returns 100, then
 * runRace and paintRace each frame, then destroyInstance. The race methods all go through the
 * single static instance, so they expect createInstance to have run first.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

final class Career {

	public static boolean dirty;
	/**
	 * Holds one byte per slot at index difficulty*4+track, using the values 0, 1, 2 and 3, where 2
	 * locks the entry against later setEntry changes; it stays null until loadProgress or
	 * resetProgress runs.
	 */
	private static byte[] progressData;
	private RaceScene race;
	private static Career instance;
	/**
	 * Reset to 0 at the start of each runRace and checked after each full 50-tick step, where 103
	 * ends the run early.
	 */
	public static int nextState;
	/**
	 * Counts the (section, variant) pairs from RaceScene.loadedSections that have already been
	 * loaded.
	 */
	private static int loadIndex;

	/**
	 * True only when every entry equals 2; a null table gives false, while an empty table would
	 * give true.
	 */
	public static boolean allBonusesWon() {
		if (progressData != null) {
			int length = progressData.length;
			for (int index = 0; index < length; index++) {
				if (progressData[index] != 2) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Builds the count, the loaded string and the total, joined by spaces, counting only entries
	 * equal to 2; before the table is loaded it reports zero of zero.
	 */
	public static String bonusCountText() {
		StringBuffer buffer = new StringBuffer();
		if (progressData != null) {
			int length = progressData.length;
			int count = 0;
			for (int index = 0; index < length; index++) {
				if (progressData[index] == 2) {
					count++;
				}
			}
			buffer.append(count);
			buffer.append(' ');
			buffer.append(ResourceLoader.loadString(570360175));
			buffer.append(' ');
			buffer.append(length);
		} else {
			buffer.append(0);
			buffer.append(' ');
			buffer.append(ResourceLoader.loadString(570360175));
			buffer.append(' ');
			buffer.append(0);
		}
		return buffer.toString();
	}

	/**
	 * Always zeroes the three slots first, so a missing record or a read error before the first
	 * int leaves zeros, while an error midway keeps the ints already read.
	 */
	public static void readStats(int[] array) {
		array[0] = 0;
		array[1] = 0;
		array[2] = 0;
		if (RecordStorage.exists(2)) {
			try {
				byte[] record = RecordStorage.read(2, 1);
				DataInputStream input = new DataInputStream(new ByteArrayInputStream(record));
				array[0] = input.readInt();
				array[1] = input.readInt();
				array[2] = input.readInt();
				input.close();
				return;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public static String goalCountText() {
		StringBuffer buffer = new StringBuffer();
		if (progressData != null) {
			int length = progressData.length;
			int count = 0;
			for (int index = 0; index < length; index++) {
				// Unlike bonusCountText, this counts entries equal to 1 as well as 2.
				if (progressData[index] == 1 || progressData[index] == 2) {
					count++;
				}
			}
			buffer.append(count);
			buffer.append(' ');
			buffer.append(ResourceLoader.loadString(570360175));
			buffer.append(' ');
			buffer.append(length);
		} else {
			buffer.append(0);
			buffer.append(' ');
			buffer.append(ResourceLoader.loadString(570360175));
			buffer.append(' ');
			buffer.append(0);
		}
		return buffer.toString();
	}

	/**
	 * Merges the arguments with record 2 and writes the result back, with a missing or unreadable
	 * record counting as zeros. For example, stored values 500, 10, 9000 with arguments 300, 4,
	 * 12000 write 500, 14, 12000 and set Game.baseAliveMs to 12000.
	 */
	public static void saveStats(int score, int stunts, int aliveMs) {
		int storedFirst = 0;
		int storedSecond = 0;
		int storedThird = 0;
		if (RecordStorage.exists(2)) {
			try {
				byte[] record = RecordStorage.read(2, 1);
				DataInputStream input;
				storedFirst = (input = new DataInputStream(new ByteArrayInputStream(record))).readInt();
				storedSecond = input.readInt();
				storedThird = input.readInt();
				input.close();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		// The first field keeps the larger value, the second accumulates, and the third keeps the
		// larger value and is also stored in Game.baseAliveMs.
		score = Math.max(score, storedFirst);
		stunts += storedSecond;
		Game.baseAliveMs = Math.max(storedThird, aliveMs);
		writeStats(score, stunts, Game.baseAliveMs);
	}

	/**
	 * Three ints take 12 big-endian bytes, so 116 zero bytes follow to give a fixed 128-byte
	 * record.
	 */
	private static void writeStats(int score, int stunts, int aliveMs) {
		try {
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream(8);
			DataOutputStream output;
			(output = new DataOutputStream(byteStream)).writeInt(score);
			output.writeInt(stunts);
			output.writeInt(aliveMs);
			output.flush();
			byteStream.flush();
			// pad the record to 128 bytes
			for (int padding = 128 - byteStream.size(); padding-- > 0; byteStream.write(0)) {
			}
			byteStream.flush();
			RecordStorage.write(2, 1, byteStream.toByteArray());
			byteStream.close();
		} catch (IOException e) {
		}
	}

	/**
	 * The index is difficulty*4+track, so difficulty 2 and track 1 give 9. An entry already at 2
	 * keeps its value, the following entry becomes 3 if it is still 0, and then the whole table is
	 * saved as record 1.
	 */
	public static void setEntry(int difficulty, int track, byte value) {
		if (progressData != null) {
			int index = (difficulty << 2) + track;
			if (progressData[index] != 2) {
				progressData[index] = value;
			}
			// Only a 0 in the next slot changes, to 3; the bound check leaves the last slot with
			// no successor.
			if (index + 1 < progressData.length && progressData[index + 1] == 0) {
				progressData[index + 1] = 3;
			}
			try {
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream(128);
				DataOutputStream output = new DataOutputStream(byteStream);
				// All 12 bytes are rewritten on each call and padded to 128 bytes, the same way as
				// the stats record.
				for (int entry = 0; entry < 12; entry++) {
					output.writeByte(progressData[entry]);
				}
				output.flush();
				byteStream.flush();
				for (int padding = 128 - byteStream.size(); padding-- > 0; byteStream.write(0)) {
				}
				byteStream.flush();
				RecordStorage.write(1, 1, byteStream.toByteArray());
				byteStream.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Difficulty 0 tracks 0 and 1 report 3 in place of 0, even before the table is loaded; every
	 * other slot reads 0 while the table is null.
	 */
	public static byte getEntry(int difficulty, int track) {
		if (difficulty == 0 && track <= 1) {
			byte value = 3;
			if (progressData != null && (value = progressData[(difficulty << 2) + track]) == 0) {
				value = 3;
			}
			return value;
		}
		if (progressData != null) {
			int index = (difficulty << 2) + track;
			byte value;
			if (GameEngine.featureFlags[2] && GameEngine.demoGameLimit > 0) {
				value = progressData[index];
				// When the feature flag is set and the capacity is above 0, indices at or past
				// demoGameLimit report 0.
				if (index >= GameEngine.demoGameLimit) {
					value = 0;
				}
			} else {
				value = progressData[index];
				// While the menu flag is active, an unset entry reads as 3.
				if (MenuScreen.active && value == 0) {
					value = 3;
				}
			}
			return value;
		}
		return 0;
	}

	/**
	 * Deletes both records and starts an all-zero table in memory without writing it back.
	 */
	public static void resetProgress() {
		RecordStorage.delete(1);
		RecordStorage.delete(2);
		progressData = new byte[12];
		MenuScreen.active = false;
	}

	/**
	 * Always starts from an all-zero table and, when record 1 exists, fills it from the record's
	 * first 12 bytes; a read error deletes the record and keeps the bytes read before the error.
	 */
	public static void loadProgress() {
		progressData = new byte[12];
		DataInputStream input;
		if (RecordStorage.exists(1)) {
			byte[] record;
			try {
				record = RecordStorage.read(1, 1);
				input = new DataInputStream(new ByteArrayInputStream(record));
				for (int index = 0; index < 12; index++) {
					progressData[index] = input.readByte();
				}
				input.close();
			} catch (IOException e) {
				RecordStorage.delete(1);
				return;
			}
		}
	}

	/**
	 * Destroys any earlier race before building a new one, and restarts section loading from the
	 * first pair.
	 */
	public static void createInstance() {
		if (instance != null) {
			destroyInstance();
			instance = null;
		}
		instance = new Career();
		loadIndex = 0;
	}

	/**
	 * Loads one (section, variant) pair per call and returns the percentage done; with 3 pairs the
	 * calls return 33, 66 and then 100 once the race has started. An empty list returns 100 at
	 * once.
	 */
	public static int loadStep() {
		int sectionCount;
		if ((sectionCount = RaceScene.loadedSections.length / 2) == loadIndex) {
			return 100;
		}
		int section = RaceScene.loadedSections[loadIndex << 1];
		int variant = RaceScene.loadedSections[(loadIndex << 1) + 1];
		try {
			MapData.loadSection(section, variant);
			loadIndex++;
		} catch (OutOfMemoryError e) {

			// On out-of-memory the sounds and loaded sections are released, and createInstance
			// resets loadIndex to 0, so loading starts over and the percentage drops back.
			SoundPlayer.stop();
			SoundPlayer.release(184549821);
			SoundPlayer.release(184549772);
			SoundPlayer.release(184549648);
			RaceScene.unloadSections();
			createInstance();

			System.gc();
			Thread.yield();
		}
		System.gc();
		Thread.yield();
		// After the last pair the race starts, and saveStats with zeros rewrites the stats
		// unchanged while setting Game.baseAliveMs from the stored third value.
		if (loadIndex == sectionCount) {
			instance.race.startRace();
			saveStats(0, 0, 0);
		}
		return 100 * loadIndex / sectionCount;
	}

	public static void destroyInstance() {
		if (instance != null) {
			if (instance.race != null) {
				instance.race.destroy();
				instance.race = null;
			}
			instance = null;
		}
	}

	public static int queryResult() {
		return instance.race.challenge.evaluate(instance.race.stats);
	}

	/**
	 * Caps the input at 150 ticks and feeds the race in steps of at most 50, so 130 ticks run
	 * updates of 50, 50 and 30. Between full steps it clears heldKeys and yields, and it returns
	 * early if nextState becomes 103; any throwable ends the call with the current nextState.
	 */
	public static int runRace(int elapsedTicks) {
		if (elapsedTicks > 150) {
			elapsedTicks = 150;
		}
		nextState = 0;
		while (true) {
			try {
				if (elapsedTicks <= 50) {
					if (elapsedTicks > 0) {
						instance.race.update(elapsedTicks);
					}
					break;
				}
				instance.race.update(50);
				elapsedTicks -= 50;
				KeyHandler.heldKeys = 0;
				Thread.yield();
				if (nextState == 103) {
					return nextState;
				}
				continue;
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return nextState;
		}
		return nextState;
	}

	public static void paintRace(Graphics graphics) {
		try {
			instance.race.paint(graphics);
		} catch (Throwable e) {
		}
	}

	private Career() {
		race = null;
		race = new RaceScene();
	}
	
	static {
		dirty = false;
		progressData = null;
		instance = null;
		nextState = 0;
		loadIndex = 0;
	}
}
