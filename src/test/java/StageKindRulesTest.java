/*
 * Checks the stage-kind rules by calling the game's methods directly inside a loaded stage. Each
 * test opens its stage through the menus, first marking the stage before it done so it is open,
 * then stops the loop and calls update and tick with exact times. photo fills
 * GameScene.currentShot relative to the view centre and scores it through setState(2). floating
 * adds the points still in flight to the banked total. Results come from counters(), records(),
 * Hint statics and the goal's evaluate: -1 failed, 0 undecided, 1 goal, 2 goal with bonus.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The rules the stage kinds rest on, called through the game's own methods in a loaded stage with
 * the game loop stopped: photo scoring, crowd request matching, tutorial phase order, three-bail end.
 */
public class StageKindRulesTest extends StageKindBase {

    /**
     * Writes a field by reflection; photo uses it to fill the current shot.
     */
    static void set(Object o, String name, Object value) throws Exception {
        field(o, name).set(o, value);
    }

    /** Points scored: banked plus still floating (what a score goal counts). */
    int floating() throws Exception {
        // Points move from sumValues to grandTotal when they land, so the sum stays the same
        // however far the floating texts have flown.
        return (Integer) h.call("FloatingTextPool", "sumValues") + stat("FloatingTextPool", "grandTotal");
    }

    /** Takes a photo of the given subject at (dx,dy) from the view centre, the target at (tx,ty). */
    int photo(Object action, boolean crash, boolean bigAir, int dx, int dy, boolean flash, int tx, int ty) throws Exception {
        Object shot = h.getStatic("GameScene", "currentShot");
        // Offsets given to photo are taken from this view centre.
        int x = stat("GameScene", "viewX"), y = stat("GameScene", "viewY");
        set(shot, "action", action);
        set(shot, "wipeout", crash);
        set(shot, "bigAir", bigAir);
        set(shot, "startX", x + dx);
        set(shot, "startY", y + dy + 37); // the camera aims 37 px above the rider's feet
        set(shot, "landed", !flash);
        set(shot, "targetX", x + tx);
        set(shot, "targetY", y + ty);
        // Entering state 2 is what scores the shot; shotValue holds the result.
        h.call("GameScene", "setState", 2);
        return stat("GameScene", "shotValue");
    }

    @Test
    public void photoScoresSubjectFramingAndTargetBonus() throws Exception {
        toMainMenu();
        h.call("Career", "setEntry", 0, 1, (byte) 1);
        startStage(0, 2);
        stopLoop();
        // The half sizes are divided by 1024 and then reduced by 5 px, so an offset of w puts the
        // subject just inside the edge and w + 10 puts it 5 px outside.
        int w = stat("GameScene", "clipHalfWidth") / 1024 - 5, ht = stat("GameScene", "clipHalfHeight") / 1024 - 5;
        assertEquals("stunt, centred", 120, photo(key(13), false, false, 0, 0, false, 0, 0));
        assertEquals("air trick, at the side", 50, photo(key(9), false, false, w, 0, false, 0, 0));
        assertEquals("grind, in a corner", 20, photo(key(1), false, false, -w, ht, false, 0, 0));
        assertEquals("lip trick, outside", 0, photo(key(5), false, false, w + 10, 0, false, 0, 0));
        assertEquals("bail", 300, photo(null, true, false, 0, 0, false, 0, 0));
        // A flash shot (landed false) on a target at the edge pays 10; the same shot centred pays
        // 35, and a shot with no flash still pays 10.
        assertEquals("target hit off centre", 10, photo(null, false, false, 0, 0, true, w, 0));
        assertEquals("target done", 10, photo(null, false, false, 0, 0, false, 0, 0));
        assertEquals("target hit, centred", 35, photo(null, false, false, 0, 0, true, 0, 0));
        // In feature phase 2 a big-air shot scores 100 even far off frame and sets no target
        // bonus; in phase 1 it scores 0.
        h.setStatic("Feature", "phase", 2);
        assertEquals("big air scene", 100, photo(null, false, true, 99, 99, false, 0, 0));
        assertEquals("no target bonus after it", 0, stat("GameScene", "bonus"));
        h.setStatic("Feature", "phase", 1);
        assertEquals("big air, blinking", 0, photo(null, false, true, 0, 0, false, 0, 0));
        // Sets the shot count so that the next photo is the last one.
        h.setStatic("GameScene", "shotsTaken", 14);
        assertEquals("target hit, centred", 35, photo(null, false, false, 0, 0, true, 0, 0));
        // the last shot: shutter, then its score counts once 5 is pressed after 1.5 s
        h.call("GameScene", "update", 1000);
        // The state changes to 3 only after more than 1000 ms: 1000 ms is not enough, and 1 ms
        // more is.
        h.call("GameScene", "update", 1);
        assertEquals(3, stat("GameScene", "state"));
        h.setStatic("KeyHandler", "heldKeys", 16777216);
        // With the key held, the last score stays unrecorded at 1000 ms and counts at 1600 ms,
        // past the 1.5 s: one shot, 35 points, one target.
        h.call("GameScene", "update", 1000);
        assertEquals(0, records()[3]);
        h.call("GameScene", "update", 600);
        assertArrayEquals(new int[] {1, 35, 1}, new int[] {records()[3], counters()[10], counters()[12]});
        Object goal = get(scene(), "challenge"), stats = get(scene(), "stats");
        assertEquals("undecided while shots remain", 0, h.callOn(goal, "evaluate", stats));
        // Seven 50 ms steps (350 ms) finish the last shot, and the goal then fails.
        for (int i = 0; i < 7; i++) h.call("GameScene", "update", 50);
        assertEquals("shots used, 500 points missed", -1, h.callOn(goal, "evaluate", stats));
    }

