/*
 * Runs a camera mini-game: the player pans a viewfinder over the buffer, then the shot in
 * currentShot is scored by how well the view frames its points. State 1 pans, and state 2 plays
 * viewfinder sequence 1 once, scoring on entry. State 3 waits for confirm after timeLimit, then
 * returns to 1, or goes to 4 once maxShots are taken. start must run before update or paint.
 * Camera values keep 10 fractional bits, and view values are whole even pixels.
 */
import javax.microedition.lcdui.Graphics;

final class GameScene {

  // ============================================
  // STATE VARIABLES
  // ============================================
  private static Animation viewfinder;
  /**
   * Holds a value from 1 to 4. Only setState changes it, and setState also resets elapsed.
   */
  private static int state;
  /**
   * The viewfinder centre in buffer pixels times 1024.
   */
  private static int cameraX;
  private static int cameraY;
  private static int viewX;
  private static int viewY;
  /**
   * Half the viewfinder size in the same fixed-point units. The height leaves out 9 pixels.
   */
  private static int clipHalfWidth;
  private static int clipHalfHeight;
  private static int viewfinderWidth;
  private static int viewfinderHeight;
  private static int stepCount = 0;
  public static int maxShots;
  private static int shotsTaken;
  private static int shotValue;
  private static int scoreMultiplier;
  private static int bonus;
  private static int elapsed;
  /**
   * Measured in update dt units. It must pass before a result can be dismissed or the prompt
   * blinks.
   */
  private static int timeLimit = 1500;
  private static int lineHeight;
  static boolean finished = false;
  static ShotState currentShot = null;
  private static Stats stats = null;

  // ============================================
  // LIFECYCLE
  // ============================================

  static void start(Animation anim, Stats s) {
    viewfinder = anim;
    stats = s;

    setState(1);
    anim.playSequence(0, false);
    anim.computeBounds();

    viewfinderWidth = Animation.bounds[4];
    viewfinderHeight = Animation.bounds[5];

    clipHalfWidth = (viewfinderWidth / 2) << 10;
    // Example: a viewfinder 49 pixels high gives ((49 - 9) / 2) << 10 = 20480, which is 20 pixels.
    clipHalfHeight = ((viewfinderHeight - 9) / 2) << 10;

    cameraX = (GameEngine.bufferWidth << 10) / 2;
    cameraY = (GameEngine.bufferHeight << 10) / 2;
    updateView();

    shotsTaken = 0;
    currentShot = new ShotState();
    stepCount = 0;

    lineHeight = Anchor.font.getLineHeight();
    finished = false;
  }

  static void stop() {
    viewfinder = null;
    stats = null;
    currentShot = null;
  }

  private static void setState(int newState) {
    state = newState;
    elapsed = 0;

    switch (newState) {
      case 1:
        viewfinder.playSequence(0, false);
        break;
      case 2:
        shotsTaken++;
        viewfinder.playSequence(1, false);

        if (!GameEngine.ingameSoundDisabled) {
          SoundPlayer.play(184549676, false);
        }

        if (currentShot.bigAir) {
          shotValue = 100;
          bonus = 0;
          // A big-air shot is aimed at the buffer centre, and a result of 0 is forced when the
          // feature is unavailable.
          scoreMultiplier = aimFactor(GameEngine.bufferWidth / 2, GameEngine.bufferHeight / 2);
          if (!Feature.isFinished()) {
            scoreMultiplier = 0;
          }

          // These checks run in this order, so 50 rises to 100 and 25 rises only to 50. Example: a
          // factor of 25 gives 100 * 50 / 100 = 50 points.
          if (scoreMultiplier == 50) {
            scoreMultiplier = 100;
          }
          if (scoreMultiplier == 25) {
            scoreMultiplier = 50;
          }

          shotValue = (shotValue * scoreMultiplier) / 100;
        } else {
          // The base points are the action's category cost, else 300 for a wipeout, else 10.
          if (currentShot.action != null) {
            shotValue = currentShot.action.getCost();
          } else if (currentShot.wipeout) {
            shotValue = 300;
          } else {
            shotValue = 10;
          }

          // The start point is checked 37 pixels higher. Example: a cost of 120 framed at 50
          // scores 60.
          scoreMultiplier = aimFactor(currentShot.startX, currentShot.startY - 37);
          shotValue = (shotValue * scoreMultiplier) / 100;

          bonus = 0;
          // Only an unlanded shot checks its target. Full framing adds a flat 25 after the
          // multiplier. Partial framing resets bonus to 0, so state 3 counts only full hits.
          if (!currentShot.landed) {
            bonus = aimFactor(currentShot.targetX, currentShot.targetY);
            if (bonus >= 100) {
              shotValue += 25;
            } else {
              bonus = 0;
            }
          }
        }
        break;
      case 4:
        viewfinder.playSequence(0, false);
        break;
    }
  }

