/*
 * Full-screen canvas that hands each system event to the static GameEngine and KeyHandler. Key
 * presses, releases and soft-key commands go to KeyHandler. Painting, size changes and the thread
 * body go to GameEngine. Pointer input is ignored, and visibility changes pause or resume the
 * game.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {

  public GameCanvas() {
    super.setFullScreenMode(true);
  }

  @Override
  public final void hideNotify() {
    // The ignoreNotify check lets the engine hide or show the canvas without pausing or resuming
    // the game.
    if (!GameEngine.ignoreNotify) {
      GameEngine.pauseGame(true);
    }
  }

  @Override
  public final void showNotify() {
    if (!GameEngine.ignoreNotify) {
      GameEngine.resumeGame();
    }
  }

  @Override
  public final void keyPressed(int keyCode) {
    KeyHandler.handleKey(keyCode, true);
  }

  @Override
  public final void keyReleased(int keyCode) {
    KeyHandler.handleKey(keyCode, false);
  }

  @Override public final void pointerDragged(int x, int y) {}

  @Override public final void pointerPressed(int x, int y) {}

  @Override public final void pointerReleased(int x, int y) {}

  @Override
  public final void run() {
    GameEngine.runGameLoop();
  }

  @Override
  public final void paint(Graphics graphics) {
    GameEngine.paint(graphics);
  }

  @Override
  public final void commandAction(Command command, Displayable displayable) {
    KeyHandler.handleCommand(command);
  }

  @Override
  public final void sizeChanged(int newWidth, int newHeight) {
    GameEngine.setScreenSize(newWidth, newHeight);
  }

}
