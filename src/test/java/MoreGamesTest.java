/*
 * Drives the More Games screens through the menu harness by pressing keys and reading the screen's
 * statics. toMoreGames passes the operator properties (Wap-Type, upsell on, upsell link) to
 * toMainMenu, checks the first row and opens the feature carousel (state 202). Tests then move
 * between the carousel and the list screen (state 203), whose listOffset picks categories (0) or
 * games (1), paint a page off screen, and check what choosing an entry does for each Wap-Type. The
 * last test checks that Wap-Type 0 gives no More Games row.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import javax.microedition.lcdui.Image;
import org.junit.Test;

/** More Games (states 200 and up), shown when the operator turns upsell on. */
public class MoreGamesTest extends MenuTestBase {
    /**
     * The Wap-Type 2 test expects this link, not the chosen entry's own link, as the only platform
     * request.
     */
    static final String UPSELL = "http://localhost:8080/upsell";

    /**
     * The properties must be in the map before toMainMenu runs, since it starts the game with
     * them; wapType decides how an entry is followed.
     */
    void toMoreGames(String wapType) throws Exception {
        Map<String, String> p = new HashMap<>();
        p.put(key("Wap-Type"), wapType);
        p.put(key("Upsell-Enabled"), "true");
        p.put(key("Upsell-URL"), UPSELL);
        toMainMenu(p);
        // Checking the first row before Fire makes sure Fire opens More Games and not some other
        // row.
        assertEquals(str(570360092), items().get(0)); // the blinking first row
        press(FIRE, 202);                              // loading bar, then the feature carousel
    }

    int cursor() throws Exception {
        return stat("MoreGamesScreen", "cursorIndex");
    }

    @Test
    public void movesBetweenFeaturesCategoriesAndGames() throws Exception {
        toMoreGames("1");
        press(RIGHT, () -> cursor() == 1);                                           // second feature
        press(RIGHT, () -> state() == 203 && stat("MoreGamesScreen", "listOffset") == 0); // categories
        press(RIGHT, () -> stat("MoreGamesScreen", "listOffset") == 1);                // games
        press(DOWN, () -> cursor() == 1);
        press(UP, () -> cursor() == 0);
        // With two visible rows, wrapping from row 0 to the last row (2) must scroll: scrollOffset
        // 2 - 2 + 1 = 1 shows rows 1 and 2.
        h.setStatic("MoreGamesScreen", "visibleCount", 2);                           // as on a shorter screen
        press(UP, () -> cursor() == 2);                                              // wraps
        assertEquals(1, stat("MoreGamesScreen", "scrollOffset"));                    // to the last rows
        // Right from the games list goes back to the carousel, and Left returns to the list still
        // on games (listOffset 1); Back leaves for state 18.
        press(RIGHT, 202);
        press(LEFT, () -> state() == 203 && stat("MoreGamesScreen", "listOffset") == 1);
        press(BACK, 18);
    }

    @Test
    public void categoryPageShowsItsEntries() throws Exception {
        toMoreGames("1");
        press(LEFT, 203);                                   // the game list
        press(LEFT, () -> stat("MoreGamesScreen", "listOffset") == 0);
        // The loop is stopped so the statics read below cannot change while paint runs.
        stopLoop();
        Image screen = Image.createImage(240, 320);
        h.call("MoreGamesScreen", "paint", screen.getGraphics());
        int[] rgb = new int[240 * 320];
        screen.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        int fill = stat("MoreGamesScreen", "fillColor"), highlight = 0;
        // getRGB puts alpha in the top byte, so only the low 24 bits are compared with fillColor;
        // more than 100 matching pixels are taken as the highlight.
        for (int p : rgb) if ((p & 0xFFFFFF) == fill) highlight++;
        assertTrue("the chosen category is highlighted", highlight > 100);
    }

    @Test
    public void choosingAnEntryShowsItsLink() throws Exception {
        toMoreGames("1");
        // With Wap-Type 1, Fire on the first feature opens the message state 37, whose text holds
        // that entry's link.
        press(FIRE, 37);
        assertTrue(text(), text().contains("http://localhost:8080/game1"));
        press(BACK, 202);
        press(LEFT, 203);                                   // the game list
        press(MidletHarness.SOFT_LEFT, 37);                 // the left soft key selects too
        assertTrue(text(), text().contains("http://localhost:8080/game3"));
        press(BACK, 203);
        press(MidletHarness.SOFT_LEFT, 37);                 // still labelled after the message
    }

    @Test
    public void choosingAnEntryWithWapType2AsksThenOpensTheLink() throws Exception {
        toMoreGames("2");
        // With Wap-Type 2, Fire opens the question state 32, and its first option returns to the
        // carousel.
        press(FIRE, 32);
        press(FIRE, 202);                                   // "No"
        press(FIRE, 32);
        // Plain h.press is used because the MIDlet is destroyed after "Yes" and has no next state
        // to wait for.
        h.press(DOWN);
        h.press(FIRE);                                      // "Yes"
        assertTrue(MidletHarness.waitFor(h::destroyed, 5000));
        assertEquals(Arrays.asList(UPSELL), MidletHarness.platformRequests);
    }

    @Test
    public void noMoreGamesRowWithWapType0() throws Exception {
        Map<String, String> p = new HashMap<>();
        p.put(key("Wap-Type"), "0");
        p.put(key("Upsell-Enabled"), "true");
        toMainMenu(p);
        // Upsell is on but Wap-Type is 0 and no link is set: the menu keeps seven rows, with no
        // More Games row.
        assertEquals(7, items().size());
    }
}
