/*
 * Keeps up to ten numbers that float across the screen before they are added into running totals.
 * Each slot is free while its ttl is negative. spawn fills a free slot, tick counts its time down,
 * and when the time runs out the slot's value goes into totals and grandTotal. render moves each
 * live number along a curve from where it was spawned toward the top right corner.
 */
import javax.microedition.lcdui.Graphics;

final class FloatingTextPool {

	/**
	 * Time left in milliseconds for each slot; -1 marks a free slot.
	 */
	private static short[] ttl;
	private static short[] xPositions;
	private static short[] yPositions;
	private static short[] values;
	/**
	 * Four characters per slot, starting at slot * 4.
	 */
	private static char[] digits;
	private static int[] kinds;

	
	private static final int[] totals = new int[5];
	private static int grandTotal;

	/**
	 * Every slot starts free, with a ttl of -1.
	 */
	public static void init() {
		values = new short[10];
		ttl = new short[10];
		for (int i = 0; i < 10; i++) ttl[i] = -1;
		xPositions = new short[10];
		yPositions = new short[10];
		digits = new char[40];
		kinds = new int[10];
	}

	public static void release() {
		values = null;
		ttl = null;
		xPositions = null;
		yPositions = null;
		digits = null;
		kinds = null;
	}

	/**
	 * A quadratic curve through three points: t 0 returns atStart, 512 returns atMiddle, and
	 * 1024 returns atEnd, all in 1/1024 fixed point.
	 */
	private static int quadCurve(int atStart, int atMiddle, int atEnd, int t) {
		int tMinusOne = (t - 1024);
		int twiceTMinusHalf = (t - 512) << 1;
		return (atStart * ((tMinusOne * twiceTMinusHalf) >> 10) + atMiddle
				* (-(t * tMinusOne) >> 8) + atEnd * ((t * twiceTMinusHalf) >> 10)) >> 10;
	}

	public static final void resetTotals() {
		for (int i = 0; i < 5; i++) {
			totals[i] = 0;
		}
		grandTotal = 0;
	}

	public static final int getGrandTotal() {
		return grandTotal;
	}

	private static void addTotal(int type, int val) {
		totals[type] += val;
		grandTotal += val;
	}

	public static final void spawn(int value, int ignoredType, int x, int y) {
		int freeSlot = 0;
		// Looks for the first free slot; a slot's ttl is never reset to 0, so any value of 0 or
		// more means the slot is in use.
		while ((freeSlot < 10) && (ttl[freeSlot] >= 0))
			freeSlot++;
		if (freeSlot < 10) {
			ttl[freeSlot] = 2000;
			values[freeSlot] = (short) value;
			xPositions[freeSlot] = (short) x;
			yPositions[freeSlot] = (short) y;
			kinds[freeSlot] = 0;

			// Digits are written from the right, so 42 becomes "  42". A value of 0 gives four
			// spaces, and a value above 9999 keeps only its last four digits.
			int digitSlot = 3;
			int remainingValue = value;
			while ((digitSlot >= 0) && (remainingValue > 0)) {
				digits[(freeSlot << 2) + digitSlot] = (char) (48 + remainingValue % 10);
				remainingValue /= 10;
				digitSlot--;
			}

			while (digitSlot >= 0) {
				digits[(freeSlot << 2) + digitSlot] = ' ';
				digitSlot--;
			}
		} else {
			// When all ten slots are busy, the value is added straight away and nothing is shown.
			addTotal(0, value);
		}
	}

	public static final void tick(int delta) {
		for (int i = 0; i < 10; i++) {

			if (ttl[i] >= 0) {
				ttl[i] -= delta;
				if (ttl[i] < 0) {
					// The value is added only on the tick that takes ttl below zero, so each
					// spawned value is counted once.
					addTotal(kinds[i], values[i]);
				}
			}
		}
	}

	public static final void clearAll() {
		for (int i = 0; i < 10; i++) {

			if (ttl[i] >= 0) {
				ttl[i] = -1;
				addTotal(kinds[i], values[i]);
			}
		}
	}

	/**
	 * Values still on screen and not yet in grandTotal; adding the two gives the full amount.
	 */
	public static int sumValues() {
		int sum = 0;
		for (int i = 0; i < 10; i++) {
			if (ttl[i] >= 0) {
				sum += values[i];
			}
		}
		return sum;
	}

	public static final void render(Graphics graphics) {
		for (int i = 0; i < 10; i++)
			if (ttl[i] >= 0) {
				// ttl runs from 2000 down to 0, so progress runs from 1024 down to 0: 1024 puts
				// the number at its spawn point, 512 (ttl 1000) at halfWidth and a quarter of the
				// height, and 0 at bufferWidth, 0.
				int progress = (ttl[i] << 10) / 2000;
				int dx = quadCurve(GameEngine.bufferWidth, GameEngine.halfWidth, xPositions[i], progress);
				int dy = quadCurve(0, GameEngine.bufferHeight >> 2, yPositions[i], progress);
				Anchor.font.drawChars(graphics, digits, i << 2, 4, dx, dy, 0, 0, GameEngine.bufferWidth,
						GameEngine.bufferHeight, 17);
			}
	}
}
