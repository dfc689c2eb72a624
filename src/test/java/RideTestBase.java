import static org.junit.Assert.*;

/** Helpers for the career and ride tests: the running RaceScene and the way to a stage. */
public abstract class RideTestBase extends GameTestBase {
    boolean until(MidletHarness.Cond c, long ms) throws Exception {
        return MidletHarness.waitFor(c, ms);
    }

    /** Presses Up/Down until the menu's cursor is on row, then Fire, and waits for state. */
    void choose(int row, int state) throws Exception {
        // The loop stops after 8 presses, so an unreachable row cannot hang the test; press(FIRE,
        // state) then fails waiting for the state.
        for (int i = 0; i < 8 && (Integer) h.getStatic("MessageBox", "focusIndex") != row; i++)
            h.press((Integer) h.getStatic("MessageBox", "focusIndex") < row ? DOWN : UP);
        press(FIRE, state);
    }

    /** From the main menu or the level list: picks a stage, passes the loading and goal screens. */
    void startStage(int tour, int row) throws Exception {
        // Fire from the main menu opens state 19, the level list; from the list itself it is
        // skipped.
        if (state() != 19) press(FIRE, 19);
        // Each Right moves one tour along.
        for (int i = 0; i < tour; i++) h.press(RIGHT);
        choose(row, 105);
        press(FIRE, 106);
        press(FIRE, 101);
    }
}
