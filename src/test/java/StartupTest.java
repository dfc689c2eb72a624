/*
 * Starts the game with no settings, answers the sound question by keys, and checks that the
 * startup screens run through to the main menu, that the loader finished, and that sound is on.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;
import org.junit.Test;

public class StartupTest extends GameTestBase {
    @Test
    public void startsToMainMenu() throws Exception {
        start(new HashMap<String, String>());
        waitState(32, 10000);
        h.press(MidletHarness.SOFT_RIGHT); // Back does not answer the sound question
        h.press(MidletHarness.DOWN);
        assertEquals(32, state());
        h.press(MidletHarness.FIRE);       // "Yes"
        Set<Integer> seen = new TreeSet<>();
        // Each polled state is kept so the brief logo, fade and splash states can be checked once
        // the menu, state 18, appears.
        assertTrue(MidletHarness.waitFor(() -> { seen.add(state()); return state() == 18; }, 20000));
        assertTrue(seen.toString(), seen.containsAll(Arrays.asList(9, 13, 14))); // logo, fade, splash
        assertEquals(35, h.getStatic("Anchor", "totalCount"));                    // the loader thread ran
        assertNull(((Thread[]) h.getStatic("GameEngine", "threads"))[0]);          // and ended
        assertEquals(true, h.getStatic("Anchor", "soundEnabled"));
    }
}
