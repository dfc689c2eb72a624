import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Test;

/** The rules the ride rests on, called through the game's own methods. */
public class RideRulesTest extends RideTestBase {
    /** Loads a stage as the loading screen does (its goals come from RaceScene.startRace). */
    Object stage(int tour, int stage) throws Exception {
        h.setStatic("RaceScene", "difficulty", tour);
        h.setStatic("RaceScene", "stageIndex", stage);
        h.call("Career", "createInstance");
        // Runs every loading step on the test thread until one reports 100.
        while ((Integer) h.call("Career", "loadStep") < 100) {}
        return scene();
    }

    int judge() throws Exception {
        // evaluate results as asserted below: 0 undecided, 2 goal and bonus, 1 goal only, -1
        // failed.
        return (Integer) h.callOn(get(scene(), "challenge"), "evaluate", get(scene(), "stats"));
    }

    void strict(boolean on) throws Exception {
        field(get(scene(), "stats"), "strict").set(get(scene(), "stats"), on);
    }

    @Test
    public void goalsAreJudgedInOneOrTwoStages() throws Exception {
        start(null);
        waitState(32, 10000);
        stage(0, 1);                                // 1000 points within 3:00; bonus: no bail
        // 3:00 is 180000 ms.
        assertEquals(180000, ride("timeLimit"));
        int[] c = counters(), r = records();
        assertEquals(0, judge());                   // undecided: the ride goes on
        c[0] = 1000;
        assertEquals(2, judge());
        r[1] = 1;
        assertEquals(1, judge());                   // goal without the bonus
        c[0] = 999;
        // 180001 is one ms past the limit.
        r[0] = 180001;
        assertEquals(-1, judge());                  // time is up
        r[0] = 0;
        // In strict mode, an undecided ride that cannot gain any more is failed.
        strict(true);
        assertEquals(-1, judge());                  // nothing more to gain: failed

        stage(0, 3);                                // two stages: 3 stunts; bonus: 3 targets within 3:00
        c = counters();
        r = records();
        c[6] = 3;
        assertEquals(0, judge());                   // goal met, the bonus still open: rides on
        c[7] = 3;
        assertEquals(2, judge());
        c[6] = 2;
        assertEquals(0, judge());                   // bonus met, the goal still open
        r[0] = 180001;
        assertEquals(-1, judge());
        c[6] = 3;
        c[7] = 0;
        assertEquals(1, judge());                   // time is up: the goal counts without the bonus
        r[0] = 0;
        strict(true);
        assertEquals(1, judge());
        c[6] = 2;
        assertEquals(-1, judge());
    }

    @Test
    public void combosGrowWithNewTricksAndRepeatsKeepThem() throws Exception {
        start(null);
        waitState(32, 10000);
        Object scene = stage(0, 1);
        Object a = h.getStatic("TextKey", "ITEM_09"), b = h.getStatic("TextKey", "ITEM_10"),
                stunt = h.getStatic("TextKey", "ITEM_11");
        h.call("FloatingTextPool", "tick", 1);     // as the first frame does
        int[] combo = new int[6];
        Object[] tricks = {a, b, stunt, a, a, a};
        for (int i = 0; i < 6; i++) {
            // Landing between tricks 3 and 4 ends the combo, so each later repeat starts again at
            // 1.
            if (i == 3) h.callOn(scene, "setState", 4); // landed
            h.callOn(scene, "recordTrick", tricks[i]);
            combo[i] = ride("comboCount");
        }
        assertEquals("[1, 2, 3, 1, 1, 1]", Arrays.toString(combo));
        // points: 10x1 + 15x2 + 25x3, then 10x1 three times
        assertEquals(145, h.call("FloatingTextPool", "sumValues"));
        h.callOn(scene, "setState", 4);
        int[] c = counters();
        assertEquals(1, c[11]);                     // only the first air counts as a combo
        assertEquals(5, c[5]);                      // air tricks
        assertEquals(1, c[6]);                      // stunts
        assertEquals(0, ride("comboCount"));
    }