  // ============================================
  // GETTERS
  // ============================================

  static boolean isFinished() {
    return state == 3;
  }

  static boolean isAiming() {
    return state == 2;
  }

  // ============================================
  // CAMERA
  // ============================================

  private static void updateView() {
    // Example: 123904 / 1024 = 121, then (121 / 2) << 1 = 120.
    viewX = cameraX / 1024;
    viewY = cameraY / 1024;
    viewX = (viewX / 2) << 1;
    viewY = (viewY / 2) << 1;
  }

  // ============================================
  // UPDATE
  // ============================================

  static void update(int dt) {
    elapsed += dt;

    switch (state) {
      case 1:
        // The else-if chain moves along one axis per update, and confirm counts only when no move
        // key is held. Each step is dt * 100 units, which is dt * 100 / 1024 pixels.
        if (KeyHandler.isPressed(64)) {
          cameraX -= dt * 100;
        } else if (KeyHandler.isPressed(32)) {
          cameraX += dt * 100;
        } else if (KeyHandler.isPressed(256)) {
          cameraY -= dt * 100;
        } else if (KeyHandler.isPressed(128)) {
          cameraY += dt * 100;
        } else if (KeyHandler.wasPressed(16777216)) {
          setState(2);
        }

        // The clamps keep the viewfinder inside the buffer. The maximum is applied last, so it
        // wins when the viewfinder is wider than the buffer.
        if (cameraX < clipHalfWidth)
          cameraX = clipHalfWidth;
        int maxX = ((GameEngine.bufferWidth - 1) << 10) - clipHalfWidth;
        if (cameraX > maxX)
          cameraX = maxX;

        if (cameraY < clipHalfHeight)
          cameraY = clipHalfHeight;
        int maxY = ((GameEngine.bufferHeight - 9 - 1) << 10) - clipHalfHeight;
        if (cameraY > maxY)
          cameraY = maxY;

        updateView();
        break;

      case 2:
        // The end check comes before advancing, so state 3 begins on the update after the sequence
        // finishes.
        if (viewfinder.isAtEnd()) {
          setState(3);
        } else {
          viewfinder.advance(dt);
        }
        break;

      case 3:
        // Confirm presses made before elapsed passes timeLimit are not acted on.
        if (elapsed > timeLimit && KeyHandler.wasPressed(16777216)) {
          stats.records[3]++;
          // counters[10] sums the points of each dismissed shot. counters[12] counts shots whose
          // target was fully framed.
          stats.counters[10] += shotValue;
          if (bonus == 100) {
            stats.counters[12]++;
          }
          // shotsTaken was already raised in state 2. With maxShots 3, the third result goes to
          // state 4.
          if (shotsTaken < maxShots) {
            setState(1);
          } else {
            setState(4);
          }
          finished = true;
        }
        break;

      case 4:
        // Updates one to six raise stepCount to 6. From the seventh update on, each update sets
        // stats.strict.
        if (stepCount > 5) {
          stats.strict = true;
        } else {
          stepCount++;
        }
        break;
    }
  }

  // ============================================
  // PAINT
  // ============================================

  static void clipView(Graphics g) {
    g.setClip(viewX - (clipHalfWidth / 1024), viewY - (clipHalfHeight / 1024), 2 * clipHalfWidth / 1024, 2 * clipHalfHeight / 1024);
  }

  static void panBack(Graphics g) {
    // This is the exact inverse of panForward, so the two calls must be paired to leave the origin
    // unchanged.
    g.translate(-(viewX - GameEngine.bufferWidth / 2), -(viewY - GameEngine.bufferHeight / 2));
  }

  static void panForward(Graphics g) {
    g.translate(viewX - GameEngine.bufferWidth / 2, viewY - GameEngine.bufferHeight / 2);
  }

