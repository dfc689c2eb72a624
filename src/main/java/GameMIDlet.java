/*
 * Sets up and drives the game. The constructor registers itself with GameEngine and builds the
 * canvas. startApp shows the canvas and resumes, pauseApp pauses, and run loads resources on a
 * worker thread.
 */
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements Runnable {

  private static GameCanvas canvas;
  private static Displayable currentDisplay;

  public GameMIDlet() {
    GameEngine.midlet = this;
    currentDisplay = canvas = GameEngine.createCanvas();
  }

  public void startApp() {
    if (currentDisplay != null) {
      Displayable displayable = currentDisplay;
      currentDisplay = displayable;
      // setCurrent is only called when another screen is showing.
      if (GameEngine.display.getCurrent() != displayable) {
        GameEngine.display.setCurrent(displayable);
      }
    }

    if (currentDisplay == canvas) {
      GameEngine.resumeGame();
    }
  }

  public void pauseApp() {
    GameEngine.pauseGame(true);
  }

  public void run() {
    GameEngine.throttleMode++;
    // Exceptions are swallowed, so throttleMode is lowered again even when loading throws.
    try {
      Anchor.loadResources();
    } catch (Exception e) {
      // ignore
    }
    GameEngine.throttleMode--;
    GameEngine.threads[0] = null;
  }

  public void destroyApp(boolean unconditional) {}
}
