import javax.microedition.lcdui.Graphics;

public final class MessageBox {
	private static int[][] codeTable;
	public final static int[][] itemCodes;
	private static int[] titleCodes;
	public final static int[] footerCodes;
	private static int[] backCodes;
	private static int[] listCodes;
	private static int[] optionCodes;
	public static BitmapFont mainFont;
	private static BitmapFont primaryFont;
	private static BitmapFont secondaryFont;
	private static BitmapFont layoutFont;
	private static BitmapFont alternateFont;
	private static String[] labels;
	private static int cursorRow;
	private static int menuState;
	private static Animation statusIcon;
	private static Animation bottomBar;
	private static Animation cursorIcon;
	private static Animation separatorIcon;
	private static Animation leftArrow;
	private static Animation rightArrow;
	private static Animation upArrow;
	private static Animation downArrow;
	private static Animation goalMetIcon;
	private static Animation goalMissedIcon;
	private static int rowHeight;
	private static int contentWidth;
	private static int leftMargin;
	private static int headerHeight;
	private static int separatorStep;
	private static int separatorEnd;
	public static int selectionMode;
	private static SpriteImage pageSource;
	private static Object[] items;
	public static int[] itemIndexes;
	private static int timeout;
	public static int screenMode;
	public static int progress;
	private static int tickCounter;
	private static char[] titleChars;
	private static char[] subtitleChars;
	public static Animation loadingIndicator;
	private static int barWidth;
	private static int panelX;
	private static int panelY;
	private static int panelWidth;
	private static int panelHeight;
	private static int layoutFlags;
	public static boolean ready;
	private static int[] layoutResult;
	public static int focusIndex;
	private static char[][] layoutLines;
	private static int visibleCount;
	private static int contentHeight;
	private static int scrollOffset;
	private static int repeatDelay;
	public static boolean drawEnabled;
	private static boolean resetBounds;
	private static final int[] cheatKeys;
	private static int cheatKeyIndex;
	private static boolean scrollReset;
	private static int scrollTop;
	private static boolean blinkOn;
	private static long blinkStart;

	public static void beginMode(final int mode) {
		MessageBox.ready = false;
		MessageBox.screenMode = mode;
		if (MessageBox.resetBounds) {
			MessageBox.panelX = 0;
			MessageBox.panelY = 0;
			MessageBox.panelWidth = GameEngine.bufferWidth;
			MessageBox.panelHeight = GameEngine.bufferHeight;
			MessageBox.layoutFlags = 0;
		} else {
			MessageBox.resetBounds = true;
		}
		MessageBox.pageSource = null;
		MessageBox.items = null;
		MessageBox.layoutLines = null;
		MessageBox.progress = 0;
		setTexts(null, null);
		MessageBox.labels = null;
		if (mode == 2 && (MessageBox.menuState == -12 || MessageBox.menuState == -13 || MessageBox.menuState == -14)) {
		} else {
			MessageBox.menuState = 0;
		}
		MessageBox.focusIndex = 0;
	}

	public static void showFilteredList(final int state, final String[] source, final int mask, final String title, final String subtitle) {
		beginMode(1);
		if (state != -8) {
			MessageBox.cursorRow = 0;
		}
		if (source != null) {
			final int length = source.length;
			final int count = Math.min(length, 32);
			int matchTotal = 0;
			for (int i = 0; i < count; ++i) {
				final int bit = Bits.masks[i];
				if ((mask & bit) == bit) {
					++matchTotal;
				}
			}
			final Object[] listData = new Object[matchTotal];
			final int[] indexes = new int[matchTotal];
			int matchCount = 0;
			for (int i = 0; i < count; ++i) {
				final int bit = Bits.masks[i];
				if ((mask & bit) == bit) {
					listData[matchCount] = source[i];
					indexes[matchCount++] = i;
				}
			}
			MessageBox.items = listData;
			MessageBox.itemIndexes = indexes;
		} else {
			MessageBox.itemIndexes = null;
		}
		MessageBox.focusIndex = 0;
		MessageBox.blinkOn = true;
		setTexts(title, subtitle);
		setMenuState(state);
		layoutContent();
	}

	private static void setTexts(final String title, final String subtitle) {
		MessageBox.titleChars = null;
		MessageBox.subtitleChars = null;
		if (title != null) {
			MessageBox.titleChars = title.toCharArray();
		}
		if (subtitle != null) {
			MessageBox.subtitleChars = subtitle.toCharArray();
		}
	}

	public static void showMessage(final String text, final String title) {
		beginMode(2);
		MessageBox.items = new String[] { text };
		setTexts(title, null);
		layoutContent();
	}

	public static void setMenuState(final int state) {
		if (state == -2) {
			MessageBox.scrollReset = true;
		}
		MessageBox.menuState = state;
	}

	public static void showLoading(final int stringId, final String label) {
		beginMode(7);
		setTexts(label, null);
		layoutContent();
		(MessageBox.loadingIndicator = new Animation(0, 0)).playSequence(0);
		MessageBox.loadingIndicator.computeBounds();
		MessageBox.barWidth = Animation.bounds[4];
		final String loadingText = ResourceLoader.loadString(stringId);
		MessageBox.layoutLines = MessageBox.layoutFont.wrapText(loadingText, MessageBox.barWidth);
	}

	public static void clear() {
		beginMode(0);
		MessageBox.loadingIndicator = null;
	}

	public static void showStartPrompt() {
		MessageBox.tickCounter = 0;
		setTexts(ResourceLoader.loadString(570360192), null);
	}

	public static void showProgressBar(final String title) {
		beginMode(3);
		MessageBox.timeout = 0;
		setTexts(title, null);
		layoutContent();
	}

	public static void showPages(final SpriteImage source) {
		beginMode(4);
		MessageBox.pageSource = source;
		MessageBox.timeout = 3000;
		layoutContent();
	}

	private static boolean isInteractive() {
		return (MessageBox.menuState == -11 || MessageBox.menuState == -10 || MessageBox.menuState == -9 || MessageBox.menuState == -8 || MessageBox.menuState == -2 || MessageBox.menuState == -12 || MessageBox.menuState == -5 || MessageBox.menuState == -3 || MessageBox.menuState == -13 || MessageBox.menuState == -14) && Anchor.state != 35;
	}

	private static void layoutContent() {
		String text = null;
		switch (MessageBox.screenMode) {
		case 3: {
			layoutArea(MessageBox.panelWidth, MessageBox.panelHeight);
			break;
		}
		case 4: {
			layoutArea(MessageBox.pageSource.getWidth(), MessageBox.pageSource.getHeight());
			break;
		}
		case 1: {
			if (!isInteractive()) {
				final StringBuffer textBuffer = new StringBuffer(200);
				for (int i = 0; i < MessageBox.items.length; ++i) {
					textBuffer.append('\u000b').append(MessageBox.items[i]).append('\n');
				}
				text = textBuffer.toString();
				break;
			}
			break;
		}
		case 2: {
			text = (String)MessageBox.items[0];
			if (isInteractive()) {
				MessageBox.layoutLines = MessageBox.layoutFont.wrapText(text, MessageBox.contentWidth);
				text = null;
				break;
			}
			break;
		}
		}
		if (text != null) {
			layoutText(text);
		}
		MessageBox.ready = true;
	}

