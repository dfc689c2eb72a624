import static org.junit.Assert.*;

import org.junit.Test;

/** Each stage kind played through the game by keys: tutorial, photo, crowd and free skate. */
public class StageKindsTest extends StageKindBase {

    /** Keys for the rider, given its state: drop in on the deck, pump down the wall, end lip tricks. */
    void keysFor(int s) throws Exception {
        // Fire drops in in states 5 and 12, pumps in state 9 after 400 ms there, and ends a lip
        // trick in state 15 after 1 s.
        if (s == 5 || s == 12) h.press(FIRE);
        else if (s == 9 && ride("stateStartTime") + 400 < ride("elapsedTime") || s == 15 && stat("Game", "acctimeMs") > 1000) h.press(FIRE);
        else Thread.sleep(10);
    }

    boolean atLip() throws Exception {
        // State 4 with forward speed and lateral offset both positive is taken as being at the
        // lip.
        return ride("state") == 4 && ride("forwardSpeed") > 0 && ride("lateralOffset") > 0;
    }

    /** In front air 5 opens the stunt selector and 5 picks one: while rising it lands, late (falling low) it bails. */
    void stunt(boolean late) throws Exception {
        int[] c = counters();
        // The counts before the stunt tell a landed stunt (c[6]) from a bail (records()[1]).
        int done = c[6], falls = records()[1];
        assertTrue("no stunt", MidletHarness.waitFor(() -> {
            int s = ride("state"), v = ride("forwardSpeed");
            // A late stunt is started only when falling and below verticalOffset 9000, so it
            // bails.
            if (s == 7 && ride("lateralOffset") > 0 && (late ? v < 0 && ride("verticalOffset") < 9000 : v > 0)) h.press(FIRE);
            else if (s == 13) h.press(FIRE);
            else if (s == 2 && v < 0) h.press(FIRE);
            else keysFor(s);
            return late ? records()[1] > falls : c[6] > done;
        }, 40000));
    }

    @Test
    public void tutorialHintsUnlockAndGoal() throws Exception {
        toMainMenu();
        startStage(0, 0);
        assertTrue((Boolean) h.getStatic("RaceScene", "showHints"));
        assertTrue(MidletHarness.waitFor(() -> stat("Hint", "kind") == 1 && stat("Hint", "state") == 3, 5000));
        // '8' drops in.
        h.press('8'); // drop in, as the first hint says
        // Mistake: 2 at the lip before the lip tricks are taught does nothing.
        assertTrue(MidletHarness.waitFor(this::atLip, 15000));
        h.press(MidletHarness.UP);
        Thread.sleep(300);
        assertNotEquals(15, ride("state"));
        // The grind, lip trick and grab steps are taken as the game does (about 40 s of play).
        for (int p = 2; p <= 8; p += 2) h.call("PhaseController", "setPhase", p);
        stunt(false);
        assertTrue(MidletHarness.waitFor(() -> stat("PhaseController", "phase") == 10, 10000));
        closeHint(); // "Tutorial complete!"
        waitState(103, 5000);
        assertTrue(counters()[13] > 0);
        // A positive selectionMode is a won goal.
        assertTrue(stat("MessageBox", "selectionMode") >= 1);
    }

    @Test
    public void photoStageScoresShotsAndEnds() throws Exception {
        toMainMenu();
        h.call("Career", "setEntry", 0, 1, (byte) 1); // warm-up won: the photo stage opens
        startStage(0, 2);
        assertTrue((Boolean) h.getStatic("RaceScene", "photoMode"));
        closeHint();
        closeHint();
        assertTrue("rider drops in by himself", MidletHarness.waitFor(() -> ride("state") != 5, 5000));
        int x = stat("GameScene", "viewX");
        // Holding Left pans the view left.
        h.keyDown(MidletHarness.LEFT);
        Thread.sleep(300);
        h.keyUp(MidletHarness.LEFT);
        assertTrue(stat("GameScene", "viewX") < x);
        h.setStatic("GameScene", "shotsTaken", 13); // 13 of the 15 shots used
        int points = 0;
        for (int shot = 14; shot <= 15; shot++) {
            h.press(FIRE);
            assertTrue(MidletHarness.waitFor(() -> stat("GameScene", "state") == 3, 3000));
            // Inside the 1.5 s the score screen stays up.
            h.press(FIRE); // mistake: the photo's score stays up at least 1.5 s
            assertEquals(3, stat("GameScene", "state"));
            points += stat("GameScene", "shotValue");
            Thread.sleep(1500);
            h.press(FIRE);
            int taken = shot - 13;
            // taken is 1 after shot 14 and 2 after shot 15.
            assertTrue(MidletHarness.waitFor(() -> records()[3] == taken, 2000));
            assertEquals(points, counters()[10]);
            assertEquals(shot, stat("GameScene", "shotsTaken"));
        }
        waitState(103, 5000); // judged once the last shot is used
        // The result's sign follows the 500-point goal.
        assertEquals(points >= 500 ? 1 : -1, Integer.signum(stat("MessageBox", "selectionMode")));
    }

