import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public final class KeyHandler {

	// ---- Key state bitmasks ----
	public static int activeKeys;
	private static int pendingKeys;
	public static int heldKeys;
	public static boolean releaseAllKeys = false;

	// ---- Device key codes (set at init) ----
	/**
	 * Device key code for the left soft key.
	 */
	public static int softLeftCode;
	/**
	 * Device key code for the right soft key.
	 */
	public static int softRightCode;
	/**
	 * Device key code for the clear/back key.
	 */
	public static int clearCode;
	/**
	 * True when the soft key sides are swapped.
	 */
	private static boolean mirrored;
	/**
	 * Key translation pairs (device code, code it stands for), or null.
	 */
	public static int[] keyTable;

	// ---- Label rendering ----
	public static int leftOffset;
	public static int rightOffset;
	private static char[] leftLabel;
	private static char[] rightLabel;
	private static final char[] blankLabel = new char[]{' '};
	/**
	 * Soft key label strip, four frames wide.
	 */
	public static SpriteImage bitmap;
	public static int labelBarHeight;
	public static char[] okLabel;
	public static char[] changeLabel;
	public static char[] backLabel;
	public static char[] exitLabel;
	private static int labelHeight = 0;
	private static int leftLabelIndex;
	private static int rightLabelIndex;
	private static int firstPriority;
	private static int secondPriority;

	// ---- Commands ----
	private static Command plusCommand;
	private static Command minusCommand;

	/**
	 * Initializes soft key mapping direction and creates commands.
	 *
	 * @param mirrored true to swap the soft key sides.
	 */
	public static void setMirrored(boolean mirrored) {
		KeyHandler.mirrored = mirrored;
		if (mirrored) {
			firstPriority = 2;
			secondPriority = 1;
		} else {
			firstPriority = 1;
			secondPriority = 2;
		}
		bitmap = new SpriteImage(ResourceLoader.loadResource(33554711));
		labelBarHeight = bitmap.getHeight();
		okLabel = "OK".toCharArray();
		plusCommand = new Command("+", 1, firstPriority);
		minusCommand = new Command("-", 1, secondPriority);
	}

	/**
	 * Snapshots pending key input into heldKeys.
	 */
	public static void commitPending() {
		heldKeys = pendingKeys;
		pendingKeys = 0;
	}

	/**
	 * Routes a raw device key code to virtual key bitmask bits.
	 */
	public static void handleKey(int keyCode, boolean pressed) {
		for (int i = 0; keyTable != null && i < keyTable.length; i += 2) {
			if (keyCode == keyTable[i]) {
				keyCode = keyTable[i + 1];
				break;
			}
		}
		if (GameEngine.isLandscape) {
			return;
		}
		if (GameEngine.demoEnded) {
			// Key code 48 or 'm' ends the demo and resumes; any other key is dropped while the
			// demo flag is set.
			if (keyCode == 48 || keyCode == 109 /* 'm' */) {
				GameEngine.demoEnded = false;
				GameEngine.resumeGame();
			}
		} else if (Anchor.state != 200 && Anchor.state != 201) {
			// States below 4 ignore all key events, including releases, so bits set earlier stay
			// set until clearBits runs.
			if (Anchor.state < 4) {
				return;
			}
			int keyBits = keyToMask(keyCode);
			if (pressed) {
				int code = keyCode;
				boolean softMatched = false;
				int primarySign = 1;
				int secondarySign = -1;
				if (mirrored) {
					primarySign = -1;
					secondarySign = 1;
				}
				// Soft keys are matched by either sign of the stored code, so the same check works
				// whether the device reports them as positive or negative.
				if (code == softLeftCode || code == -softLeftCode) {
					softMatched = true;
				} else if (code == softRightCode || code == -softRightCode) {
					// The right soft key takes the secondary sign, which selects the minus command
					// unless mirrored flips the signs.
					primarySign = secondarySign;
					softMatched = true;
				} else if (code == Integer.MIN_VALUE) {
					SoundPlayer.adjustVolume(true);  // volume up
					return;
				} else if (code == Integer.MIN_VALUE) {
					SoundPlayer.adjustVolume(false);  // volume down
					return;
				}
				if (softMatched) {
					Command command = plusCommand;
					char[] labelChars = leftLabel;
					if (primarySign == -1) {
						command = minusCommand;
						labelChars = rightLabel;
					}
					// A side showing the blank label fires no command, so an unlabeled soft key
					// does nothing.
					if (labelChars != blankLabel) {
						handleCommand(command);
					}
					return;
				}
				// The clear key queues the same bits as the second-priority command.
				if (keyCode == clearCode) {
					addPending(10485760);
					return;
				}
				int virtualBits = keyBits;
				// These two masks are queued as one-shot input only and never enter activeKeys, so
				// isPressed never reports them.
				if (keyBits != 4194304 && virtualBits != 2097152) {
					activeKeys |= keyBits;
				}
				addPending(keyBits);
			} else {
				// A release clears only activeKeys; bits already queued in pendingKeys still reach
				// heldKeys at the next commit.
				clearBits(keyBits);
			}
		}
	}

	/**
	 * Converts a platform key code to the corresponding key bitmask.
	 */
	private static int keyToMask(int keyCode) {
		if (48 == keyCode) {
			return 1048576;
		}
		if (49 == keyCode) {
			return 524288;
		}
		if (50 == keyCode) {
			// Some digits map to two bits at once, so they also count as a direction or fire key;
			// 2 returns the 256 bit that UP uses.
			return 262400;
		}
		if (51 == keyCode) {
			return 131072;
		}
		if (52 == keyCode) {
			return 65600;
		}
		if (53 == keyCode) {
			return 16810000;
		}
		if (54 == keyCode) {
			return 16416;
		}
		if (55 == keyCode) {
			return 8192;
		}
		if (56 == keyCode) {
			return 4224;
		}
		if (57 == keyCode) {
			return 2048;
		}
		if (35 == keyCode) {
			return 1024;
		}
		if (42 == keyCode) {
			return 512;
		}
		// If getGameAction throws, gameAction stays 0 and the key falls through to the default
		// mask.
		int gameAction = 0;
		try {
			gameAction = GameEngine.canvas.getGameAction(keyCode);
		} catch (Exception e) {
		}
		switch (gameAction) {
			case Canvas.UP:
				return 256;
			case Canvas.LEFT:
				return 64;
			case Canvas.RIGHT:
				return 32;
			case Canvas.DOWN:
				return 128;
			case Canvas.FIRE:
				return 16777232;
			case Canvas.GAME_A:
				return 8;
			case Canvas.GAME_B:
				return 4;
			case Canvas.GAME_C:
				return 2;
			case Canvas.GAME_D:
				return 1;
			default:
				return 33554432;
		}
	}

	// ---- Key query methods ----
	/**
	 * Returns true if the key is physically held down (not pending).
	 */
	public static boolean isPressed(int keyCode) {
		return (activeKeys & keyCode) != 0;
	}

	/**
	 * Returns true if the key is set in the last committed input.
	 * Does not reset.
	 */
	public static boolean wasPressed(int keyCode) {
		return (heldKeys & keyCode) != 0;
	}

	/**
	 * Enqueues a pending key bit, committed by commitPending.
	 */
	private static void addPending(int keyBits) {
		pendingKeys |= keyBits;
	}

	/**
	 * Clears specific key bits, or all keys if releaseAllKeys is true.
	 */
	public static void clearBits(int keyBits) {
		// Passing -1, or having releaseAllKeys set, wipes all three masks, including input that is
		// queued but not yet committed.
		if (releaseAllKeys || keyBits == -1) {
			activeKeys = 0;
			pendingKeys = 0;
			heldKeys = 0;
		} else {
			activeKeys = activeKeys & (~keyBits);
		}
	}

	public static void handleCommand(Command command) {
		if (command != null) {
			// Commands are told apart only by priority, which setMirrored assigns, so it must run
			// before any command arrives.
			int cmdPriority = command.getPriority();
			if (cmdPriority == firstPriority) {
				addPending(20971520);
			} else if (cmdPriority == secondPriority) {
				addPending(10485760);
			}
		}
	}

	public static void updateLabels(int keyBits) {
		// When both bits 1 and 4 are set, the masked value is 5 and no case matches, so the label
		// becomes blank.
		switch (keyBits & 5) {
			case 1:
				leftLabel = okLabel;
				leftLabelIndex = 0;
				break;
			case 4:
				leftLabel = changeLabel;
				leftLabelIndex = 0;
				break;
			default:
				leftLabel = blankLabel;
				leftLabelIndex = -1;
				break;
		}
		// Bits 2 and 8 show the same text but pick different frames (1 and 2); any mix of the
		// three bits gives a blank label.
		switch (keyBits & 26) {
			case 2:
				rightLabel = backLabel;
				rightLabelIndex = 1;
				break;
			case 8:
				rightLabel = backLabel;
				rightLabelIndex = 2;
				break;
			case 16:
				rightLabel = exitLabel;
				rightLabelIndex = 3;
				break;
			default:
				rightLabel = blankLabel;
				rightLabelIndex = -1;
				break;
		}
		// Stays 0 until updateLabels runs, and paintLabels draws nothing while it is 0.
		labelHeight = bitmap.getHeight();
	}

	/**
	 * Renders soft key labels at the bottom of the screen. Each label is
	 * drawn from a different frame of the sprite image strip.
	 *
	 * @param graphics graphics context
	 */
	public static void paintLabels(Graphics graphics) {
		if (Anchor.state == 200 || Anchor.state == 201) {
			return;
		}
		if (labelHeight > 0) {
			ClipStack.resetClip(graphics);
			// Each label is a quarter of the strip; with a 200-pixel strip, frame 3 starts at x =
			// 150 and is 50 pixels wide.
			int labelWidth = bitmap.getWidth() / 4;
			int leftFrame = leftLabelIndex;
			// When mirrored, each side draws the frame chosen for the other side.
			if (mirrored) leftFrame = rightLabelIndex;
			if (leftFrame != -1) {
				bitmap.drawRegion(graphics, labelWidth * leftFrame, labelWidth, labelHeight, leftOffset, GameEngine.bufferHeight - labelHeight);
			}
			int rightFrame = rightLabelIndex;
			if (mirrored) rightFrame = leftLabelIndex;
			if (rightFrame != -1) {
				// Right-aligned: the label ends at bufferWidth, then shifted by rightOffset.
				bitmap.drawRegion(graphics, (labelWidth * rightFrame), labelWidth, labelHeight, -labelWidth + GameEngine.bufferWidth + rightOffset, GameEngine.bufferHeight - labelHeight);
			}
		}
	}
}