	private static void layoutText(final String text) {
		final BitmapFont font = (MessageBox.screenMode == 2) ? MessageBox.layoutFont : MessageBox.mainFont;
		if (text != null) {
			MessageBox.layoutLines = font.wrapText(text, MessageBox.panelWidth - 4 - 4);
			final int lines = MessageBox.layoutLines[1].length;
			final int lineHeight = font.getLineHeight();
			MessageBox.visibleCount = Math.min(lines, (MessageBox.panelHeight - 4) / lineHeight);
			MessageBox.contentHeight = lines * lineHeight;
			MessageBox.scrollOffset = 0;
			int textWidth = 0;
			if ((MessageBox.layoutFlags & 0x40) != 0x0) {
				for (int i = 0; i < MessageBox.layoutLines[3].length; ++i) {
					textWidth = Math.max(MessageBox.layoutLines[3][i], textWidth);
				}
			} else {
				textWidth = MessageBox.panelWidth;
			}
			layoutArea(textWidth + 4 + 4, MessageBox.visibleCount * lineHeight + 4);
		}
	}


	public static void focusCurrentStage() {
		if (Career.dirty) {
			Career.dirty = false;
			setFocus(MessageBox.focusIndex = RaceScene.stageIndex);
		}
	}

	public static void advanceToNextStage() {
		if (Career.dirty) {
			int currentStage = RaceScene.stageIndex;

			MessageBox.cursorRow = RaceScene.difficulty;
			if ((MessageBox.cursorRow << 2) + currentStage < 11) {
				final byte status = Career.getEntry(MessageBox.cursorRow, currentStage);
				if (status == 1 || status == 2) {
					++currentStage;
					if (currentStage == 4) {
						currentStage = 0;
						++MessageBox.cursorRow;
					}
				}
			}
			RaceScene.stageIndex = currentStage;
		}
	}

	private static void updateSelection(final int index) {
		int labelId = -1;
		int valueId = -1;
		byte selected = 0;

		switch (MessageBox.menuState) {
		case -8: {
			labelId = itemCodes[cursorRow][index << 1];
			valueId = itemCodes[cursorRow][(index << 1) + 1];
			selected = Career.getEntry(cursorRow, index);
			if (selected == 0) {
				KeyHandler.updateLabels(2);
			} else {
				KeyHandler.updateLabels(3);
			}
			break;
		}
		case -10 : {
			labelId = MessageBox.optionCodes[index];
			focusIndex = 0;
			break;
		}
		case -9: {
			labelId = backCodes[0];
			selected = Career.getEntry(index, 0);
			if (selected == '\0') {
				KeyHandler.updateLabels(2);
				break;
			}
			KeyHandler.updateLabels(3);
			break;
		}
		}

		if (labelId != -1) {
			StringBuffer texts; 
			if (MessageBox.menuState == -8) {
				if (selected == 0) {
					texts = new StringBuffer(ResourceLoader.loadString(570360178));
				} else if (selected == 3) {
					texts = new StringBuffer(ResourceLoader.loadString(570360282));
					texts.append(' ');
					texts.append(ResourceLoader.loadString(labelId));
					final String extra = ResourceLoader.loadString(valueId);
					if (!extra.equals("")) {
						texts.append('\n');
						texts.append(ResourceLoader.loadString(570360313));
						texts.append(' ');
						texts.append(extra);
					}
				} else {
					texts = new StringBuffer(ResourceLoader.loadString(570360282));
					final String extra = ResourceLoader.loadString(valueId);
					if (!extra.equals("")) {
						texts.append('\n');
						texts.append(ResourceLoader.loadString(570360313));
						if (selected == 1) {
							texts.append(' ');
							texts.append(extra);
						}
					}
				}
			} else if (MessageBox.menuState == -9) {
				if (selected == 0) {
					texts = new StringBuffer(ResourceLoader.loadString(570360178));
				} else {
					texts = new StringBuffer(ResourceLoader.loadString(labelId));
				}
			} else {
				texts = new StringBuffer(ResourceLoader.loadString(labelId));
			}

			MessageBox.layoutLines = MessageBox.layoutFont.wrapText(texts.toString(), MessageBox.contentWidth);
		}
	}

	private static void moveSelection(final int delta) {
		if (MessageBox.labels != null) {
			MessageBox.cursorRow = (delta + MessageBox.labels.length) % MessageBox.labels.length;
			switch (MessageBox.menuState) {
			case -11:
			case -10: {
				updateSelection(MessageBox.cursorRow);
				break;
			}
			}
		}
	}

	public static void setFocus(final int index) {
		if (MessageBox.screenMode == 1 || MessageBox.menuState == -12) {
			if (MessageBox.items == null || MessageBox.menuState == -12) {
				if (MessageBox.layoutLines != null) {
					final char[] starts = MessageBox.layoutLines[2];
					if (starts != null && index >= 0 && index < starts.length) {
						MessageBox.focusIndex = index;
					}
				}
			} else {
				MessageBox.focusIndex = (index + MessageBox.items.length) % MessageBox.items.length;
				updateSelection(MessageBox.focusIndex);
				if (MessageBox.contentHeight > MessageBox.panelHeight - 4) {
					final int lineHeight = MessageBox.mainFont.getLineHeight();
					final int overflow = MessageBox.scrollOffset % lineHeight;
					final int visibleStart = MessageBox.scrollOffset / lineHeight + ((overflow > 0) ? 1 : 0);
					final int visibleEnd = visibleStart + (MessageBox.visibleCount - (((lineHeight - overflow) % lineHeight > (MessageBox.panelHeight - 4) % lineHeight) ? 2 : 1));
					if (MessageBox.focusIndex < visibleStart) {
						MessageBox.scrollOffset = MessageBox.focusIndex * lineHeight;
					} else if (MessageBox.focusIndex > visibleEnd) {
						MessageBox.scrollOffset = (MessageBox.focusIndex + 1) * lineHeight - (MessageBox.panelHeight - 4);
					}
				}
			}
		}
	}