    @Test
    public void crowdStageScoresOnlyTheAskedTrick() throws Exception {
        toMainMenu();
        h.call("Career", "setEntry", 1, 0, (byte) 1); // tour 2 opener won: the crowd stage opens
        startStage(1, 1);
        assertTrue((Boolean) h.getStatic("RaceScene", "crowdMode"));
        closeHint();
        // One more met request reaches five.
        counters()[9] = 4; // four of the five requests met
        Object choices = h.getStatic("CrowdTeaser", "choices");
        assertTrue(MidletHarness.waitFor(() -> stat("CrowdTeaser", "state") == 1 && get(choices, "first") != null, 10000));
        Object asked = get(choices, "first");
        boolean grind = asked == key(1);
        // The key that does the asked trick; the first key pressed does a different one.
        int right = grind ? MidletHarness.LEFT : asked == key(5) ? MidletHarness.UP : MidletHarness.DOWN;
        int score = stat("FloatingTextPool", "grandTotal");
        for (int k : new int[] {grind ? MidletHarness.UP : MidletHarness.LEFT, right}) {
            int tricks = counters()[1] + counters()[2];
            assertTrue(MidletHarness.waitFor(() -> {
                if (atLip()) h.press(k);
                else keysFor(ride("state"));
                return ride("state") == 4 && counters()[1] + counters()[2] > tricks;
            }, 20000));
            if (k != right) { // the wrong trick: no points, the request stays
                // Gives the game time to process the trick before the checks.
                Thread.sleep(100);
                assertEquals(4, counters()[9]);
                assertEquals(1, stat("CrowdTeaser", "state"));
                assertEquals(score, stat("FloatingTextPool", "grandTotal"));
            }
        }
        assertTrue(MidletHarness.waitFor(() -> stat("CrowdTeaser", "state") == 2, 2000)); // cheer
        assertEquals(5, counters()[9]);
        waitState(103, 5000);
        assertTrue(stat("MessageBox", "selectionMode") >= 1);
    }

    @Test
    public void freeSkateEndsOnThirdBailAndKeepsRecords() throws Exception {
        freeSkate();
        assertTrue(MidletHarness.waitFor(() -> state() != 105, 5000));
        // Free skate goes straight to the ride, with no goal screen.
        assertEquals("no goal screen", 101, state());
        closeHint();
        assertTrue(MidletHarness.waitFor(() -> {
            // The gauge is kept below 204 while balancing.
            if (atLip() && ride("gaugeLevel") < 204) h.press(MidletHarness.UP); // a lip trick: balance
            else keysFor(ride("state"));
            return counters()[2] > 0;
        }, 20000));
        // Balance time is in ms.
        int balance = stat("Game", "baseAliveMs");
        assertTrue(balance > 0);
        records()[1] = 2; // two bails already
        stunt(true); // a stunt started too late: the third bail
        closeHint(); // "Three bails!"
        waitState(20, 5000);
        int best = stat("FloatingTextPool", "grandTotal");
        pressUntil(MidletHarness.SOFT_RIGHT, 18, 5000);
        h.press(MidletHarness.DOWN);
        h.press(MidletHarness.DOWN);
        pressUntil(FIRE, 22, 5000);
        String page = "";
        for (char[] line : (char[][]) h.getStatic("MessageBox", "layoutLines")) page += new String(line) + "|";
        // Balance is shown with one decimal, e.g. 4370 ms as "4.3".
        assertTrue(page, page.contains("" + best) && page.contains(balance / 1000 + "." + balance % 1000 / 100));
    }
}
