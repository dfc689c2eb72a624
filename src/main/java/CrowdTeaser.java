import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Manages the crowd teaser: a ribbon banner that shows the current trick
 * prompt with a countdown, followed by the crowd's reaction.
 */
final class CrowdTeaser
{
  /*
   * Automation states.
   */
  private static int            state;

  private static int            elapsed                 = 0;

  /*
   * Trick-specific parameters...
   */
  /**
   * Activation/action set for the current trick.
   */
  private static ButtonSet      choices                 = new ButtonSet();

  /**
   * Number of tricks which have been attempted.
   */
  private static int            tricksAsked             = 0;

  /**
   * Whether a player action was received since the last update() while in trick
   * state.
   */
  private static boolean        answerPending           = false;

  /**
   * Whether the answer which was given was right or not.
   */
  private static boolean        answerCorrect;

  /*
   * Output parameters
   */
  private static String         currentText;

  private static Animation      ribbon;

  private static int            ribbonStep;

  private static int            ribbonHeight;

  private static Stats          owner                   = null;

  private static String[]       boos                    = null;

  private static String[]       cheers                  = null;

  private static int            index                   = 0;

  private static StringBuffer   textBuffer              = new StringBuffer();

  /**
   * Convenience function for loading a set of Strings from resources.
   *
   * @param resource resource ID for resource to load
   * @return String[] array of the strings narrower than
   *         GameEngine.bufferWidth; wider ones are skipped
   */
  private static String[] loadStrings(int resource)
  {
    final int[] ints = ResourceLoader.loadIntArray(resource);

    /*
     * Load exclamations.
     */
    Vector strVec = new Vector();
    for (int i = 0; i < ints.length; i++)
    {
      final String s = ResourceLoader.loadString(ints[i]);
      // A string at least as wide as the screen is left out, so the result may be shorter than the
      // id list.
      if (Anchor.font.stringWidth(s) < GameEngine.bufferWidth)
      {
        strVec.addElement(s);
      }
    }

    /*
     * This needs to be in an array to be fast.
     */
    String[] strArr = new String[strVec.size()];
    strVec.copyInto(strArr);

    return strArr;
  }

  /**
   * Initializes for the given player.
   */
  static void start(Stats s)
  {
    owner = s;

    ribbon = new Animation(14, 0);
    ribbon.playSequence(1, false);
    ribbon.computeBounds();
    ribbonStep = Animation.bounds[4];
    ribbonHeight = Animation.bounds[5];

    tricksAsked = 0;
    setState(LOCKED);

    boos = loadStrings(622002434);
    cheers = loadStrings(622002433);
    // Both lists need at least one entry, because the reaction states pick a random index from
    // them.
    if (boos.length == 0 || cheers.length == 0)
    {
      throw new RuntimeException("No suitable exclamations for crowdteaser");
    }
  }

  /**
   * Changes the current activity.
   *
   * @param newstate should be one of the class's defined states
   */
  private static void setState(int newstate)
  {
    state = newstate;
    elapsed = 0;

    switch (state)
    {
      case LOCKED:
      {
        // Clearing the choices means checkAnswer cannot match anything while locked.
        choices.first = null;
        choices.second = null;
        choices.third = null;
        choices.fourth = null;
        answerPending = false;
        break;
      }

      case TRICK:
      {
        System.out.println("tricksAsked = " + tricksAsked);

        // The first two tricks draw from 3 combos, the third from 4 single moves, and every later
        // one from 10.
        if (tricksAsked < 2)
        {
          /*
           * First two tricks.
           */
          switch (LookupTable.next(3))
          {
            case 0:
              choices.first = TextKey.ITEM_01;
              choices.second = TextKey.ITEM_02;
              choices.third = TextKey.ITEM_03;
              choices.fourth = TextKey.ITEM_04;
              currentText = ResourceLoader.loadString(570360308);
              break;
            case 1:
              choices.first = TextKey.ITEM_05;
              choices.second = TextKey.ITEM_07;
              // Only the first choice's text is shown, but either of the two buttons counts as
              // correct.
              currentText = choices.first.getText();
              break;
            case 2:
              choices.first = TextKey.ITEM_06;
              choices.second = TextKey.ITEM_08;
              currentText = choices.first.getText();
              break;
          }
        }
        else if (tricksAsked < 3)
        {
          /*
           * Third trick: one of four moves.
           */
          switch (FixedRandom.nextInt(4))
          {
            case 0:
              choices.first = TextKey.ITEM_18;
              break;
            case 1:
              choices.first = TextKey.ITEM_09;
              break;
            case 2:
              choices.first = TextKey.ITEM_10;
              break;
            case 3:
              choices.first = TextKey.ITEM_17;
              break;
          }
          // Every case sets choices.first, so getText has a value here.
          currentText = choices.first.getText();
        }
        else
        {
          /*
           * All subsequent times -- other tricks.
           */
          switch (LookupTable.next(10))
          {
            case 0:
              choices.first = TextKey.ITEM_11;
              break;
            case 1:
              choices.first = TextKey.ITEM_18;
              break;
            case 2:
              choices.first = TextKey.ITEM_09;
              break;
            case 3:
              choices.first = TextKey.ITEM_10;
              break;
            case 4:
              choices.first = TextKey.ITEM_12;
              break;
            case 5:
              choices.first = TextKey.ITEM_13;
              break;
            case 6:
              choices.first = TextKey.ITEM_14;
              break;
            case 7:
              choices.first = TextKey.ITEM_15;
              break;
            case 8:
              choices.first = TextKey.ITEM_17;
              break;
            case 9:
              choices.first = TextKey.ITEM_16;
              break;
          }
          currentText = choices.first.getText();
        }

        ++tricksAsked;
        break;
      }
      case BOO:
      {
        index = FixedRandom.nextInt(boos.length);
        // A timeout, with no correct answer, counts toward records[2].
        ++owner.records[2];
        if (!GameEngine.ingameSoundDisabled)
        {
          SoundPlayer.play(184549687, false);
        }
        break;
      }

      case CHEER:
      {
        index = FixedRandom.nextInt(cheers.length);
        // A correct answer moves to CHEER and counts toward counters[9].
        ++owner.counters[9];
        if (!GameEngine.ingameSoundDisabled)
        {
          SoundPlayer.play(184549796, false);
        }
        break;
      }
      default:
      {
        System.out.println("CrowdTeaser.setState(): bad state");
      }
    }
  }

