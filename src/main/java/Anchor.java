/*
 * Runs the game's front-end as a numbered state machine covering boot, resource loading, the logo
 * animation, the main menu, option and pause panels, yes/no dialogs, demo limits, and handoff to
 * MenuScreen for states 100 to 199 and MoreGamesScreen for 200 and up. Each frame, update reads
 * key presses, works out a next state, and passes it to enterState, which does that state's entry
 * work and stores the new state. Menu states build their list through ServiceRouter.dispatch into
 * menuData, and update reads the selected row back from it. A stack of packed state-and-cursor
 * ints lets target 1 return to the previous screen. paint draws according to state, and getLabels
 * turns the id arrays built here into strings.
 */
import javax.microedition.lcdui.Graphics;

public final class Anchor {

	/**
	 * Result of the last menu build. update reads element 0 as the id array and index 3 of element
	 * 1 as the selected row; pushState reads the same index.
	 */
	private static Object[] menuData;
	/**
	 * A negative label id -n resolves to textSlots[n]. Slot 0 holds the pending dialog text, and
	 * slots 1 and 2 hold its two lines for the yes/no soft keys.
	 */
	public static final String[] textSlots = new String[7];
	/**
	 * Set on the first pass through state 33. After that, state 29 no longer checks for exhausted
	 * plays, and state 33 no longer decrements them.
	 */
	private static boolean penaltyDone = false;

	/**
	 * Starts at 2, the boot state. Values of 200 and up are run by MoreGamesScreen, and 100 to 199
	 * by MenuScreen.
	 */
	public static int state = 2;
	public static BitmapFont font;
	public static BitmapFont smallFont;
	public static BitmapFont defaultFont;
	/**
	 * Holds whether the last yes/no dialog was answered with the yes id; states 7 and 8 copy it
	 * into sfxEnabled.
	 */
	private static boolean soundEnabled;
	/**
	 * State that the yes choice of dialog 32 leads to.
	 */
	public static int returnState;
	/**
	 * State that any other choice in dialog 32, or cancel in state 34, leads to.
	 */
	private static int defaultState = 1;
	/**
	 * Copied into defaultState when state 34 is entered.
	 */
	private static int pendingState;
	/**
	 * Message shown by state 35. Comparing it with playExpText picks the soft keys and the cancel
	 * target there.
	 */
	public static String pendingText;
	public static String linkUrl;
	private static boolean dialogShown = false;


	/**
	 * Holds up to ten packed entries, with the state in the low 16 bits and the menu cursor in the
	 * high 16 bits.
	 */
	private static int[] stateStack = new int[10];
	public static int stackTop = 0;

	/**
	 * Drawing position for the logo states. update resets it to the origin every frame, and state
	 * 9 then overrides it.
	 */
	private static int scrollX;
	private static int scrollY;
	private static int centerX;
	private static int amplitude;
	private static int animTime;
	private static int originX;
	private static int originY;

	private static SpriteImage logoImage;
	private static SpriteImage currentImage;
	private static SpriteImage[] frames;

	/**
	 * With totalCount, drives the state 12 progress bar.
	 */
	private static int loadedCount;
	private static int totalCount;
	/**
	 * Index of the next entry of frames shown on each entry to state 14.
	 */
	private static int frameIndex;
	/**
	 * One array reused every frame to pass delta to the menu, so no new array is built per call.
	 */
	private static final Object[] argBuffer = new Object[] { new int[1] };
	/**
	 * Controls whether the options panel shows its third row. Set true from the main menu and
	 * false from the pause menu.
	 */
	private static boolean resetOptionShown = true;

