import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;

/** A career stage from the level list to its result, the pause menu and the ending, played by keys. */
public class CareerTest extends RideTestBase {
    String str(int id) throws Exception {
        return (String) h.call("ResourceLoader", "loadString", id);
    }

    /** Goal (bonus false) or bonus (true) text of a stage as the level list shows it. */
    String goal(int tour, int stage, boolean bonus) throws Exception {
        // Each tour row holds two ids per stage, goal first, e.g. stage 1 uses index 2 for the
        // goal and 3 for the bonus.
        return str(((int[][]) h.getStatic("MessageBox", "itemCodes"))[tour][stage * 2 + (bonus ? 1 : 0)]);
    }

    /** Drops in and does a rear air trick (Up while rising on the rear wall), which gives points. */
    void airTrick() throws Exception {
        h.press(FIRE);
        assertTrue(until(() -> {
            // Up is pressed on every poll while the skater is in the air on the rear wall and
            // still rising.
            if (ride("state") == 7 && ride("lateralOffset") < 0 && ride("forwardSpeed") > 0) h.press(UP);
            // counters[5] counts air tricks.
            return counters()[5] > 0;
        }, 20000));
    }

    @Test
    public void loadingScreenFillsThenTheGoalScreenStartsTheRide() throws Exception {
        toMainMenu();
        press(FIRE, 19);
        h.press(DOWN);
        h.press(DOWN);
        h.press(FIRE);                                    // "Photo Shoot" is still locked
        assertEquals(19, state());
        h.press(UP);
        h.press(FIRE);                                    // "Warm-Up"
        waitState(104, 5000);
        String tip = new String(((char[][]) h.getStatic("MessageBox", "layoutLines"))[0]);
        Set<Integer> bar = new HashSet<>();
        while (state() == 104) bar.add((Integer) h.getStatic("MessageBox", "progress"));
        // The tip texts are read once loading is done, as loadString and the loader share one stream.
        Set<String> tips = new HashSet<>();
        for (int id : (int[]) h.getStatic("MenuScreen", "messageIds")) tips.add(str(id));
        assertTrue(tip, tips.contains(tip));              // a tip under the bar
        assertTrue(bar.toString(), bar.size() > 3);      // the bar fills section by section
        assertEquals(100, h.getStatic("MessageBox", "progress"));
        // Waits long enough to show the full bar does not move on by itself.
        Thread.sleep(500);
        assertEquals(105, state());                       // full: waits for a key
        press(FIRE, 106);
        String text = (String) h.getStatic("MenuScreen", "text");
        assertTrue(text, text.contains(goal(0, 1, false)) && text.contains(goal(0, 1, true)));
        Thread.sleep(300);
        assertEquals(0, ride("elapsedTime"));             // the clock waits on the goal screen
        press(FIRE, 101);
        assertTrue(until(() -> ride("elapsedTime") > 300, 5000));
        assertEquals(5, ride("state"));                   // on the deck until the drop-in
        assertEquals(180000, ride("timeLimit"));     // the clock counts down from 3:00
    }

    @Test
    public void goalIsJudgedWhileRidingAndFailsWhenTimeIsUp() throws Exception {
        toMainMenu();
        startStage(0, 1);                                 // 1000 points within 3:00, bonus: no bail
        // records[1] counts falls, so the no-bail bonus is already lost.
        records()[1] = 1;                                 // bailed once (precondition)
        // With 995 points, one air trick lifts the total past 1000.
        h.setStatic("FloatingTextPool", "grandTotal", 995);
        Thread.sleep(300);
        assertEquals(101, state());                       // 995 points: the ride goes on
        airTrick();
        waitState(103, 5000);
        assertEquals(1, h.getStatic("MessageBox", "selectionMode")); // goal met, bonus missed
        assertTrue(((String) h.getStatic("MenuScreen", "text")).contains(goal(0, 1, true)));
        press(FIRE, 19);
        assertEquals(1, entry(0, 1));
        assertEquals(3, entry(0, 2));                     // the next stage opens
        assertEquals(2, h.getStatic("MessageBox", "focusIndex")); // and the list moves on to it
        startStage(0, 1);                                 // the same stage again
        // 179000 of the 180000 ms limit leaves one second, so time runs out before the goal is
        // met.
        field(scene(), "elapsedTime").set(scene(), 179000); // nearly three minutes gone
        waitState(103, 5000);
        assertEquals(-1, h.getStatic("MessageBox", "selectionMode"));
        assertFalse(((String) h.getStatic("MenuScreen", "text")).contains(goal(0, 1, true)));
        press(FIRE, 19);
        assertEquals(1, entry(0, 1));                     // a failed run keeps the old result
    }