	public static void update(final int dt) {
		if (!MessageBox.ready) {
			return;
		}
		switch (Anchor.state) {
		case 28: {
			if (GameEngine.cheatsEnabled && KeyHandler.heldKeys != 0) {
				if (KeyHandler.wasPressed(MessageBox.cheatKeys[MessageBox.cheatKeyIndex])) {
					++MessageBox.cheatKeyIndex;
					if (MessageBox.cheatKeyIndex >= MessageBox.cheatKeys.length) {
						MessageBox.cheatKeyIndex = 0;
						if (!GameEngine.featureFlags[2]) {
							MenuScreen.active = true;
							SoundPlayer.play(184549826, false);
						}
					}
					break;
				}
				MessageBox.cheatKeyIndex = (KeyHandler.wasPressed(MessageBox.cheatKeys[0]) ? 1 : 0);
				break;
			} else {
				break;
			}
		}
		default: {
			MessageBox.cheatKeyIndex = 0;
			break;
		}
		}
		if (!GameEngine.hideBackground) {
			MessageBox.statusIcon.advance(dt);
		}
		MessageBox.bottomBar.advance(dt);
		MessageBox.tickCounter += dt;
		final boolean selectPressed = KeyHandler.wasPressed(16);
		boolean stepUp = KeyHandler.wasPressed(256);
		boolean stepDown = KeyHandler.wasPressed(128);
		final boolean stepLeft = KeyHandler.wasPressed(64);
		final boolean stepRight = KeyHandler.wasPressed(32);
		if (KeyHandler.isPressed(384)) {
			if (stepUp || stepDown) {
				MessageBox.repeatDelay = 500;
			} else {
				MessageBox.repeatDelay -= dt;
				if (MessageBox.repeatDelay <= 0) {
					if (KeyHandler.isPressed(256)) {
						stepUp = true;
					} else if (KeyHandler.isPressed(128)) {
						stepDown = true;
					}
					MessageBox.repeatDelay = 150;
				}
			}
		}
		final int panelBottom = MessageBox.panelHeight;
		switch (MessageBox.screenMode) {
		case 4 : {
			if (!TimerBank.isActive()) {
				TimerBank.startTimer(0, MessageBox.timeout);
				break;
			}
			if (TimerBank.tickTimer(0, dt) || selectPressed) {
				MessageBox.screenMode = 6;
				break;
			}
			break;
		}
		case 2 : {
			if (MessageBox.menuState == -12 || MessageBox.menuState == -11) {
				MessageBox.upArrow.advance(dt);
				MessageBox.downArrow.advance(dt);
				if (stepUp) {
					setFocus(focusIndex - 1);
				} else if (stepDown) {
					setFocus(focusIndex + 1);
				}
			}
			if (MessageBox.menuState == -13) {
				MessageBox.goalMetIcon.advance(dt);
				MessageBox.goalMissedIcon.advance(dt);
				break;
			}
			if (MessageBox.contentHeight <= panelBottom) {
				break;
			}
			final int lineHeight = MessageBox.mainFont.getLineHeight();
			if (stepUp) {
				MessageBox.scrollOffset = Math.max(0, MessageBox.scrollOffset - lineHeight);
				break;
			}
			if (stepDown) {
				MessageBox.scrollOffset = Math.min(MessageBox.contentHeight - (MessageBox.panelHeight - 4), MessageBox.scrollOffset + lineHeight);
				break;
			}
			break;
		}
		case 1 : {
			MessageBox.cursorIcon.advance(dt);
			MessageBox.leftArrow.advance(dt);
			MessageBox.rightArrow.advance(dt);
			MessageBox.upArrow.advance(dt);
			MessageBox.downArrow.advance(dt);
			MessageBox.goalMetIcon.advance(dt);
			MessageBox.goalMissedIcon.advance(dt);
			if (stepUp) {
				if (GameEngine.scrollMenuEnabled && (MessageBox.menuState == -8 || MessageBox.menuState == -2)) {
					if (MessageBox.focusIndex == 0) {
						MessageBox.scrollTop = MessageBox.items.length - MessageBox.visibleCount;
					} else if (MessageBox.scrollTop >= MessageBox.focusIndex) {
						if (MessageBox.scrollTop > 0) {
							--MessageBox.scrollTop;
						} else {
							MessageBox.scrollTop = 0;
						}
					}
				}
				setFocus(MessageBox.focusIndex - 1);
			} else if (stepDown) {
				if (GameEngine.scrollMenuEnabled && (MessageBox.menuState == -8 || MessageBox.menuState == -2)) {
					if (MessageBox.focusIndex == MessageBox.items.length - 1) {
						MessageBox.scrollTop = 0;
					} else if (MessageBox.focusIndex >= MessageBox.scrollTop + MessageBox.visibleCount - 1 && MessageBox.scrollTop < MessageBox.items.length - MessageBox.visibleCount) {
						++MessageBox.scrollTop;
					}
				}
				setFocus(MessageBox.focusIndex + 1);
			}
			if (stepLeft) {
				MessageBox.scrollTop = 0;
				moveSelection(MessageBox.cursorRow - 1);
			} else if (stepRight) {
				MessageBox.scrollTop = 0;
				moveSelection(MessageBox.cursorRow + 1);
			}
			if (stepUp || stepDown || stepLeft || stepRight) {}
			break;
		}
		}
	}

	private static int drawTitle(final Graphics g, final int y) {
		final int row = y + (MessageBox.rowHeight - MessageBox.primaryFont.getLineHeight()) / 2;
		MessageBox.primaryFont.drawChars(g, MessageBox.titleChars, GameEngine.bufferWidth / 2, row);
		return y + MessageBox.rowHeight;
	}

	public static String buildInfoText() {
		if (MessageBox.menuState == -6) {
			MessageBox.cursorIcon.playSequence(11, true);
		} else {
			MessageBox.cursorIcon.playSequence(0, true);
		}

		switch (MessageBox.menuState)
		{
			case -11:
			{
				final StringBuffer buffer = new StringBuffer();
				buffer.append(ResourceLoader.loadString(570360209));
				buffer.append('\n');
				buffer.append('\f');
				buffer.append(Career.goalCountText());
				buffer.append('\n');
				buffer.append(ResourceLoader.loadString(570360162));
				buffer.append('\n');
				buffer.append('\f');
				buffer.append(Career.bonusCountText());

				final int[] config = new int[3];
				Career.readStats(config);

				buffer.append('\n');
				buffer.append(ResourceLoader.loadString(570360105));
				buffer.append('\n');
				buffer.append('\f');
				buffer.append(config[1]);

				buffer.append('\n');
				buffer.append(ResourceLoader.loadString(570360294));
				buffer.append('\n');
				buffer.append('\f');
				buffer.append(config[0]);

				buffer.append('\n');
				buffer.append(ResourceLoader.loadString(570360304));
				buffer.append('\n');
				buffer.append('\f');
				final int version = config[2];
				final int decimal = version % 1000 / 100;
				final int integer = version / 1000;
				buffer.append(integer).append('.').append(decimal);
				MessageBox.layoutLines = MessageBox.layoutFont.wrapText(buffer.toString(), MessageBox.contentWidth);

				break;
			}

			case -10:
			{
				final String[] labels = new String[MessageBox.listCodes.length];
				for (int i = 0; i < MessageBox.listCodes.length; ++i) {
					labels[i] = ResourceLoader.loadString(MessageBox.listCodes[i]);
				}
				MessageBox.labels = labels;
				updateSelection(0);

				break;
			}

			case -9:
			{
				updateSelection(0);

				break;
			}

			case -8:
			{
				final String[] labels = new String[MessageBox.titleCodes.length];
				for (int i = 0; i < MessageBox.titleCodes.length; ++i) {
					labels[i] = ResourceLoader.loadString(MessageBox.titleCodes[i]);
				}
				MessageBox.labels = labels;
				updateSelection(0);

				break;
			}
		}

		return null;
	}