	private static void enterState(int target) {
		// Drops held and active keys so the press that caused this transition does not act on the
		// new screen.
		KeyHandler.heldKeys = 0;
		KeyHandler.activeKeys = 0;
		if (MenuScreen.closed) {
			MenuScreen.reset();
		}
		int arg = 0;
		// Leaving the yes/no dialog clears its text and targets, so the next dialog starts from
		// returnState 0 and defaultState 1.
		switch (state) {
		case 32:
			textSlots[0] = null;
			returnState = 0;
			defaultState = 1;
			break;
		default:
			break;
		}

		int flags = 0;
		switch (target) {
		case 1: {
			// low 16 bits hold the saved state, high bits the saved cursor
			int packed = stateStack[--stackTop];
			target = packed & 0xFFFF;
			arg = packed >>> 16;
			break;
		}
		// Becomes a yes/no dialog whose two answers lead to 7 and 8. Both of those continue to 9
		// after copying the answer into sfxEnabled.
		case 6:
			returnState = 7;
			defaultState = 8;
			textSlots[0] = ResourceLoader.loadString(570360152);
			target = 32;
			break;
		case 14: {
			// Each entry shows the next frame; once frames run out, it clears them and moves to
			// 17, which opens the main menu.
			if (frameIndex < frames.length) {
				currentImage = frames[frameIndex];
				frameIndex++;
			} else {
				target = 17;
				frames = null;
				frameIndex = 0;
				currentImage = null;
			}
			break;
		}
	case 26:
		// Reached by the yes answer of the reset dialog. Target 1 is left here and popped by the
		// nested call near the end.
		Career.resetProgress();
		RecordStorage.delete(0);
		target = 1;
		break;
		case 29:
			// Outside demo mode, the target stays 29, and update then stops sound and moves to
			// 100. In demo mode, exhausted plays show the expiry message, the info dialog is shown
			// once, and later entries go straight to 100.
			if (GameEngine.featureFlags[2]) {
				if (GameEngine.demoPlayLimit != 0 && !penaltyDone && GameEngine.demoPlaysLeft <= 0) {
					pendingText = GameEngine.playExpText;
					target = 35;
					break;
				}
				if (!dialogShown) {
					target = 33;
					break;
				}
				target = 100;
			}
			break;
		case 34:
			// A demoUrl-free wapType goes straight to 40 after the prompt.
			defaultState = pendingState;
			// With wapType "2", demoUrl is carried in linkUrl through state 38, which copies it
			// to platformUrl.
			if ("2".equals(GameEngine.wapType)) {
				returnState = 38;
				linkUrl = GameEngine.demoUrl;
			} else {
				returnState = 40;
			}
			break;
		case 36:
			target = 200;
			break;
		default:
			break;
		}

		// Ids of 200 and up go to MoreGamesScreen, 100 to 199 to MenuScreen, and the rest are
		// handled in place below.
		if (target >= 200) {
			MoreGamesScreen.onCommand(target);
		} else if (target >= 100) {
			MenuScreen.setScreen(target);
		} else {
			switch (target) {
			case 4: {
				// Level picker. Kind -1 makes getLabels use resourceValues by row, and selecting a
				// row sets the level and moves to 5.
				MessageBox.initIcons();
				buildDialog(GameEngine.halfWidth, GameEngine.halfHeight, 0, 240);
				menuData = ServiceRouter.dispatch(0, 0,
						new Object[] { ResourceLoader.resourceIds,
								new int[] { Bits.encode(ResourceLoader.resourceIds.length),
										Bits.encode(ResourceLoader.resourceIds.length), -1, arg },
								null },
						null);
				// Soft-key flags passed to KeyHandler.updateLabels; bits 16 and 2 may be added
				// after the switch.
				flags = 1;
				break;
			}
			case 10:
				// Restarts the clock, now used as a frame index, and puts the logo at its resting
				// position.
				animTime = 0;
				scrollX = originX;
				scrollY = originY;
				TimerBank.startDefaultTimer();
				break;
			case 11:
				currentImage = logoImage;
				TimerBank.startTimer(1, 800);
				break;
			case 13:
				animTime = 0;
				MessageBox.ready = false;
				TimerBank.startTimer(1, 1000);
				SoundPlayer.stop();
				SoundPlayer.release(184549826);
				break;
			case 14:
				if (currentImage != null) {
					MessageBox.setBounds(GameEngine.halfWidth, GameEngine.halfHeight, 0, 0, 240);
					MessageBox.showPages(currentImage);
				}
				break;
			case 9: {
				// Builds three frames: two SpriteImages made from the logo, then the logo itself,
				// for state 10 to step through.
				MessageBox.ready = false;
				int h = logoImage.getHeight();
				frames = new SpriteImage[3];
				frames[0] = new SpriteImage(logoImage, 0, 60, h);
				frames[1] = new SpriteImage(logoImage, 0, 79, h);
				frames[2] = logoImage;
				animTime = 0;
				// centerX and originX are derived from the logo's width, and amplitude from its
				// height.
				centerX = (GameEngine.bufferWidth + logoImage.getWidth()) >> 1;
				amplitude = (GameEngine.bufferHeight - h) / 2;
				originX = (GameEngine.bufferWidth - logoImage.getWidth()) / 2;
				originY = amplitude;
				SoundPlayer.play(184549826, false);
				break;
			}
			case 12:
				// Places the progress bar under the logo, one text line plus 10 pixels below it,
				// then starts the loading thread that state 12 polls.
				MessageBox.setBounds(GameEngine.halfWidth, originY + logoImage.getHeight() + font.getLineHeight() + 10,
						logoImage.getWidth(), 10, 16);
				MessageBox.showProgressBar(ResourceLoader.loadString(570360239));
				GameEngine.startThread();
				break;
			case 18: {
				// The nine booleans line up with the nine ids. The first row depends on
				// featureFlags[0], the -3 row shows only in demo mode, and the 570360120 row only
				// outside it. In demo mode the second id is 0, and update treats 0 like 570360211.
				boolean demo = GameEngine.featureFlags[2];
				int mask = Bits.encode(new boolean[] { GameEngine.featureFlags[0], true, GameEngine.featureFlags[2],
						!GameEngine.featureFlags[2], true, true, true, true, true });
				menuData = ServiceRouter.dispatch(0, 0,
						new Object[] {
								new int[] { 570360092, demo ? 0 : 570360211, -3, 570360120, 570360285, 570360312,
										570360083, 570360213, 570360128 },
								new int[] { mask, mask, -2, arg }, new int[] { 32767, 32767 } },
						null);
				flags = 17;
				linkUrl = null;
				// The main menu is the root, so the back stack is emptied here.
				stackTop = 0;
				Career.dirty = false;
				break;
			}
			case 33: {
				int remaining;
				// Builds the demo info text, with '|' turned into line breaks and the play and
				// time counts filled in.
				String msg = ConfigParser.replace(GameEngine.infoText, "|", "\n");
				if (GameEngine.demoPlayLimit > 0) {
					String header = ResourceLoader.loadString(0);
					header = ConfigParser.replace(header, "%g", String.valueOf(GameEngine.demoPlaysLeft));
					msg = msg + header;
				}
				if (GameEngine.demoTimeLimit > 0) {
					String header = ResourceLoader.loadString(0);
					// Remaining demo time in whole seconds. With limit 300000 and demoCount
					// 120500, remaining is 179.
					remaining = (GameEngine.demoTimeLimit - GameEngine.demoCount) / 1000;
					header = ConfigParser.replace(header, "%t", String.valueOf(remaining));
					msg = msg + header;
					// Once time has run out, this shows the expiry message instead and returns
					// early, so dialogShown stays unset.
					if (remaining <= 0) {
						pendingText = GameEngine.playExpText;
						enterState(35);
						return;
					}
				}
				if (GameEngine.demoGameLimit == 1) {
					msg = msg + ResourceLoader.loadString(0);
				}
				MessageBox.setBounds(GameEngine.halfWidth, GameEngine.halfHeight, 0,
						GameEngine.bufferHeight - KeyHandler.bitmap.getHeight(), 240);
				MessageBox.showMessage(msg, null);
				flags = 1;
				dialogShown = true;
				break;
			}
			case 34: {
				String msg = ConfigParser.replace(GameEngine.upgradePrompt, "|", "\n");
				MessageBox.setBounds(GameEngine.halfWidth, GameEngine.halfHeight, 0,
						GameEngine.bufferHeight - KeyHandler.bitmap.getHeight(), 240);
				MessageBox.showMessage(msg, null);
				// stackTop 1 makes update's cancel check and the flag step below treat this as a
				// screen with a way back.
				stackTop = 1;
				flags = defaultState == 40 ? 17 : 3;
				break;
			}
			case 35: {
				// Builds the main menu first and runs one frame of it, so the message appears over
				// a menu. state is then forced to 35 because the nested calls left it at 18.
				enterState(18);
				update(1);
				state = 35;
				String msg = ConfigParser.replace(pendingText, "|", "\n");
				MessageBox.setBounds(GameEngine.halfWidth, GameEngine.halfHeight, 0,
						GameEngine.bufferHeight - KeyHandler.bitmap.getHeight(), 240);
				MessageBox.showMessage(msg, null);
				stackTop = 0;
				// The play-expired text gets flags 3, and any other text gets 17.
				flags = pendingText.equals(GameEngine.playExpText) ? 3 : 17;
				break;
			}
			case 45: {
				// Message shown for the 570360120 entry in demo mode.
				String msg = ConfigParser.replace(ResourceLoader.loadString(0), "|", "\n");
				MessageBox.setBounds(GameEngine.halfWidth, GameEngine.halfHeight, 0, 0, 240);
				MessageBox.showMessage(msg, null);
				stackTop = 1;
				flags = 2;
				break;
			}
			case 31: {
				SoundPlayer.stop();
				buildDialog(GameEngine.halfWidth, GameEngine.bufferHeight - font.getLineHeight(), 0, 408);
				menuData = ServiceRouter.dispatch(0, 0,
						new Object[] { new int[] { 570360296, 570360199, 570360312, 570360083, 570360295,
								570360181 }, new int[] { 63, 63, -3, arg }, new int[] { 570360167, 32767 } },
						null);
				flags = 1;
				break;
			}
			case 37: {
				String msg = ConfigParser.replace(ResourceLoader.loadString(570360318), "|", "\n");
				int count = 0;
				// Puts linkUrl in place of %0s in the message.
				msg = ConfigParser.replace(msg, "%0s", linkUrl);
				MessageBox.setBounds(GameEngine.halfWidth, GameEngine.halfHeight, 0, 0, 240);
				MessageBox.showMessage(msg, null);
				break;
			}
			case 38:
			case 40:
				MessageBox.ready = false;
				stackTop = 0;
				break;
			case 32: {
				String dialogText = textSlots[0];
				String line1 = dialogText;
				String line2 = null;
				int sep;
				// Splits the dialog text at '|'. "A|B" gives lines "A" and "B"; text without '|'
				// gives line2 null.
				if (dialogText != null && (sep = dialogText.indexOf(124)) != -1) {
					line1 = dialogText.substring(0, sep);
					line2 = dialogText.substring(sep + 1);
				}
				textSlots[1] = line1;
				textSlots[2] = line2;
				int noId = 570360244;
				int yesId = 570360231;
				buildDialog(GameEngine.halfWidth, GameEngine.halfHeight, GameEngine.bufferWidth / 2, 176);
				menuData = ServiceRouter.dispatch(0, 0,
						new Object[] { new int[] { noId, yesId }, new int[] { 3, 3, -6, arg },
								new int[] { -1, -2 } },
						null);
				flags = 1;
				break;
			}
			case 20: {
				// Every footer code is enabled.
				int count = MessageBox.footerCodes.length;
				boolean[] mask = new boolean[count];
				for (int idx = 0; idx < count; idx++) {
					mask[idx] = true;
				}
				int enc = Bits.encode(mask);
				menuData = ServiceRouter.dispatch(0, 0,
						new Object[] { MessageBox.footerCodes, new int[] { enc, enc, -9, arg },
								new int[] { 570360179, 32767 } },
						null);
				linkUrl = null;
				flags = 3;
				break;
			}
			case 19: {
				// Advances to the next stage before listing its codes, so each re-entry into 19
				// shows the following stage.
				MessageBox.advanceToNextStage();
				int[] labels = MessageBox.getCurrentCodes();
				int count = labels.length;
				boolean[] mask = new boolean[count];
				for (int idx = 0; idx < count; idx++) {
					mask[idx] = true;
				}
				int enc = Bits.encode(mask);
				flags = 3;
				menuData = ServiceRouter.dispatch(0, 0,
						new Object[] { labels, new int[] { enc, enc, -8, arg },
								new int[] { 570360227, 32767 } },
						null);
				linkUrl = null;
				MessageBox.focusCurrentStage();
				break;
			}
			case 25:
				// The options panel. Kind -5 makes getLabels show sound and music status on the
				// first two rows.
				showPanel(-5, arg);
				flags = 4;
				break;
			case 27:
				menuData = ServiceRouter.dispatch(0, 0,
						new Object[] { null, new int[] { 0, 0, -10, arg }, new int[] { 570360317, 32767 } }, null);
				linkUrl = null;
				flags = 2;
				break;
			case 28: {
				String template = ResourceLoader.loadString(570360290);
				String[] vals = { "Tony Hawk Vert", GameEngine.appVersion, ResourceLoader.loadString(570360242),
						ResourceLoader.loadString(570360272), ResourceLoader.loadString(570360155),
						"$Name: THAWK11_J2ME_20091026-1444_J $" };
				String text = template;
				// Replaces %0s through %5s with vals by index (for example, %1s becomes the app
				// version), then any remaining %s with "s".
				for (int idx = 0; idx < vals.length; idx++) {
					text = ConfigParser.replace(text, "%" + idx + "s", vals[idx]);
				}
				text = ConfigParser.replace(text, "%s", "s");
				MessageBox.setMenuState(-12);
				MessageBox.showMessage(text, ResourceLoader.loadString(570360213));
				break;
			}
			case 29:
				KeyHandler.activeKeys = 0;
				break;
			case 22:
				menuData = ServiceRouter.dispatch(0, 0,
						new Object[] { null, new int[] { 0, 0, -11, arg }, new int[] { 570360285, 32767 } }, null);
				linkUrl = null;
				flags = 2;
				break;
			default:
				break;
			}

			// The main menu always gets flag bit 16.
			if (target == 18 && (flags & 16) == 0) {
				flags |= 16;
			}

			// A screen with entries on the stack gets bit 2, unless bit 16 is already set.
			if (stackTop > 0 && (flags & 16) == 0) {
				flags |= 2;
			}

			// States 19 and 20 keep their current soft-key labels.
			if (target != 19 && target != 20) {
				KeyHandler.updateLabels(flags);
			}

			MessageBox.drawEnabled = true;
			GameEngine.initDrawPending = true;
		}

		// A target of 1 left by the first switch (from case 26) re-enters, so the stack pop
		// happens in the nested call.
		if (target == 1) {
			enterState(target);
			KeyHandler.clearBits(-1);
		} else {
			state = target;
		}
	}

