/*
 * Checks the rules the menu screens rest on by calling the game's own static methods through the
 * harness, mostly after stopLoop so no game code runs beside the calls. Each test starts a fresh
 * MIDlet and waits for the sound question (state 32) or the main menu. It then sets up Career
 * progress, RecordStorage records, MessageBox lists, text layout, the checksum or the state stack,
 * and reads the outcome back from return values and static fields.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.Adler32;
import org.junit.Test;

/** The rules the menu screens rest on, called on the game's own methods with the game loop stopped. */
public class MenuRulesTest extends MenuTestBase {
    @Test
    public void progressTableUnlocksSavesAndResets() throws Exception {
        start(new HashMap<String, String>());
        waitState(32, 10000);
        stopLoop();
        assertEquals("3 3 0", entry(0, 0) + " " + entry(0, 1) + " " + entry(0, 2)); // first two open
        h.call("Career", "setEntry", 0, 1, (byte) 2);  // goal and bonus
        h.call("Career", "setEntry", 0, 1, (byte) 1);  // a later goal-only run keeps 2
        h.call("Career", "setEntry", 0, 3, (byte) 1);  // last stage opens the next tour
        h.call("Career", "loadProgress");              // read back from the record store
        // Stage 1 stays 2 although 1 was written later, stage 2 opened when stage 1 was done, and
        // tour 1 opened at stage 0 only.
        assertEquals("2 3 3 0", entry(0, 1) + " " + entry(0, 2) + " " + entry(1, 0) + " " + entry(1, 1));
        h.call("Career", "resetProgress");
        // A reset returns to the starting table, where only the first two stages of tour 0 are
        // open.
        assertEquals("3 0 0", entry(0, 1) + " " + entry(0, 2) + " " + entry(1, 0));
        // The reset also removes progress record 1 from the store.
        assertEquals(false, h.call("RecordStorage", "exists", 1));
        h.call("RecordStorage", "write", 1, 1, new byte[] {2, 1}); // a short record
        h.call("Career", "loadProgress");
        assertEquals(false, h.call("RecordStorage", "exists", 1)); // is dropped
        assertEquals(2, entry(0, 0));
    }

    @Test
    public void recordStoreReadsWritesAndKeepsBests() throws Exception {
        start(new HashMap<String, String>());
        waitState(32, 10000);
        stopLoop();
        // A record that was never written reads as null, not as an empty array.
        assertNull(h.call("RecordStorage", "read", 5, 1));
        assertEquals(true, h.call("RecordStorage", "write", 5, 1, new byte[] {1, 2, 3}));
        // The second write replaces the old three bytes instead of adding to them, as the read
        // below shows.
        assertEquals(true, h.call("RecordStorage", "write", 5, 1, new byte[] {9}));
        assertArrayEquals(new byte[] {9}, (byte[]) h.call("RecordStorage", "read", 5, 1));
        h.call("RecordStorage", "delete", 5);
        assertEquals(false, h.call("RecordStorage", "exists", 5));
        int[] best = {-1, -1, -1};
        // The array is filled with -1 first, so the zeros checked next prove that readStats wrote
        // every slot.
        h.call("Career", "readStats", best);
        assertArrayEquals(new int[3], best);                          // nothing saved yet
        h.call("Career", "saveStats", 1500, 5, 3000);
        h.call("Career", "saveStats", 900, 2, 4200);
        h.call("Career", "readStats", best);
        // Worked: score max(1500, 900) = 1500, stunts summed 5 + 2 = 7, balance max(3000, 4200) =
        // 4200.
        assertArrayEquals(new int[] {1500, 7, 4200}, best);           // best score, stunt total, best balance
    }

    @Test
    public void menuMasksPickRows() throws Exception {
        toMainMenu();
        stopLoop();
        int mask = (Integer) h.call("Bits", "encode", new boolean[] {false, true, false, true});
        // Only rows whose bit is set in the mask are shown, and itemIndexes maps each shown row
        // back to its index in the full list.
        h.call("MessageBox", "showFilteredList", -2, new String[] {"a", "b", "c", "d"}, mask, null, null);
        assertEquals(Arrays.asList("b", "d"), items());
        assertArrayEquals(new int[] {1, 3}, (int[]) h.getStatic("MessageBox", "itemIndexes"));
        // The filtered list has two rows, so focus 2 is past the end.
        h.call("MessageBox", "setFocus", 2);                           // past the end wraps
        assertEquals(0, stat("MessageBox", "focusIndex"));
        // For a count n the int form sets the n low bits: 6 gives 2^6 - 1 = 63.
        assertEquals(63, h.call("Bits", "encode", 6));                 // every row of the pause menu
        // For 32 every bit of the int is set, which reads as -1.
        assertEquals(-1, h.call("Bits", "encode", 32));
    }