	private static int drawHeader(final Graphics g, final int y, final BitmapFont font) {
		drawRowBackground(g, y, true);
		final String label = MessageBox.labels[MessageBox.cursorRow];
		final int textWidth = MessageBox.primaryFont.charsWidth(label.toCharArray());
		final int spaceWidth = MessageBox.primaryFont.charWidth(' ');
		final int leftArrowX = (GameEngine.bufferWidth - textWidth) / 2 - spaceWidth;
		final int rightArrowX = (GameEngine.bufferWidth + textWidth) / 2 + spaceWidth;
		final int textY = y + (MessageBox.rowHeight - font.getLineHeight()) / 2;
		font.drawString(g, label, GameEngine.bufferWidth / 2, textY, 17);
		MessageBox.leftArrow.paint(g, leftArrowX, y + MessageBox.rowHeight / 2);
		MessageBox.rightArrow.paint(g, rightArrowX, y + MessageBox.rowHeight / 2);
		return y + MessageBox.rowHeight;
	}

	private static void drawTextBlock(final Graphics g, final int x, final int y, final int width, final int flags, final boolean showArrows) {
		drawTextLines(g, x, y, width, flags, showArrows);
	}

	private static void drawTextLines(final Graphics g, final int x, int y, final int width, final int flags, final boolean showArrows) {
		final char[] text = MessageBox.layoutLines[0];
		final char[] starts = MessageBox.layoutLines[1];
		final char[] lengths = MessageBox.layoutLines[2];
		final int lineCount = starts.length;
		final int lineHeight = MessageBox.layoutFont.getLineHeight();
		int visibleHeight = lineCount * lineHeight;
		final int panelBottom = GameEngine.bufferHeight - 55;
		final int visibleSpace = panelBottom - y;
		boolean needsScroll = false;
		String wordToEnable = null;
		String wordToDisable = null;
		byte wordStatus = 0;
		int enableWidth = 0;
		int disableWidth = 0;
		boolean showUpArrow = false;
		boolean showDownArrow = false;
		if (MessageBox.menuState == -13 || MessageBox.menuState == -8) {
			wordToEnable = ResourceLoader.loadString(570360282);
			wordToDisable = ResourceLoader.loadString(570360313);
			if (MessageBox.menuState == -8) {
				wordStatus = Career.getEntry(MessageBox.cursorRow, MessageBox.focusIndex);
				enableWidth = MessageBox.layoutFont.charsWidth(wordToEnable.toCharArray());
				disableWidth = MessageBox.layoutFont.charsWidth(wordToDisable.toCharArray());
			}
		}
		if (showArrows && visibleSpace < visibleHeight) {
			needsScroll = true;
		}
		int startLine = 0;
		int effectiveX = x;
		if ((flags & 0x1) != 0x0) {
			effectiveX = GameEngine.bufferWidth / 2;
		}
		if (needsScroll) {
			startLine = MessageBox.focusIndex;
			int maxIndex = lineCount - 1 - (panelBottom - y) / lineHeight + 2;
			if (startLine > maxIndex) {
				startLine = maxIndex;
			}
			MessageBox.focusIndex = startLine;
			if (startLine < maxIndex) {
				showDownArrow = true;
			}
			if (startLine > 0) {
				showUpArrow = true;
			}
		}
		if (needsScroll) {
			y += 5;
			if (showUpArrow) {
				MessageBox.upArrow.paint(g, GameEngine.bufferWidth / 2, y);
			}
		}
		for (int i = startLine; i < lineCount; ++i) {
			int startChar = starts[i];
			char specialChar = text[startChar];
			int line = lengths[i];
			int effectiveAlign = effectiveX;
			int effectiveFlags = flags;
			// a leading vertical-tab marker centers the line, a form-feed marker right-aligns it
			switch (specialChar) {
			case '\u000b': {
				effectiveAlign = GameEngine.bufferWidth / 2;
				effectiveFlags = 1;
				++startChar;
				--line;
				break;
			}
			case '\f': {
				effectiveAlign = x + width;
				effectiveFlags = 8;
				++startChar;
				--line;
				break;
			}
			}
			if (MessageBox.menuState == -13 || MessageBox.menuState == -8) {
				final String currentWord = new String(text, startChar, line);
				if (currentWord.equals(wordToEnable)) {
					if (MessageBox.menuState == -13) {
						if (MessageBox.selectionMode == 1 || MessageBox.selectionMode == 2) {
							MessageBox.goalMetIcon.paint(g, x + width - 10, y + lineHeight / 2);
						} else {
							MessageBox.goalMissedIcon.paint(g, x + width - 10, y + lineHeight / 2);
						}
					} else if (wordStatus == 1 || wordStatus == 2) {
						MessageBox.goalMetIcon.paint(g, x + enableWidth + 10, y + lineHeight / 2);
					}
				} else if (currentWord.equals(wordToDisable)) {
					if (MessageBox.menuState == -13) {
						if (MessageBox.selectionMode == 2) {
							MessageBox.goalMetIcon.paint(g, x + width - 10, y + lineHeight / 2);
						} else {
							MessageBox.goalMissedIcon.paint(g, x + width - 10, y + lineHeight / 2);
						}
					} else if (wordStatus == 2) {
						MessageBox.goalMetIcon.paint(g, x + disableWidth + 10, y + lineHeight / 2);
					}
				}
			}
			MessageBox.layoutFont.drawChars(g, text, startChar, line, effectiveAlign, y, x, y, width, lineHeight, effectiveFlags | 0x10);
			y += lineHeight;
			if (needsScroll && y > panelBottom - lineHeight) {
				break;
			}
		}
		if (needsScroll && showDownArrow) {
			MessageBox.downArrow.paint(g, GameEngine.bufferWidth / 2, y);
		}
	}


	private static void drawBackground(final Graphics g, int y, final boolean highlight) {
		final int margin = (GameEngine.bufferWidth - 175) / 2;
		final int margin2 = margin + 175;
		g.setColor(highlight ? 9149982 : 10597676);
		g.fillRect(margin, y, 175, GameEngine.bufferHeight - y);
		int leftCap;
		int rightCap;
		if (highlight) {
			leftCap = 3;
			rightCap = 5;
		} else {
			leftCap = 4;
			rightCap = 6;
		}
		while (y < GameEngine.bufferHeight) {
			MessageBox.separatorIcon.playSequence(leftCap);
			MessageBox.separatorIcon.paint(g, margin, y);
			MessageBox.separatorIcon.playSequence(rightCap);
			MessageBox.separatorIcon.paint(g, margin2, y);
			y += MessageBox.rowHeight;
		}
	}

