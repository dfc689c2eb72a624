import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;

/** Starts the game in MicroEmulator and drives it through its own states. */
public abstract class GameTestBase {
    /**
     * The right soft key serves as Back.
     */
    static final int UP = MidletHarness.UP, DOWN = MidletHarness.DOWN, LEFT = MidletHarness.LEFT,
            RIGHT = MidletHarness.RIGHT, FIRE = MidletHarness.FIRE, BACK = MidletHarness.SOFT_RIGHT;
    protected final MidletHarness h = new MidletHarness();

    protected void start(Map<String, String> props) throws Exception {
        h.start("GameMIDlet", props);
    }

    @After
    public void stopGame() throws Exception {
        if (h.midlet != null && !h.destroyed()) {
            h.call("GameEngine", "pauseGame", true); // ends the game loop thread
        }
        h.stop();
    }

    /** An int static field of one of the game's classes. */
    int stat(String cls, String field) throws Exception {
        return (Integer) h.getStatic(cls, field);
    }

    protected int state() throws Exception {
        return (Integer) h.getStatic("Anchor", "state");
    }

    protected void waitState(int s, long ms) throws Exception {
        boolean ok = MidletHarness.waitFor(() -> state() == s, ms);
        assertTrue("state " + s + " not reached, at " + state(), ok);
    }

    /** Presses key once, then waits for state s. */
    void press(int key, int s) throws Exception {
        h.press(key);
        waitState(s, 15000);
    }

    /** Presses key until the game is in state s. */
    protected void pressUntil(int key, int s, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        // The state is checked before each press, so no press is sent once the target state is
        // reached.
        while (state() != s) {
            assertTrue("state " + s + " not reached, at " + state(), System.currentTimeMillis() < end);
            h.press(key);
            // The result is ignored here because the loop condition checks the state again.
            MidletHarness.waitFor(() -> state() == s, 150);
        }
    }

    /** Starts the game, answers the sound question with No and skips the logo to the main menu. */
    protected void toMainMenu(Map<String, String> props) throws Exception {
        start(props);
        // State 32 is the sound question.
        waitState(32, 10000);
        h.press(MidletHarness.FIRE);
        pressUntil(MidletHarness.FIRE, 18, 15000);
    }

    protected void toMainMenu() throws Exception {
        toMainMenu(new HashMap<String, String>());
    }

    /** A field (any access) of one of the game's objects. */
    static Field field(Object o, String name) throws Exception {
        return MidletHarness.field(o.getClass(), name);
    }

    static Object get(Object o, String name) throws Exception {
        return field(o, name).get(o);
    }

    /** The RaceScene of the stage being played (Career.instance.race). */
    Object scene() throws Exception {
        return get(h.getStatic("Career", "instance"), "race");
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

    /** The progress byte of a stage: 0 locked, 1 or 2 done, 3 open. */
    int entry(int tour, int stage) throws Exception {
        // getEntry returns a byte, which arrives boxed as Byte.
        return (Byte) h.call("Career", "getEntry", tour, stage);
    }

    /** Stops the game loop, so a test can call the game's methods with nothing running beside it. */
    void stopLoop() throws Exception {
        h.call("GameEngine", "pauseGame", true);
        // loopThread being null shows that the loop has ended.
        assertTrue(MidletHarness.waitFor(() -> h.getStatic("GameEngine", "loopThread") == null, 5000));
    }

    /** The full app property key that GameEngine reads for the given ending, e.g. "Wap-Type". */
    protected static String key(String ending) throws Exception {
        // ISO-8859-1 maps each byte to one char, so the string constants in the class file can be
        // matched by a regex.
        String code = new String(Files.readAllBytes(Paths.get("target/classes/GameEngine.class")),
                StandardCharsets.ISO_8859_1);
        // Matches letters, an optional hyphen and then the ending, and the first match wins, e.g.
        // "Key-Trans" finds the full key.
        Matcher m = Pattern.compile("[A-Za-z]*-?" + Pattern.quote(ending)).matcher(code);
        assertTrue(ending, m.find());
        return m.group();
    }
}
