/*
 * Runs a closing sequence as a static state machine: start sets phase 1, each update call advances
 * it, and render draws what the current phase shows. Phase 1 shows a message until an update with
 * a positive delay, phase 2 loads map section 18 with its animation and the wrapped closing text,
 * phase 3 plays the animation, and phase 4 lists the text lines. Phases 3 and 4 each need 1500 ms
 * and a key press to move on, and phase 5 frees everything and makes update return false.
 */
import javax.microedition.lcdui.Graphics;

final class EndingScreen {
  private static int elapsed;
  /**
   * Zero until start is called; update does nothing in phase 0, and render only clears the
   * background in phases 0 and 2.
   */
  private static int phase;
  private static Animation spinner = null;
  
  private static boolean allBonusesWon;
  private static String[] lines = null;


  /**
   * update during each loop
   * @param delay
   * @return
   */
  public static boolean update(int delay) {
    elapsed += delay;
    switch (phase)
    {
    // wait one update before loading
    case 1:
      if (elapsed > 0)
        phase = 2;
      break;
    case 2:
      allBonusesWon = Career.allBonusesWon();
      try {
        // If memory runs out, RaceScene.unloadSections is called and the load is tried once more; a
        // second failure is not caught.
        begin();
      } catch (OutOfMemoryError localOutOfMemoryError) {
        RaceScene.unloadSections();
        begin();
      }
      phase = 3;
      break;
    case 3:
      EndingScreen.spinner.advance(delay);
      if ((EndingScreen.elapsed > 1500) && (KeyHandler.wasPressed(16777216))) {
        phase = 4;
        // Resetting elapsed makes phase 4 wait a fresh 1500 ms before its prompt shows and a key
        // press counts.
        elapsed = 0;
      }
      break;
    case 4:
      if ((elapsed > 1500) && (KeyHandler.wasPressed(16777216)))
        phase = 5;
      break;
    case 5:
      MapData.unloadSection(18, 0);

      spinner = null;
      elapsed = 0;
      lines = null;
      return false;
    }
    return true;
  }

  /**
   * loads the splash section, starts its animation and wraps the text
   */
  private static void begin() {
    MapData.loadSection(18, 0);
    
    spinner = new Animation(18, 0);
    
    spinner.playSequence(0, true);

    // The text depends on Career.allBonusesWon and is wrapped to four fifths of the buffer width,
    // for example 192 px on a 240 px wide buffer.
    lines = TextLayout.wrapText(ResourceLoader.loadString(allBonusesWon ? 570360148
            : 570360288), Anchor.font, 4 * GameEngine.bufferWidth / 5);
  }

  
  /**
   * 
   * @param graphics
   */
  public static void render(Graphics graphics) {
    ClipStack.fillBackground(graphics, 0);
    
    switch (phase)
    {
    case 1:
      Anchor.font.drawString(graphics, ResourceLoader.loadString(570360220),
              GameEngine.bufferWidth / 2, GameEngine.bufferHeight / 2, 3);
      break;
    case 3:
      spinner.paint(graphics, GameEngine.bufferWidth / 2, GameEngine.bufferHeight / 2);
      // blinking prompt
      if ((elapsed > 1500) && ((elapsed & 0x100) == 0))
        Anchor.font.drawString(graphics, StringTable.continuePrompt,
                GameEngine.bufferWidth / 2, GameEngine.bufferHeight - 5, 33);
      break;
    case 4:
      int j = 0;
      int k = Anchor.font.getLineHeight();

      // Lines start at the top edge and are spaced one line height apart.
      for (int i = 0; i < lines.length; i++) {
        Anchor.font.drawString(graphics, lines[i],
                GameEngine.bufferWidth / 2, j, 17);
        j += k;
      }
      if ((elapsed > 1500) && ((elapsed & 0x100) == 0))
        Anchor.font.drawString(graphics, StringTable.continuePrompt,
                GameEngine.bufferWidth / 2, GameEngine.bufferHeight - 5, 33);
    }
  }

  /**
   * restarts the splash sequence
   */
  public static void start() {
    elapsed = 0;
    phase = 1;
  }
}