	private static int drawRowBackground(final Graphics g, final int y, final boolean highlight) {
		final int margin = (GameEngine.bufferWidth - 175) / 2;
		final int margin2 = margin + 175;
		g.setColor(highlight ? 9149982 : 10597676);
		g.fillRect(margin, y, 175, MessageBox.rowHeight);
		int leftCap;
		int rightCap;
		if (highlight) {
			leftCap = 3;
			rightCap = 5;
		} else {
			leftCap = 4;
			rightCap = 6;
		}
		MessageBox.separatorIcon.playSequence(leftCap);
		MessageBox.separatorIcon.paint(g, margin, y);
		MessageBox.separatorIcon.playSequence(rightCap);
		MessageBox.separatorIcon.paint(g, margin2, y);
		return y + MessageBox.rowHeight;
	}

	private static int drawItems(final Graphics g, final int y, boolean alternate, final boolean dynamicFont) {
		BitmapFont font = dynamicFont ? null : MessageBox.secondaryFont;
		int limit = MessageBox.items.length;
		final int centerX = GameEngine.bufferWidth / 2;
		int row = y;
		int i = 0;
		if (GameEngine.scrollMenuEnabled) {
			int availableHeight = GameEngine.bufferHeight - y;
			switch (MessageBox.menuState) {
			case -8: {
				availableHeight = GameEngine.bufferHeight - y - 2 * MessageBox.rowHeight;
				availableHeight -= 11;
			}
			case -2: {
				availableHeight -= MessageBox.rowHeight;
				MessageBox.visibleCount = Math.min(MessageBox.items.length, availableHeight / MessageBox.rowHeight);
				if (MessageBox.scrollReset) {
					if (MessageBox.focusIndex <= MessageBox.items.length - MessageBox.visibleCount) {
						MessageBox.scrollTop = 0;
					} else {
						MessageBox.scrollTop = MessageBox.items.length - MessageBox.visibleCount;
					}
					MessageBox.scrollReset = false;
				}
				limit = MessageBox.scrollTop + MessageBox.visibleCount;
				if (MessageBox.visibleCount < MessageBox.items.length) {
					MessageBox.upArrow.paint(g, GameEngine.bufferWidth / 2, y);
				}
				break;
			}
			}
		}

		for (; i < limit; ++i) {
			if (!GameEngine.scrollMenuEnabled) {
				if (i != 0 || !alternate) {
					drawRowBackground(g, row, i % 2 == 0);
				}
			} else {
				drawRowBackground(g, row, alternate);
				alternate = !alternate;
			}
			if (i == MessageBox.focusIndex) {
				MessageBox.cursorIcon.paint(g, centerX, row + MessageBox.rowHeight / 2);
			}
			if (dynamicFont) {
				switch (MessageBox.menuState) {
				case -9: {
					font = ((Career.getEntry(i, 0) == 0) ? MessageBox.alternateFont : MessageBox.secondaryFont);
					break;
				}
				case -8: {
					font = ((Career.getEntry(MessageBox.cursorRow, i) == 0) ? MessageBox.alternateFont : MessageBox.secondaryFont);
					break;
				}
				}
			}
			final int textY = row + (MessageBox.rowHeight - font.getLineHeight()) / 2;
			if (i == 0 && GameEngine.featureFlags[0] && MessageBox.menuState == -2) {
				if (System.currentTimeMillis() - MessageBox.blinkStart > 600L) {
					MessageBox.blinkOn = !MessageBox.blinkOn;
					MessageBox.blinkStart = System.currentTimeMillis();
				}
				if (MessageBox.blinkOn) {
					font.drawString(g, " ", centerX, textY, 17);
					row += MessageBox.rowHeight;
				} else {
					font.drawString(g, (String)MessageBox.items[i], centerX, textY, 17);
					row += MessageBox.rowHeight;
				}
			} else {
				font.drawString(g, (String)MessageBox.items[i], centerX, textY, 17);
				row += MessageBox.rowHeight;
			}
		}
		if (!GameEngine.scrollMenuEnabled) {
			if (alternate) {
				int fillY = row;
				while (fillY < GameEngine.bufferHeight) {
					drawRowBackground(g, fillY, i % 2 == 0);
					fillY += MessageBox.rowHeight;
					++i;
				}
			} else {
				drawBackground(g, row, i % 2 == 0);
			}
		} else {
			switch (MessageBox.menuState) {
			case -8:
			case -2: {
				drawBackground(g, row, alternate);
				break;
			}
			default: {
				if (alternate) {
					int fillY = row;
					while (fillY < GameEngine.bufferHeight) {
						drawRowBackground(g, fillY, i % 2 == 0);
						fillY += MessageBox.rowHeight;
						++i;
					}
					break;
				}
				drawBackground(g, row, i % 2 == 0);
				break;
			}
			}
		}
		if (GameEngine.scrollMenuEnabled) {
			switch (MessageBox.menuState) {
			case -8:
			case -2: {
				if (MessageBox.visibleCount < MessageBox.items.length) {
					MessageBox.downArrow.paint(g, GameEngine.bufferWidth / 2, row);
				}
				break;
			}
			}
		}
		return row;
	}