  static void paintArea(Graphics g) {
    g.setColor(15658734);
    g.fillRect(GameEngine.bufferWidth / 2 - (clipHalfWidth / 1024) - 10, GameEngine.bufferHeight / 2 - (clipHalfHeight / 1024) - 10, 2 * clipHalfWidth / 1024 + 20, 2 * clipHalfHeight / 1024 + 20);
  }

  static void paintStatus(Graphics g) {
    String multiplierText = "";
    // aimFactor yields only 0, 25, 50 or 100, and the big-air remap stays within these.
    switch (scoreMultiplier) {
      case 0:
        multiplierText = StringTable.missedLabel;
        break;
      case 25:
        multiplierText = StringTable.poorLabel;
        break;
      case 50:
        multiplierText = StringTable.goodLabel;
        break;
      case 100:
        multiplierText = StringTable.perfectLabel;
        break;
    }

    int y = 0;
    String actionText = null;
    if (currentShot.action != null) {
      actionText = currentShot.action.getText();
    } else if (currentShot.wipeout) {
      actionText = StringTable.wipeoutText;
    } else if (currentShot.bigAir) {
      actionText = StringTable.bigAirText;
    }

    if (actionText != null) {
      Anchor.font.drawString(g, actionText, GameEngine.bufferWidth / 2, 0, 17);
      y += lineHeight;
    }

    if (!currentShot.landed && !currentShot.bigAir) {
      Anchor.font.drawString(g, StringTable.targetHitText, GameEngine.bufferWidth / 2, y, 17);
      y += lineHeight;
    }

    TextLayout.buffer.setLength(0);
    TextLayout.buffer.append(StringTable.framingLabel).append(':').append(' ').append(multiplierText);
    TextLayout.drawText(TextLayout.buffer, g, Anchor.font, GameEngine.bufferWidth / 2, y, 17);

    TextLayout.buffer.setLength(0);
    TextLayout.buffer.append(StringTable.pointsLabel).append(':').append(' ').append(shotValue);
    TextLayout.drawText(TextLayout.buffer, g, Anchor.font, GameEngine.bufferWidth / 2, GameEngine.bufferHeight - lineHeight, 33);

    if (elapsed > timeLimit && (elapsed & 256) == 0) {
      Anchor.font.drawString(g, StringTable.continuePrompt, GameEngine.bufferWidth / 2, GameEngine.bufferHeight, 33);
    }
  }

  static void paint(Graphics g) {
    viewfinder.paint(g, viewX, viewY);
    ClipStack.resetClip(g);

    TextLayout.buffer.setLength(0);
    TextLayout.buffer.append(StringTable.shotsLabel).append(':').append(' ').append(shotsTaken).append(' ').append(ResourceLoader.loadString(570360175)).append(' ').append(maxShots);
    TextLayout.drawText(TextLayout.buffer, g, Anchor.font, GameEngine.bufferWidth, 0, 24);

    TextLayout.buffer.setLength(0);
    TextLayout.buffer.append(StringTable.scoreLabel).append(':').append(' ').append(stats.counters[10]);
    TextLayout.drawText(TextLayout.buffer, g, Anchor.font, GameEngine.bufferWidth, lineHeight, 24);
  }

  // ============================================
  // UTILITY
  // ============================================

  // 100 inside the inner third of the view, halved per axis in the outer part, 0 outside the view.
  private static int aimFactor(int x, int y) {
    int factor = 100;
    // Zones are measured in whole pixels. Example: with clipHalfWidth 20480 the outer limit is 20
    // and the inner limit is 40960 / 3072 = 13, so x at viewX + 15 gives 50.
    if (x < viewX - clipHalfWidth / 1024 || x > viewX + clipHalfWidth / 1024) {
      factor = 0;
    } else if (x < viewX - 2 * clipHalfWidth / 3072 || x > viewX + 2 * clipHalfWidth / 3072) {
      factor = 50;
    }

    // The y check halves instead of setting, so two outer zones give 25, and a 0 from x stays 0.
    if (y > viewY + clipHalfHeight / 1024 || y < viewY - clipHalfHeight / 1024) {
      factor = 0;
    } else if (y > viewY + 2 * clipHalfHeight / 3072 || y < viewY - 2 * clipHalfHeight / 3072) {
      factor /= 2;
    }

    return factor;
  }

}
