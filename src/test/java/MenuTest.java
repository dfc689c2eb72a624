/*
 * Drives each menu screen by key presses, as a player would, and checks state numbers and
 * MessageBox fields after each key. Keys take effect on the game's own threads, so every press is
 * followed by a wait on a state or a condition, not by an immediate check. Most tests begin at the
 * main menu via toMainMenu. props builds the app properties; a short key ending is resolved to the
 * game's full key with key(), and a key that starts with "MIDlet" is passed unchanged.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

/** The menu screens, each driven by keys as a player uses it. */
public class MenuTest extends MenuTestBase {
    Map<String, String> props(String... kv) throws Exception {
        Map<String, String> p = new HashMap<>();
        // Arguments come as key, value pairs; an odd count throws when kv[i + 1] is read.
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i].startsWith("MIDlet") ? kv[i] : key(kv[i]), kv[i + 1]);
        return p;
    }

    @Test
    public void languageChooserContinuesStartUp() throws Exception {
        // The "multi" locale makes start-up show the language chooser (state 4) before the sound
        // question.
        start(props("Locale", "multi"));
        waitState(4, 10000);
        assertEquals(Arrays.asList("English"), items()); // the languages of the index table
        h.press(BACK);                                    // nothing to go back to
        assertEquals(4, state());
        press(FIRE, 32);                                  // on to the sound question
        // Choosing a language leaves the resource loader on level 0.
        assertEquals(0, stat("ResourceLoader", "currentLevel"));
    }

    @Test
    public void mainMenuOpensEachScreenAndQuits() throws Exception {
        toMainMenu();
        assertEquals(7, items().size()); // no More Games row without the upsell properties
        // Rows 0 to 5 open career, free skate, records, options, help and about; row 6 is Exit.
        int[] screens = {19, 20, 22, 25, 27, 28};
        for (int i = 0; i < screens.length; i++) {
            press(FIRE, screens[i]);
            press(BACK, 18);
            assertEquals(i, stat("MessageBox", "focusIndex")); // back on the same row
            // A final copy is needed because the loop index cannot be captured by the lambda.
            final int next = i + 1;
            press(DOWN, () -> stat("MessageBox", "focusIndex") == next);
        }
        press(FIRE, 32);      // Exit asks first
        press(FIRE, 18);      // "No"
        press(BACK, 32);      // Back asks too
        h.press(DOWN);
        h.press(FIRE);        // "Yes"
        assertTrue(MidletHarness.waitFor(h::destroyed, 5000));
    }

    @Test
    public void careerListShowsToursAndStartsAStage() throws Exception {
        toMainMenu();
        press(FIRE, 19);
        // The career list shows the four stages of one tour.
        assertEquals(4, items().size());
        String locked = str(LOCKED);
        press(RIGHT, () -> stat("MessageBox", "cursorRow") == 1 && text().equals(locked)); // tour 2 locked
        press(RIGHT, () -> stat("MessageBox", "cursorRow") == 2);
        // RIGHT steps through tours 0, 1 and 2, then wraps back to tour 0.
        press(RIGHT, () -> stat("MessageBox", "cursorRow") == 0 && !text().equals(locked));
        // UP from stage 0 wraps to stage 3, which is still locked.
        press(UP, () -> stat("MessageBox", "focusIndex") == 3 && text().equals(locked));
        h.press(FIRE);                                    // a locked stage does not start
        assertEquals(19, state());
        press(UP, () -> stat("MessageBox", "focusIndex") == 2);
        press(UP, () -> stat("MessageBox", "focusIndex") == 1 && !text().equals(locked));
        // Any state of 100 or more counts as the loading screen.
        press(FIRE, () -> state() >= 100);                // the loading screen
        assertEquals(1, h.getStatic("RaceScene", "stageIndex"));
    }

    @Test
    public void freeSkateListStartsAnOpenVenue() throws Exception {
        toMainMenu();
        h.press(DOWN);
        press(FIRE, 20);
        assertEquals(3, items().size());
        String locked = str(LOCKED);
        // DOWN moves on until a locked venue is focused.
        press(DOWN, () -> text().equals(locked));
        h.press(FIRE);
        assertEquals(20, state());
        // UP returns to the open venue above it.
        h.press(UP);
        press(FIRE, () -> state() >= 100);
        assertEquals(true, h.getStatic("RaceScene", "freeSkateMode"));
    }

    @Test
    public void recordsPageReadsTheRecordStores() throws Exception {
        start(props());
        waitState(32, 10000);
        // a few played stages and a saved best (minutes of play)
        h.call("Career", "setEntry", 0, 0, (byte) 2);
        h.call("Career", "setEntry", 0, 1, (byte) 1);
        h.call("Career", "setEntry", 0, 2, (byte) 1);
        h.call("Career", "saveStats", 1500, 7, 8300);
        // restart keeps the record store but gives fresh statics, so the page can only show what
        // was saved.
        h.restart();
        waitState(32, 10000);
        h.press(FIRE);
        pressUntil(FIRE, 18, 15000);
        h.press(DOWN);
        h.press(DOWN);
        // Two DOWN presses reach row 2, the records page (state 22).
        press(FIRE, 22);
        String[] lines = text().split("\n");
        // Worked: three stages played of 3 tours x 4 stages = 12, one with bonus (entry 2), 7
        // stunts, best score 1500, and 8300 shown as 8.3.
        assertEquals("3 of 12 1 of 12 7 1500 8.3", String.join(" ", lines[1], lines[3], lines[5], lines[7], lines[9])
                .replace("\f", ""));
    }

    @Test
    public void optionsToggleSoundAndResetProgress() throws Exception {
        toMainMenu();                                              // answered "No" to sound
        h.call("Career", "setEntry", 0, 3, (byte) 1);     // tour 1 done: tour 2 open
        for (int i = 0; i < 3; i++) h.press(DOWN);
        press(FIRE, 25);
        String on = str(570360225), locked = str(LOCKED);
        assertTrue(((String) items().get(0)).endsWith(str(570360260)));  // "Off"
        // FIRE on row 0 toggles sound on, since toMainMenu answered No.
        press(FIRE, () -> ((String) items().get(0)).endsWith(on));
        assertEquals(true, h.getStatic("SoundPlayer", "sfxEnabled"));
        h.press(DOWN);
        // Row 1 is the reset, which asks first (state 32).
        press(FIRE, 32);
        press(FIRE, 25);                                           // "No" keeps the progress
        assertEquals((byte) 3, h.call("Career", "getEntry", 1, 0));
        press(FIRE, 32);
        h.press(DOWN);
        press(FIRE, 25);                                           // "Yes"
        assertEquals(false, h.call("RecordStorage", "exists", 1));
        press(BACK, 18);
        // Back at the main menu, three UP presses return to row 0, the career list.
        for (int i = 0; i < 3; i++) h.press(UP);
        press(FIRE, 19);
        // After the reset, tour 2 is locked again.
        press(RIGHT, () -> stat("MessageBox", "cursorRow") == 1 && text().equals(locked));
    }

    @Test
    public void helpPagesTurnAndScroll() throws Exception {
        toMainMenu();
        for (int i = 0; i < 4; i++) h.press(DOWN);
        press(FIRE, 27);
        String tricks = str(570360163);
        press(RIGHT, () -> stat("MessageBox", "cursorRow") == 1 && text().equals(tricks));
        press(DOWN, () -> stat("MessageBox", "focusIndex") == 1); // first line scrolled away
        press(UP, () -> stat("MessageBox", "focusIndex") == 0);
        press(LEFT, () -> stat("MessageBox", "cursorRow") == 0);
        // LEFT from page 0 landing on page 2 shows the help has three pages.
        press(LEFT, () -> stat("MessageBox", "cursorRow") == 2); // wraps to the last page
    }

    @Test
    public void aboutShowsVersionAndCheatUnlocksStages() throws Exception {
        toMainMenu(props("Cheats-Enable", "true", "MIDlet-Version", "2.5.1"));
        for (int i = 0; i < 5; i++) h.press(DOWN);
        press(FIRE, 28);
        assertTrue(text(), text().contains("2.5.1"));
        // Each char is sent as its key code, so '0' is code 48.
        for (char c : "001".toCharArray()) h.press(c);
        // A wrong key in the code leaves the cheat inactive.
        assertEquals(false, h.getStatic("MenuScreen", "active")); // a wrong key starts over
        for (char c : "000".toCharArray()) h.press(c);
        assertEquals(true, h.getStatic("MenuScreen", "active"));
        for (int tour = 0; tour < 3; tour++)
            for (int stage = 0; stage < 4; stage++)
                assertNotEquals((byte) 0, h.call("Career", "getEntry", tour, stage));
    }

    @Test
    public void interruptionsPauseUntilZero() throws Exception {
        toMainMenu();
        // A pause then resume leaves the game waiting for key 0.
        h.pause();
        h.resume();
        assertEquals(true, h.getStatic("GameEngine", "demoEnded")); // "Press 0 to proceed"
        h.press(DOWN);                                               // ignored
        press('0', () -> !(Boolean) h.getStatic("GameEngine", "demoEnded"));
        // DOWN was ignored while waiting, so focus is still on row 0.
        assertEquals(0, stat("MessageBox", "focusIndex"));
        press(DOWN, () -> stat("MessageBox", "focusIndex") == 1);
        // hideNotify followed by showNotify alone also ends in the wait for 0.
        h.hideNotify();
        h.showNotify();
        assertEquals(true, h.getStatic("GameEngine", "demoEnded"));
        press('0', () -> !(Boolean) h.getStatic("GameEngine", "demoEnded"));
        // A landscape size puts the game into the same wait until it is turned back.
        turn(320, 240);                                              // "turn the device"
        assertTrue(MidletHarness.waitFor(() -> (Boolean) h.getStatic("GameEngine", "demoEnded"), 5000));
        turn(240, 320);
        press('0', () -> !(Boolean) h.getStatic("GameEngine", "demoEnded"));
        press(DOWN, () -> stat("MessageBox", "focusIndex") == 2);
    }

    /**
     * Runs sizeChanged on the event thread through sync, so it is serialized with key events;
     * checked exceptions are wrapped because a Runnable cannot throw them.
     */
    void turn(int w, int hgt) throws Exception {
        h.sync(() -> {
            try { h.callOn(h.canvas(), "sizeChanged", w, hgt); } catch (Exception e) { throw new RuntimeException(e); }
        });
        // The game must take landscape exactly when the width is larger than the height.
        assertEquals(w > hgt, h.getStatic("GameEngine", "isLandscape"));
    }
}