	public static void paint(final Graphics g) {
		if (!MessageBox.ready) {
			return;
		}
		if (!MessageBox.drawEnabled) {
			Util.sleep(85L);
			return;
		}

		switch (MessageBox.screenMode) {
		case 1: {
			MenuScreen.paint(g);
		}

		case 2: {
			if (!isInteractive()) {
				break;
			}
			if (Anchor.state != 31 && Anchor.state != 101 && Anchor.state != 103 && Anchor.state != 106) {
				ClipStack.fillBackground(g, 0);
			}
			final Graphics gfx = g;
			if (MessageBox.menuState != -3 && MessageBox.menuState != -13 && MessageBox.menuState != -14 && !GameEngine.hideBackground) {
				MessageBox.statusIcon.paint(gfx, GameEngine.bufferWidth / 2, 0);
			}
			int y = 0;
			if (MessageBox.menuState == -2 || MessageBox.menuState == -9 || MessageBox.menuState == -5 || MessageBox.menuState == -13 || MessageBox.menuState == -14) {
				y = (GameEngine.scrollMenuEnabled ? 5 : (GameEngine.bufferHeight - 290));
				if (MessageBox.menuState == -2 || MessageBox.menuState == -5 || MessageBox.menuState == -9) {
					y += 45;
				}
			} else if (MessageBox.menuState == -3) {
				y = GameEngine.bufferHeight - MessageBox.rowHeight * (MessageBox.items.length + 3);
			} else {
				y = (GameEngine.scrollMenuEnabled ? 5 : (GameEngine.bufferHeight - 290));
			}
			final Graphics topBar = gfx;
			final int leftEdge = (GameEngine.bufferWidth - 175) / 2;
			final int topEdge = y;
			MessageBox.separatorIcon.playSequence(8);
			MessageBox.separatorIcon.paint(topBar, leftEdge, topEdge);
			final int rightEdge = leftEdge + 175;
			final int segmentStart = leftEdge + MessageBox.leftMargin;
			MessageBox.separatorIcon.playSequence(9);
			final int segmentLimit = rightEdge - MessageBox.separatorEnd - MessageBox.separatorStep;
			int segmentPos;
			for (segmentPos = segmentStart; segmentPos <= segmentLimit; segmentPos += MessageBox.separatorStep) {
				MessageBox.separatorIcon.paint(topBar, segmentPos, topEdge);
			}
			if (segmentPos != segmentLimit + MessageBox.separatorStep) {
				final int remainingSegment = segmentLimit - MessageBox.separatorEnd + MessageBox.separatorStep;
				MessageBox.separatorIcon.paint(topBar, remainingSegment, topEdge);
			}
			MessageBox.separatorIcon.playSequence(7);
			MessageBox.separatorIcon.paint(topBar, rightEdge - MessageBox.separatorEnd, topEdge);
			int contentTop = y + MessageBox.headerHeight - MessageBox.rowHeight;
			final int lineStep = MessageBox.layoutFont.getLineHeight();
			switch (MessageBox.menuState) {
			case -14: {
				contentTop = drawRowBackground(gfx, drawTitle(gfx, contentTop), false);
				drawBackground(gfx, contentTop, true);
				drawTextBlock(gfx, (GameEngine.bufferWidth - MessageBox.contentWidth) / 2, contentTop, MessageBox.contentWidth, 4, false);
				break;
			}
			case -13: {
				contentTop = drawRowBackground(gfx, drawTitle(gfx, contentTop), false);
				drawBackground(gfx, contentTop, true);
				drawTextBlock(gfx, (GameEngine.bufferWidth - MessageBox.contentWidth) / 2, contentTop, MessageBox.contentWidth, 4, false);
				break;
			}
			case -12: {
				contentTop = drawTitle(gfx, contentTop);
				drawBackground(gfx, contentTop, false);
				drawTextBlock(gfx, (GameEngine.bufferWidth - MessageBox.contentWidth) / 2, contentTop + lineStep, MessageBox.contentWidth, 1, true);
				break;
			}
			case -11: {
				contentTop = drawTitle(gfx, contentTop);
				drawBackground(gfx, contentTop, false);
				drawTextBlock(gfx, (GameEngine.bufferWidth - MessageBox.contentWidth) / 2, contentTop + lineStep, MessageBox.contentWidth, 4, true);
				break;
			}
			case -10: {
				contentTop = drawTitle(gfx, contentTop);
				contentTop = drawRowBackground(gfx, contentTop, false);
				contentTop = drawHeader(gfx, contentTop, MessageBox.secondaryFont);
				contentTop = drawRowBackground(gfx, contentTop, true);
				drawBackground(gfx, contentTop, true);
				drawTextBlock(gfx, (GameEngine.bufferWidth - MessageBox.contentWidth) / 2, contentTop, MessageBox.contentWidth, 1, true);
				break;
			}
			case -9: {
				contentTop = drawTitle(gfx, contentTop);
				contentTop = drawRowBackground(gfx, contentTop, false);
				contentTop = drawItems(gfx, contentTop, false, true);
				contentTop += lineStep;
				drawTextBlock(gfx, (GameEngine.bufferWidth - MessageBox.contentWidth) / 2, contentTop, MessageBox.contentWidth, 4, false);
				break;
			}
			case -8: {
				int headerTop = contentTop;
				if (GameEngine.scrollMenuEnabled) {
					headerTop = drawRowBackground(gfx, contentTop, false);
					headerTop = drawRowBackground(gfx, headerTop, false);
				}
				if (GameEngine.scrollMenuEnabled) {
					contentTop = drawTitle(gfx, headerTop - 5 * MessageBox.rowHeight / 2);
					contentTop += MessageBox.rowHeight;
				} else {
					contentTop = drawTitle(gfx, contentTop);
					contentTop = drawRowBackground(gfx, contentTop, false);
				}
				if (Career.getEntry(MessageBox.cursorRow, 0) == 0) {
					contentTop = drawHeader(gfx, contentTop, MessageBox.alternateFont);
				} else {
					contentTop = drawHeader(gfx, contentTop, MessageBox.secondaryFont);
				}
				contentTop = drawRowBackground(gfx, contentTop, false);
				if (!GameEngine.scrollMenuEnabled) {
					contentTop = drawItems(gfx, contentTop, false, true);
				} else {
					contentTop = drawItems(gfx, contentTop, true, true);
				}
				contentTop += lineStep;
				contentTop -= 11;

				drawTextLines(gfx, (GameEngine.bufferWidth - MessageBox.contentWidth) / 2, contentTop, MessageBox.contentWidth, 4, false);
				break;
			}
			case -5: {
				contentTop = drawTitle(gfx, contentTop);
				contentTop = drawRowBackground(gfx, contentTop, false);
				drawRowBackground(gfx, contentTop, true);
				contentTop = drawItems(gfx, contentTop, true, false);
				break;
			}
			case -3:
			case -2: {
				contentTop = drawItems(gfx, contentTop, true, false);
				break;
			}
			}
			final Graphics bottomBar = gfx;
			if (MessageBox.menuState != -3 && MessageBox.menuState != -13 && MessageBox.menuState != -14 && !GameEngine.hideCityImage) {
				MessageBox.bottomBar.paint(bottomBar, GameEngine.bufferWidth / 2, GameEngine.bufferHeight);
			}
			return;
		}

		case 7: {
			final Graphics gfx = g;
			ClipStack.fillBackground(g, 0);
			final int barLeft = (GameEngine.bufferWidth - MessageBox.barWidth) / 2;
			final int barRight = barLeft + MessageBox.progress * MessageBox.barWidth / 100;
			ClipStack.pushClip(gfx);
			ClipStack.resetClip(gfx);
			final int lineStep2 = MessageBox.layoutFont.getLineHeight();
			final int lines = MessageBox.layoutLines[1].length;
			final int contentHeight = lines * lineStep2;
			final int gap = 10;
			final int top = GameEngine.bufferHeight / 2;
			final int bottom = top;
			gfx.setColor(16777215);
			gfx.drawRoundRect(barLeft - 5, bottom, MessageBox.barWidth + 10, contentHeight + lineStep2 + 10, 10, 10);
			MessageBox.loadingIndicator.playSequence(0);
			MessageBox.loadingIndicator.paint(gfx, GameEngine.bufferWidth / 2, top);
			MessageBox.loadingIndicator.playSequence(1);
			drawTextBlock(gfx, barLeft, bottom + 5 + lineStep2, MessageBox.barWidth, 1, false);
			final int labelY = bottom + (contentHeight + gap + lineStep2);
			if (MessageBox.progress != 100 || MessageBox.tickCounter % 2000 < 1000) {
				MessageBox.layoutFont.drawChars(gfx, MessageBox.titleChars, GameEngine.bufferWidth / 2, labelY);
			}
			gfx.setClip(0, 0, barRight, GameEngine.bufferHeight);
			MessageBox.loadingIndicator.paint(gfx, GameEngine.bufferWidth / 2, top);
			ClipStack.popClip(gfx);
			return;
		}

		default:
			break;
		}
		final int spriteX = MessageBox.panelX;
		final int spriteY = MessageBox.panelY;
		final int spriteW = MessageBox.panelWidth;
		final int spriteH = MessageBox.panelHeight;

		if (MessageBox.screenMode != 3) {
			ClipStack.fillBackground(g, 0);
		}
		final int px = spriteX;
		final int py = spriteY;
		final int pw = spriteW;
		final Graphics gx = g;
		if (MessageBox.titleChars != null || MessageBox.subtitleChars != null) {
			final int h = MessageBox.mainFont.getLineHeight() + 2;
			final int cx = px + (pw >> 1);
			int ty = py;
			if (MessageBox.subtitleChars != null) {
				ty -= h;
				MessageBox.mainFont.drawChars(gx, MessageBox.subtitleChars, cx, ty);
			}
			if (MessageBox.titleChars != null) {
				MessageBox.mainFont.drawChars(gx, MessageBox.titleChars, cx, ty - h);
			}
		}

		int modeY = spriteY;
		int modeH = spriteH;
		int modeX = spriteX;
		int modeW = spriteW;
		if (MessageBox.screenMode != 4 && MessageBox.screenMode != 3) {
			modeY += 2;
			modeH -= 4;
			modeX += 2;
			modeW -= 4;
		}

		switch (MessageBox.screenMode) {
		case 1: {
			final int lineHeight = MessageBox.mainFont.getLineHeight();
			final int cursorY = modeY + MessageBox.focusIndex * lineHeight - MessageBox.scrollOffset + MessageBox.mainFont.getLineHeight() / 2;
			MessageBox.cursorIcon.paint(g, GameEngine.bufferWidth / 2, cursorY);
			break;
		}
		case 2: {
			break;
		}
		case 3: {
			g.setColor(0);
			g.fillRect(modeX, modeY, modeW - 1, modeH - 1);
			g.setColor(15906560);
			g.drawRect(modeX, modeY, modeW - 1, modeH - 1);
			if (MessageBox.progress <= 100) {
				g.fillRect(modeX + 2, modeY + 2, (modeW - 4) * MessageBox.progress / 100, modeH - 4);
			}
			MessageBox.drawEnabled = true;
			return;
		}
		case 4: {
			MessageBox.pageSource.drawAt(g, modeX, modeY);
			if (GameEngine.featureFlags[2]) {
				MessageBox.mainFont.drawString(g, GameEngine.demoText, GameEngine.bufferWidth >> 1, GameEngine.bufferHeight * 7 / 8, GameEngine.bufferHeight, GameEngine.bufferHeight);
			}
			return;
		}
		default: {
			return;
		}
		}
		final int py2 = modeY;
		final int ph2 = modeH;
		final int px2 = modeX;
		final int pw2 = modeW;
		final Graphics gfx = g;
		int sx = px2;
		final int sy = py2;
		final int sw = pw2;
		final int sh = ph2;
		final BitmapFont font = (MessageBox.screenMode == 2) ? MessageBox.layoutFont : MessageBox.mainFont;
		if (MessageBox.layoutLines == null) {
			return;
		}
		if (MessageBox.contentHeight > sh) {
			final int thumbHeight = Math.max(10, (sh << 10) / MessageBox.contentHeight * sh >> 10);
			final int thumbX = sx + sw - 4 + 1;
			final int thumbY = sy + ((MessageBox.scrollOffset << 10) / (MessageBox.contentHeight - sh) * (sh - thumbHeight) >> 10);
			gfx.setColor(16777215);
			gfx.fillRect(thumbX, thumbY, 3, thumbHeight);
		} else {
			sx += 2;
		}
		final int lineHeight = font.getLineHeight();
		int lineY = sy - MessageBox.scrollOffset % lineHeight;
		int i = MessageBox.scrollOffset / lineHeight;
		final int maxLines = MessageBox.visibleCount + i + ((MessageBox.scrollOffset % lineHeight > 0) ? 1 : 0) + ((MessageBox.layoutLines[1].length > MessageBox.visibleCount && (lineHeight - (MessageBox.scrollOffset % lineHeight)) % lineHeight < sh % lineHeight) ? 1 : 0);
		while (i < maxLines) {
			boolean paintLine = true;
			int anchor = 20;
			int charIndex = 0;
			int extraX = sx;
			final char[] chars = MessageBox.layoutLines[0];
			final char[] indices = MessageBox.layoutLines[1];
			final char[] lengths2 = MessageBox.layoutLines[2];
			boolean keepSpecial = true;
			// consume leading control markers: blink, center and right-align
			while (keepSpecial) {
				keepSpecial = false;
				switch (chars[indices[i] + charIndex]) {
				case '\u000b': {
					anchor = 17;
					extraX = sx + (sw >> 1) - 2 * (sw % 2);
					keepSpecial = true;
					++charIndex;
					break;
				}
				case '\f': {
					anchor = 24;
					extraX += MessageBox.panelWidth - 4 - 4;
					keepSpecial = true;
					++charIndex;
					break;
				}
				case '\u0003': {
					paintLine = (MessageBox.tickCounter % 500 < 250);
					keepSpecial = true;
					++charIndex;
					break;
				}
				}
			}
			if (paintLine) {
				font.drawChars(gfx, chars, indices[i] + charIndex, lengths2[i] - charIndex, extraX, lineY, sx, sy, sw, sh, anchor);
			}
			lineY += lineHeight;
			++i;
		}
	}