    @Test
    public void longBalanceKeepsScoring() throws Exception {
        start(null);
        waitState(32, 10000);
        stage(0, 1);
        h.call("Game", "reset", true);
        h.setStatic("Game", "state", 2);            // past the countdown
        // 1000 updates of 100 ms each give 100 s. Velocities are zeroed every step, so the rider
        // stays centred.
        for (int i = 0; i < 1000; i++) {            // 100 s, held in the centre
            h.setStatic("Game", "velX", 0);
            h.setStatic("Game", "velY", 0);
            h.call("Game", "update", 100);
        }
        assertEquals(12512, h.call("Game", "getScore"));
    }

    @Test
    public void progressTableOpensTheNextStageAndIsKept() throws Exception {
        start(null);
        waitState(32, 10000);
        assertEquals(3, entry(0, 0));               // the first two stages are always open
        assertEquals(3, entry(0, 1));
        assertEquals(0, entry(0, 2));
        // Entry values as asserted here: 0 closed, 3 open, 1 won, 2 won with the bonus.
        h.call("Career", "setEntry", 0, 1, (byte) 1);
        assertEquals(1, entry(0, 1));
        assertEquals(3, entry(0, 2));               // the next stage opens
        h.call("Career", "setEntry", 0, 1, (byte) 2);
        // A lower value after 2 does not replace it.
        h.call("Career", "setEntry", 0, 1, (byte) 1);
        assertEquals(2, entry(0, 1));               // a bonus once won stays
        h.call("Career", "setEntry", 0, 3, (byte) 1);
        assertEquals(3, entry(1, 0));               // the last stage of a tour opens the next tour
        assertEquals(false, h.call("Career", "allBonusesWon"));
        // The restart keeps the record store, so the entries below must come back from storage.
        h.restart();
        waitState(32, 10000);
        assertEquals(2, entry(0, 1));
        assertEquals(3, entry(0, 2));
        assertEquals(1, entry(0, 3));
        assertEquals(3, entry(1, 0));
        assertEquals(0, entry(1, 1));
        // i / 4 is the tour and i % 4 the stage: 3 tours of 4 stages. For example, i = 5 gives
        // tour 1, stage 1.
        for (int i = 0; i < 12; i++) h.call("Career", "setEntry", i / 4, i % 4, (byte) 2);
        assertEquals(true, h.call("Career", "allBonusesWon"));
    }

    @Test
    public void floatingPointsAreCountedOnceAndRecordsKept() throws Exception {
        start(null);
        waitState(32, 10000);
        h.call("FloatingTextPool", "init");
        h.call("FloatingTextPool", "resetTotals");
        h.call("FloatingTextPool", "tick", 1);
        // Ten slots take the first ten spawns. The eleventh has no slot and is added to the total
        // at once, so the total is 10 and sumValues is 10 x 10 = 100.
        for (int i = 0; i < 11; i++) h.call("FloatingTextPool", "spawn", 10, 0, 0, 0);
        assertEquals(10, h.call("FloatingTextPool", "getGrandTotal")); // ten slots: the eleventh is banked
        assertEquals(100, h.call("FloatingTextPool", "sumValues"));
        // After 1999 ms the points still fly. Two more ms make 2001 ms, and they land: 10 + 100 =
        // 110.
        h.call("FloatingTextPool", "tick", 1999);
        assertEquals(10, h.call("FloatingTextPool", "getGrandTotal")); // still flying
        h.call("FloatingTextPool", "tick", 2);
        assertEquals(110, h.call("FloatingTextPool", "getGrandTotal"));
        assertEquals(0, h.call("FloatingTextPool", "sumValues"));
        h.call("FloatingTextPool", "spawn", 25, 0, 0, 0);
        // The two clearAll calls must bank the 25 only once: 110 + 25 = 135.
        h.call("FloatingTextPool", "clearAll");   // the stage ends
        h.call("FloatingTextPool", "clearAll");
        h.call("FloatingTextPool", "tick", 3000);
        assertEquals(135, h.call("FloatingTextPool", "getGrandTotal"));
        h.call("Career", "saveStats", 1500, 7, 8300);
        // A worse run keeps the best score and best balance, while stunts add up: 7 + 3 = 10.
        h.call("Career", "saveStats", 900, 3, 6000);
        int[] header = new int[3];
        h.call("Career", "readStats", (Object) header);
        assertEquals("[1500, 10, 8300]", Arrays.toString(header)); // best score, stunts, best balance
        // The best balance time is also copied to Game.baseAliveMs.
        assertEquals(8300, h.getStatic("Game", "baseAliveMs"));
    }
}
