import static org.junit.Assert.*;

import org.junit.Test;

/** The ride of a goal stage, played by keys as a player does. */
public class RideTest extends RideTestBase {
    /** Plays on: pumps (Fire while going down the wall), tricks on the rear wall, ends side tricks and
     *  balances, restarts after a bail. */
    void play() throws Exception {
        int s = ride("state");
        if (s == 2 && ride("forwardSpeed") < 0) {
            // keyDown and keyUp are called without holdMs between them, so this tap is shorter
            // than press().
            h.keyDown(FIRE);                                    // quick taps
            h.keyUp(FIRE);
        } else if (s == 7 && ride("lateralOffset") < 0 && ride("forwardSpeed") > 0) {
            h.keyDown(UP);                                      // rear air tricks add energy
            h.keyUp(UP);
        } else if (s == 5 || s == 9 || s == 12 || s == 15) h.press(FIRE);
    }

    /** Holds key when the rider comes up to the front lip, until the ride enters state. */
    void atLip(int key, int state) throws Exception {
        // At most 6 passes. Each waits for state 4 moving toward the front lip, then holds key
        // until the state changes.
        for (int i = 0; i < 6 && ride("state") != state; i++) {
            assertTrue(until(() -> ride("state") == 4 && ride("lateralOffset") > 0 && ride("forwardSpeed") > 0, 15000));
            h.keyDown(key);
            // The result is ignored on purpose: the key has to be released either way.
            until(() -> ride("state") != 4, 2000);
            h.keyUp(key);
        }
        assertEquals(state, ride("state"));
    }

    /** Pumps until the rider flies up from the front wall at least that fast. */
    void frontAir(int speed) throws Exception {
        assertTrue(until(() -> {
            play();
            return ride("state") == 7 && ride("lateralOffset") > 0 && ride("forwardSpeed") > speed;
        }, 30000));
    }

    /** "Target Practice" (3 stunts, bonus 3 targets within 3:00): the ride goes on while the test plays. */
    void startRide() throws Exception {
        toMainMenu();
        // Marking stage 2 won opens stage 3.
        h.call("Career", "setEntry", 0, 2, (byte) 1); // the stage before it done (precondition)
        startStage(0, 3);
    }

    @Test
    public void dropInTricksBalanceStuntsAndBail() throws Exception {
        startRide();
        h.press(FIRE);                                          // drop in
        assertTrue(until(() -> ride("state") == 6, 3000));
        assertTrue(until(() -> ride("state") == 1, 5000));     // down to the flat bottom
        atLip(LEFT, 9);                                         // side trick on the coping
        assertTrue(until(() -> (Boolean) get(scene(), "landingPending"), 3000));
        assertNotNull(get(scene(), "trick"));
        int score = counters()[0];
        h.press(FIRE);
        assertTrue(until(() -> ride("state") != 9, 3000));
        assertEquals(1, counters()[1]);
        // The side trick is worth 20 points.
        assertEquals(score + 20, counters()[0]);
        atLip(UP, 15);                                          // balance: keep the needle centred
        int energy = ride("bonusPoints");
        // Distance 5500 bounds the loop; the balance must last over 5000 ms (asserted below).
        while (ride("state") == 15 && (Integer) h.call("Game", "getDistance") < 5500) {
            // The lean combines velX with a third of velY. A tap against it is given once it
            // exceeds 1500.
            int v = (Integer) h.getStatic("Game", "velX") + (Integer) h.getStatic("Game", "velY") / 3;
            if (Math.abs(v) > 1500) h.press(v > 0 ? LEFT : RIGHT);
        }
        assertTrue(ride("bonusPoints") > energy);               // it pays energy while it lasts
        assertTrue(until(() -> ride("state") == 4, 15000));    // lets go: the needle falls
        assertEquals(1, counters()[2]);
        assertTrue(counters()[0] > score + 20);                 // points for the balance
        assertTrue((Integer) h.getStatic("Game", "baseAliveMs") > 5000);
        assertEquals(18, h.getStatic("Hint", "kind"));          // "new balance record"
        int combos = 0;
        // At most 8 airs; the loop stops once one air holds two tricks.
        for (int i = 0; i < 8 && combos < 2; i++) {             // two air tricks in one air
            frontAir(6000);
            h.press(UP);
            until(() -> ride("state") == 7 && get(scene(), "trick") == null, 2000);
            h.press(DOWN);
            until(() -> ride("state") != 8, 2000);
            combos = ride("comboCount");
        }
        assertEquals(2, combos);
        assertTrue(counters()[5] >= 2);
        frontAir(12000);
        h.press(FIRE);                                          // the stunt selector
        assertTrue(until(() -> ride("state") == 13, 2000));
        int offered = ride("tierIndex");
        // A change of offered tier shows that the selector cycles on its own.
        assertTrue(until(() -> ride("tierIndex") != offered, 2000)); // cycles
        h.press(FIRE);                                          // picks
        assertTrue(until(() -> ride("state") != 13, 2000));
        Object trick = get(scene(), "trick");
        // The trick in play is the tier trick at the index shown when Fire was pressed.
        assertSame(((Object[]) get(scene(), "tierTricks"))[ride("tierIndex")], trick);
        assertTrue(until(() -> counters()[6] == 1, 5000));   // landed before its end
        // Alternating Up and Down, up to 40 presses per air, starts tricks too late to finish. The
        // loop repeats until records()[1] shows a bail.
        for (int i = 0; i < 10 && records()[1] == 0; i++) {    // tricks too late: a bail
            frontAir(0);
            for (int k = 0; k < 40 && ride("state") != 10 && ride("state") != 4; k++) h.press(k % 2 == 0 ? UP : DOWN);
            until(() -> ride("state") == 4 || ride("state") == 12, 3000);
        }
        assertEquals(12, ride("state"));
        h.press(FIRE);
        assertTrue(until(() -> ride("state") == 5, 3000));     // back on the deck
    }