    @Test
    public void appPropertiesTranslateKeysAndTimeSoundPauses() throws Exception {
        Map<String, String> p = new HashMap<>();
        p.put(key("Key-Trans"), "49 53");                   // 1 stands for 5
        p.put(key("Idle-Threshold"), "5000");
        start(p);
        waitState(32, 10000);
        h.press(49);                                          // "No" to sound
        // Key 49 only answers the question because the Key-Trans pairs map it to 53.
        assertTrue(MidletHarness.waitFor(() -> state() != 32, 5000));
        stopLoop();
        h.call("SoundPlayer", "stop");                        // with nothing playing
        // Stopping the player when nothing plays must leave pauseStartTime at zero.
        assertEquals(0L, h.getStatic("GameEngine", "pauseStartTime"));
    }

    /**
     * The timeout fails the test instead of hanging if wrapping never finishes.
     */
    @Test(timeout = 60000)
    public void textWrapsWithinTheWidth() throws Exception {
        start(new HashMap<String, String>());
        waitState(32, 10000);
        stopLoop();
        Object font = h.getStatic("Anchor", "font");
        String[] lines = (String[]) h.call("TextLayout", "wrapText", "ab", font, 1);
        assertEquals("[a, b]", Arrays.toString(lines));       // a glyph wider than the line
        // One pixel wider than "aaa bb" fits "aaa " but not all of "aaa bbb", so the text must
        // break after "aaa".
        int w = (Integer) h.callOn(font, "stringWidth", "aaa bb") + 1;
        char[][] wrapped = (char[][]) h.callOn(font, "wrapText", "aaa bbb", w);
        // Row 3 of the result is expected to start with the pixel width of the first line, "aaa".
        assertEquals(h.callOn(font, "stringWidth", "aaa"), (int) wrapped[3][0]);
    }

    @Test
    public void checksumHoldsOnLongRuns() throws Exception {
        start(new HashMap<String, String>());
        waitState(32, 10000);
        byte[] data = new byte[20000];
        // A long run of 0xFF bytes pushes both Adler-32 sums as high as they go between
        // reductions.
        Arrays.fill(data, (byte) 0xFF);
        Adler32 a = new Adler32();
        a.update(data);
        // The JDK returns a long, so it is cast to int to match the game's result.
        assertEquals((int) a.getValue(), h.call("Util", "adler32", data, 0, data.length));
    }

    @Test
    public void stateStackKeepsScreenAndCursor() throws Exception {
        toMainMenu();
        h.press(DOWN);
        press(DOWN, () -> stat("MessageBox", "focusIndex") == 2);
        stopLoop();
        h.call("Anchor", "pushState");
        // The stack word keeps the state in the low 16 bits and the row id above it: 18 | 4 << 16
        // = 262162.
        assertEquals(18 | 4 << 16, ((int[]) h.getStatic("Anchor", "stateStack"))[0]); // row 4 of the ids: Records
        h.call("Anchor", "enterState", 22);
        h.call("Anchor", "pushState");
        h.call("Anchor", "enterState", 32);
        // Entering state 1 pops the stack; state 32 was never pushed, so the pop returns to 22.
        h.call("Anchor", "enterState", 1);   // back to the records page
        assertEquals(22, state());
        h.call("Anchor", "enterState", 1);   // back to the menu, on the same row
        assertEquals(18, state());
        // After two pops the stack is empty again.
        assertEquals(0, stat("Anchor", "stackTop"));
        assertEquals(2, stat("MessageBox", "focusIndex"));
        h.call("Anchor", "pushState");
        h.call("Anchor", "enterState", 18);  // the main menu starts a new stack
        assertEquals(0, stat("Anchor", "stackTop"));
    }
}
