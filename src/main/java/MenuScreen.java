import javax.microedition.lcdui.Graphics;

// Manages the game's menu flow: draws menu screens and processes confirm/back input.
public final class MenuScreen {
  private static int[] messageIds = new int[] {570360280, 570360086, 570360149, 570360226, 570360284, 570360106, 570360174};
  public static boolean active = false;
  private static int nextScreen;
  public static boolean closed;
  public static boolean busy;
  private static boolean[] pending;
  private static String text;
  private static String[] choices;

  public static void reset() {
    Career.destroyInstance();
    text = null;
    choices = null;
    closed = false;
    GameEngine.collectGarbage();
    MessageBox.clear();
  }

  public static void setScreen(int menuId) {
    busy = false;
    String title = null;
    switch (menuId) {
      case 100:
        Career.createInstance();
        pending = new boolean[2];
        choices = new String[] {ResourceLoader.loadString(570360098), ResourceLoader.loadString(570360197), ResourceLoader.loadString(570360192), ResourceLoader.loadString(570360266)};
        text = null;
        MessageBox.drawEnabled = true;
        GameEngine.initDrawPending = true;
        break;
      case 101:
        text = null;
        Anchor.stackTop = 0;
        MessageBox.drawEnabled = false;
        KeyHandler.updateLabels(8);
        break;
      case 102:
        text = choices[1];
      case 103:
        KeyHandler.updateLabels(1);
        StringBuffer stringBuffer = new StringBuffer();
        boolean success = (MessageBox.selectionMode = Career.queryResult()) == 1 || MessageBox.selectionMode == 2;
        if (success) {
          title = ResourceLoader.loadString(570360176);
          if (MessageBox.selectionMode == 2) {
            stringBuffer.append(ResourceLoader.loadString(570360135));
          } else {
            stringBuffer.append(ResourceLoader.loadString(570360271));
          }
          SoundPlayer.play(184549648, false);
        } else {
          title = ResourceLoader.loadString(570360252);
          stringBuffer.append(ResourceLoader.loadString(570360277));
          SoundPlayer.play(184549772, false);
        }
        stringBuffer.append('\n').append('\n');
        stringBuffer.append('\u000b').append(ResourceLoader.loadString(570360282)).append('\n');
        stringBuffer.append(ResourceLoader.loadString(MessageBox.itemCodes[RaceScene.difficulty][RaceScene.stageIndex << 1])).append('\n');
        stringBuffer.append('\n');
        if (success) {
          stringBuffer.append('\u000b').append(ResourceLoader.loadString(570360313)).append('\n');
          stringBuffer.append(ResourceLoader.loadString(MessageBox.itemCodes[RaceScene.difficulty][(RaceScene.stageIndex << 1) + 1])).append('\n');
          stringBuffer.append('\n');
        }
        text = stringBuffer.toString();
        if (Career.dirty == true) {
          if (success && (Career.allBonusesWon() || (RaceScene.difficulty == 2 && RaceScene.stageIndex == 3))) {
            nextScreen = 107;
          } else if (success && GameEngine.unusedFlag) {
            Anchor.pendingText = GameEngine.playExpText;
            nextScreen = 35;
          } else {
            nextScreen = 19;
          }
        } else {
          nextScreen = 18;
        }
        GameEngine.initDrawPending = true;
        break;
      case 104:
        KeyHandler.updateLabels(0);
        break;
      case 105:
        KeyHandler.updateLabels(3);
        break;
      case 106:
        Anchor.stackTop = 0;
        MessageBox.drawEnabled = false;
        MessageBox.loadingIndicator = null;
        KeyHandler.updateLabels(1);
        title = ResourceLoader.loadString(570360282);
        StringBuffer stringBuffer2 = new StringBuffer();
        stringBuffer2.append(ResourceLoader.loadString(570360282)).append('\n');
        stringBuffer2.append(ResourceLoader.loadString(MessageBox.itemCodes[RaceScene.difficulty][RaceScene.stageIndex << 1])).append('\n');
        stringBuffer2.append('\n');
        stringBuffer2.append(ResourceLoader.loadString(570360313)).append('\n');
        stringBuffer2.append(ResourceLoader.loadString(MessageBox.itemCodes[RaceScene.difficulty][(RaceScene.stageIndex << 1) + 1]));
        text = stringBuffer2.toString();
        break;
      case 107:
        MessageBox.drawEnabled = false;
        KeyHandler.updateLabels(0);
        EndingScreen.start();
        break;
    }
    if (text != null) {
      MessageBox.drawEnabled = true;
      MessageBox.setBounds(GameEngine.bufferWidth >>> 1, GameEngine.bufferHeight >>> 1, 0, 0, 432);
      if (menuId == 103) {
        MessageBox.setMenuState(-13);
      } else if (menuId == 106) {
        MessageBox.setMenuState(-14);
      }
      MessageBox.showMessage(text, title);
      if (menuId != 106) {
        KeyHandler.updateLabels(1);
        pending[0] = true;
      }
    }
  }

  public static int update(int deltaTime) {
    int result = 0;
    switch (Anchor.state) {
      case 100:
        MessageBox.showLoading(messageIds[Util.randomInt(messageIds.length)], ResourceLoader.loadString(570360239));
        return 104;
      case 107:
        if (EndingScreen.update(deltaTime)) {
          return 0;
        }
        return 18;
      default:
        if (pending[1]) {
          MessageBox.drawEnabled = false;
          pending[1] = false;
        }
        if (pending[0]) {
          boolean confirmed = KeyHandler.wasPressed(16) || KeyHandler.wasPressed(4194304);
          if (confirmed) {
            int next = nextScreen;
            if (next == 30 || next == 18 || next == 1 || next == 19) {
              closed = true;
              if (next == 18 || next == 19) {
                SoundPlayer.play(184549821, false);
              }
            }
            text = null;
            pending[0] = false;
            pending[1] = true;
          }
          return confirmed ? nextScreen : 0;
        }
        boolean backPressed = KeyHandler.wasPressed(2097152);
        boolean confirmPressed = KeyHandler.wasPressed(16777216);
        switch (Anchor.state) {
          case 101:
            if (backPressed || busy) {
              Anchor.pushState();
              result = 31;
            } else {
              result = Career.runRace(deltaTime);
            }
            return result;
          case 104:
            if (!backPressed) {
              GameEngine.setPaused(true);
              MessageBox.progress = Career.loadStep();
              GameEngine.setPaused(false);
              if (MessageBox.progress == 100) {
                MessageBox.showStartPrompt();
                KeyHandler.updateLabels(3);
                return 105;
              }
            }
            return 0;
          case 105:
            if (backPressed) {
              closed = true;
              Career.dirty = false;
              SoundPlayer.play(184549821, false);
              result = 18;
            } else if (confirmPressed) {
              if (RaceScene.freeSkateMode) {
                return 101;
              }
              return 106;
            }
            return result;
          case 106:
            if (backPressed == true) {
              Anchor.pushState();
              result = 31;
            } else if (confirmPressed == true) {
              return 101;
            }
            return result;
          default:
            return 0;
        }
    }
  }

  public static void paint(Graphics graphics) {
    if (Anchor.state == 107) {
      EndingScreen.render(graphics);
    } else if (Anchor.state == 101 || Anchor.state == 31 || Anchor.state == 103 || Anchor.state == 106) {
      Career.paintRace(graphics);
    }
  }

}