	public static void setBounds(final int x, final int y, final int width, final int height, final int flags) {
		MessageBox.ready = false;
		MessageBox.panelX = x;
		MessageBox.panelY = y;
		MessageBox.panelWidth = width;
		MessageBox.panelHeight = height;
		MessageBox.layoutFlags = flags;
		computeAxis(MessageBox.panelX, MessageBox.panelWidth, GameEngine.bufferWidth, (MessageBox.layoutFlags & 0x10) != 0x0, (MessageBox.layoutFlags & 0x2) != 0x0, (MessageBox.layoutFlags & 0x100) != 0x0, (MessageBox.layoutFlags & 0x40) != 0x0);
		MessageBox.panelX = MessageBox.layoutResult[0];
		MessageBox.panelWidth = MessageBox.layoutResult[1];
		computeAxis(MessageBox.panelY, MessageBox.panelHeight, GameEngine.bufferHeight, (MessageBox.layoutFlags & 0x20) != 0x0, (MessageBox.layoutFlags & 0x8) != 0x0, (MessageBox.layoutFlags & 0x200) != 0x0, (MessageBox.layoutFlags & 0x80) != 0x0);
		MessageBox.panelY = MessageBox.layoutResult[0];
		MessageBox.panelHeight = MessageBox.layoutResult[1];
		MessageBox.resetBounds = false;
	}

