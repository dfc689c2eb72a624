/*
 * Glues the MIDlet, its canvas and the game modules together through static state. Application
 * properties are read into key codes, demo limits, feature toggles and timing settings, and the
 * screen size and optional back buffer are derived from the canvas. A frame loop then updates
 * Anchor, repaints and sleeps until its thread stops being gameThread. pauseGame and resumeGame
 * flip the shared paused flag and replace gameThread, which ends an old loop or starts a new one.
 * midlet must be assigned before createCanvas, loadSettings or startThread run, since property
 * lookups, Display.getDisplay and thread creation all go through it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameEngine {

    // ===== Fields =====
    public static final boolean[] featureFlags = new boolean[3];
    public static GameCanvas canvas;
    public static GameMIDlet midlet;
    /**
     * Frame gap in milliseconds that triggers an automatic pause; the default 0 turns off both the
     * idle check in runGameLoop and the bookkeeping in setPaused.
     */
    private static int idleThreshold = 0;
    public static Thread[] threads = new Thread[4];
    private static boolean needsRedraw = true;
    /**
     * Starts true, so no frame updates or repaints happen until resumeGame runs.
     */
    private static boolean paused = true;
    public static boolean demoEnded = false;
    /**
     * Raised by pauseGame and cleared at the start of each frame; while it is set, paint blanks
     * the screen after drawing.
     */
    private static boolean pendingPause = false;
    public static Display display;
    public static int bufferHeight;
    public static int bufferWidth;
    public static int halfHeight;
    public static int halfWidth;
    private static boolean doubleBuffer;
    private static Image backBuffer = null;
    private static Graphics backGraphics = null;
    public static String platformUrl = null;
    private static long lastFrameTime;
    /**
     * Delta handed to Anchor.update: the last measured gap, or the previous value when a gap
     * exceeds one second.
     */
    private static long frameDelta;
    private static long totalTime;
    public static int nokiaGOffset = 0;
    public static int throttleMode = 0;
    /**
     * The only thread allowed to keep running the loop; nulling or replacing it makes the current
     * loop exit after its frame.
     */
    private static Thread gameThread;
    /**
     * Thread currently inside the loop, or null when none is; guarded by the canvas monitor on
     * entry.
     */
    private static Thread loopThread;
    public static boolean unusedFlag;

    // Demo settings
    public static String demoUrl;
    public static String upgradePrompt;
    public static String infoText;
    public static String playExpText;
    public static String timeExpPrompt;
    public static String demoText;
    public static int demoPlayLimit;
    public static int demoPlaysLeft;
    public static int demoTimeLimit;
    public static int demoCount;
    public static int demoGameLimit;

    // Upsell settings
    public static String wapType;
    public static String upsellUrl;

    // Feature toggles
    public static boolean cheatsEnabled;
    public static boolean hideCityImage;
    public static boolean hideBackground;
    public static boolean ingameSoundDisabled;
    public static boolean scrollMenuEnabled;

    // Lifecycle
    public static boolean ready = true;
    public static boolean ignoreNotify = false;
    /**
     * Added to the reported canvas height before any sizing.
     */
    private static int canvasVariance;
    private static int minimumDelay;
    public static String appVersion;
    public static boolean initDrawPending = true;

    // Orientation
    private static String forcedOrientation;
    /**
     * Last dimensions seen in the forced orientation; 0 until such a size has been reported.
     */
    private static int lockedSize = 0;
    private static int lockedWidth = 0;
    public static boolean isLandscape;

    // Turn-the-device messages (multilingual)
    private static final String[] turnMessages = {
        "Turn the device to continue.",        // English
        "Vire su celular para continuar.",     // Spanish
        "Vire o celular para continuar."       // Portuguese
    };

    /**
     * Time collected by setPaused, excused from the idle check and zeroed every frame after that
     * check.
     */
    private static long pausedDuration = 0L;
    private static long pauseStartTime = 0L;

    // ===== Initialization =====

    public static GameCanvas createCanvas() {
        // Orientation settings are read before setScreenSize so the first sizing already applies
        // the height variance and forced orientation; a non-numeric variance throws from here.
        canvas = new GameCanvas();
        display = Display.getDisplay(midlet);
        canvasVariance = Integer.parseInt(getProperty("Glu-Canvas-Variance", "0"));
        forcedOrientation = getProperty("Glu-Force-Orientation", null);
        setScreenSize(canvas.getWidth(), canvas.getHeight());
        return canvas;
    }

    public static void collectGarbage() {
        System.gc();
    }

    /**
     * Each value is a trimmed application property with a fallback; a non-numeric integer property
     * throws out of this method, except the key translation table, whose failures are caught.
     */
    public static void loadSettings(boolean loading) {
        appVersion = getProperty("MIDlet-Version", "1.0.0");

        // Localisation
        ResourceLoader.setLevel(getProperty("Glu-Locale", null));

        // Key codes
        KeyHandler.softLeftCode = Integer.parseInt(getProperty("Glu-Left-Key-Code", String.valueOf(-6)));
        KeyHandler.softRightCode = Integer.parseInt(getProperty("Glu-Right-Key-Code", String.valueOf(-7)));
        KeyHandler.clearCode = Integer.parseInt(getProperty("Glu-Back-Key-Code", String.valueOf(-8)));
        KeyHandler.leftOffset = Integer.parseInt(getProperty("Glu-Left-Key-Offset", String.valueOf(0)));
        KeyHandler.rightOffset = Integer.parseInt(getProperty("Glu-Right-Key-Offset", String.valueOf(0)));

        // Key translation table
        String keyTrans;
        if ((keyTrans = getProperty("Glu-Key-Trans", null)) != null && !keyTrans.equals("")) {
            try {
                String[] parts;
                // Only an even count is accepted: "-6 42 -7 35" yields a four-entry table, while
                // an odd count or a non-numeric entry leaves KeyHandler.keyTable as it was.
                if (((parts = ConfigParser.split(keyTrans, ' ')).length & 1) == 0) {
                    int[] transTable = new int[parts.length];
                    for (int i = 0; i < transTable.length; i++) {
                        transTable[i] = Integer.parseInt(parts[i]);
                    }
                    KeyHandler.keyTable = transTable;
                }
            } catch (Exception e) {}
        }
        KeyHandler.setMirrored(ConfigParser.parseBoolean(getProperty("Glu-Softkey-Reverse", null)));

        // Demo settings
        if (featureFlags[2]) {
            // Demo texts fall back to localized string 0 when their property is absent.
            demoText = ResourceLoader.loadString(0);
            demoUrl = getProperty("Glu-Demo-URL", null);
            Anchor.textSlots[3] = getProperty("Glu-Demo-Menu", ResourceLoader.loadString(0));
            demoPlayLimit = Integer.parseInt(getProperty("Glu-Demo-Play-Limit", "0"));
            demoTimeLimit = Integer.parseInt(getProperty("Glu-Demo-Time-Limit", "0"));
            demoGameLimit = Integer.parseInt(getProperty("Glu-Demo-Game-Limit", "0"));
            infoText = getProperty("Glu-Demo-Info-Text", ResourceLoader.loadString(0));
            playExpText = getProperty("Glu-Demo-Play-Exp", ResourceLoader.loadString(0));
            timeExpPrompt = getProperty("Glu-Demo-Time-Exp-Prompt", ResourceLoader.loadString(0));
            upgradePrompt = getProperty("Glu-Demo-Upgrade-Prompt", ResourceLoader.loadString(0));
            getProperty("Glu-Demo-Unavailable-Text", ResourceLoader.loadString(0));
        }

        // Notification settings
        ignoreNotify = ConfigParser.parseBoolean(getProperty("Glu-Ignore-Notify", null));

        // WAP type; "push" maps to "2"
        if ((wapType = getProperty("Glu-Wap-Type", "0")).equals("push")) {
            // "push" is stored as "2", so it counts as a non-zero WAP type for the upsell check
            // below.
            wapType = "2";
        }

        // Upsell
        featureFlags[0] = !"0".equals(wapType) && ConfigParser.parseBoolean(getProperty("Glu-Upsell-Enabled", null));
        if (featureFlags[0]) {
            upsellUrl = getProperty("Glu-Upsell-URL", null);
        }

        // Double buffering
        doubleBuffer = ConfigParser.parseBoolean(getProperty("Glu-Use-Double-Buffer", null));

        // Cheats
        cheatsEnabled = ConfigParser.parseBoolean(getProperty("Glu-Cheats-Enable", null));

        // Disable menu elements
        hideCityImage = ConfigParser.parseBoolean(getProperty("Disable-Menu-CityImage", null));
        hideBackground = ConfigParser.parseBoolean(getProperty("Disable-Menu-BackGround", null));
        ingameSoundDisabled = ConfigParser.parseBoolean(getProperty("Disable-Sound-Ingame", null));
        scrollMenuEnabled = ConfigParser.parseBoolean(getProperty("Enable-Scroll-Menu", null));

        // Test localisation
        ResourceLoader.rawIds = ConfigParser.parseBoolean(getProperty("Glu-Test-Localisation", null));

        // Auto-pause
        idleThreshold = Integer.parseInt(getProperty("Glu-Idle-Threshold", "0"));

        // Release all keys
        KeyHandler.releaseAllKeys = ConfigParser.parseBoolean(getProperty("Glu-Release-All-Keys", null));

        // Nokia G offset
        nokiaGOffset = Integer.parseInt(getProperty("Glu-Nokia-G-Offset", "0"));

        // Minimum frame delay
        minimumDelay = Integer.parseInt(getProperty("Glu-Minimum-Delay", String.valueOf(2)));
    }

    /**
     * With demo mode on, the first element read from record 3 is the remaining play count; without
     * that record, the full limit applies.
     */
    public static void refreshDemoPlays() {
        if (featureFlags[2]) {
            if (RecordStorage.exists(3)) {
                demoPlaysLeft = RecordStorage.read(3, 1)[0];
            } else {
                demoPlaysLeft = demoPlayLimit;
            }
        }
    }

    public static void setScreenSize(int width, int height) {
        // Orientation is judged from the raw size, before canvasVariance is added.
        isLandscape = height < width;
        height += canvasVariance;

        // For a 240x320 canvas forced to "landscape", height exceeds width, and with nothing
        // locked yet the sizes swap to 320x240; once a true landscape size has been seen, later
        // portrait reports reuse that locked size.
        if (forcedOrientation != null) {
            // Screen lock mode: force portrait or landscape
            if ((forcedOrientation.equals("landscape") && height < width) ||
                (forcedOrientation.equals("portrait") && height > width)) {
                lockedSize = height;
                lockedWidth = width;
            } else {
                if (lockedSize == 0) {
                    // Auto-swap dimensions
                    int tmp = width;
                    width = height;
                    height = tmp;
                } else {
                    width = lockedWidth;
                    height = lockedSize;
                }
            }

            // In forced mode the back buffer is rebuilt on every call at the canvas's own size,
            // not at the possibly swapped one.
            if (doubleBuffer) {
                backBuffer = null;
                backBuffer = Image.createImage(canvas.getWidth(),
                                               canvas.getHeight());
                backGraphics = backBuffer.getGraphics();
            }
        }
        // Recreate back buffer if it is missing or too small
        else if (doubleBuffer && (backBuffer == null || height > bufferHeight || width > bufferWidth)) {
            // Outside forced mode the buffer only grows: it is rebuilt when missing or when a
            // dimension exceeds the previous one, so a smaller screen keeps the larger image.
            backBuffer = null;
            backBuffer = Image.createImage(width, height);
            backGraphics = backBuffer.getGraphics();
        }

        // The halves use an unsigned shift; 320x240 gives centres at 160 and 120.
        bufferWidth = width;
        halfWidth = width >>> 1;
        bufferHeight = height;
        halfHeight = height >>> 1;
    }

    // ===== Main Loop =====

    public static void runGameLoop() {
        // Once the demo has ended, no loop starts, and paint shows only the continue prompt.
        if (demoEnded) {
            return;
        }

        Thread thread = Thread.currentThread();
        // A caller that is not gameThread leaves at once; gameThread itself waits in 2 ms steps
        // for the previous loop to clear loopThread before taking over.
        synchronized (canvas) {
            // Wait for existing loop thread to finish
            while (loopThread != null) {
                if (gameThread != thread) {
                    return;
                }
                Util.sleep(2L);
            }
            loopThread = thread;
        }

        do {
            pendingPause = false;
            long now;

            // Compute delta using spin-wait
            for (; (now = System.currentTimeMillis()) - lastFrameTime < 10L;) {}

            // The busy-wait above makes every measured delta at least 10 ms.
            long delta = now - lastFrameTime;
            lastFrameTime = now;

            // A gap longer than the threshold plus any time reported through setPaused counts as
            // idleness and pauses the game without stopping the thread.
            if (idleThreshold > 0 && delta > (idleThreshold + pausedDuration)) {
                pauseGame(false);
            }

            pausedDuration = 0L;

            // Reuse the previous delta after a long stall
            if (delta > 1000L) {
                // A 3000 ms stall reuses the prior delta so the game does not jump; right after
                // resumeGame that prior value is 1000.
                delta = frameDelta;
            }
            frameDelta = delta;

            if (!paused && !demoEnded) {
                // Past state 4, any state except 32 pauses while the device is in landscape.
                if (isLandscape && Anchor.state > 4 && Anchor.state != 32) {
                    pauseGame(false);
                }
                // Pending key changes are committed before the update, so Anchor sees this frame's
                // input.
                KeyHandler.commitPending();
                Anchor.update((int) frameDelta);

                // State 40 means exit: the loop is told to stop, sound stops, and the MIDlet is
                // destroyed, opening platformUrl first when one is set.
                if (Anchor.state == 40) {
                    gameThread = null;
                    SoundPlayer.stop();
                    if (platformUrl != null) {
                        MIDlet midlet = GameEngine.midlet;
                        String url = platformUrl;
                        try {
                            midlet.platformRequest(url);
                            midlet.notifyDestroyed();
                        } catch (Exception e) {}
                        GameEngine.midlet.notifyDestroyed();
                    } else {
                        GameEngine.midlet.notifyDestroyed();
                    }
                }
            } else {
                Util.sleep(2L);
            }

            // When double buffering is on, the frame is drawn into the back buffer first, and the
            // canvas repaint then only copies that image.
            if (!paused) {
                needsRedraw = true;
                if (doubleBuffer && backGraphics != null) {
                    paint(backGraphics);
                }
                canvas.repaint();
                canvas.serviceRepaints();
            }

            long sleepTime = 2L;
            if (throttleMode == 0) {
                // In throttle mode 0, the negated delta is never larger than minimumDelay, so each
                // frame sleeps minimumDelay ms; other modes sleep 2 ms.
                sleepTime = Math.max(0L - frameDelta, minimumDelay);
            }

            totalTime += frameDelta;
            if (sleepTime > 0L) {
                Util.sleep(sleepTime);
            }
        }
        while (gameThread == loopThread);
        // Cleared so that a thread waiting in the synchronized block can take over.
        loopThread = null;
    }

    public static void paint(Graphics graphics) {
        // In landscape, the whole canvas turns black and shows white text centred with anchor 17
        // (HCENTER|TOP).
        if (isLandscape) {
            Graphics g = graphics;
            graphics.setColor(0);
            g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
            g.setColor(0xFFFFFF);
            // Past state 4 with a valid language, one localized line is shown; otherwise all three
            // languages are stacked 20 px apart.
            if (ResourceLoader.currentLevel >= 0 && Anchor.state > 4) {
                g.drawString(turnMessages[ResourceLoader.currentLevel], canvas.getWidth() / 2, canvas.getHeight() / 2, 17);
                return;
            }
            g.drawString(turnMessages[0], canvas.getWidth() / 2, canvas.getHeight() / 2 - 20, 17);
            g.drawString(turnMessages[1], canvas.getWidth() / 2, canvas.getHeight() / 2, 17);
            g.drawString(turnMessages[2], canvas.getWidth() / 2, canvas.getHeight() / 2 + 20, 17);
            return;
        }
        if (demoEnded) {
            ClipStack.resetClip(graphics);
            ClipStack.fillBackground(graphics, 0);
            graphics.setColor(0xFF);
            String line1 = "Press 0";
            String line2 = "to proceed.";
            // Language 0 is English, 1 Spanish and 2 Portuguese; any other level keeps the English
            // default.
            switch (ResourceLoader.currentLevel) {
                case 0:
                    line1 = "Press 0";
                    line2 = "to proceed.";
                    break;
                case 2:
                    line1 = "Aperte 0";
                    line2 = "para continuar.";
                    break;
                case 1:
                    line1 = "Pulsa 0";
                    line2 = "para continuar.";
                    break;
            }
            Anchor.font.drawString(graphics, line1, halfWidth, halfHeight - Anchor.font.getLineHeight(), 3);
            Anchor.font.drawString(graphics, line2, halfWidth, halfHeight, 3);
            return;
        }
        try {
            // Real drawing happens only without double buffering, or when the target is the back
            // buffer itself; needsRedraw skips a second draw of the same frame.
            if (!doubleBuffer || graphics == backGraphics) {
                if (!needsRedraw) {
                    return;
                }
                if (initDrawPending) {
                    ClipStack.resetClip(graphics);
                    ClipStack.fillBackground(graphics, 0);
                    initDrawPending = false;
                }
                Anchor.paint(graphics);
                KeyHandler.paintLabels(graphics);
                // After a pause request the frame is wiped to black, so the game scene is not left
                // visible.
                if (pendingPause) {
                    ClipStack.resetClip(graphics);
                    ClipStack.fillBackground(graphics, 0);
                }
            } else {
                // Canvas paints under double buffering just copy the image the loop already drew.
                graphics.drawImage(backBuffer, 0, 0, 0);
            }
            needsRedraw = false;
            return;
        } catch (Exception e) {
            return;
        }
    }

    // ===== Pause / Resume =====

    protected static void pauseGame(boolean stopThread) {
        // Side effects run only when not already paused; passing true also stops the loop thread
        // and marks loading as paused, while false leaves the loop running.
        if (!paused) {
            if (stopThread) {
                gameThread = null;
                paused = true;
                ResourceLoader.loadPaused = true;
            }
            // Pausing past state 4, outside state 32, ends the demo, which blocks every later
            // resume.
            if (Anchor.state > 4 && Anchor.state != 32) {
                demoEnded = true;
            }
            SoundPlayer.stop();
            MenuScreen.busy = true;
            KeyHandler.clearBits(-1);
            initDrawPending = true;
            MessageBox.drawEnabled = true;
        }
        // Set even when already paused, so the next paint blanks the screen.
        pendingPause = true;
    }

    protected static void resumeGame() {
        MessageBox.drawEnabled = true;
        // Nothing restarts when already running or when the demo has ended.
        if (paused) {
            if (demoEnded) {
                return;
            }
            paused = false;
            ResourceLoader.loadPaused = false;
            lastFrameTime = System.currentTimeMillis();
            // Seeding 1000 ms gives the long-stall fallback a value for the first frame.
            frameDelta = 1000L;
            // The new thread becomes gameThread, so any older loop exits and this one takes over
            // in runGameLoop.
            gameThread = new Thread(canvas);
            gameThread.start();
        }
    }

    // ===== Helpers =====

    private static String getProperty(String key, String defaultValue) {
        String val;
        // Absent properties yield the default; present ones are trimmed, so whitespace around
        // numbers does not break parsing.
        if ((val = midlet.getAppProperty(key)) == null) {
            return defaultValue;
        }
        return val.trim();
    }

    public static void startThread() {
        // Slot 0 of threads holds a thread that runs the MIDlet itself.
        threads[0] = new Thread(midlet);
        threads[0].start();
    }

    public static void setPaused(boolean paused) {
        // Marks when a pause starts and, on resume, adds the elapsed time to pausedDuration, so
        // the next frame's idle check does not count it; repeated pause calls keep the first start
        // time.
        if (idleThreshold > 0) {
            if (paused) {
                if (pauseStartTime == 0L) {
                    pauseStartTime = System.currentTimeMillis();
                }
            } else if (pauseStartTime > 0L) {
                pausedDuration += System.currentTimeMillis() - pauseStartTime;
                pauseStartTime = 0L;
            }
        }
    }
}
