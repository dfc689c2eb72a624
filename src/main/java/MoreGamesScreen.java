import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class MoreGamesScreen
{
  private static long                  fontKey;         // key used to create the font
  private static int                   totalEntries;    // total feature+category+game entries
  private static BitmapFont            font;
  private static String[]              labels;

  private static final int[]           bobFrames = { 0, 1, 2, 3, 3, 3, 2, 1, 0 };

  public static void onCommand(int cmd)
  {
    switch (cmd)
    {
      case S_INIT:
      GameEngine.initDrawPending = true;
      // Only the message box is set up here; the index itself is read by update() in the S_INIT
      // case.
      MessageBox.setBounds(GameEngine.halfWidth, GameEngine.halfHeight, (GameEngine.bufferWidth << 1) / 3, 10, 16);
      MessageBox.showProgressBar(ResourceLoader.loadString(570360239));
      break;

      case S_MAIN:
      MessageBox.drawEnabled = false;
      GameEngine.initDrawPending = true;
      // The content area is the buffer height minus the space KeyHandler.labelBarHeight reserves at
      // the bottom.
      contentHeight = GameEngine.bufferHeight - KeyHandler.labelBarHeight;
      KeyHandler.updateLabels(3);
      break;

      case S_CATEGORY:
      MessageBox.drawEnabled = false;
      GameEngine.initDrawPending = true;
      KeyHandler.updateLabels(3);
      // itemHeight comes from the first category image, which sits right after the features in
      // imageSprites.
      itemHeight = imageSprites[featureCount].getHeight();
      // Rows fill three fifths of the content height, each item taking itemHeight plus 5 pixels of
      // spacing; with a content height of 300 and 40-pixel items, 300 * 3 / 5 / 45 = 4 rows.
      visibleRows = (contentHeight * 3 / 5 / (itemHeight + 5));
      // Never more rows than the list has entries.
      visibleCount = Math.min((listOffset == 0 ? categoryCount : gameCount), visibleRows);
      break;
    }
  }

  /**
    Handles input and loading for the current sub-state. Returns the next state, or 0 to stay in the current one.
  */
  public static int update()
  {
    int nx = 0;

    boolean back, left, right, up, down, select;

    // The back key is polled again below, and that second result is the one that decides.
    back = KeyHandler.wasPressed(8388608);
    if (back) nx = 1;

    up = KeyHandler.wasPressed(256);
    down = KeyHandler.wasPressed(128);
    left = KeyHandler.wasPressed(64);
    right = KeyHandler.wasPressed(32);

    back = KeyHandler.wasPressed(8388608);
    select = KeyHandler.wasPressed(16777216);

    /* deal with keys unique to this screen */
    if (back)
    {
      /* these are only needed when this screen is running */
      entryIds = null;
      imageSprites = null;
      headSprites = null;
      labels = null;
      font = null;
      GameEngine.collectGarbage();
      return 1;
    }

    String url = null;
    int k;

    switch (Anchor.state)
    {
      /* LOADING: read the index */
      case S_INIT:
      {
        /* Read index data */
        DataInputStream is;
        is = ResourceLoader.openStream(537199038);
        // Any read failure is swallowed; the arrays stay as they were and the font is still built
        // from whatever fontKey holds.
        try
        {
          fontKey = is.readLong();

          /* provide menu info */
          featureCount = is.readUnsignedByte();
          categoryCount = is.readUnsignedByte();
          gameCount = is.readUnsignedByte();
          // Each count is an unsigned byte, so totalEntries is at most 765.
          totalEntries = featureCount + categoryCount + gameCount;

          fillColor = is.readInt();
          borderColor = is.readInt();

          /* id array: head sprites, then one image per entry, then two strings per entry (label, link) */
          entryIds = ByteUtil.readInts(is, MoreGamesScreen.headCount + 3 * totalEntries);
          headSprites = new SpriteImage[MoreGamesScreen.headCount];
          imageSprites = new SpriteImage[totalEntries];
          labels = new String[totalEntries * 2];
          is.close();
        }
        catch (Exception e)
        {
        }

        font = new BitmapFont(fontKey);
        cursorIndex = 0;
        nx = S_HEADLOAD;
        break;
      }

      /* LOADING: load head sprites, entry images and entry strings, two per call */
      case S_HEADLOAD:
      {
        // At most two resources load per call, so the progress bar can repaint between them.
        k = 0;
        do
        {
          /* get currently active resource ID from the table */
          int id = entryIds[cursorIndex];

          // n is the entry image index; it is negative while head sprites are still loading.
          int n = cursorIndex - MoreGamesScreen.headCount;
          int m;
          // m is the label index; it only becomes non-negative once all heads and entry images are
          // done.
          if ((m = cursorIndex - totalEntries - MoreGamesScreen.headCount) >= 0)
          {
            /* load string from resources */
            labels[m] = ResourceLoader.loadString(id);
          }
          else
          {
            /* load sprite from resources */
            byte[] data = ResourceLoader.loadResource(id);
            SpriteImage sp = new SpriteImage(data);
            if (n >= 0)
            {
              imageSprites[n] = sp;
            }
            else
            {
              headSprites[cursorIndex] = sp;
              if (cursorIndex == headPanel)
              {
                // The panel sprite loads three extra frame sets and the backdrop one; paint()
                // draws regions from them.
                sp.loadFromBytes(data, 5);
                sp.loadFromBytes(data, 3);
                sp.loadFromBytes(data, 6);
              }
              else if (cursorIndex == headBackdrop)
              {
                sp.loadFromBytes(data, 3);
              }
            }
          }

          /* display progress while loading */
          MessageBox.progress = (++cursorIndex * 100 / (MoreGamesScreen.headCount + totalEntries * 3));
        } while (++k < 2 && cursorIndex < MoreGamesScreen.headCount + totalEntries * 3);

        /* wrap up or do another cycle */
        if (cursorIndex == MoreGamesScreen.headCount + (totalEntries * 3))
        {
          cursorIndex = 0; // ready for next stage
          nx = MoreGamesScreen.S_MAIN;
        }
        break;
      } // case S_HEADLOAD

      /* show features */
      /* left/right rotate through features; select follows the entry's link */
      case S_MAIN:
      {
        if (left)
        {
          // Moving left from the first feature opens the game list; moving right past the last
          // feature opens the category list.
          if (cursorIndex == 0)
          {
            scrollOffset = 0;
            listOffset = categoryCount;
            nx = S_CATEGORY;
          }
          else
          {
            cursorIndex--;
          }
        }
        else if (right)
        {
          cursorIndex++;
          if (cursorIndex == featureCount)
          {
            scrollOffset = 0;
            cursorIndex = 0;
            listOffset = 0;
            nx = S_CATEGORY;
          }
        }
        else if (select)
        {
          // Labels are stored in pairs, the text at even indices and the link at the odd one after
          // it.
          url = labels[cursorIndex * 2 + 1];
        }
        break;
      } // case  S_MAIN

      /* show categories / games */
      case S_CATEGORY:
      {
        int count = (listOffset == 0 ? categoryCount : gameCount);

        if (left)
        {
          cursorIndex = 0;
          scrollOffset = 0;
          // From the game list this goes back to categories (offset 0); from the categories it
          // drops below zero and returns to the last feature.
          listOffset -= categoryCount;
          if (listOffset < 0)
          {
            cursorIndex = featureCount - 1;
            nx = S_MAIN;
          }
          else
          {
            // Returning the current state re-runs onCommand, which recomputes visibleCount for the
            // new list.
            nx = Anchor.state;
          }
        }
        else if (right)
        {
          cursorIndex = 0;
          scrollOffset = 0;
          if (listOffset == 0)
          {
            listOffset += categoryCount;
            nx = Anchor.state;
          }
          else
          {
            nx = S_MAIN;
          }
        }
        else if (up)
        {
          if (cursorIndex == 0)
          {
            /* rotate to last in list */
            cursorIndex = count;
            // The last visible rows of the active list, with the last entry at the bottom.
            scrollOffset = count - visibleCount;
          }

          cursorIndex--;
          // The scroll follows the cursor upward so the highlight stays visible.
          if (cursorIndex < scrollOffset)
          {
            scrollOffset = cursorIndex;
          }
        }
        else if (down)
        {
          cursorIndex++;
          if (cursorIndex == count)
          {
            scrollOffset = 0;
            cursorIndex = 0;
          }
          else
          {
            // Moving past the last visible row scrolls the list by one.
            if (cursorIndex >= scrollOffset + visibleCount)
            {
              scrollOffset++;
            }
          }

        }
        else if (select)
        {
          /* offset applied at array lookup */
          url = labels[(2 * (featureCount + listOffset + cursorIndex)) + 1];
        }

        break;
      } //

    } // switch

    if (url != null)
    {
      // For wap type "2" the upsell link replaces the entry's own link.
      if ("2".equals(GameEngine.wapType))
      {
        Anchor.linkUrl = GameEngine.upsellUrl;
        Anchor.textSlots[0] = ResourceLoader.loadString(570360278);
        Anchor.returnState = 38;
        nx = 32;
      }
      else
      {
        Anchor.linkUrl = url;
        nx = S_EXTERNAL;
      }
      Anchor.pushState();
    }

    return nx;
  } // update()

  /**
    Draws the screen once loading is done.
  */
  public static void paint(Graphics g)
  {
    // Nothing is drawn until loading has finished, since the sprite arrays are still filling up.
    if (Anchor.state > S_HEADLOAD)
    {

      SpriteImage sp = headSprites[headBackdrop];
      final int tilewidth = sp.getWidth();

      g.setColor(7, 21, 30);
      /* clear screen */
      g.fillRect(0, 0, GameEngine.bufferWidth, GameEngine.bufferHeight);

      /* tile the backdrop across the top and below the content area */
      for (int xpos = 0; xpos < GameEngine.bufferWidth; xpos += tilewidth)
      {
        sp.drawRegionAt(g, xpos, 0, 20, 0);
        // On buffers taller than 320 the lower strip sits at the bottom of the content area;
        // otherwise it is drawn at a fixed y of 160.
        if (GameEngine.bufferHeight > 320)
        {
          sp.drawRegionAt(g, xpos, contentHeight, 36, 3);
        }
        else
        {
          sp.drawRegionAt(g, xpos, 160, 20, 3);
        }
      }

      /* Make with the bobbing arrow animations. */
      sp = headSprites[headPanel];
      // animFrame advances once per paint, and the bob walks 0..3..0 over 9 frames.
      if (++animFrame == bobFrames.length)
      {
        animFrame = 0;
      }
      final int bob = bobFrames[animFrame];
      sp.drawRegionAt(g, 5 + bob, contentHeight / 2, 6, 3);
      sp.drawRegionAt(g, GameEngine.bufferWidth - 5 - bob, contentHeight / 2, 10, 0);
      headSprites[headArrow].drawAt(g, 6, 8);

      /* render paint methods */
      int h;
      String[] strArr;
      switch (Anchor.state)
      {
        case S_MAIN:
        {
          /* show current feature */
          h = imageSprites[cursorIndex].getHeight();
          imageSprites[cursorIndex].drawAtFrame(g, GameEngine.halfWidth, contentHeight / 2, 3);
          strArr = ConfigParser.split(labels[cursorIndex * 2], 124);
          /* calculate string positions */
          int position1 = (contentHeight * 2 + h) / 3;
          int position2 = (contentHeight * 5 + h) / 6;
          if (GameEngine.bufferHeight < 280)
          {
            position1 = (contentHeight * 2 + h) / 3 - 3;
          }

          font.drawString(g, strArr[0], GameEngine.halfWidth, position1, 3);
          font.drawString(g, strArr[1], GameEngine.halfWidth, position2, 3);

          // The overlay shows for the first 6 of 9 animation frames, which makes it blink.
          if (animFrame < (bobFrames.length << 1) / 3)
          {
            headSprites[0].drawAtFrame(g, GameEngine.halfWidth, contentHeight / 2, 3);
          }

          break;
        }

        case S_CATEGORY:
        {
          /* show categories list and/or game list */
          if (listOffset == 0)
          {
            String title = "...";
            switch (ResourceLoader.currentLevel)
            {
              case 0:
              title = "More Example games";
              break;
              case 1:
              title = "Más juegos Example";
              break;
              case 2:
              title = "Mais jogos Example";
              break;
            }
            font.drawString(g, title, GameEngine.halfWidth, contentHeight / 5, 33);
          }
          else
          {
            // sp still points at the panel sprite here; these two regions are the bobbing up and
            // down arrows.
            sp.drawRegionAt(g, GameEngine.halfWidth, contentHeight / 5 + bob, 33, 6);
            sp.drawRegionAt(g, GameEngine.halfWidth, (contentHeight << 2) / 5 - bob, 17, 5);
          }
          // When fewer rows are used than fit, the list is centred by half of the leftover row
          // height.
          final int listTopY = (visibleRows - visibleCount) * (itemHeight + 5) / 2;
          for (int listIndex = 0; listIndex < visibleCount; listIndex++)
          {
            final int adjIndex = scrollOffset + listIndex;
            final int yOffset = listTopY + contentHeight / 4 + (itemHeight + 5) * listIndex;
            // The text is centred vertically within the item's height.
            int textYOffset = yOffset + (itemHeight - font.getLineHeight()) / 2;
            int xOffset = GameEngine.bufferWidth / 4;

            if (GameEngine.bufferHeight < 280)
            {
              xOffset = GameEngine.bufferWidth / 5;
            }
            if (GameEngine.bufferHeight < 280 && GameEngine.bufferWidth > 300)
            {
              xOffset = GameEngine.bufferWidth / 3;
            }

            int xOffset2 = xOffset;
            int resourceIndex;

            /* highlight current selection */
            if (adjIndex == cursorIndex)
            {
              h = 0;

              /* labels longer than 20 characters take two lines */
              if (labels[2 * (featureCount + listOffset + cursorIndex)].length() > 20)
              {
                h = font.getLineHeight();
              }

              int width = GameEngine.halfWidth + 39;
              if (GameEngine.bufferHeight < 280 && GameEngine.bufferWidth > 300)
              {
                width = GameEngine.halfWidth - 10;
              }

              g.setColor(fillColor);
              // A label longer than 20 characters gets a box two lines high.
              g.fillRect(xOffset2 - 10, textYOffset, width, font.getLineHeight() + h);
              g.setColor(borderColor);
              g.drawRect(xOffset2 - 10, textYOffset, width, font.getLineHeight() + h);
            }


            resourceIndex = featureCount + listOffset + adjIndex;
            sp = imageSprites[resourceIndex];

            sp.drawAtFrame(g, xOffset2, yOffset + ((itemHeight - sp.getHeight()) / 2), 17);

            /* Labels longer than 20 characters are split at '|'. */
            if (labels[2 * (featureCount + listOffset + adjIndex)].length() > 20)
            {
              // A long label must contain a '|' that splits it into two lines, or strArr[1] will
              // not exist.
              strArr = ConfigParser.split(labels[2 * (featureCount + listOffset + adjIndex)], 124);
              font.drawString(g, strArr[0], xOffset + sp.getWidth(), textYOffset);
              font.drawString(g, strArr[1], xOffset + sp.getWidth(), textYOffset + font.getLineHeight());
            }
            else
            {
              font.drawString(g, labels[2 * (featureCount + listOffset + adjIndex)], xOffset + sp.getWidth(), textYOffset);
            }

          } // for

          break;
        }
      }
    } // if

    /* needs to yield */
    try
    {
      Thread.sleep(0);
    }
    catch (Exception e)
    {
    }
  }

  // private state information
  private static int           contentHeight;
  private static int           itemHeight;

  private static int           gameCount; // number of game entries
  private static int           categoryCount; // number of category entries
  private static int           featureCount; // number of feature entries

  private static int           fillColor, borderColor; // color of highlight region, color of outline.
  private static int[]         entryIds; // resource ids read from the index
  private static SpriteImage[] headSprites;
  private static SpriteImage[] imageSprites;

  private static int           animFrame;
  private static int           cursorIndex; // highlight cursor
  private static int           listOffset; // 0 for the category list, categoryCount for the game list

  private static int           visibleRows, visibleCount, scrollOffset;

  static private int headPanel = 2;
  static private int headBackdrop = 3;
  static private int headArrow = 1;
  static private int headCount = 4;

  /**
   * Sub-state used while reading the index.
   */
  static private final int S_INIT = 200;

  /**
   * Sub-state used while loading all.
   */
  static private final int S_HEADLOAD = 201;

  /**
   * Sub-state used while showing the category page.
   */
  static private final int S_CATEGORY = 203;

  /**
   * Sub-state used while showing the main page.
   */
  static private final int S_MAIN = 202;

  /**
   * State returned when an entry's link is selected.
   */
  static private final int S_EXTERNAL = 37;
}