	private static void layoutArea(final int preferredWidth, final int preferredHeight) {
		computeRange(MessageBox.panelX, MessageBox.panelWidth, preferredWidth, (MessageBox.layoutFlags & 0x10) != 0x0, (MessageBox.layoutFlags & 0x2) != 0x0, (MessageBox.layoutFlags & 0x40) != 0x0);
		MessageBox.panelX = MessageBox.layoutResult[0];
		MessageBox.panelWidth = MessageBox.layoutResult[1];
		computeRange(MessageBox.panelY, MessageBox.panelHeight, preferredHeight, (MessageBox.layoutFlags & 0x20) != 0x0, (MessageBox.layoutFlags & 0x8) != 0x0, (MessageBox.layoutFlags & 0x80) != 0x0);
		MessageBox.panelY = MessageBox.layoutResult[0];
		MessageBox.panelHeight = MessageBox.layoutResult[1];
		MessageBox.layoutFlags = 0;
	}

	private static void computeAxis(final int axisStart, final int axisSize, final int parentSize, final boolean centered, final boolean fromEnd, final boolean hasSize, final boolean sizeFlag) {
		int resolvedSize = axisSize;
		if (hasSize || sizeFlag) {
			if (centered) {
				if (resolvedSize == 0) {
					resolvedSize = parentSize;
				}
			} else if (fromEnd) {
				resolvedSize = axisStart;
			} else {
				resolvedSize = parentSize - axisStart;
			}
		}
		int resolvedStart;
		if (centered) {
			resolvedStart = axisStart - (resolvedSize >> 1);
		} else if (fromEnd) {
			resolvedStart = axisStart - resolvedSize;
		} else {
			resolvedStart = axisStart;
		}
		MessageBox.layoutResult[0] = resolvedStart;
		MessageBox.layoutResult[1] = resolvedSize;
	}

	private static void computeRange(final int start, final int currentSize, final int requestedSize, final boolean centered, final boolean fromEnd, final boolean overrideSize) {
		int resolvedStart = start;
		int resolvedSize = currentSize;
		if (overrideSize) {
			if (centered) {
				resolvedStart += currentSize - requestedSize >> 1;
			} else if (fromEnd) {
				resolvedStart += currentSize - requestedSize;
			}
			resolvedSize = requestedSize;
		}
		MessageBox.layoutResult[0] = resolvedStart;
		MessageBox.layoutResult[1] = resolvedSize;
	}

	public static final void setFonts(final BitmapFont primary, final BitmapFont layout, final BitmapFont alternate) {
		MessageBox.primaryFont = primary;
		MessageBox.secondaryFont = primary;
		MessageBox.layoutFont = layout;
		MessageBox.alternateFont = alternate;
	}

	public static final void initSettings() {
		MapData.loadSection(1, 0);
		MapData.loadSection(0, 0);
	}

	public static final void initIcons() {
		initSettings();
		MessageBox.leftArrow = new Animation(1, 0);
		MessageBox.leftArrow.playSequence(1, true);
		MessageBox.rightArrow = new Animation(1, 0);
		MessageBox.rightArrow.startSequence(1, true, 2);
		MessageBox.upArrow = new Animation(1, 0);
		MessageBox.upArrow.playSequence(10, true);
		(MessageBox.downArrow = new Animation(1, 0)).startSequence(10, true, 1);
		if (!GameEngine.hideBackground) {
			(MessageBox.statusIcon = new Animation(1, 0)).playSequence(14, true);
		}
		MessageBox.bottomBar = new Animation(1, 0);
		MessageBox.bottomBar.playSequence(2, true);
		MessageBox.cursorIcon = new Animation(1, 0);
		MessageBox.goalMetIcon = new Animation(1, 0);
		MessageBox.goalMetIcon.playSequence(12, true);
		MessageBox.goalMissedIcon = new Animation(1, 0);
		MessageBox.goalMissedIcon.playSequence(13, true);
		MessageBox.separatorIcon = new Animation(1, 0);
		MessageBox.separatorIcon.playSequence(3);
		MessageBox.separatorIcon.computeBounds();
		MessageBox.rowHeight = Animation.bounds[5];
		MessageBox.contentWidth = 175 - 2 * (Animation.bounds[4] + 3);
		MessageBox.separatorIcon.playSequence(8);
		MessageBox.separatorIcon.computeBounds();
		MessageBox.leftMargin = Animation.bounds[4];
		MessageBox.headerHeight = Animation.bounds[5];
		MessageBox.separatorIcon.playSequence(9);
		MessageBox.separatorIcon.computeBounds();
		MessageBox.separatorStep = Animation.bounds[4];
		MessageBox.separatorIcon.playSequence(7);
		MessageBox.separatorIcon.computeBounds();
		MessageBox.separatorEnd = Animation.bounds[4];
	}

	public static final int[] getCurrentCodes() {
		return MessageBox.codeTable[MessageBox.cursorRow];
	}

	static {
		MessageBox.codeTable = new int[][] { { 570360241, 570360177, 570360112, 570360297 }, { 570360210, 570360275, 570360095, 570360238 }, { 570360122, 570360184, 570360246, 570360203 } };
		itemCodes = new int[][] { { 570360218, 570360141, 570360146, 570360172, 570360099, 570360109, 570360268, 570360219 }, { 570360127, 570360269, 570360205, 570360206, 570360151, 570360144, 570360089, 570360084 }, { 570360291, 570360111, 570360103, 570360189, 570360169, 570360256, 570360240, 570360314 } };
		MessageBox.titleCodes = new int[] { 570360267, 570360309, 570360123 };
		footerCodes = new int[] { 570360230, 570360186, 570360125 };
		MessageBox.backCodes = new int[] { 570360115 };
		MessageBox.listCodes = new int[] { 570360274, 570360166, 570360234 };
		MessageBox.optionCodes = new int[] { 570360097, 570360163, 570360208 };
		MessageBox.cursorRow = 0;
		MessageBox.layoutResult = new int[2];
		MessageBox.drawEnabled = true;

		MessageBox.resetBounds = true;
		cheatKeys = new int[] { 1048576, 1048576, 1048576 };
		MessageBox.cheatKeyIndex = 0;
		MessageBox.scrollReset = false;
		MessageBox.scrollTop = 0;
		MessageBox.blinkOn = true;
		MessageBox.blinkStart = System.currentTimeMillis();
	}
}
