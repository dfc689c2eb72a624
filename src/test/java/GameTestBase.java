import static org.junit.Assert.assertTrue;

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

    protected int state() throws Exception {
        return (Integer) h.getStatic("Anchor", "state");
    }

    protected void waitState(int s, long ms) throws Exception {
        boolean ok = MidletHarness.waitFor(() -> state() == s, ms);
        assertTrue("state " + s + " not reached, at " + state(), ok);
    }

    /** Presses key until the game is in state s. */
    protected void pressUntil(int key, int s, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (state() != s) {
            assertTrue("state " + s + " not reached, at " + state(), System.currentTimeMillis() < end);
            h.press(key);
            MidletHarness.waitFor(() -> state() == s, 150);
        }
    }

    /** Starts the game, answers the sound question with No and skips the logo to the main menu. */
    protected void toMainMenu(Map<String, String> props) throws Exception {
        start(props);
        waitState(32, 10000);
        h.press(MidletHarness.FIRE);
        pressUntil(MidletHarness.FIRE, 18, 15000);
    }

    protected void toMainMenu() throws Exception {
        toMainMenu(new HashMap<String, String>());
    }

    /** The full app property key that GameEngine reads for the given ending, e.g. "Wap-Type". */
    protected static String key(String ending) throws Exception {
        String code = new String(Files.readAllBytes(Paths.get("target/classes/GameEngine.class")),
                StandardCharsets.ISO_8859_1);
        Matcher m = Pattern.compile("[A-Za-z]*-?" + Pattern.quote(ending)).matcher(code);
        assertTrue(ending, m.find());
        return m.group();
    }
}