    /** Shows a track object (they wait up to 50 s to appear) where the rider is in the given state. */
    void put(Object voice, int state) throws Exception {
        assertTrue(until(() -> { play(); return ride("state") == state && ride("lateralOffset") > 0; }, 20000));
        // Places the object at the rider: trackPosition, lateralOffset and verticalOffset go into
        // gain, volume and pan.
        h.callOn(voice, "step", 0);
        field(voice, "gain").set(voice, ride("trackPosition"));
        field(voice, "volume").set(voice, ride("lateralOffset"));
        field(voice, "pan").set(voice, ride("verticalOffset"));
        assertTrue(until(() -> (Integer) get(voice, "state") != 0, 1000));
    }

    @Test
    public void bigAirTargetsPickupsAndObstacles() throws Exception {
        startRide();
        h.press(FIRE);
        Object[] voices = (Object[]) h.getStatic("RaceScene", "voices");
        put(voices[0], 1);                                      // a pickup in the rider's way
        put(voices[4], 7);                                      // an obstacle in the air
        assertTrue(counters()[0] >= 5);                        // the pickup's points
        assertEquals(1, records()[4]);                         // the obstacle hit
        boolean[] bonus = {false};
        MidletHarness.Cond steer = () -> {                      // pumps and steers under the target
            play();
            int x = (Integer) h.getStatic("RaceScene", "cameraX");
            int target = (Integer) get(h.getStatic("GameScene", "currentShot"), "targetX");
            // The key pointing away is released first, so both arrows are never held together.
            // Within 10 px both are released.
            h.keyUp(x < target ? LEFT : RIGHT);
            if (Math.abs(x - target) > 10) h.keyDown(x < target ? RIGHT : LEFT);
            else h.keyUp(x < target ? RIGHT : LEFT);
            if (ride("state") == 11) {                          // out of the top: the big-air scene
                assertTrue(until(() -> ride("state") == 7, 10000)); // and back with 250 points
                // The 250 is looked for right after the return, while its floating value is still
                // in the pool.
                for (short v : (short[]) h.getStatic("FloatingTextPool", "values")) bonus[0] |= v == 250;
            }
            return counters()[7] > 0 && counters()[8] > 0;
        };
        // Target 8 and pickup 7 must both be counted within 60 s.
        assertTrue(until(steer, 60000));
        h.keyUp(LEFT);
        h.keyUp(RIGHT);
        assertTrue(bonus[0]);
        assertTrue(ride("gaugeLevel") > 0);                    // the energy gauge
    }
}