	public static void update(int delta) {

		// Runs before reading keys so that screenMode reflects this frame.
		MessageBox.update(delta);

		int fire = KeyHandler.wasPressed(16) ? 1 : 0;
		int screenMode = MessageBox.screenMode;
		// Pressing select and cancel together cancels both.
		int cancel = (KeyHandler.wasPressed(8388608) || KeyHandler.wasPressed(2097152)) ? 1 : 0;
		int select = (KeyHandler.wasPressed(16) || KeyHandler.wasPressed(4194304)) ? 1 : 0;

		if (select != 0 && cancel != 0) {
			cancel = 0;
			select = 0;
		}
		int next = 0;
		// Resets the drawing position every frame; only state 9 moves it afterwards.
		scrollX = originX;
		scrollY = originY;

		if (state >= 200) {
			next = MoreGamesScreen.update();
		} else if (state >= 100) {
			next = MenuScreen.update(delta);
			// Demo time counts only in menu-screen states while throttleMode is 0. With a limit of
			// 300000, a count of 299990 plus a delta of 50 gives 300040, which shows the
			// time-expired message.
			if (GameEngine.featureFlags[2] && GameEngine.throttleMode == 0) {
				GameEngine.demoCount += delta;
				if (GameEngine.demoTimeLimit > 0 && GameEngine.demoCount > GameEngine.demoTimeLimit) {
					pendingText = GameEngine.timeExpPrompt;
					next = 35;
				}
			}
		} else {
				
			// Cancel goes from 34 to defaultState, pops the stack if it has entries, asks to
			// confirm in the main menu, returns 19 and 20 to the main menu, and in demo state 35
			// picks 18 or 40 by the message.
			if (cancel != 0) {
				if (state == 34) {
					next = defaultState;
				} else if (stackTop > 0) {
					next = 1;
				} else if (state == 18) {
					textSlots[0] = ResourceLoader.loadString(570360263);
					returnState = 40;
					next = 32;
					// Saves the main menu with its cursor, so a no answer can return to it through
					// the stack.
					pushState();
				} else if (state != 19 && state != 20) {
					if (GameEngine.featureFlags[2] && cancel != 0 && state == 35) {
						if (pendingText.equals(GameEngine.playExpText)) {
							next = 18;
						} else {
							next = 40;
						}
					}
				} else {
						next = 18;
				}
			}

			if (select != 0 && menuData != null && menuData[0] != null) {
				// The selected row indexes the id array, giving the code of the chosen entry.
				int row = ((int[]) menuData[1])[3];
				int code = ((int[]) menuData[0])[row];

				switch (state) {
				case 18:
					if (code == 570360211 || code == 0) {
						next = 19;
					} else if (code == 570360120) {
						if (GameEngine.featureFlags[2]) {
							next = 45;
						} else {
							next = 20;
						}
					} else if (code == 570360285) {
						next = 22;
					} else if (code == 570360312) {
						next = 25;
						resetOptionShown = true;
					} else if (code == 570360083) {
						next = 27;
					} else if (code == 570360213) {
						next = 28;
					} else if (code == 570360092) {
						next = 36;
					} else if (GameEngine.featureFlags[2] && code == -3) {
						pendingState = 1;
						next = 34;
					} else {
						// Any other entry asks to confirm. In demo mode yes leads to the upgrade
						// prompt, and from there to 40.
						textSlots[0] = ResourceLoader.loadString(570360263);
						if (GameEngine.featureFlags[2]) {
							returnState = 34;
							pendingState = 40;
						} else {
							returnState = 40;
						}
						next = 32;
					}
					break;
				case 19:
					// Mode flags are cleared before the switch so only the chosen entry's flag is
					// set. An unknown code gives stageIndex -1.
					GameEngine.setPaused(true);
					RaceScene.showHints = false;
					RaceScene.photoMode = false;
					RaceScene.freeSkateMode = false;
					RaceScene.crowdMode = false;
					switch (code) {
					case 570360095:
						RaceScene.difficulty = 1;
						RaceScene.stageIndex = 2;
						break;
					case 570360112:
						RaceScene.difficulty = 0;
						RaceScene.stageIndex = 2;
						RaceScene.photoMode = true;
						break;
					case 570360122:
						RaceScene.difficulty = 2;
						RaceScene.stageIndex = 0;
						RaceScene.crowdMode = true;
						break;
					case 570360177:
						RaceScene.difficulty = 0;
						RaceScene.stageIndex = 1;
						break;
					case 570360184:
						RaceScene.difficulty = 2;
						RaceScene.stageIndex = 1;
						break;
					case 570360203:
						RaceScene.difficulty = 2;
						RaceScene.stageIndex = 3;
						break;
					case 570360210:
						RaceScene.difficulty = 1;
						RaceScene.stageIndex = 0;
						break;
					case 570360238:
						RaceScene.difficulty = 1;
						RaceScene.stageIndex = 3;
						RaceScene.photoMode = true;
						break;
					case 570360241:
						RaceScene.difficulty = 0;
						RaceScene.stageIndex = 0;
						RaceScene.showHints = true;
						break;
					case 570360246:
						RaceScene.difficulty = 2;
						RaceScene.stageIndex = 2;
						RaceScene.photoMode = true;
						break;
					case 570360275:
						RaceScene.difficulty = 1;
						RaceScene.stageIndex = 1;
						RaceScene.crowdMode = true;
						break;
					case 570360297:
						RaceScene.difficulty = 0;
						RaceScene.stageIndex = 3;
						break;
					default:
						RaceScene.stageIndex = -1;
						break;
					}
					// A non-zero result from getEntry starts the game through state 29.
					if (Career.getEntry(RaceScene.difficulty, RaceScene.stageIndex) != 0) {
						next = 29;
						Career.dirty = true;
					}
					GameEngine.setPaused(false);
					break;
				case 20:
					RaceScene.freeSkateMode = true;
					RaceScene.showHints = false;
					RaceScene.photoMode = false;
					RaceScene.crowdMode = false;
					// Uses the row itself as the difficulty and loads stage 0.
					RaceScene.difficulty = row;
					if (Career.getEntry(row, 0) != 0) {
						next = 29;
					}
					break;
				case 25:
					if (code == 570360255) {
						textSlots[0] = ResourceLoader.loadString(570360194);
						returnState = 26;
						next = 32;
						break;
					} else if (code == 570360187) {
							boolean sfx = SoundPlayer.sfxEnabled;
							boolean music = SoundPlayer.musicEnabled;
							// These expressions reduce to flipping sfxEnabled and leaving
							// musicEnabled as it was.
							SoundPlayer.sfxEnabled = !sfx || false & sfx;
							SoundPlayer.musicEnabled = true & music;
							if (sfx) {
								SoundPlayer.stop();
							} else {
								SoundPlayer.play(184549821, false);
							}
						}
					// Rebuilds the panel at the same row, so the changed label shows.
					showPanel(-5, row);
					break;
				case 31:
					if (code == 570360199) {
						textSlots[0] = ResourceLoader.loadString(570360121);
						returnState = 100;
						next = 32;
					} else if (code == 570360083) {
						next = 27;
					} else if (code == 570360312) {
						next = 25;
						resetOptionShown = false;
					} else if (code == 570360181) {
						textSlots[0] = ResourceLoader.loadString(570360085);
						returnState = 18;
						next = 32;
					} else {
						if (code == 570360295) {
							RaceScene.dialogPending = true;
						}
						// Any other entry resumes the screen saved when the pause menu opened.
						next = stateStack[--stackTop] & 0xFFFF;
					}
					KeyHandler.clearBits(-1);
					break;
				case 34:
					next = returnState;
					break;
				default:
					break;
				}

				if (next != 0) {
					// Saves the current screen and cursor, so a later target 1 returns here. The
					// second switch below sets its own targets after this push.
					pushState();
				}

				switch (state) {
				case 32:
					// The yes-id choice leads to returnState and any other choice to
					// defaultState. soundEnabled records the same choice, and states 7 and 8 copy
					// it into sfxEnabled.
					if (code == 570360231) {
						next = returnState;
					} else {
						next = defaultState;
					}
					// Returning to the main menu also closes the menu screen and plays the menu
					// sound.
					if (next == 18) {
						MenuScreen.closed = true;
						SoundPlayer.play(184549821, false);
					}
					soundEnabled = code == 570360231;
					break;
				case 22:
					next = 18;
					break;
				case 33:
					SoundPlayer.stop();
					// Takes one demo play per session and stores the new count as a single byte in
					// record 3.
					if (GameEngine.featureFlags[2] && GameEngine.demoPlayLimit > 0 && !penaltyDone) {
						GameEngine.demoPlaysLeft--;
						RecordStorage.write(3, 1, new byte[] { (byte) GameEngine.demoPlaysLeft });
					}
					penaltyDone = true;
					next = 100;
					break;
				case 4: {
					// Sets the level from the selected row's resource name.
					ResourceLoader.setLevel(ResourceLoader.resourceNames[((int[]) menuData[1])[3]]);
					next = 5;
					break;
				}
				case 35:
					pendingState = 40;
					next = 34;
					break;
				default:
					break;
				}

			}

			switch (state) {
			case 19: {

				// Keys 64 and 32 re-enter 19, which moves on to the next stage list.
				boolean pressedA = KeyHandler.wasPressed(64);
				boolean pressedB = KeyHandler.wasPressed(32);
				if (pressedA || pressedB) {
					next = 19;
					Career.dirty = false;
				}

				break;
			}

			default:
				break;
			}

			switch (Anchor.state) {
			// Lets one frame with state 2 paint the "..." screen before the loading in state 3
			// runs.
			case 2:
				Anchor.state = 3;
				break;

			case 3: {

				int deviceWidth;
				int deviceHeight;

				MapData.loadHeader();
				ResourceLoader.loadIndexTable();
				GameEngine.loadSettings(false);

				// A currentLevel of -1 sends boot to the level picker; otherwise it goes straight
				// to the full load in 5.
				if (ResourceLoader.currentLevel == -1) {
					font = new BitmapFont(144116961947681062L);
					smallFont = font;
					defaultFont = font;
				} else {
					font = new BitmapFont(-65536L);
					smallFont = font;
					defaultFont = font;
				}

				deviceWidth = GameEngine.canvas.getWidth();
				deviceHeight = GameEngine.canvas.getHeight();
				GameEngine.setScreenSize(deviceWidth, deviceHeight);

				GameEngine.refreshDemoPlays();
				MessageBox.beginMode(0);
				Career.loadProgress();

				MessageBox.mainFont = font;
				MessageBox.setFonts(font, smallFont, defaultFont);

				if (ResourceLoader.currentLevel == -1) {
					next = 4;
				} else {
					next = 5;
				}

				break;
			}

			case 5: {
				int[] startupSounds;

				ResourceLoader.loadAll(ResourceLoader.loadIntArray(622002436));
				logoImage = new SpriteImage(ResourceLoader.loadResource(33554838));
				ResourceLoader.evict(33554838);
				Hint.sprite = new SpriteImage(ResourceLoader.loadResource(33554760));

				SoundPlayer.prefetch(184549826);
				SoundPlayer.prefetch(184549821);
				// With in-game sound disabled, two fixed sounds are prefetched; otherwise the
				// listed startup sounds are.
				if (GameEngine.ingameSoundDisabled) {
					SoundPlayer.prefetch(184549648);
					SoundPlayer.prefetch(184549772);
				} else {
					startupSounds = ResourceLoader.loadIntArray(622002438);
					for (int idx = 0; idx < startupSounds.length; idx++) {
						SoundPlayer.prefetch(startupSounds[idx]);
					}
				}

				KeyHandler.okLabel = ResourceLoader.loadString(570360270).toCharArray();
				KeyHandler.backLabel = ResourceLoader.loadString(570360245).toCharArray();
				KeyHandler.exitLabel = ResourceLoader.loadString(570360128).toCharArray();
				KeyHandler.changeLabel = ResourceLoader.loadString(570360292).toCharArray();


				// Replaces the boot font with the three fonts used from here on.
				font = new BitmapFont(144116961947681062L);
				smallFont = new BitmapFont(144116863163433311L);
				defaultFont = new BitmapFont(144116343472390449L);
				MessageBox.mainFont = font;
				MessageBox.setFonts(font, smallFont, defaultFont);
				MessageBox.initIcons();
				KeyHandler.heldKeys = 0;

				next = 6;
				break;
			}

			case 7:
			case 8: {
				SoundPlayer.sfxEnabled = soundEnabled;
				next = 9;
				break;
			}

			case 12: {

				int total;
				// A null thread slot means loading has finished. Before that, progress is (loaded
				// + loadIndex) * 100 / 36; for example, 5 and 10 give 41.
				if (GameEngine.threads[0] == null) {
					MessageBox.progress = 100;
					next = 13;
				} else {
					total = loadedCount + ResourceLoader.loadIndex;
					MessageBox.progress = (total * 100) / (totalCount + 1);
				}
				break;
			}

			case 13: {
				// The fire key or the timer ending the wipe moves on to the frame slideshow.
				if (fire != 0 || TimerBank.tickTimer(1, delta)) {
					logoImage = null;
					next = 14;
				} else {
					animTime += delta;
				}
				break;
			}

			case 29:
				SoundPlayer.stop();
				next = 100;
				break;

			case 38:
				// Passes the demo link set on entering 34 on to GameEngine.
				GameEngine.platformUrl = linkUrl;
				next = 40;
				break;

			case 9: {
				int phase;

				// Caps each step at 200 ms, so a long frame cannot skip most of the 1500 ms slide.
				animTime += Math.min(delta, 200);

				if (fire != 0) {
					next = 12;
				} else if (animTime > 1500) {
					next = 10;
				} else {
					// Bounce curve: phase runs from -250 to 249 every 500 ms. At animTime 0,
					// scrollY equals amplitude, and at 250 it is 0.
					phase = (animTime % 500) - 250;
					scrollY = amplitude * (phase * phase) / 62500;
					// Slides in from the right edge. At animTime 0 this gives bufferWidth, and at
					// 1500 it gives bufferWidth - centerX, which equals originX.
					scrollX = GameEngine.bufferWidth
							- centerX
							+ (((centerX * (1500 - animTime)) / 1500));
					currentImage = frames[0];
				}
				break;
			}

			case 10: {

				if (fire != 0) {
					next = 12;
				} else {
					// Each timer tick steps one frame; after the last frame it holds on the logo
					// in state 11.
					if (TimerBank.tickTimer(1, delta)) {
						animTime++;
					}

					if (animTime < frames.length) {
						currentImage = frames[animTime];
					} else {
						next = 11;
					}
				}
				break;
			}

			case 11: {
				if (fire != 0 || TimerBank.tickTimer(1, delta)) {
					next = 12;
				}
				break;
			}

			case 14: {
				// screenMode 6 re-enters 14, which shows the next frame or ends the slideshow.
				if (screenMode == 6) {
					next = 14;
				}
				break;
			}

			case 30:
				next = 22;
				break;

			case 17: {
				next = 18;
				SoundPlayer.play(184549821, false);
				break;
			}

			default:
				break;
			}

		}

		if (next != 0) {
			// Applies the transition and clears key bits, so the same press is not handled twice.
			enterState(next);
			KeyHandler.clearBits(-1);
		}

		// Feeds this frame's delta to the active menu through the shared buffer.
		if (menuData != null) {

			((int[]) argBuffer[0])[0] = delta;
			ServiceRouter.dispatch(0, 3, argBuffer, menuData);
		}

	}