    @Test
    public void crowdMatchesTheAskedTrickOnly() throws Exception {
        toMainMenu();
        // Marks tour 1 stage 0 done, so stage 1 of tour 1 is open.
        h.call("Career", "setEntry", 1, 0, (byte) 1);
        startStage(1, 1);
        stopLoop();
        Object stats = get(scene(), "stats"), choices = h.getStatic("CrowdTeaser", "choices");
        h.call("CrowdTeaser", "start", stats);
        assertFalse("nothing asked yet", (Boolean) h.call("CrowdTeaser", "checkAnswer", key(1)));
        // The first request comes after more than 3000 ms (state 1); before it, no answer counts.
        h.call("CrowdTeaser", "tick", 3001);
        assertEquals(1, stat("CrowdTeaser", "state"));
        Object asked = get(choices, "first");
        boolean grind = asked == key(1);
        assertTrue(grind || asked == key(5) || asked == key(6));
        Object also = grind ? key(4) : asked == key(5) ? key(7) : key(8), wrong = grind ? key(5) : key(1);
        assertTrue("rear version or other grind counts", (Boolean) h.call("CrowdTeaser", "checkAnswer", also));
        int before = floating();
        // In this stage a trick that was not asked for adds no points, and the request stays open.
        h.callOn(scene(), "addTrickScore", wrong, 20);
        assertEquals("a trick not asked scores nothing", before, floating());
        h.call("CrowdTeaser", "tick", 1);
        assertEquals("the request stays", 1, stat("CrowdTeaser", "state"));
        h.callOn(scene(), "addTrickScore", asked, 20);
        assertEquals(before + 20, floating());
        h.call("CrowdTeaser", "tick", 1);
        assertEquals("cheer", 2, stat("CrowdTeaser", "state"));
        // These ticks end the cheer and bring the next request; 25001 ms with no answer turns it
        // into a boo, counted as one met and one missed.
        h.call("CrowdTeaser", "tick", 2501);
        h.call("CrowdTeaser", "tick", 3001);
        h.call("CrowdTeaser", "tick", 25001);
        assertEquals("boo after 25 s", 3, stat("CrowdTeaser", "state"));
        assertArrayEquals(new int[] {1, 1}, new int[] {counters()[9], records()[2]});
        h.call("CrowdTeaser", "tick", 2501);
        h.call("CrowdTeaser", "tick", 3001);
        Object third = get(choices, "first");
        assertEquals("third request: a grab", 3, h.callOn(third, "getCategory"));
        h.callOn(scene(), "recordTrick", third);
        h.call("CrowdTeaser", "tick", 1);
        assertEquals(2, counters()[9]);
        // Forcing five met requests reaches the goal, and the miss recorded earlier drops the
        // result from 2 to 1.
        counters()[9] = 5;
        assertEquals("goal met, bonus lost by the miss", 1, h.callOn(get(scene(), "challenge"), "evaluate", stats));
    }

