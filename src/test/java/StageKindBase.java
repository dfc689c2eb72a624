import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

/** Shared steps for the stage-kind tests: open a stage, read the running race, close hints. */
public abstract class StageKindBase extends GameTestBase {
    static final int FIRE = MidletHarness.FIRE;

    /** Reads a field (any access) of one of the game's objects. */
    static Object get(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) { f.setAccessible(true); return f.get(o); }
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** The running RaceScene. */
    Object race() throws Exception { return get(h.getStatic("ResourceLoader2", "instance"), "loadState"); }

    int race(String field) throws Exception { return (Integer) get(race(), field); }

    int[] counters() throws Exception { return (int[]) get(get(race(), "stats"), "counters"); }

    int[] records() throws Exception { return (int[]) get(get(race(), "stats"), "records"); }

    int stat(String cls, String field) throws Exception { return (Integer) h.getStatic(cls, field); }

    Object key(int n) throws Exception { return h.getStatic("TextKey", String.format("ITEM_%02d", n)); }

    /** Opens stage `row` of tour `tour` from the main menu's career list and starts riding it. */
    void career(int tour, int row) throws Exception {
        pressUntil(FIRE, 19, 5000);
        for (int i = 0; i < tour; i++) h.press(MidletHarness.RIGHT);
        for (int i = 0; i < row; i++) h.press(MidletHarness.DOWN);
        h.press(FIRE);
        waitState(105, 30000);
        h.press(FIRE);
        waitState(106, 5000);
        h.press(FIRE);
        waitState(101, 5000);
    }

    /** Waits for a hint that waits for a key (it pauses the run) and closes it with 5. */
    void closeHint() throws Exception {
        MidletHarness.Cond up = () -> stat("Hint", "state") == 3 && (Boolean) h.getStatic("Hint", "persistent")
                && stat("Hint", "elapsed") > 600;
        assertTrue("no hint waits for a key", MidletHarness.waitFor(up, 10000));
        for (int i = 0; i < 5 && up.ok(); i++) {
            h.press(FIRE);
            MidletHarness.waitFor(() -> !up.ok(), 1000);
        }
        assertTrue("hint not closed", !up.ok());
    }

    /** Stops the game loop, so a test can call the game's methods with nothing running beside it. */
    void stopLoop() throws Exception {
        h.call("GameEngine", "pauseGame", true);
        assertTrue(MidletHarness.waitFor(() -> h.getStatic("GameEngine", "loopThread") == null, 5000));
    }
}