	public static void paint(Graphics graphics) {

		if (state >= 200) {
			MoreGamesScreen.paint(graphics);
		} else if (state >= 100) {
			MenuScreen.paint(graphics);
		} else {
			switch (state) {
			case 12:
				GameEngine.initDrawPending = true;
				logoImage.drawAt(graphics, originX, originY);
				break;

			case 13: {
				GameEngine.initDrawPending = true;
				graphics.setColor(0);
				logoImage.drawAt(graphics, originX, originY);

				// Stripe thickness grows with time. With a logo 80 high at animTime 500:
				// 500*80*4/1000/10/3 gives 5, plus 1 makes 6 lines per stripe.
				int rows = (((animTime * logoImage.getHeight()) << 2) / 1000) / 10 / 3 + 1;
				// Draws ten stripes in black, each a tenth of the logo height apart, covering the
				// logo.
				for (int stripe = 0; stripe < 10; stripe++) {
					int width = logoImage.getWidth();
					int rowY = scrollY + ((stripe * logoImage.getHeight()) / 10);
					for (int r = 0; r < rows; r++) {
						graphics.drawLine(scrollX, rowY + r, scrollX + width, rowY + r);
					}
				}

				break;
			}

			case 9:
			case 10:
			case 11:
				GameEngine.initDrawPending = true;
				if (currentImage != null) {
					currentImage.drawAt(graphics, scrollX, scrollY);
				}
				break;

			case 5:
			case 3:
			// Boot states show only "..." on a filled background.
			case 2: {
				ClipStack.resetClip(graphics);
				ClipStack.fillBackground(graphics, 0);

				graphics.setColor(0xFFFFFF);
				graphics.drawString("...", GameEngine.halfWidth, GameEngine.bufferHeight / 2,
						Graphics.HCENTER | Graphics.TOP);
				break;
			}

			default:
				break;
			}
		}
		// The message box is drawn last, over every state.
		MessageBox.paint(graphics);
	}

