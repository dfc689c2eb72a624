import static org.junit.Assert.*;

import java.lang.reflect.Field;

/** Helpers for the career and ride tests: the running RaceScene and the way to a stage. */
public abstract class RideTestBase extends GameTestBase {
    static final int UP = MidletHarness.UP, DOWN = MidletHarness.DOWN, LEFT = MidletHarness.LEFT,
            RIGHT = MidletHarness.RIGHT, FIRE = MidletHarness.FIRE, BACK = MidletHarness.SOFT_RIGHT;

    static Field field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object get(Object o, String name) throws Exception {
        return field(o, name).get(o);
    }

    /** The RaceScene of the stage being played (ResourceLoader2.instance.loadState). */
    Object scene() throws Exception {
        return get(h.getStatic("ResourceLoader2", "instance"), "loadState");
    }

    /** An int field of the running RaceScene, e.g. "state" (5 deck, 4 lip, 7 air, 9 side trick ...). */
    int ride(String name) throws Exception {
        return (Integer) get(scene(), name);
    }

    int[] counters() throws Exception {
        return (int[]) get(get(scene(), "stats"), "counters");
    }

    int[] records() throws Exception {
        return (int[]) get(get(scene(), "stats"), "records");
    }

    boolean until(MidletHarness.Cond c, long ms) throws Exception {
        return MidletHarness.waitFor(c, ms);
    }

    void press(int key, int state) throws Exception {
        h.press(key);
        waitState(state, 15000);
    }

    /** Presses Up/Down until the menu's cursor is on row, then Fire, and waits for state. */
    void choose(int row, int state) throws Exception {
        for (int i = 0; i < 8 && (Integer) h.getStatic("MessageBox", "focusIndex") != row; i++)
            h.press((Integer) h.getStatic("MessageBox", "focusIndex") < row ? DOWN : UP);
        press(FIRE, state);
    }

    /** From the main menu or the level list: picks a stage, passes the loading and goal screens. */
    void startStage(int tour, int row) throws Exception {
        if (state() != 19) press(FIRE, 19);
        for (int i = 0; i < tour; i++) h.press(RIGHT);
        choose(row, 105);
        press(FIRE, 106);
        press(FIRE, 101);
    }
}