  /**
   * Tests whether the proper move has been made.
   *
   * @param user gameplay button ID which was pressed
   * @return true if correct answer, false otherwise
   */
  static boolean checkAnswer(TextKey user)
  {
    if (user == choices.first || user == choices.second || user == choices.third || user == choices.fourth)
    {
      answerCorrect = true;
    }
    else
    {
      answerCorrect = false;
    }
    answerPending = true;
    return answerCorrect;
  }

  /**
   * Draws the current crowd message into a specified area.
   *
   * @param canvas Graphics context to draw into
   */
  static void draw(Graphics canvas)
  {
    textBuffer.setLength(0);
    switch (state)
    {
      case LOCKED:
      {
        // no text
        break;
      }

      case TRICK:
      {
        textBuffer.append(currentText).append(':').append(' ');
        // The countdown is shown in whole seconds; 24999 ms left shows 24.
        textBuffer.append((TRICK_TIME - elapsed) / 1000);
        break;
      }

      case BOO:
      {
        textBuffer.append(boos[index]);
        break;
      }

      case CHEER:
      {
        textBuffer.append(cheers[index]);
        break;
      }

      default:
      {
        System.out.println("CrowdTeaser.draw(): bad state");
      }
    }

    if (textBuffer.length() > 0)
    {
      /*
       * Draw multi-segment ribbon banner.
       */
      int width = TextLayout.measureText(textBuffer, Anchor.font);

      int xpos = (GameEngine.bufferWidth - width) / 2;
      // Body segments are drawn until they pass the text's right edge plus one step.
      int stop = ribbonStep + (GameEngine.bufferWidth + width) / 2;

      ribbon.playSequence(0, false);
      ribbon.setFrame(0);
      ribbon.paint(canvas, xpos, GameEngine.bufferHeight);

      ribbon.playSequence(1, false);
      do
      {
        ribbon.paint(canvas, xpos, GameEngine.bufferHeight);
        xpos += ribbonStep;
      } while (xpos < stop);

      // The loop advances one step beyond the last segment it drew, so the end cap moves back onto
      // that segment.
      xpos -= ribbonStep; // drew useless segment

      ribbon.playSequence(0, false);
      ribbon.setFrame(2);
      ribbon.paint(canvas, xpos, GameEngine.bufferHeight);

      TextLayout.drawText(textBuffer, canvas, Anchor.font, (GameEngine.bufferWidth / 2), GameEngine.bufferHeight - (ribbonHeight / 2),
                          3);
    }
  }

  /**
   * Advances the crowd teaser.
   *
   * @param time number of milliseconds elapsed since last tick() call (when
   *          game is not paused)
   */
  static void tick(int time)
  {
    elapsed += time;
    switch (state)
    {
      case LOCKED:
      {
        if (elapsed > LOCK_TIME)
        {
          setState(TRICK);
        }
        break;
      }

      case TRICK:
      {
        if (elapsed > TRICK_TIME)
        {
          setState(BOO);
        }
        else
        {
          // A wrong answer only clears the flag; the trick keeps running until it times out.
          if (answerPending)
          {
            answerPending = false;
            if (answerCorrect)
            {
              setState(CHEER);
              break;
            }
          }
        }
        break;
      }

      case BOO:
      {
        if (elapsed > REACTION_TIME)
        {
          setState(LOCKED);
        }
        break;
      }

      case CHEER:
      {
        if (elapsed > REACTION_TIME)
        {
          setState(LOCKED);
        }
        break;
      }

      default:
      {
        System.out.println("CrowdTeaser.tick(): bad state");
      }
    }
  }

  /* constants */
  /*
   * Teaser automation states.
   */
  private static final int      LOCKED                  = 0;

  private static final int      TRICK                   = 1;

  private static final int      BOO                     = 3;

  private static final int      CHEER                   = 2;

  /*
   * Time parameters, in ms.
   */
  /**
   * Amount of delay time before the next trick is displayed.
   *
   * @see setState
   * @see tick
   */
  private static final int      LOCK_TIME               = 3000;

  /**
   * Amount of time a trick is displayed before the crowd reacts.
   *
   * @see setState
   * @see tick
   */
  private static final int      TRICK_TIME              = 25000;

  /**
   * Amount of time a crowd reaction is displayed before returning to the
   * locked state.
   *
   * @see setState
   * @see tick
   */
  private static final int      REACTION_TIME           = 2500;
}