    @Test
    public void metGoalIsSavedAndOpensTheNextStage() throws Exception {
        toMainMenu();
        startStage(0, 1);
        // counters[6] counts stunts.
        counters()[6] = 2;                                // two stunts and a best balance (precondition)
        // baseAliveMs is read back below as the best balance.
        h.setStatic("Game", "baseAliveMs", 6400);
        h.setStatic("FloatingTextPool", "grandTotal", 995);
        airTrick();
        waitState(103, 5000);
        assertEquals(2, h.getStatic("MessageBox", "selectionMode")); // goal and bonus
        press(FIRE, 19);
        // Restarting shows that progress and stats are read back from the record stores.
        h.restart();                                      // the record stores stay
        waitState(32, 10000);
        h.press(FIRE);
        pressUntil(FIRE, 18, 15000);
        assertEquals(2, entry(0, 1));
        assertEquals(3, entry(0, 2));
        assertEquals(0, entry(0, 3));
        int[] header = new int[3];
        h.call("Career", "readStats", (Object) header);
        assertEquals("[0, 2, 6400]", Arrays.toString(header)); // best score (free skate), stunts, best balance
        startStage(0, 2);                                 // "Photo Shoot" now starts
        assertEquals(2, h.getStatic("RaceScene", "stageIndex"));
    }

    @Test
    public void pauseMenuResumesRestartsAndQuits() throws Exception {
        toMainMenu();
        startStage(0, 1);
        press(BACK, 31);
        // Six rows, the same six that Bits.encode(6) covers.
        assertEquals(6, ((Object[]) h.getStatic("MessageBox", "items")).length);
        choose(4, 101);                                   // the goals reminder
        assertTrue(until(() -> (Integer) h.getStatic("Hint", "state") == 3, 3000));
        int t = ride("elapsedTime");
        Thread.sleep(700);
        assertEquals(t, ride("elapsedTime"));             // the ride waits under the reminder
        h.press(FIRE);
        assertTrue(until(() -> ride("elapsedTime") > t, 3000));
        press(BACK, 31);
        choose(2, 25);                                    // options
        press(BACK, 31);
        choose(3, 27);                                    // help
        press(BACK, 31);
        choose(1, 32);                                    // restart asks first
        choose(0, 31);                                    // "No"
        choose(1, 32);
        h.press(DOWN);
        h.press(FIRE);                                    // "Yes": loads the stage again
        waitState(105, 15000);
        assertEquals(0, ride("elapsedTime"));
        press(FIRE, 106);
        press(FIRE, 101);
        h.pause();                                        // an interruption
        h.resume();
        // After an interruption the game waits for the 0 key before going on.
        press('0', 31);                                   // "Press 0", then the pause menu
        choose(0, 101);                                   // resume
        press(BACK, 31);
        choose(5, 32);                                    // main menu asks first
        h.press(DOWN);
        press(FIRE, 18);
        assertNull(h.getStatic("Career", "instance"));
    }

    @Test
    public void lastStageEndsWithTheEndingScreen() throws Exception {
        start(null);
        waitState(32, 10000);
        // i runs 0 to 10, so tours 0 and 1 are fully won and tour 2 stages 0 to 2 are won, e.g. i
        // 10 gives tour 2 stage 2.
        for (int i = 0; i < 11; i++) h.call("Career", "setEntry", i / 4, i % 4, (byte) 2); // (precondition)
        h.press(FIRE);
        pressUntil(FIRE, 18, 15000);
        startStage(2, 3);                                 // the last stage of the third tour
        assertEquals(2, h.getStatic("RaceScene", "difficulty"));
        // counters[11] counts combos and counters[7] counts target hits.
        counters()[11] = 8;                               // eight combos and eight targets (precondition)
        counters()[7] = 8;
        waitState(103, 5000);
        press(FIRE, 107);
        // True because the last stage now has its bonus too.
        assertEquals(true, h.call("Career", "allBonusesWon"));
        pressUntil(FIRE, 18, 15000);                      // picture, then the text, then the main menu
    }
}