	// Saves the current state with the menu cursor in the upper 16 bits
	public static void pushState() {
		// Needs menuData to hold a menu, because the cursor is read from it.
		stateStack[stackTop++] = state | (((int[]) menuData[1])[3] << 16);
	}

	public static void loadResources() {

		// Short pause before loading begins.
		Util.sleep(20L);

		int[] sceneResources = ResourceLoader.loadIntArray(622002437);
		int[] animResources = ResourceLoader.loadIntArray(622002432);

		// Fixed progress denominator used by state 12. Only the frame loop here adds to
		// loadedCount.
		totalCount = 35;
		loadedCount = 0;

		ResourceLoader.loadAll(sceneResources);
		// Frames are loaded with caching off, then it is turned back on.
		ResourceLoader.noCache = true;
		frames = new SpriteImage[animResources.length];
		for (int idx = 0; idx < animResources.length; idx++) {
			frames[idx] = new SpriteImage(ResourceLoader.loadResource(animResources[idx]));
			loadedCount++;
		}
		ResourceLoader.noCache = false;

		ResourceLoader.loadString(570360217);

	}

	public static Object[] getLabels(int unusedArg, int mode, Object[] args) {

		if (mode == 0) {
			// Element 2 of args[1] is the label kind set by the menu builders in enterState.
			int kind = ((int[]) args[1])[2];
			int[] ids;
			ids = (int[]) args[0];
			if (ids == null) {
				return null;
			}
			int count = ids.length;
			String[] labels = new String[count];
			for (int idx = 0; idx < count; idx++) {
				String text = null;
				if (kind == -1) {
					text = ResourceLoader.resourceValues[idx];
				} else if (kind == -5) {
					if (idx == 0) {
						text = ResourceLoader.loadString(570360187)
								+ " "
								+ (SoundPlayer.sfxEnabled ? ResourceLoader
										.loadString(570360225) : ResourceLoader
										.loadString(570360260));
					} else if (idx == 1) {
						text = ResourceLoader.loadString(570360315)
								+ " "
								+ (SoundPlayer.musicEnabled ? ResourceLoader
										.loadString(570360225) : ResourceLoader
										.loadString(570360260));
					}
				}

				if (text == null) {
					int id = ids[idx];
					// Non-negative ids are string resources; a negative id -n reads textSlots[n],
					// so -3 reads textSlots[3].
					text = id >= 0 ? ResourceLoader.loadString(id)
							: textSlots[-id];
				}
				labels[idx] = text;
			}
			return labels;
		} else if (mode == 1) {

			// args[5] holds the soft-key id pair, resolved the same way. A null pair, or any mode
			// other than 0 or 1, gives null.
			Object raw = args[5];
			if (raw == null) {
				return null;
			}

			int[] pair = (int[]) raw;
			int first = pair[0];
			int second = pair[1];
			String text1 = first >= 0 ? ResourceLoader.loadString(first)
					: textSlots[-first];
			String text2 = second >= 0 ? ResourceLoader.loadString(second)
					: textSlots[-second];

			return new String[] { text1, text2 };
	
		}
		
		return null;
	}

	private static Object[] buildDialog(int x, int y, int width, int height) {
		// Mode 1 applies the rectangle x, y, width, 0, height to the current menuData.
		return ServiceRouter.dispatch(0, 1,
				new Object[] { new int[] { x, y, width, 0, height } }, menuData);
	}

	private static void showPanel(int unused, int cursor) {
		// One flag per row of the three ids. Row 1 is on only while GameEngine.ready is false, and
		// row 2 only when resetOptionShown is set outside demo.
		int mask = Bits.encode(new boolean[] { true, !GameEngine.ready,
				resetOptionShown && !GameEngine.featureFlags[2] });
		// Lays out the panel at mid-height and restores the cursor row passed in.
		buildDialog(0, GameEngine.halfHeight, 0, 416);
		menuData = ServiceRouter
				.dispatch(
						0,
						0,
						new Object[] { new int[] { 570360187, 570360315, 570360255 },
								new int[] { mask, mask, -5, cursor },
								new int[] { 570360312, 32767 } },
						null);
	}
	

}