    @Test
    public void tutorialPhasesComeInOrder() throws Exception {
        toMainMenu();
        startStage(0, 0);
        stopLoop();
        Object stats = get(scene(), "stats");
        int[] c = counters();
        h.call("PhaseController", "reset");
        h.call("PhaseController", "update", 501, stats);
        h.call("PhaseController", "update", 1, stats);
        assertEquals("drop-in hint", 1, stat("Hint", "kind"));
        // Clearing the hint state shows whether the drop-in hint comes back.
        h.setStatic("Hint", "state", 0);
        // Other tricks already counted still keep the phase at 0; only droppedIn moves it to 1.
        c[1] = c[2] = c[5] = c[6] = 1; // later tricks do not skip the drop-in
        h.call("PhaseController", "update", 7001, stats);
        assertEquals(0, stat("PhaseController", "phase"));
        assertNotEquals("drop-in hint repeated", 0, stat("Hint", "state"));
        h.setStatic("PhaseController", "droppedIn", true); // dropped in
        h.call("PhaseController", "update", 6001, stats);
        assertEquals(1, stat("PhaseController", "phase"));
        String[] unlocks = {"flagD", "flagC", "flagE", "flagF"}; // grind, lip trick, grab, stunt
        int[] waits = {12001, 8001, 10001, 10001}, tricks = {1, 2, 5, 6};
        // For each step u, the wait reaches phase 2 + 2u and turns on unlock flags 0 to u. Setting
        // only the trick that step teaches reaches 3 + 2u; for example, u = 0: 12001 ms gives
        // phase 2 with flagD on, and a grind gives phase 3.
        for (int u = 0; u < 4; u++) {
            h.call("PhaseController", "update", waits[u], stats);
            assertEquals(2 + 2 * u, stat("PhaseController", "phase"));
            for (int f = 0; f < 4; f++) assertEquals(unlocks[f], f <= u, h.getStatic("PhaseController", unlocks[f]));
            c[1] = c[2] = c[5] = c[6] = 0;
            c[tricks[u]] = 1; // only the trick this step teaches
            h.call("PhaseController", "update", 1, stats); // "Well done!"
            assertEquals(3 + 2 * u, stat("PhaseController", "phase"));
        }
        h.call("PhaseController", "update", 6001, stats);
        assertEquals(10, stat("PhaseController", "phase"));
        // After phase 10, 251 ms counts the tutorial once in c[13], and further updates do not
        // count it again.
        h.call("PhaseController", "update", 251, stats);
        assertEquals(1, c[13]);
        h.call("PhaseController", "update", 1, stats);
        assertEquals("counted once", 1, c[13]);
        assertTrue((Integer) h.callOn(get(scene(), "challenge"), "evaluate", stats) >= 1);
    }

    @Test
    public void freeSkateEndsOnThirdBailOnlyAndKeepsBest() throws Exception {
        freeSkate();
        closeHint();
        assertTrue(MidletHarness.waitFor(() -> stat("Hint", "state") == 0, 2000));
        stopLoop();
        h.call("Career", "saveStats", 1000, 4, 9000); // an earlier, better session
        counters()[6] = 2;
        records()[1] = 2;
        // Two bails do not end the session; the third bail brings hint 16 after the update that
        // follows.
        h.callOn(scene(), "update", 1);
        assertNotEquals("two bails go on", 16, stat("Hint", "kind"));
        records()[1] = 3;
        h.callOn(scene(), "update", 1);
        h.callOn(scene(), "update", 1000);
        assertEquals(16, stat("Hint", "kind"));
        int[] header = new int[3];
        h.call("Career", "readStats", header);
        // The earlier best score and balance stay, and the two stunts are added to the earlier 4
        // only once, giving 6, even over two updates.
        assertArrayEquals("best score and balance kept, stunts added once", new int[] {1000, 6, 9000}, header);
        h.setStatic("KeyHandler", "heldKeys", 16777216);
        // With the key held, 600 ms more moves on to state 20.
        h.callOn(scene(), "update", 600);
        assertEquals("back to the free-skate list", 20, stat("Career", "nextState"));
    }
}
